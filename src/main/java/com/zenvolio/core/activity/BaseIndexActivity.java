/*
 * Base activity for the main index screen, built around a bottom tab bar. onCreate sets up the
 * layout, a Handler and a LocationManager, asks for location and storage permissions on Android M
 * and later, and then calls showView. showView reads the launch intent, binds the tab bar to the
 * current user role's menu, and asks the server about app versions. A one-time location lookup
 * runs when the role has no stored latitude. The version response shows an update dialog at most
 * once per day unless its flag is set, and otherwise falls through to parseAdsData. parseAdsData
 * shows at most one ad the user has not seen before.
 */
package com.zenvolio.core.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.bean.CouponsBean;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.InterestMenuItem;
import com.zenvolio.core.network.restful.api.request.update.AppAdData;
import com.zenvolio.core.network.restful.api.request.update.AppVersion;
import com.zenvolio.core.network.restful.api.request.update.AppVersionCheckResponse;
import com.zenvolio.core.util.AppUpdateUtils;
import com.zenvolio.core.util.BaseUtils;
import com.zenvolio.core.util.GuestUtils;
import com.zenvolio.core.util.LocationManager;
import com.zenvolio.core.util.MyGsonUtils;
import com.zenvolio.core.util.SharedPreferencesUtils;
import com.zenvolio.core.util.style.StyleUtils;
import com.zenvolio.core.view.TabBottomTool;
import com.zenvolio.core.view.dialog.TextDialog;
import com.zenvolio.core.view.dialog.advertisement.AdCouponExpireDialog;
import com.zenvolio.core.view.dialog.advertisement.AdImageTextDialog;
import com.zenvolio.core.view.dialog.advertisement.AdPosterDialog;
import com.zenvolio.core.view.dialog.advertisement.AdTextDialog;
import com.zenvolio.emojilibrary.util.EmoticonUtils;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BaseIndexActivity extends AppBarActivity implements TabBottomTool.OnItemSelect {

    /**
     * Menu entries taken from the current user role's interest; empty when there is no role.
     */
    protected List<InterestMenuItem>  tabItems;
    protected List<InterestMenuItem>  localTabItems;
    protected boolean isFromChattingPush;
    protected int action;
    protected Intent launchIntent;
    protected TabBottomTool tabBottomTool;

    /**
     * Formats today's date at day granularity, so detectVersion compares only year, month and day
     * against the date of the last dialog.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");//默认的格式
    protected LocationManager myLocationMgr;

    protected Handler handler;


    protected int currentTabIndex;
    protected int defaultIndex;

    protected Integer[] bottomIndexArray = new Integer[4];

    protected boolean isNewFriend;

    public boolean isNewFriend() {
        return isNewFriend;
    }

    public void setNewFriend(boolean newFriend) {
        isNewFriend = newFriend;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // finish() only marks the activity to close; the rest of onCreate below still runs on this
        // launch.
        if(isContainsMainActivity()) {
            Intent intent = getIntent();
            if (intent != null && "sourceSystemNotify".equals(intent.getStringExtra("from"))) {
                finish();
            }
        }
        // The zoom-fade entry animation is used only when the company interest id is 1 and the
        // current iid is anything other than 1.
        if(BaseUtils.getCompanyInterestId(this)==1 && BaseApplication.getCurrentIid()!=1){
            overridePendingTransition(R.anim.zoom_fade_in,android.R.anim.fade_out);
        }

        //解压自定义表情
        EmoticonUtils.unZipEmoticonPackage(BaseApplication.getContext());
        shouldStatusBarTransparent(true);
        setBaseContentView(R.layout.activity_base_main);
        super.onCreate(savedInstanceState);
        adjustAppBarBehindStatusBar();
        BaseApplication.setIsUseStyle(StyleUtils.hasStyle());
        handler = new Handler();
        myLocationMgr = new LocationManager();
        // On recreation, null with POP_BACK_STACK_INCLUSIVE pops every back-stack entry before
        // showView rebuilds the screen.
        if (savedInstanceState != null) {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            // needPermissions is inherited and is filled only on API 23 and later, where runtime
            // permission checks apply.
            needPermissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
            checkPermissions(needPermissions);
        }

        showView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the tab index survives recreation. Android calls onRestoreInstanceState after
        // onCreate, so showView runs before currentTabIndex gets its restored value.
        outState.putInt("currentTabIndex",currentTabIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentTabIndex=savedInstanceState.getInt("currentTabIndex");
    }

    protected void showView() {

        launchIntent = getIntent();

        // isFromChattingPush becomes true only when the "from" extra equals "sourceNotify"; it is
        // never reset to false here.
        if (launchIntent != null && launchIntent.getExtras() != null && launchIntent.getExtras().containsKey("from") && "sourceNotify".equals(launchIntent.getStringExtra("from"))) {
            isFromChattingPush = true;
        }
        // action keeps its previous value, 0 for a fresh instance, unless the intent carries an
        // "action" extra.
        if (launchIntent != null && launchIntent.getExtras() != null && launchIntent.getExtras().containsKey("action")) {
            action = launchIntent.getIntExtra("action", 0);
        }

        setContentView(R.layout.activity_main);
        showBottomTabs();

        //检测版本号
        detectVersion(simpleDateFormat.format(new Date()));
        // 获取 position
        if(BaseApplication.getCurrentUserRole(bindIid) != null) {
            // getFloat returns the default 0 when no latitude is stored for this role id. On first
            // use the lookup therefore starts, and once a nonzero latitude is saved it does not
            // run again.
            if (SharedPreferencesUtils.getFloat("lat" + BaseApplication.getCurrentUserRole(bindIid).getId(), 0) == 0.0f) {
                saveLocation();
            }
        }

    }

    /**
     * 显示底部tabs
     */
    protected void showBottomTabs() {
        // getCurrentUserRole is looked up again rather than cached; with no role the tab list is
        // empty instead of null.
        if (BaseApplication.getCurrentUserRole(bindIid) != null)
            tabItems = BaseApplication.getCurrentUserRole(bindIid).getInterest().getMenuInfo();
        else
            tabItems=new ArrayList<>();

        localTabItems=new ArrayList<>();

        // The tab bar reports selections back through onItemSelectListener on this activity.
        tabBottomTool= (TabBottomTool) findViewById(R.id.rgTab);
        tabBottomTool.setListener(this);
    }

    private void saveLocation() {
        // 获取地址
        myLocationMgr.startLocate(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Fixes without an address or city are ignored and locating continues, so only a
                // fix that resolves to a city can end the scan.
                if(location==null||!location.hasAddr()||TextUtils.isEmpty(location.getCity())){
                    return;
                }
                double lat = location.getLatitude();
                double lon = location.getLongitude();

                // Both coordinates must be positive. For example, lat 31.2 and lon 121.5 are
                // saved, but a fix with a negative latitude or longitude leaves the scan running.
                if(lat>0&&lon>0){
                    // 停止扫描
                    myLocationMgr.stopLocate();

                    // Locating is stopped before upload and storage, so one accepted fix is
                    // processed once.
                    commitLocation(lat,lon);
                    SharedPreferencesUtils.put("lng"+BaseApplication.getCurrentUserRole(bindIid).getId(), (float) lon);
                    // This is the key that showView checks; storing it here prevents later lookups
                    // for this role.
                    SharedPreferencesUtils.put("lat"+BaseApplication.getCurrentUserRole(bindIid).getId(), (float) lat);
                    SharedPreferencesUtils.put("location"+BaseApplication.getCurrentUserRole(bindIid).getId(), location.getCity());
                }
            }
        });

    }

    private void commitLocation(double lat, double lng) {
        // Guest sessions skip the upload, but saveLocation still caches the coordinates locally.
        if(GuestUtils.isGuest())
            return;
        ApiParam apiParam = new ApiParam();
        apiParam.setResponseClazz(ApiResponse.class);
        apiParam.setUrl(Url.LBS_NEARBY_USERS_CREATE_URL);
        apiParam.putParam("lat", String.valueOf(lat));
        apiParam.putParam("lng", String.valueOf(lng));
        ApiRequest apiRequest = new ApiRequest(
                apiParam,
                new MyResponseListener<ApiResponse>(this) {
                    @Override
                    public void onResponse(ApiResponse response) {
                        super.onResponse(response);
                        response.isSuccess();
                    }
                }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });
        executeRequest(apiRequest,false);
    }


    /**
     * date is today's "yyyy-MM-dd" string; it is compared with the "date" preference to limit how
     * often the update dialog appears.
     */
    private void detectVersion(final String date) {
        ApiParam apiParam = new ApiParam();
        apiParam.setResponseClazz(AppVersionCheckResponse.class);
        apiParam.setUrl(Url.APP_VERSION_CHECK_URL);
        apiParam.putParam("appName", BaseUtils.getApplicationName(this));
        ApiRequest apiRequest = new ApiRequest(
                apiParam,
                new MyResponseListener<AppVersionCheckResponse>(this) {
                    @Override
                    public void onResponse(final AppVersionCheckResponse response) {
                        super.onResponse(response);
                        // When the response is not successful, neither the update dialog nor any
                        // ad is shown.
                        if(response.isSuccess()){

                            if(response.isUpdate()) {
                                final AppVersion appVersion = response.getAppNewVersion();
                                String dialogShowDate = SharedPreferencesUtils.getString("date", "");
                                // The dialog appears when it has not been shown today or when the
                                // response flag is set. In either case the stored date becomes
                                // today. If it was already shown today and the flag is false, only
                                // ads are considered.
                                if (!date.equals(dialogShowDate) || response.isFlag()) {
                                    SharedPreferencesUtils.put("date", date);
                                } else {
                                    parseAdsData(response.getAdsList());
                                    return;
                                }
                                final TextDialog textWithButtonsDialog = new TextDialog();
                                textWithButtonsDialog.create(BaseIndexActivity.this);
                                textWithButtonsDialog.setTitle(appVersion.getDescription());
                                textWithButtonsDialog.setHead("版本更新");
                                textWithButtonsDialog.addButton("以后更新", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        textWithButtonsDialog.dismiss();
                                        // With the flag set, declining the update closes the
                                        // activity; without it, declining leads on to ad handling.
                                        if (response.isFlag()){
                                            finish();
                                        } else {
                                            parseAdsData(response.getAdsList());
                                        }
                                    }
                                });
                                textWithButtonsDialog.addButton("立即更新", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // With the flag set, the dialog stays open while the
                                        // download starts, so the user cannot continue past it.
                                        if (!response.isFlag())
                                            textWithButtonsDialog.dismiss();
                                        AppUpdateUtils.getInstance().download(appVersion.getDownload());
                                        BaseUtils.showToast(BaseIndexActivity.this, "版本正在下载，请在通知栏查看进度.");
                                    }
                                });

                                // With the flag set, touching outside the dialog does nothing and
                                // the back key closes both the dialog and the activity.
                                if (response.isFlag()) {
                                    textWithButtonsDialog.setCanceledOnTouchOutside(false);
                                    textWithButtonsDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                            // The repeat-count check reacts only to the first
                                            // event of a held back key. Returning false leaves the
                                            // event unconsumed.
                                            if (keyCode == KeyEvent.KEYCODE_BACK
                                                    && event.getRepeatCount() == 0) {
                                                textWithButtonsDialog.dismiss();
                                                finish();
                                            }
                                            return false;
                                        }
                                    });
                                }
                            }else {
                                // With no update available, ads are handled straight away.
                                parseAdsData(response.getAdsList());
                            }
                        }
                    }
                }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });
        executeRequest(apiRequest,false);
    }

    private void parseAdsData(List<AppAdData> datas) {
        // Guests never see ads and nothing is recorded for them.
        if(GuestUtils.isGuest())
            return;
        if(datas!=null&&datas.size()>0) {
            List<String> list = new ArrayList<>();             //已展示过的广告id列表
            long userId = BaseApplication.getCurrentUserRole(bindIid).getId();  //当前user_id
            // Ad ids already shown are kept per user under "ad_id_list_" plus the user id.
            String json = SharedPreferencesUtils.getString("ad_id_list_" + userId, "");
            if (json != null && json.length() > 0) {
                List<String> ad_id_list = (List<String>) MyGsonUtils.fromJson(json, new TypeToken<List<String>>() {
                }.getType());
                list.addAll(ad_id_list);
            }
            // Once more than 60 ids are stored, the record is wiped. For example, 61 stored ids
            // become an empty list, so earlier ads may show again.
            if(list.size()>60){
                //超过60个广告 将原来的数据清空
                SharedPreferencesUtils.put("ad_id_list_" + userId, "");
                list.clear();
            }

            // The first ad with non-empty content whose id is not in the list is shown, recorded
            // and ends the loop, so each call opens at most one ad dialog.
            for (AppAdData data : datas) {

                if(data.getContent() == null || data.getContent().length() <= 0)
                    continue;

                String dataId=String.valueOf(data.getId());
                if(!list.contains(dataId)) {
                    if (data.getType() == 1) {
                        popAdTextDialog(data.getContent());
                    } else if (data.getType() == 2) {
                        popAdImageAndTextDialog(data.getContent());
                    } else if (data.getType() == 3) {
                        popAdPosterDialog(data.getContent());
                    } else if (data.getType() == 4) {
                        // Type 4 content must parse to a non-empty coupon list; otherwise the ad
                        // is skipped unrecorded and the next one is tried.
                        List<CouponsBean> couponsBeanList = (List<CouponsBean>) MyGsonUtils.fromJson(data.getContent(), new TypeToken<List<CouponsBean>>() {
                        }.getType());
                        if (couponsBeanList != null && couponsBeanList.size() > 0) {
                            popAdCouponExpireDialog(data.getContent());
                        } else
                            continue;
                    }

                    // A type outside 1 to 4 opens no dialog, yet its id is still recorded here and
                    // the loop still stops.
                    list.add(dataId);
                    // The stored value is the list's toString form, which the JSON read above
                    // parses on the next call.
                    SharedPreferencesUtils.put("ad_id_list_" + userId, list.toString());
                    break;
                }
            }
        }
    }

    private void popAdTextDialog(String msg) {
        AdTextDialog dialog = new AdTextDialog(this);
        dialog.setAdContent(msg);
        dialog.show();
    }
    private void popAdImageAndTextDialog(String msg) {
        AdImageTextDialog dialog = new AdImageTextDialog(this);
        dialog.setAdContent(msg,this);
        dialog.show();
    }
    private void popAdPosterDialog(String msg) {
        AdPosterDialog dialog = new AdPosterDialog(this);
        dialog.setAdContent(msg);
        dialog.show();
    }
    private void popAdCouponExpireDialog(String msg) {
        AdCouponExpireDialog dialog = new AdCouponExpireDialog(this);
        dialog.setAdContent(msg);
        dialog.show();
    }

    @Override
    public void onItemSelectListener(TabBottomTool.TabChildView tab) {
        // Tab selections are passed on to the inherited onClick handler.
        onClick(tab);
    }

    public TabBottomTool getTabBottomTool() {
        return tabBottomTool;
    }

}
