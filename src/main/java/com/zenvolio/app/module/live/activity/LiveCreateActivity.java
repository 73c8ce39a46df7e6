/*
 * Lets the user create a live room, or edit one passed in as JSON, by filling a form of cover
 * image, title, tags, location, start time, fee, password, intro and anchor and assistant
 * contacts. Most fields open a dialog or child screen through dealEvent, and onActivityResult
 * writes each result back into the fields and the form state. Pressing the app bar's right button
 * validates the form in a fixed order and then calls createLive. If there is no remote cover URL
 * yet, createLive first compresses and uploads the picked file, and the upload callback calls
 * createLive again. The request goes to Url.LIVE_CREATE, and on success the screen finishes with
 * RESULT_OK.
 */
package com.zenvolio.app.module.live.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolio.app.R;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.config.Url;
import com.zenvolio.app.module.live.bean.LiveInfo;
import com.zenvolio.app.module.live.bean.response.LiveCreateResponse;
import com.zenvolio.app.module.outdoors.activity.ArticleWriteActivity;
import com.zenvolio.app.module.outdoors.adapter.ArticleWriteAdapter;
import com.zenvolio.app.util.common.BaseUtils;
import com.zenvolio.app.util.common.MyGsonUtils;
import com.zenvolio.app.view.dialog.DateTimePickDialog;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.activity.AppBarActivity;
import com.zenvolio.core.activity.MapShowActivity;
import com.zenvolio.core.activity.TagsSelectActivity;
import com.zenvolio.core.contacts.activity.ContactsChooseActivity;
import com.zenvolio.core.database.bean.Contact;
import com.zenvolio.core.image.util.BitmapCompressUtils;
import com.zenvolio.core.network.oss.OSSManager;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.CommonTimeUtils;
import com.zenvolio.core.util.ComponentDigitCtrlFilter;
import com.zenvolio.core.util.LogUtils;
import com.zenvolio.core.view.dialog.ListDialog;
import com.zenvolio.core.view.dialog.MoneyPlusEditTextDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for creating or editing a live room; clicks arrive through onClick and touches through
 * onTouch, and both are routed to dealEvent.
 */
public class LiveCreateActivity extends AppBarActivity {

    private ImageView ivAddImg;
    private ImageView ivImage;
    private EditText etTitle;
    private EditText etTag;
    private EditText etPosition;
    private EditText etManager;
    private EditText etFee;
    private EditText etSubjects;
    private EditText etAssistant;
    private EditText etOwnRole;
    private EditText etPassword;
    /**
     * Holds the start time as display text; DateTimePickDialog writes into it, validation checks
     * that it is not empty, and createLive parses it back with CommonTimeUtils.parseTime.
     */
    private TextView startLiveEt;
    /**
     * Made visible once a cover image, local or remote, has been loaded into ivImage.
     */
    private View blackCover;


    private int type = 1;

    /**
     * latitude, longitude and address come from the launch intent (typeFor 2), from the edited
     * room's location JSON, or from the map picker; createLive sends them as one location JSON
     * with keys lat, lng and addr.
     */
    private double latitude;
    private double longitude;
    private String address;
    /**
     * Local path of a newly picked cover; it is only uploaded when imageUrl is empty.
     */
    private String imagePath;
    /**
     * Remote cover URL; when empty, createLive uploads imagePath first and stores the returned URL
     * here before sending the request.
     */
    private String imageUrl;

    private LiveInfo liveInfo;//编辑的直播间对象
    private String subjects;//直播简介
    private int typeFor;//0新建，1编辑直播间，2带位置新建
    /**
     * Raw tag strings, either split from the edited room's comma list or returned by
     * TagsSelectActivity; createLive cuts each one at its first '#'.
     */
    private String[] tags;
    /**
     * Rich intro items; when non-null, createLive writes them as "subjectText" instead of the
     * plain "text" entry.
     */
    private ArrayList<ArticleWriteAdapter.Content> contentItems;
    /**
     * Anchor contacts, sent as the "anchors" JSON array; the contact picker result drops any
     * contact whose id is already in assistantList.
     */
    private List<Contact> managerList=new ArrayList<>();
    /**
     * Assistant contacts, sent as "assistant"; picker results drop ids already in managerList.
     */
    private List<Contact> assistantList=new ArrayList<>();
    private int ownRoleType;//标记主播助理主动添加，0默认，1主播，2助理
    private List<Contact> selectedContactList = new ArrayList<>();
    /**
     * Fee amount; 0 means free, and any value above 0 selects one of the paid viewStatus values in
     * createLive.
     */
    private double liveFee;
    /**
     * Set from the fee dialog, or from the room's viewStatus when editing; when true, a room with
     * both fee and password gets viewStatus 2 instead of 1.
     */
    private Boolean noPayForPassword;

    /**
     * Re-applies white to the title and right text whenever window focus changes, so they stay
     * readable on the transparent app bar.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        setAppBarTitleColor(getResources().getColor(R.color.white));
        setAppBarRightTextColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the base activity can apply the transparent status bar
        // while it sets up the window.
        shouldStatusBarTransparent(true);

        super.onCreate(savedInstanceState);
        // ADJUST_PAN pans the window over the keyboard instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Reset before any data is loaded; initData may then overwrite both when editing.
        noPayForPassword = false;
        ownRoleType = 0;
        setAppBarTransparent();
        adjustAppBarBehindStatusBar();
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_live_create);

        setAppBarTitle("新建LIVE");
        setAppBarRightText("创建");
        setAppBarLeftIcon(R.drawable.appbar_feed_back);

        blackCover = findViewById(R.id.blackCover);
        ivAddImg = (ImageView) findViewById(R.id.ivAddImg);
        ivAddImg.setOnClickListener(this);
        ivImage = (ImageView) findViewById(R.id.ivImage);

        etTitle = (EditText) findViewById(R.id.etTitle);
        // The title starts unfocused and without a cursor; only a click on it turns on focus and
        // the cursor, and touches on the other fields clear them again in onTouch.
        etTitle.clearFocus();
        etTitle.setCursorVisible(false);
        etTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etTitle.requestFocus();
                etTitle.setFocusableInTouchMode(true);
                etTitle.setFocusable(true);
                etTitle.setCursorVisible(true);
            }
        });
        etTag = (EditText) findViewById(R.id.etTag);
        // These fields use touch listeners rather than click listeners; onTouch consumes every
        // event, so the EditTexts act as buttons that open pickers instead of taking typed input.
        etTag.setOnTouchListener(this);
        etPosition = (EditText) findViewById(R.id.etPosition);
        etPosition.setOnTouchListener(this);

        etManager = (EditText) findViewById(R.id.etManager);
        etManager.setOnTouchListener(this);

        etFee = (EditText) findViewById(R.id.etFee);
        etFee.setOnTouchListener(this);

        etSubjects = (EditText) findViewById(R.id.etSubjects);
        etSubjects.setOnTouchListener(this);

        etAssistant = (EditText) findViewById(R.id.etAssistant);
        etAssistant.setOnTouchListener(this);

        etOwnRole = (EditText) findViewById(R.id.etOwnRole);
        etOwnRole.setOnTouchListener(this);

        etPassword = (EditText) findViewById(R.id.etPassword);
        etPassword.setOnTouchListener(this);

        startLiveEt = (TextView) findViewById(R.id.startLiveEt);
        // Uses a click listener, so it reaches dealEvent with from set to 1.
        startLiveEt.setOnClickListener(this);

        // typeFor 0 is a blank form, 1 loads liveInfo and fills the form for editing, and 2 starts
        // with a preset location.
        typeFor = getIntent().getIntExtra("typeFor", 0);
        if (typeFor==1){
            setAppBarRightText("保存");
            // The room arrives as a JSON extra written by the newIntent overload that takes a
            // LiveInfo, and is parsed back with the same Gson wrapper.
            liveInfo = MyGsonUtils.gson.fromJson(getIntent().getStringExtra("liveInfo"), LiveInfo.class);
            initData();
        }
        if (typeFor==2){
            Intent intent = getIntent();
            longitude = intent.getDoubleExtra("lng",0);
            latitude = intent.getDoubleExtra("lat",0);
            address = intent.getStringExtra("address");
            // A placeholder is shown when no address was passed, but the address field itself
            // stays empty, so the address check in onAppBarRightClick still applies.
            if (TextUtils.isEmpty(address)){
                etPosition.setText("未知位置");
            }else {
                etPosition.setText(address);
            }
            // A disabled view does not pass touches to its OnTouchListener, so the map picker
            // cannot be opened and the preset location stays fixed.
            etPosition.setEnabled(false);
        }
    }

    /**
     * Copies the edited room into the form and the matching state fields; it needs the views
     * already bound and liveInfo already parsed, which onCreate ensures.
     */
    private void initData() {
        imageUrl = liveInfo.getPoster();
        if (!TextUtils.isEmpty(imageUrl)){
            Glide.with(this).load(imageUrl).into(ivImage);
            // Keeping imageUrl set means createLive reuses the existing poster unless a new image
            // is picked.
            blackCover.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(liveInfo.getLocation())){
            try {
                // Reads the same addr, lat and lng keys that createLive writes; a malformed
                // location string is logged and the location is left unset.
                JSONObject jsonObject = new JSONObject(liveInfo.getLocation());
                address = jsonObject.optString("addr");
                latitude = jsonObject.optDouble("lat");
                longitude = jsonObject.optDouble("lng");
                if (!TextUtils.isEmpty(address)){
                    etPosition.setText(address);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        long startTime = liveInfo.getStartTime();
        // Only a positive start time is shown, so a 0 value leaves the field empty and validation
        // asks for a time.
        if (startTime>0){
            String time = CommonTimeUtils.formatTime(startTime);
            startLiveEt.setText(time);
        }
        liveFee = liveInfo.getFeePrice();
        // Mirrors createLive's mapping, where viewStatus 2 is the only value produced with
        // noPayForPassword true.
        noPayForPassword = liveInfo.getViewStatus() == 2;
        // The fee is shown with a currency suffix; liveFee keeps the numeric value actually sent.
        if (liveFee!=0){
            etFee.setText(liveFee+"元");
        }
        etPassword.setText(liveInfo.getPassword());
        etTitle.setText(liveInfo.getTitle());
        if (!TextUtils.isEmpty(liveInfo.getSubjects())){
            try {
                // A plain "text" entry takes precedence; otherwise "subjectText" is parsed into
                // rich content items. createLive writes "subjectText" when contentItems is set,
                // else the plain text back as "text".
                String subject = new JSONObject(liveInfo.getSubjects()).optString("text");
                if (!TextUtils.isEmpty(subject)) {
                    subjects = subject;
                    etSubjects.setText(subjects);
                }else {
                    String subjectText = new JSONObject(liveInfo.getSubjects()).optString("subjectText");
                    if (!TextUtils.isEmpty(subjectText)) {
                        contentItems=ArticleWriteActivity.getItemsFromContent(subjectText,false);
                        etSubjects.setText("已填写");
                    }else {
                        etSubjects.setText("选填，【点击此处添加】");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(liveInfo.getTags())){
            // For example "a,b" becomes ["a","b"]; the field shows the raw comma string, while
            // tags picked later are joined with a full-width comma.
            tags = liveInfo.getTags().split(",");
            if (tags.length>0){
                etTag.setText(liveInfo.getTags());
            }
        }

        //主播
        String anchorsTemp = liveInfo.getAnchors();
        String nameStringTemp = "";
        if (!TextUtils.isEmpty(anchorsTemp)){
            try {
                JSONArray array = new JSONArray(anchorsTemp);
                for (int i=0;i<array.length();i++){
                    JSONObject object = array.getJSONObject(i);
                    Contact contact = new Contact();
                    contact.setId(object.optLong("rid"));
                    contact.setImgPath(object.getString("img"));
                    contact.setNickename(object.getString("name"));
                    managerList.add(contact);
                    // Names are joined with a full-width comma, so anchors A and B display as
                    // "A，B".
                    if (nameStringTemp.length()>0){
                        nameStringTemp+="，";
                    }
                    nameStringTemp+=contact.getNickename();

                    //判断是不是主播
                    if (ownRoleType ==0 && AppApplication.getRoleIdByInterestId(bindIid)==contact.getId()){
                        ownRoleType=1;
                        etOwnRole.setText("主播");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        etManager.setText(nameStringTemp);
        //助理
        String assistantTemp = liveInfo.getAssistant();
        String assistantStringTemp = "";
        if (!TextUtils.isEmpty(assistantTemp)){
            try {
                JSONArray array = new JSONArray(assistantTemp);
                for (int i=0;i<array.length();i++){
                    JSONObject object = array.getJSONObject(i);
                    Contact contact = new Contact();
                    contact.setId(object.optLong("rid"));
                    contact.setImgPath(object.getString("img"));
                    contact.setNickename(object.getString("name"));
                    assistantList.add(contact);
                    if (assistantStringTemp.length()>0){
                        assistantStringTemp+="，";
                    }
                    assistantStringTemp+=contact.getNickename();

                    //判断是不是助理
                    if (ownRoleType ==0 && AppApplication.getRoleIdByInterestId(bindIid)==contact.getId()){
                        ownRoleType=2;
                        etOwnRole.setText("助理");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        etAssistant.setText(assistantStringTemp);
    }

    /**
     * Builds a Contact for the current user's role under bindIid, used to put the user into
     * managerList or assistantList when they pick their own role.
     */
    private Contact getOwnRole(){
        Contact currentUserRole = new Contact();
        currentUserRole.setId(AppApplication.getRoleIdByInterestId(bindIid));
        currentUserRole.setImgPath(AppApplication.getCurrentUserRole(bindIid).getImgPath());
        currentUserRole.setNickename(AppApplication.getCurrentUserRole(bindIid).getNickname());
        return currentUserRole;
    }

    /**
     * @param typeFor 0表示新建，1表示编辑，2表示带位置新建
     */
    public static Intent newIntent(Context context, int typeFor) {
        // Passes a null LiveInfo, so no "liveInfo" extra is written; opening with typeFor 1 needs
        // the overload that takes a room, because onCreate parses that extra.
        return newIntent(context,typeFor, null);
    }

    /**
     * The room is written as a JSON string extra, not as a Parcelable or Serializable.
     */
    public static Intent newIntent(Context context, int typeFor, LiveInfo liveInfo) {
        Intent intent = new Intent(context, LiveCreateActivity.class);
        intent.putExtra("typeFor", typeFor);
        if (liveInfo!=null)
            intent.putExtra("liveInfo", MyGsonUtils.toJson(liveInfo));
        return intent;
    }

    /**
     * Used for typeFor 2; the lat, lng and address keys match those read in onCreate.
     */
    public static Intent newIntent(Context context, int typeFor,String address,double lat,double lng) {

        Intent intent = new Intent(context, LiveCreateActivity.class);
        intent.putExtra("typeFor", typeFor);
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        intent.putExtra("address",address);
        return intent;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            etTitle.clearFocus();
            etTitle.setCursorVisible(false);
            etPassword.clearFocus();
            etPassword.setCursorVisible(false);
            dealEvent(v,2);
        }

        return true;
    }

    /**
     * from is 1 when reached from onClick and 2 from onTouch; views not matched here fall through to
     * super.onClick only for clicks.
     */
    private void dealEvent(View v,int from) {
        // Each branch starts a picker or dialog; picker screens return to onActivityResult under
        // the request code passed here, such as 100 for the cover.
        if (v.getId() == R.id.ivAddImg) {
            BaseUtils.selectSingleImageAndCrop(this, 3, 2, 100);
        }else if (v.getId() == R.id.etFee){
            //付费房间
            MoneyPlusEditTextDialog dialog = new MoneyPlusEditTextDialog(this);
            dialog.setTitle("设置付费金额");
            dialog.setHint("输入金额");
            dialog.getInputEditText().setFilters( new InputFilter[]{ new ComponentDigitCtrlFilter(true,2) });
            dialog.setLeftBtn(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The confirm button reads the entered amount and the dialog's no-pay-with-password
            // choice, and writes both into the form state.
            dialog.setRightBtn(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // liveFee and noPayForPassword both feed viewStatus in createLive.
                    // An empty amount means no fee, and leaves the field empty for its hint.
                    liveFee = TextUtils.isEmpty(dialog.getInputText()) ? 0 : Double.parseDouble(dialog.getInputText());
                    noPayForPassword = dialog.getNoPayForPassword();
                    etFee.setText(TextUtils.isEmpty(dialog.getInputText()) ? "" : dialog.getInputText()+"元");
                }
            });
            dialog.show();
        }else if (v.getId()==R.id.etPosition){
            //地址
            Intent intent = new Intent(this, MapShowActivity.class);
            intent.putExtra("type", 6);
            intent.putExtra("lat", latitude);
            intent.putExtra("lng", longitude);
            intent.putExtra("address", address);
            startActivityForResult(intent, 105);
        }else if (v.getId()==R.id.etManager){
            //管理者
            Intent intent = new Intent(this,
                    ContactsChooseActivity.class);
            // The current anchors are passed in as the preselected list, and the chosen contacts
            // come back under code 101 with result RESULT_CHOSEN.
            intent.putExtra("from", 102);
            intent.putExtra("maxCount",selectedContactList.size());
            intent.putExtra("list",(ArrayList<Contact>) managerList);
            startActivityForResult(intent,101);
        }else if (v.getId()==R.id.etTag){
            //标签
            TagsSelectActivity.newInstance(this, 102, 4, tags, 23);
        }else if (v.getId()==R.id.etSubjects){
            //简介
            ArticleWriteActivity.start(this, 106, "返回", "添加简介", "确认", contentItems);
        }else if (v.getId()==R.id.startLiveEt){
            //开播时间
            String currentTimeStr = startLiveEt.getText().toString();
            if (TextUtils.isEmpty(currentTimeStr)){
                // Default start is the current time cut down to the whole hour plus 48 hours; for
                // 10:37 that is 10:00 two days later. The integer division by an hour drops the
                // minutes and seconds.
                currentTimeStr = CommonTimeUtils.formatTime((System.currentTimeMillis()/DateUtils.HOUR_IN_MILLIS*DateUtils.HOUR_IN_MILLIS)+DateUtils.HOUR_IN_MILLIS*48);
            }
            // The dialog writes the chosen time straight into startLiveEt, which is where
            // validation and createLive read it.
            DateTimePickDialog dateTimePickDialog = new DateTimePickDialog(this, currentTimeStr,System.currentTimeMillis());
            dateTimePickDialog.createTimePickDialog(startLiveEt);
        }else if (v.getId()==R.id.etAssistant){
            //助理
            Intent intent = new Intent(this,
                    ContactsChooseActivity.class);
            intent.putExtra("from", 102);
            intent.putExtra("maxCount",selectedContactList.size());
            intent.putExtra("list",(ArrayList<Contact>) assistantList);
            startActivityForResult(intent,107);
        }else if (v.getId()==R.id.etOwnRole){
            //自己的身份
            ListDialog listDialog = new ListDialog();
            listDialog.create(this)
                    .addItem("主播", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listDialog.dismiss();
                            ownRoleType = 1;
                            etOwnRole.setText("主播");
                            //判断主播里面有没有自己 ， 没有就添加
                            boolean isRole = false;
                            for(Contact contact:managerList){
                                if (contact.getId()== AppApplication.getRoleIdByInterestId(bindIid)){
                                    isRole = true;
                                    break;
                                }
                            }
                            if (!isRole){
                                managerList.add(0,getOwnRole());
                            }

                            //如果助理有自己 ，就删掉
                            for(Contact contact:assistantList){
                                if (contact.getId()== AppApplication.getRoleIdByInterestId(bindIid)){
                                    // Removing during a for-each is only allowed because the loop
                                    // breaks right after; iterating further would throw
                                    // ConcurrentModificationException.
                                    assistantList.remove(contact);
                                    break;
                                }
                            }
                            updateData();
                        }
                    })
                    .addItem("助理", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listDialog.dismiss();
                            ownRoleType = 2;
                            etOwnRole.setText("助理");
                            //判断助理里面有没有自己 ， 没有就添加
                            boolean isRole = false;
                            for(Contact contact:assistantList){
                                if (contact.getId()== AppApplication.getRoleIdByInterestId(bindIid)){
                                    isRole = true;
                                    break;
                                }
                            }
                            if (!isRole){
                                assistantList.add(0,getOwnRole());
                            }

                            //如果主播有自己 ，就删掉
                            for(Contact contact:managerList){
                                if (contact.getId()== AppApplication.getRoleIdByInterestId(bindIid)){
                                    // Same single-removal-then-break pattern as for the assistant
                                    // list.
                                    managerList.remove(contact);
                                    break;
                                }
                            }
                            updateData();
                        }
                    });
        }else if (v.getId() == R.id.etPassword){
            // The field is focused by hand because onTouch consumes its touches; selectAll lets
            // new input replace the existing password.
            etPassword.requestFocus();
            etPassword.setFocusableInTouchMode(true);
            etPassword.selectAll();
            etPassword.setFocusable(true);
            etPassword.setCursorVisible(true);
            Timer timer = new Timer();
            // The keyboard is requested 300 ms later on a Timer thread, after focus and selection
            // have been set on the field; the timer is then cancelled so its thread ends.
            timer.schedule(new TimerTask() {
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) etPassword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(etPassword, 0);
                    timer.cancel();
                }
            }, 300);
        }else if (from==1){
            super.onClick(v);
        }
    }

    //更新数据
    private void updateData() {
        String nameStringTemp = "";
        for (Contact contact : managerList){
            if (nameStringTemp.length() > 0) {
                nameStringTemp += "，";
            }
            nameStringTemp += contact.getNickename();
        }

        if (nameStringTemp.length()>0){
            etManager.setText(nameStringTemp);
        }else {
            etManager.setText("");
        }

        //助理s
        String assistantStringTemp = "";
        for (Contact contact : assistantList){
            if (assistantStringTemp.length() > 0) {
                assistantStringTemp += "，";
            }
            assistantStringTemp += contact.getNickename();
        }

        if (assistantStringTemp.length()>0){
            etAssistant.setText(assistantStringTemp);
        }else {
            etAssistant.setText("");
        }
    }
    @Override
    public void onClick(View v) {
        dealEvent(v,1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100://封面
                    imagePath = data
                            .getStringExtra("extra_single_image_path");
                    if (!TextUtils.isEmpty(imagePath)) {
                        // Clearing the remote URL forces createLive to upload the newly picked
                        // file instead of reusing the old poster.
                        imageUrl = null;
                        Glide.with(this).load(imagePath).into(ivImage);
                        blackCover.setVisibility(View.VISIBLE);
                    }
                    break;
                case 105://地图
                    double tempLatitude = data.getDoubleExtra("lat", 0);
                    double tempLongitude = data.getDoubleExtra("lng", 0);
                    String tempLocation = data.getStringExtra("location");
                    // A 0 latitude or longitude is treated as no pick and keeps the previous
                    // location; for example a result of lat 0 with lng 120 is ignored.
                    if (tempLatitude!=0&&tempLongitude!=0){
                        latitude = tempLatitude;
                        longitude = tempLongitude;
                        address = tempLocation;
                        etPosition.setText(address);
                    }
                    break;
                case 102://标签
                    // tags takes the result even when it is null, so clearing all tags makes
                    // validation fail until new ones are picked.
                    tags = TagsSelectActivity.getResultTags(data);
                    if (tags!=null&&tags.length>0){
                        String nameStringTemp = "";
                        for (String tag:tags){
                            if (nameStringTemp.length()>0){
                                nameStringTemp+="，";
                            }
                            nameStringTemp+=tag;
                        }
                        etTag.setText(nameStringTemp);
                    }else {
                        etTag.setText("");
                    }
                    break;
                case 106://简介
                    // A non-null but empty list still shows the placeholder, yet createLive will
                    // write an empty "subjectText" because it only checks for null.
                    contentItems = ArticleWriteActivity.getResultContentItems(data);
                    if (contentItems != null&&contentItems.size()>0) {
                        etSubjects.setText("已填写");
                    }else {
                        etSubjects.setText("选填，【点击此处添加】");
                    }
                    break;
            }
        }else if(resultCode == ContactsChooseActivity.RESULT_CHOSEN){

            switch (requestCode){
                case 101: //主播
                    // The anchor list is rebuilt from scratch: the current user first if they
                    // chose the anchor role, then each chosen contact whose id is not already an
                    // assistant. For example, choosing A and B while B is an assistant gives [A]
                    // plus a toast naming B.
                    managerList.clear();
                    if (ownRoleType==1){
                        managerList.add(getOwnRole());
                    }
                    // The contact picker returns its selection as a Serializable ArrayList under
                    // the "list" key.
                    ArrayList<Contact> list= (ArrayList<Contact>)data.getSerializableExtra("list");
                    String nameStringTemp = "";
                    for(Contact contact:list){
                        boolean onRole = false;
                        for (Contact contact1:assistantList){
                            if (contact.getId()==contact1.getId()){
                                onRole=true;
                                if (nameStringTemp.length()>0){
                                    nameStringTemp+="、";
                                }
                                nameStringTemp+=contact.getNickename();
                                break;
                            }
                        }
                        if (!onRole){
                            managerList.add(contact);
                        }
                    }

                    updateData();
                    if (nameStringTemp.length()>0){
                        BaseUtils.showToast(this,nameStringTemp+"已是助理，无法添加");
                    }
                    break;
                case 107: //助理
                    // Mirror of the anchor case, with the roles swapped.
                    assistantList.clear();
                    if (ownRoleType==2){
                        assistantList.add(getOwnRole());
                    }
                    ArrayList<Contact> list1= (ArrayList<Contact>)data.getSerializableExtra("list");
                    String nameStringTemp1 = "";
                    for(Contact contact:list1){
                        boolean onRole = false;
                        for (Contact contact1:managerList){
                            if (contact.getId()==contact1.getId()){
                                onRole=true;
                                if (nameStringTemp1.length()>0){
                                    nameStringTemp1+="、";
                                }
                                nameStringTemp1+=contact.getNickename();
                                break;
                            }
                        }
                        if (!onRole){
                            assistantList.add(contact);
                        }
                    }
                    updateData();
                    if (nameStringTemp1.length()>0){
                        BaseUtils.showToast(this,nameStringTemp1+"已是主播，无法添加");
                    }
                    break;
            }
        }
    }
    @Override
    public void onAppBarRightClick() {
        super.onAppBarRightClick();
        BaseUtils.hideKeyBoard(this);
        // A cover is required: a picked file, or the poster URL a room being edited already has.
        // The checks run in order and only the first failing one is shown.
        if (TextUtils.isEmpty(imagePath)&&TextUtils.isEmpty(imageUrl)) {
            BaseUtils.showToast(this, "请添加LIVE封面");
        } else if (TextUtils.isEmpty(etTitle.getText())) {
            BaseUtils.showToast(this, "标题不能为空");
        }
        else if (tags==null || tags.length==0){
            BaseUtils.showToast(this, "标签不能为空");
        } else if (TextUtils.isEmpty(address)) {
            BaseUtils.showToast(this, "地址不能为空");
        }else if (TextUtils.isEmpty(startLiveEt.getText().toString())) {
            BaseUtils.showToast(this, "开播时间不能为空");
        } else if (ownRoleType==0){
            BaseUtils.showToast(this, "请选择身份");
        }else if (etPassword.getText().toString()!=null&&etPassword.getText().toString().length()>0&&etPassword.getText().toString().length()!=6){
            BaseUtils.showToast(this, "设置密码请输入6位数字");
        }else {
            createLive();
        }
    }

    /**
     * Shows progress for the whole create flow, compresses the single cover path, and then uploads
     * the compressed file starting at index 0.
     */
    private void uploadImage(String imagePath) {
        LogUtils.e(TAG, "uploadImage");
        showProgress();
        BitmapCompressUtils.compressImage(new String[]{imagePath}, new BitmapCompressUtils.CompressCallBack() {
            @Override
            public void onSuccess(String[] newPaths, String[] originPaths) {
                LogUtils.e(TAG, "compress image success");
                _uploadImage(originPaths, newPaths, 0, new JSONArray());
            }
        });
    }

    private void _uploadImage(final String[] oldPaths, final String[] newPaths, int index,
                              final JSONArray imgArray) {
        // Only index 0 is ever passed in, since uploadImage sends a single path. On success the
        // URL is stored and createLive runs again; on failure the progress is dismissed, a toast
        // tells of it and no create request is sent.
        OSSManager.uploadFile(BaseApplication.getCurrentUserId(), 2,
                newPaths[index],
                BaseUtils.generateUniqueKey(BaseApplication.getCurrentUserRole(bindIid).getId()), new OSSManager.OSSCallback<PutObjectRequest,
                        PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult,
                                  String key, String url) {
                //删除压缩过的图片
                BaseUtils.deleteFileIfIsCompressedImageFile(key);
                // Setting imageUrl before calling createLive makes the second call skip its upload
                // branch and send the request.
                imageUrl = url;
                createLive();

            }

            @Override
            public void onFailure(boolean isClientSideException, PutObjectRequest putObjectRequest,
                                  ClientException clientException, ServiceException serviceException) {
                //删除压缩过的图片
                BaseUtils.deleteFileIfIsCompressedImageFile(newPaths[index]);
                dismissProgress();
                BaseUtils.showToast(LiveCreateActivity.this, "封面上传失败");
            }
        });
    }

    /**
     * Re-entrant: with no imageUrl it starts the upload and returns, and the upload success
     * callback calls this method again once the URL is known. Otherwise it serializes the form
     * state into the request parameters.
     */
    private void createLive() {
        if (TextUtils.isEmpty(imageUrl)){
            uploadImage(imagePath);
            return;
        }
        // Serialized with the same lat, lng and addr keys that initData parses when a room is
        // edited.
        HashMap<String, Object> location = new HashMap<>();
        location.put("lat", latitude);
        location.put("lng", longitude);
        location.put("addr", address);

        // Stays an empty string when there are no anchors; otherwise it is a JSON array of rid,
        // img and name objects.
        String anchors = "";
        if (managerList != null && managerList.size() > 0) {
            List<Map> array = new ArrayList<>();
            for (Contact contact : managerList) {
                Map object = new HashMap();
                object.put("rid", contact.getId());
                object.put("img", contact.getImgPath());
                object.put("name", contact.getNickename());
                array.add(object);
            }
            anchors = MyGsonUtils.toJson(array);
        }

        String assistant = "";
        if (assistantList != null && assistantList.size() > 0) {
            List<Map> array = new ArrayList<>();
            for (Contact contact : assistantList) {
                Map object = new HashMap();
                object.put("rid", contact.getId());
                object.put("img", contact.getImgPath());
                object.put("name", contact.getNickename());
                array.add(object);
            }
            assistant = MyGsonUtils.toJson(array);
        }

        // Each tag is cut at its first '#' and the tags are joined with commas, and setLength
        // drops the trailing comma; ["a#1","b"] becomes "a,b". With no tags the string stays
        // empty.
        StringBuffer tagsStringBuffer = new StringBuffer();
        if (tags!=null&&tags.length>0){
            for (int i=0;i<tags.length;i++){
                if (tags[i].contains("#")){
                    tagsStringBuffer.append(tags[i].split("#")[0]);
                    tagsStringBuffer.append(",");
                }else {
                    tagsStringBuffer.append(tags[i]);
                    tagsStringBuffer.append(",");
                }

            }
            tagsStringBuffer.setLength(tagsStringBuffer.length()-1);
        }
        // putOpt skips a null value, so with no rich items and no plain text the subjects
        // parameter is "{}".
        JSONObject subject = new JSONObject();
        if (contentItems!=null){
            try {
                subject.put("subjectText", ArticleWriteActivity.contentToString(contentItems,false));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                subject.putOpt("text", subjects);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //处理时间
        long startTime = CommonTimeUtils.parseTime(startLiveEt.getText().toString());
        String pwd = "";
        if (!TextUtils.isEmpty(etPassword.getText().toString())){
            pwd = etPassword.getText().toString();
        }

        // viewStatus is 0 for free with no password, 1 for fee plus password, 2 for fee plus
        // password with noPayForPassword, 3 for fee only, and 4 for password only. For example,
        // fee 9.9, password "123456" and noPayForPassword false give 1.
        int viewStatus=0;

        if(liveFee>0){
            if (pwd.length()>0){
                //付费+密码
                if (noPayForPassword){
                    viewStatus=2;//只有输密码才能进
                }else {
                    viewStatus=1;//又交钱又要密码
                }
            }else {
                //只有付费
                viewStatus=3;
            }


        }else {
            //无付费
            if (pwd.length()>0){
                //只有密码
                viewStatus=4;
            }
        }
        ApiParam apiParam = new ApiParam();
        apiParam.setUrl(Url.LIVE_CREATE);
        apiParam.setResponseClazz(LiveCreateResponse.class);

        // The room id is sent only when editing (typeFor 1); a new room has none.
        if (typeFor==1){
            apiParam.putParam("id",liveInfo.getId());
        }

        apiParam.putParam("iid", bindIid);
        apiParam.putParam("title", etTitle.getText().toString());
        apiParam.putParam("poster", imageUrl);
        apiParam.putParam("anchors", anchors);
        apiParam.putParam("assistant",assistant);
        apiParam.putParam("subjects", subject.toString());
        apiParam.putParam("tags",tagsStringBuffer.toString());

        apiParam.putParam("fee", liveFee);
        // The current user's role id, nickname and avatar for bindIid are sent along with the room
        // data.
        apiParam.putParam("rid", AppApplication.getRoleIdByInterestId(bindIid));
        apiParam.putParam("name", AppApplication.getCurrentUserRole(bindIid).getNickname());
        apiParam.putParam("hdImg", AppApplication.getCurrentUserRole(bindIid).getImgPath());
        apiParam.putParam("type", 0);
        apiParam.putParam("location", MyGsonUtils.toJson(location));
        apiParam.putParam("startTime", startTime);
        apiParam.putParam("password", pwd);
        apiParam.putParam("viewStatus", viewStatus);

        executeRequest(new ApiRequest(apiParam,
                new MyResponseListener<LiveCreateResponse>(this) {
                    @Override
                    public void onResponse(LiveCreateResponse response) {
                        super.onResponse(response);
                        if (response.isSuccess()){
                            if (typeFor==2) {
                                Intent intent = new Intent();
                                intent.putExtra("lat", latitude);
                                intent.putExtra("lng", longitude);
                                intent.putExtra("address", address);
                                intent.putExtra("id", response.getT());
                                intent.putExtra("imageUrl", imageUrl);
                                setResult(RESULT_OK, intent);
                            }else {
                                setResult(RESULT_OK);
                            }
                            finish();
                        }
                    }
                }, new MyResponseErrorListener(this) {
            // Error handling is left entirely to the base listener, and the form stays open for
            // another try.
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }));

    }
}
