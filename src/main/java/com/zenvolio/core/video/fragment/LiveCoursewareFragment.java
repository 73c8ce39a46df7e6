/*
 * Shows courseware slides for a live room as swipeable images and tells the server which folder
 * and page is on screen. loadPhotoAlbumData fetches every picture URL of a folder into ppts,
 * createImageViews builds one Glide-loaded ImageView per URL into pptViews, and the pager adapter
 * serves those views. In manual mode the user swipes, and each page change is reported through
 * updatePPTShow. In autoScroll mode swiping and the page controls are off, and autoUpdatePPTShow
 * moves to the folder and page it is given, loading a new folder first and jumping after a delay.
 * fitHorizontalOrVerticalScreen sizes the root view and pager to a 16:9 box for the current
 * orientation.
 */
package com.zenvolio.core.video.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.fragment.SuperFragment;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.network.restful.api.request.livevideo.CoursewarePhotoAlbumResponse;
import com.zenvolio.core.network.restful.api.request.livevideo.CoursewarePhotoItem;
import com.zenvolio.core.util.BaseUtils;
import com.zenvolio.core.util.DeviceUtils;
import com.zenvolio.core.video.activity.VideoPlayNewVersionActivity;
import com.zenvolio.core.video.live.AliLiveRecorderActivity;
import com.zenvolio.core.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class LiveCoursewareFragment extends SuperFragment {

    private CustomViewPager pptPager;

    /**
     * Picture URLs of the loaded folder; the adapter's page count comes from this list.
     */
    private List<String> ppts = new ArrayList<>();
    /**
     * One ImageView per entry of ppts, in the same order; createImageViews rebuilds it.
     */
    private List<ImageView> pptViews = new ArrayList<>();
    /**
     * 1-based page shown in the counter, e.g. pager item 2 is page 3.
     */
    private int currentPage = 1;
    private TextView pageNoTv;
    private RelativeLayout pageNoLayout;
    private ImageView closeIv;
    private String roomNo = "";
    /**
     * Folder id currently shown and reported. recordSeconds is sent with each report and, when
     * above 0, makes a finished load report its page.
     */
    private long currentPPTId,recordSeconds=0;
    /**
     * 0-based page that the delayed jump in createImageViews moves to in autoScroll mode.
     */
    private int currentPPTIndex;
    /**
     * When true, the pager follows autoUpdatePPTShow instead of the user.
     */
    private boolean autoScroll=false;
    // The folder request in flight; a new folder's request cancels it, so its pages are not mixed in.
    private ApiRequest albumRequest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_live_courseware, container, false);
        rootView.findViewById(R.id.coverView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cover tap is forwarded only to the two host activity types that have
                // closeRecommendLayout; any other host does nothing.
                if (activity instanceof VideoPlayNewVersionActivity) {
                    ((VideoPlayNewVersionActivity) activity).closeRecommendLayout();
                }else if (activity instanceof AliLiveRecorderActivity){
                    ((AliLiveRecorderActivity) activity).closeRecommendLayout();
                }
            }
        });
        pageNoLayout = (RelativeLayout) rootView.findViewById(R.id.pageNoLayout);
        pageNoTv = (TextView) rootView.findViewById(R.id.pageNoTv);
        pageNoTv.setText("0/0");
        closeIv = (ImageView) rootView.findViewById(R.id.closeIv);
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports folder 0 and page 0 before the host closes the courseware.
                updatePPTShow(0,0);
                if (activity instanceof VideoPlayNewVersionActivity) {
                    ((VideoPlayNewVersionActivity) activity).closeCourseware();
                }else if (activity instanceof AliLiveRecorderActivity){
                    ((AliLiveRecorderActivity)activity).closeCourseware();
                }
            }
        });
        pptPager = (CustomViewPager) rootView.findViewById(R.id.ppt_pager);
        pptPager.setAdapter(pagerAdapter);
        pptPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                currentPage = i + 1;
                // E.g. selecting item 2 of 5 shows "3/5".
                pageNoTv.setText(currentPage + "/" + pptViews.size());

                // ViewPager fires this for swipes and also for setCurrentItem calls that change
                // the page, so automatic moves are reported too.
                updatePPTShow(currentPPTId,i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // setAutoScroll may run before these views exist and then only stores the flag, so the
        // flag is applied to the views here.
        if(autoScroll){
            pageNoLayout.setVisibility(View.INVISIBLE);
            closeIv.setVisibility(View.INVISIBLE);
            pptPager.setScrollEnable(false);
        }else {
            pageNoLayout.setVisibility(View.VISIBLE);
            closeIv.setVisibility(View.VISIBLE);
            pptPager.setScrollEnable(true);
        }
        fitHorizontalOrVerticalScreen();
        pagerAdapter.notifyDataSetChanged();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pagerAdapter.notifyDataSetChanged();
    }

    public void setRoomNo(String roomNo) {
        this.roomNo = roomNo;
    }

    /**
     * The value is sent as seconds with every page report.
     */
    public void setRecordSeconds(long currentSeconds) {
        this.recordSeconds = currentSeconds;
    }

    /**
     * Safe to call before onCreateView; each view is updated only if it already exists.
     */
    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        if (pptPager!=null) {
            pptPager.setScrollEnable(!autoScroll);
        }
        if (pageNoLayout!=null) {
            if(autoScroll) {
                pageNoLayout.setVisibility(View.INVISIBLE);
            }else{
                pageNoLayout.setVisibility(View.VISIBLE);
            }
        }
        if (closeIv!=null) {
            if(autoScroll) {
                closeIv.setVisibility(View.INVISIBLE);
            }else{
                closeIv.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    public void fitHorizontalOrVerticalScreen() {
        // Portrait when height exceeds width. The box is the screen width plus 10 px wide and
        // 0.5625 of the width high (16:9), so a 1080 px wide screen gives 1090 by 607.
        if (DeviceUtils.getScreenHeight() > DeviceUtils.getScreenWidth()) { // 竖屏
            int imgWidth = DeviceUtils.getScreenWidth() + 10;

            int imgHeight = (int) (DeviceUtils.getScreenWidth() * 0.5625);

            rootView.setLayoutParams(new FrameLayout.LayoutParams(imgWidth, imgHeight));
            ViewGroup.LayoutParams layoutParams = pptPager
                    .getLayoutParams();
            layoutParams.width = imgWidth;
            layoutParams.height = imgHeight;
            pptPager.setLayoutParams(layoutParams);

            // Places the page counter 30 dp above the bottom edge of the box.
            int pageNoMarginTop = imgHeight - DeviceUtils.dip2px(30);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.pageNoLayout)
                    .getLayoutParams();
            params.setMargins(params.leftMargin, pageNoMarginTop, params.rightMargin, params.bottomMargin);
            rootView.findViewById(R.id.pageNoLayout).setLayoutParams(params);
        } else { // 横屏
            // Landscape uses the screen height as the base and centres the box. On a 1920 by 1080
            // screen the box is 1090 by 607, with a left margin of 960 - 545 = 415.
            int imgWidth = DeviceUtils.getScreenHeight() + 10;

            int imgHeight = (int) (DeviceUtils.getScreenHeight() * 0.5625);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imgWidth, imgHeight);
            params.setMargins(DeviceUtils.getScreenWidth() / 2 - imgWidth / 2, params.topMargin, params.rightMargin, params.bottomMargin);

            rootView.setLayoutParams(params);
            ViewGroup.LayoutParams layoutParams = pptPager.getLayoutParams();
            layoutParams.width = imgWidth;
            layoutParams.height = imgHeight;
            pptPager.setLayoutParams(layoutParams);

            int pageNoMarginTop = imgHeight - DeviceUtils.dip2px(30);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.pageNoLayout)
                    .getLayoutParams();
            params2.setMargins(params2.leftMargin, pageNoMarginTop, params2.rightMargin, params2.bottomMargin);
            rootView.findViewById(R.id.pageNoLayout).setLayoutParams(params2);

        }
    }

    /**
     * Pages are built in advance in pptViews, so the adapter only attaches and detaches existing
     * views.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            // createImageViews must rebuild pptViews before notifyDataSetChanged, because
            // instantiateItem indexes pptViews by positions counted from ppts.
            return ppts.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A view that still has a parent is not added again, since adding a view that already
            // has a parent throws.
            if (pptViews.get(position).getParent() == null) {
                float wid = DeviceUtils.getScreenWidth();
                float hei = (float) (DeviceUtils.getScreenWidth() * 0.5625);
                container.addView(pptViews.get(position), new ViewGroup.LayoutParams(
                        DeviceUtils.dip2px(wid),
                        DeviceUtils.dip2px(hei)));
            }
            return pptViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes every notifyDataSetChanged drop and re-create all pages, so a rebuilt pptViews
            // list replaces the old views.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };

    public void loadPhotoAlbumData(final long folderId, long liveId) {
        // Empties the pager at once so the previous folder's pages are not shown while the new one
        // loads.
        ppts.clear();
        pagerAdapter.notifyDataSetChanged();
        fitHorizontalOrVerticalScreen();

        ApiParam param = new ApiParam(BaseApplication.getAccessToken());
        param.setUrl(Url.COURSEWARE_PICTURE_LIST);
        param.setResponseClazz(CoursewarePhotoAlbumResponse.class);
        UserRole userRole = BaseApplication.getCurrentUserRole(activity.getBindIid());
        param.putParam("iid", userRole.getInterestId());
        param.putParam("rid", liveId);
        param.putParam("baseRoleId", userRole.getId());
        param.putParam("folderId", folderId);
        param.putParam("type", 1);
        // Asks for one page of up to 10000 items so a single request returns the whole folder.
        param.putParam("pageNumber", 1);
        param.putParam("pageSize", 10000);
        if (albumRequest != null) {
            albumRequest.cancel();
        }
        albumRequest = new ApiRequest(param, new MyResponseListener<CoursewarePhotoAlbumResponse>(
                getContext(), false) {
            @Override
            public void onResponse(CoursewarePhotoAlbumResponse response) {
                super.onResponse(response);
                if (response != null && response.getT() != null) {
                    for (CoursewarePhotoItem file : response.getT().getContent()) {
                        // Only items of type 1 become pages; any other type is skipped.
                        if (file.getType() == 1) {
                            ppts.add(file.getUrl());
                        }
                    }

                    // In manual mode a new folder opens at page 0 without animation, and
                    // createImageViews reports that folder and page. In autoScroll mode the
                    // delayed jump in createImageViews picks the page instead.
                    boolean newFolder = !autoScroll && folderId != currentPPTId;
                    if (newFolder) {
                        currentPPTId = folderId;
                        currentPage = 1;
                    }
                    createImageViews();
                    // Runs after createImageViews so the adapter sees the new views.
                    pagerAdapter.notifyDataSetChanged();
                    if(newFolder){
                        pptPager.setCurrentItem(0, false);
                    }

                }
            }
        }, new MyResponseErrorListener(getContext(), false) {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);

            }
        });
        executeRequest(albumRequest, false);
    }

    /**
     * Rebuilds pptViews from ppts and sets the counter. It also reports the page when a recording
     * time is set, and in autoScroll mode schedules the jump to the wanted page.
     */
    private void createImageViews() {
        pptViews.clear();

        for (int i = 0; i < ppts.size(); i++) {

            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            int imgWidth = DeviceUtils.getScreenWidth();

            int imgHeight = (int) (DeviceUtils.getScreenWidth() * 0.5625);

            // Requests the image sized to the 16:9 box of the screen width.
            String url = BaseUtils.transformImageUrlWithCenterInside(ppts.get(i), imgWidth, imgHeight);
            // Glide is skipped while the host activity is finishing; the empty view is still
            // added.
            if (!((Activity) getContext()).isFinishing()) {
                Glide.with((Activity) getContext())
                        .load(url)
                        .placeholder(R.color.default_img)
                        .fitCenter().into(imageView);
            }
            pptViews.add(imageView);
        }
        // currentPage is not reset here: only a new folder in manual mode starts it at 1 first.
        pageNoTv.setText(currentPage + "/" + pptViews.size());

        // Reports the 0-based page only once a recording time is set, e.g. counter page 1 is sent
        // as index 0.
        if(recordSeconds>0){
            updatePPTShow(currentPPTId,currentPage-1);
        }

        if(autoScroll){
            // After 1.5 s the pager jumps to currentPPTIndex and is shown again, having been
            // hidden by autoUpdatePPTShow while the folder loaded.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pptPager.setCurrentItem(currentPPTIndex,false);
                    pptPager.setVisibility(View.VISIBLE);
                }
            },1500);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Posts the folder id and 0-based page with the room number and recordSeconds; the response
     * goes only to the base listener.
     */
    private void updatePPTShow(long currentPPTId,int currentPPTIndex){
        ApiParam param = new ApiParam(BaseApplication.getAccessToken());
        param.setUrl(Url.ALI_LIVE_UPDATE_PPT);
        param.setResponseClazz(ApiResponse.class);
        // iid is the activity's bound iid and rid is the current role's id.
        param.putParam("iid", activity.getBindIid());
        param.putParam("rid", BaseApplication.getCurrentUserRole(activity.getBindIid()).getId());
        param.putParam("roomNo", roomNo);
        param.putParam("seconds", recordSeconds);
        param.putParam("pptId", currentPPTId);
        param.putParam("pptIndex", currentPPTIndex);
        ApiRequest request = new ApiRequest(param, new MyResponseListener<ApiResponse>(getContext()) {
            @Override
            public void onResponse(ApiResponse response) {
                super.onResponse(response);

            }
        }, new MyResponseErrorListener(getContext()) {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
            }
        });
        executeRequest(request);
    }

    /**
     * Same folder: animate to the given page. New folder: store its id and page, start loading,
     * and hide the pager until the delayed jump in createImageViews shows it. Because currentPPTId
     * is set before loading, the response does not count it as a new folder.
     */
    public void autoUpdatePPTShow(long pptId,int currentPPTIndex,long liveId){
        if(pptId==currentPPTId) {
            pptPager.setCurrentItem(currentPPTIndex,true);
        }else{
            currentPPTId=pptId;
            this.currentPPTIndex=currentPPTIndex;
            loadPhotoAlbumData(currentPPTId,liveId);
            // Runs right after the request starts and before its response is handled, so the pager
            // is hidden before the new pages appear.
            pptPager.setVisibility(View.INVISIBLE);

        }
    }

}
