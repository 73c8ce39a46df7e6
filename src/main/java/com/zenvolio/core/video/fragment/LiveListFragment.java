/*
 * Shows a pull-to-refresh, paged list of live and recorded videos for the current user role, with
 * a header row for pending live uploads and a footer that drives paging. onViewCreated wires up
 * the list, header, footer, adapter and a local broadcast receiver, then fetches a distribution
 * key that share cards carry and share counting needs. loadData picks one of two request types by
 * sourceType, then either replaces the shared videos list on refresh or appends unseen items on
 * load-more. The footer is set to TheEnd when a response brings fewer than ten items. The adapter
 * renders each video with fee, lock, praise, comment, share and location controls whose clicks
 * lead to share, digg or other activities, while broadcasts and onResume refresh the upload header
 * from local database counts and can schedule a reload.
 */
package com.zenvolio.core.video.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.ComCommentActivity;
import com.zenvolio.core.activity.MapShowActivity;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.feed.fragment.FeedContainerFragment;
import com.zenvolio.core.fragment.SuperFragment;
import com.zenvolio.core.image.glide.transformation.CircleCropTransformation;
import com.zenvolio.core.image.glide.transformation.RoundedCornersTransformation;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.BaseApiParam;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.ShareDistrKeyResponse;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.network.restful.api.request.feed.ComnPraiseParam;
import com.zenvolio.core.network.restful.api.request.livevideo.LiveVideoParam;
import com.zenvolio.core.network.restful.api.request.livevideo.VideoListResponse;
import com.zenvolio.core.util.BaseUtils;
import com.zenvolio.core.util.CommonDateUtils;
import com.zenvolio.core.util.DeviceUtils;
import com.zenvolio.core.util.EmptyListLayoutUtils;
import com.zenvolio.core.util.LogUtils;
import com.zenvolio.core.util.profile.PersonalPageManager;
import com.zenvolio.core.util.share.BaseShareDialog;
import com.zenvolio.core.util.share.ShareDialogManager;
import com.zenvolio.core.video.activity.VideoPlayNewVersionActivity;
import com.zenvolio.core.video.bean.Video;
import com.zenvolio.core.video.live.LiveUploadActivity;
import com.zenvolio.core.video.live.database.DbLiveRoomUtils;
import com.zenvolio.core.video.live.database.DbLiveUploadTaskUtils;
import com.zenvolio.core.video.live.request.UpdateLiveParam;
import com.zenvolio.core.video.live.upload.UploadService;
import com.zenvolio.core.view.CircleImageView;
import com.zenvolio.core.view.LoadingFooter;
import com.zenvolio.core.view.dialog.ListDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the list's click and long-click listener and as the share dialog's listener, whose
 * onSuccess callback leads to countDistrShare.
 */
public class LiveListFragment extends SuperFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, BaseShareDialog.WeiXinShareListener {

    /**
     * Chooses the request in loadData: 3 selects the role-based endpoint, and any other value
     * sends a LiveVideoParam filtered by tag. It must be set before the first load.
     */
    private int sourceType;
    private String tag;
    /**
     * Item count from the last response, compared against 10 to decide whether more pages remain;
     * on refresh it holds the whole list size.
     */
    private int size = 10;
    /**
     * Next page for load-more. A refresh asks for page 1 and then sets this to 2, and each
     * successful load-more adds one.
     */
    private int pageNo = 1;

    private PullToRefreshListView listView;
    private VideoListAdapter adapter;

    /**
     * Shared with the adapter by reference after the first refresh (setVideos), so removals done
     * here in the delete and activity-result paths show up after notifyDataSetChanged.
     */
    private List<Video> videos = new ArrayList<>();
    private View liveUploadView;
    /**
     * Set when an automatic load is scheduled and cleared by every response or error, so
     * updateData schedules at most one pending load at a time.
     */
    private boolean isLoad;
    private LoadingFooter loadingFooter;
    private LocalBroadcastManager broadcastManager;
    private LiveListReceiver liveListReceiver;
    /**
     * Raised by the list-update broadcast and consumed once by refreshList on the next onResume.
     */
    private boolean shouldRefreshList;

    /**
     * Video of the last share dialog, read by countDistrShare when the share succeeds; it stays
     * null until share runs.
     */
    private Video currentShareVideo;

    /**
     * Video opened with request code 10, kept so onActivityResult knows which item to remove or
     * update.
     */
    private Video clickedVideo;

    /**
     * Starts empty and is replaced only by a successful key response; countDistrShare sends
     * nothing while it is empty, and share puts it into the card's click JSON.
     */
    private String distrKey = "";

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // When the arguments mark this as a tab fragment, top padding is widened; for example, a
        // status bar of 72 px and a margin dimension of 48 px add 120 px on KitKat and later, but
        // only 48 px below KitKat.
        rootView = inflater.inflate(R.layout.fragment_list_live_video, container, false);
        if (getArguments() != null
                && getArguments().getBoolean("isATabFragment", false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int statusBarHeight = BaseUtils.getStatusBarHeight(getActivity());
                rootView.setPadding(rootView.getPaddingLeft(),
                        rootView.getPaddingTop() + statusBarHeight + getResources()
                                .getDimensionPixelSize(R.dimen.content_view_margin_top),
                        rootView.getPaddingRight(), rootView.getPaddingBottom());
            } else {
                rootView.setPadding(rootView.getPaddingLeft(),
                        rootView.getPaddingTop() + getResources().getDimensionPixelSize(
                                R.dimen.content_view_margin_top),
                        rootView.getPaddingRight(), rootView.getPaddingBottom());
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // Header, footer and adapter are attached to the inner ListView, which the pull-to-refresh
        // view wraps.
        listView = (PullToRefreshListView) view.findViewById(R.id.video_lv);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always reloads page 1 without a progress dialog.
                loadData(false, false);
            }
        });

        liveUploadView = layoutInflater.inflate(R.layout.header_live_upload_msg,
                listView.getRefreshableView(), false);
        // The header is added before setAdapter below, which ListView requires on older platform
        // versions. It stays in the list even when its content is hidden.
        listView.getRefreshableView().addHeaderView(liveUploadView);
        loadingFooter = new LoadingFooter(getActivity());
        listView.getRefreshableView().addFooterView(loadingFooter.getView());
        // Load-more is triggered when the last row shows. It is skipped while the footer is
        // Loading or TheEnd, so scrolling cannot send a second request or go past the last page.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (loadingFooter.getState() == LoadingFooter.State.Loading
                        || loadingFooter.getState() == LoadingFooter.State.TheEnd) {
                    return;
                }
                loadingFooter.setState(LoadingFooter.State.Loading);
                loadData(false, true);
            }
        });

        // Long-click is set on the inner ListView, so its position counts the header rows as well.
        listView.getRefreshableView().setOnItemLongClickListener(this);

        adapter = new VideoListAdapter();
        listView.setAdapter(adapter);
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        if (liveListReceiver != null) {
            broadcastManager.unregisterReceiver(liveListReceiver);
        }
        liveListReceiver = new LiveListReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(UploadService.ACTION_UPDATE_LIVE_UPLOAD_VIEW);
        filter.addAction("com.zenvolio.core.video.fragment.UPDATE_LIVE_LIST");
        // Registered for each view creation, replacing the last view's, and unregistered in onDestroy.
        broadcastManager.registerReceiver(liveListReceiver, filter);
        if (notify != null) {
            notify.backParent(this);
        }

        // The key is fetched again each time the view is created; until the response arrives,
        // share cards carry the empty key.
        loadDistributionKey();
    }

    /**
     * Asks the server for a distribution key for the current role's interest and role id. On
     * success it stores the key, using an empty string when the data is null; on failure distrKey
     * keeps its previous value.
     */
    private void loadDistributionKey() {
        ApiParam param = new ApiParam(BaseApplication.getAccessToken());
        param.setUrl(Url.SALE_MARK);
        param.setResponseClazz(ShareDistrKeyResponse.class);
        // Without a role for the bound interest, no request is sent, as in loadData.
        UserRole currentUserRole = BaseApplication.getCurrentUserRole(activity.getBindIid());
        if (currentUserRole == null) {
            return;
        }
        param.putParam("iid", currentUserRole.getInterestId());
        param.putParam("rid", currentUserRole.getId());
        executeRequest(new ApiRequest<>(param,
                new MyResponseListener<ShareDistrKeyResponse>(getActivity()) {
                    @Override
                    public void onResponse(ShareDistrKeyResponse response) {
                        super.onResponse(response);
                        if (response.isSuccess()) {
                            LiveListFragment.this.distrKey = response.getData() == null ? "" :
                                    response.getData();
                        }
                    }
                },
                new MyResponseErrorListener(getActivity()) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }
                }));
    }

    /**
     * Public entry point that reloads the first page without progress; the list-update broadcast
     * also calls it.
     */
    public void refreshData() {
        loadData(false, false);
    }

    /**
     * Called by the host with new data; it schedules one delayed startLoad 500 ms later, passing
     * whether the adapter counts as empty, and does not schedule again until a response clears
     * isLoad.
     */
    @Override
    public void updateData(Bundle bundle) {
        super.updateData(bundle);
        if (!isLoad) {
            isLoad = true;
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.startLoad(adapter.isEmpty());
                }
            }, 500L);
        }
    }

    /**
     * With showProgress it asks executeRequest for a progress indicator; loadMore chooses between
     * requesting pageNo and appending, or requesting page 1 and replacing. Without a current role
     * it sends nothing and changes no state.
     */
    private void loadData(final boolean showProgress, final boolean loadMore) {
        if (BaseApplication.getCurrentUserRole(activity.getBindIid()) == null) {
            return;
        }
        BaseApiParam param = null;
        // The role-based request reads the role id from the activity intent's "role_id" extra (-1
        // when absent) and sends the current role id as baseRoleId.
        if (sourceType == 3) {
            // Lives of the role passed to the hosting activity
            ApiParam param1 = new ApiParam();
            param = param1;
            param1.setUrl(Url.ONLINE_GET_BY_RID);
            param1.setResponseClazz(VideoListResponse.class);
            param1.putParam("iid", activity.getBindIid());
            param1.putParam("rid", activity.getIntent().getLongExtra("role_id", -1L));
            param1.putParam("baseRoleId", BaseApplication.getCurrentUserRole(activity.getBindIid()).getId());
            param1.putParam("pageNo", loadMore ? pageNo : 1);
        } else {
            LiveVideoParam param2 = new LiveVideoParam();
            param = param2;
            param2.setIid(String.valueOf(BaseApplication.getCurrentUserRole(activity.getBindIid()).getInterestId()));
            param2.setRid(BaseApplication.getCurrentUserRole(activity.getBindIid()).getId());
            param2.setTag(tag);
            param2.setPageNo(loadMore ? pageNo : 1);
        }

        executeRequest(new ApiRequest<>(param,
                new MyResponseListener<VideoListResponse>(getActivity()) {
                    @Override
                    public void onResponse(VideoListResponse response) {
                        super.onResponse(response);
                        // The pull indicator is stopped on every successful response, whether or
                        // not it holds videos.
                        listView.onRefreshComplete();
                        if (response != null && response.getVideos() != null) {
                            // Load-more skips items already in the list via contains, so
                            // Video.equals decides which items count as duplicates.
                            if (loadMore) {
                                List<Video> videos = response.getVideos();
                                for (Video video : videos) {
                                    if (!LiveListFragment.this.videos.contains(video)) {
                                        LiveListFragment.this.videos.add(video);
                                    }
                                }

                                // Example: after a refresh pageNo is 2; a load-more of 10 items
                                // makes it 3 and leaves the footer Idle, and a following load-more
                                // of 4 items makes it 4 and sets TheEnd because 4 < 10.
                                pageNo++;
                                size = videos.size();
                            } else {
                                LiveListFragment.this.videos.clear();
                                LiveListFragment.this.videos.addAll(response.getVideos());

                                // A refresh measures the whole list, so a first page of 7 videos
                                // marks the end at once.
                                size = LiveListFragment.this.videos.size();
                                pageNo = 2;

                                // The adapter receives the same list object, so later changes to
                                // videos need only a notifyDataSetChanged. The selection then
                                // moves to position 1 of the inner ListView.
                                adapter.setVideos(LiveListFragment.this.videos);
                                listView.getRefreshableView().setSelection(1);
                            }

                            if (size < 10) {
                                loadingFooter.setState(LoadingFooter.State.TheEnd);
                            } else {
                                loadingFooter.setState(LoadingFooter.State.Idle);
                            }
                            adapter.notifyDataSetChanged();
                            setEmptyView();

                        } else {
                            // A response without a video list leaves the videos untouched and
                            // returns the footer to Idle, so scrolling can retry.
                            loadingFooter.setState(LoadingFooter.State.Idle);
                            Toast.makeText(getActivity(), "数据加载失败", Toast.LENGTH_SHORT)
                                    .show();
                        }
                        // Cleared so the next updateData can schedule another automatic load.
                        isLoad = false;
                    }
                },
                new MyResponseErrorListener(getActivity()) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        // On error the footer goes back to Idle after a 500 ms delay, and the
                        // failure toast is shown.
                        loadingFooter.setState(LoadingFooter.State.Idle, 500L);
                        listView.onRefreshComplete();
                        Toast.makeText(getActivity(), "数据加载失败", Toast.LENGTH_SHORT)
                                .show();
                        isLoad = false;
                    }
                }), showProgress);
    }

    /**
     * The empty placeholder is installed only once, and only from a successful response, so no
     * placeholder appears before the first data arrives.
     */
    private void setEmptyView() {
        if (listView.getRefreshableView().getEmptyView() == null) {
            final View emptyView = EmptyListLayoutUtils.getEmptyView(layoutInflater, R.drawable.empty_ic_video, "暂无视频直播");
            listView.setEmptyView(emptyView);
        }
    }

    /**
     * A tap on the upload header opens LiveUploadActivity. Other rows open the player with the
     * room number under request code 10, and taps are ignored while the list is empty.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (liveUploadView != null && view == liveUploadView) {
            startActivity(new Intent(activity, LiveUploadActivity.class));
            return;
        }

        if (videos == null || videos.size() == 0) {
            return;
        }
        Intent intent = new Intent(getActivity(), VideoPlayNewVersionActivity.class);
        clickedVideo = (Video) parent.getAdapter()
                .getItem(position);
        // The loading footer row has no video.
        if (clickedVideo == null) {
            return;
        }
        intent.putExtra("room_number", clickedVideo.getRoomNo());
        startActivityForResult(intent, 10);
    }

    /**
     * Only videos whose rid equals the current role's id get the delete dialog. Returning false
     * leaves the long press unconsumed, so the header and other users' videos get normal click
     * handling.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (liveUploadView != null && view == liveUploadView) {
            return false;
        }

        final Video video = (Video) parent.getAdapter()
                .getItem(position);

        if (video == null || video.getRid() != BaseApplication.getCurrentUserRole(activity.getBindIid()).getId()) {
            return false;
        }

        final ListDialog dialog = new ListDialog().create(getActivity());
        dialog.addItem("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status 4 update is sent for this room. On success the video is removed from
                // the shared list, and the dialog is dismissed at once without waiting for the
                // response.
                UpdateLiveParam param = new UpdateLiveParam();
                param.setIid(BaseApplication.getCurrentUserRole(activity.getBindIid()).getInterest().getIid());
                param.setRid(video.getRid());
                param.setRoomNo(video.getRoomNo());
                param.setStatus(4);
                ApiRequest request = new ApiRequest<>(param,
                        new MyResponseListener<ApiResponse>(getActivity()) {
                            @Override
                            public void onResponse(ApiResponse response) {
                                super.onResponse(response);
                                if (response.isSuccess()) {
                                    videos.remove(video);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        },
                        new MyResponseErrorListener(getActivity()));
                executeRequest(request);
                dialog.dismiss();
            }
        });
        return true;
    }

    /**
     * For request code 10 with RESULT_OK, an "is_success" extra of true removes the clicked video.
     * Otherwise its play count goes up by one, for example from 12 to 13, and the row redraws.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                boolean isSuccess = data.getBooleanExtra("is_success", false);
                if (adapter != null && isSuccess) {
                    videos.remove(clickedVideo);
                    adapter.notifyDataSetChanged();
                    return;
                }
            }

            if (adapter != null && clickedVideo != null) {
                clickedVideo.setPlayTimes(clickedVideo.getPlayTimes() + 1L);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Caches the holder in the row's tag, so each inflated row runs the ViewHolder lookups only
     * once and recycled rows reuse them.
     */
    private ViewHolder getViewHolder(View convertView) {
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        return viewHolder;
    }

    /**
     * Builds the share card and remembers the video for share counting. Status 1 gets the live
     * wording and any other status the replay wording.
     */
    private void share(Video info) {
        this.currentShareVideo = info;
        CommonCard card = new CommonCard();
        card.setCardTitle(info.getTitle());
        card.setCardType(0);
        card.setCardImage(info.getCover());
        if (info.getStatus() == 1) {
            // When the title equals the nickname followed by the fixed default suffix, the card
            // title is replaced and the description is kept short. Any other title is kept, and
            // the nickname moves into the description.
            if (info.getTitle().equals(info.getNickname() + "发起的直播")) {
                card.setCardTitle("哇哦！" + info.getNickname() + "正在直播！");
                card.setCardDescr("精彩内容就要一起分享～快来围观吧！≥Ö‿Ö≤");
            } else {
                card.setCardDescr("哇哦！" + info.getNickname() + "正在直播！精彩内容就要一起分享～快来围观吧！≥Ö‿Ö≤");
            }
        } else {
            if (info.getTitle().equals(info.getNickname() + "发起的直播")) {
                card.setCardTitle("哇哦！" + info.getNickname() + "的直播回放！");
                card.setCardDescr("可惜错过了直播，但不能放弃精彩内容～快来围观直播回放吧！≥Ö‿Ö≤");
            } else {
                card.setCardDescr("哇哦！" + info.getNickname() + "的直播回放！可惜错过了直播，但不能放弃精彩内容～快来围观直播回放吧！≥Ö‿Ö≤");
            }
        }
        // The click payload puts the nested room object in "p" as a JSON string, not an object,
        // next to the distribution key and the video's rid. If put throws, the card keeps whatever
        // fields were added before.
        JSONObject json = new JSONObject();
        try {
            json.put("aid", 41);
            JSONObject p = new JSONObject();
            p.put("roomNo", info.getRoomNo());
            json.put("p", p.toString());
            json.put("distrKey", distrKey);
            json.put("rid",info.getRid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        card.setCardClick(json.toString());
        // Passing this as the listener makes a successful share call onSuccess, which counts it.
        ShareDialogManager.getShareDialog().show(activity, card, this, false, false);
    }

    /**
     * Praises a video with the key "onlineVideo_" plus its room number, for example
     * "onlineVideo_1024". On success the current role is put first in praiseRoles, creating the
     * list when null, and the count goes up by one; after the redraw the button is selected and
     * has no click listener.
     */
    private void digg(final Video info) {
        ComnPraiseParam param = new ComnPraiseParam(BaseApplication.getAccessToken());
        param.setApiIid(BaseApplication.getCurrentUserRole(activity.getBindIid()).getInterestId());
        param.setApiRid(BaseApplication.getCurrentUserRole(activity.getBindIid()).getId());
        param.setApiKeyPoint("onlineVideo_" + info.getRoomNo());
        executeRequest(new ApiRequest<>(param,
                new MyResponseListener<ApiResponse>(getActivity()) {
                    @Override
                    public void onResponse(ApiResponse response) {
                        super.onResponse(response);
                        if (response.isSuccess()) {
                            info.setPraise(true);
                            UserRole currentUserRole = BaseApplication.getCurrentUserRole(activity.getBindIid());
                            if (info.getPraiseRoles() == null) {
                                info.setPraiseRoles(new ArrayList<UserRole>());
                            }
                            info.getPraiseRoles().add(0, currentUserRole);
                            info.setPraise(true);
                            info.setPraiseNum(info.getPraiseNum() + 1);
                            adapter.notifyDataSetChanged();
                            BaseUtils.showToast(getActivity(), "点赞成功");
                        }
                    }
                },
                new MyResponseErrorListener(getActivity())));
    }

    /**
     * Holds a row's views found once at inflation. The address is forced visible, while the praise
     * list, divider and share icon are hidden for every row.
     */
    static class ViewHolder {

        TextView address;
        TextView playerName;
        ImageView videoThumb;
        ImageView gifLocation;
        CircleImageView playerAvatar;
        TextView time;
        View tvRepost;
        TextView tvComment;
        TextView tvDigg;
        public LinearLayout llDiggList;
        ImageView ivLive;
        TextView tvStatus;
        TextView tvLabel;
        LinearLayout llFee;
        RelativeLayout rlLock;
        TextView tvFee;
        TextView videoTitleTv;
        TextView playTimesTv;
        TextView videoDurTv;
        View grayBar;

        public ViewHolder(View convertView) {
            address = (TextView) convertView.findViewById(R.id.tvLocation);
            address.setVisibility(View.VISIBLE);
            playerName = (TextView) convertView.findViewById(R.id.tvName);
            videoThumb = (ImageView) convertView.findViewById(R.id.video_image);
            gifLocation = (ImageView) convertView.findViewById(R.id.gifLocation);
            playerAvatar = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
            time = (TextView) convertView.findViewById(R.id.tvTime);
            tvRepost = convertView.findViewById(R.id.tvRepost);
            tvComment = (TextView) convertView.findViewById(R.id.tvComment);
            tvDigg = (TextView) convertView.findViewById(R.id.tvDigg);
            llDiggList = (LinearLayout) convertView.findViewById(R.id.llDiggList);
            llDiggList.setVisibility(View.GONE);

            ivLive = (ImageView) convertView.findViewById(R.id.iv_live);
            tvStatus = (TextView) convertView.findViewById(R.id.tv_state);
            tvLabel = (TextView) convertView.findViewById(R.id.tvLevel);
            llFee = (LinearLayout) convertView.findViewById(R.id.llFee);
            rlLock = (RelativeLayout) convertView.findViewById(R.id.rlLock);
            tvFee = (TextView) convertView.findViewById(R.id.tvFee);
            videoTitleTv = (TextView) convertView.findViewById(R.id.videoTitleTv);
            playTimesTv = (TextView) convertView.findViewById(R.id.playTimesTv);
            videoDurTv = (TextView) convertView.findViewById(R.id.videoDurTv);
            grayBar = convertView.findViewById(R.id.itemDivider);
            grayBar.setVisibility(View.GONE);
            convertView.findViewById(R.id.ivShare).setVisibility(View.GONE);
        }
    }

    /**
     * Renders the shared video list; it reads the fragment's header, role and activity state
     * directly.
     */
    class VideoListAdapter extends BaseAdapter {
        private List<Video> videoList;

        /**
         * Empty only when there are no videos and the upload header content is hidden, so a
         * visible upload header keeps the empty placeholder from showing.
         */
        @Override
        public boolean isEmpty() {
            return getCount() == 0 && liveUploadView.findViewById(R.id.liveUploadContent).getVisibility() == View.GONE;
        }


        @Override
        public int getCount() {
            // Before setVideos the list is null and the count is 0, so getItem is never reached
            // for it.
            return videoList == null ? 0 : videoList.size();
        }

        @Override
        public Object getItem(int position) {
            return videoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.list_item_video_live, null);
            }
            ViewHolder viewHolder = getViewHolder(convertView);
            final Video video = (Video) getItem(position);
            // The avatar is requested at 45 by 45 and cropped to a circle. Tapping it opens the
            // uploader's personal page by rid.
            Glide.with(LiveListFragment.this)
                    .load(BaseUtils.transformImageUrl(video.getImgPath(), 45.0F, 45.0F))
                    .placeholder(R.drawable.placeholder_avatar96)
                    .centerCrop().bitmapTransform(new CircleCropTransformation(getActivity()))
                    .into(viewHolder.playerAvatar);

            viewHolder.playerAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = PersonalPageManager.newIntent(getActivity(), video.getRid());
                    startActivity(intent);
                }
            });
            viewHolder.time.setText(CommonDateUtils.getTimeByMillisecondsOfConversation(video.getCreateTime()));
            // Status 1 shows the live viewer count, the fixed live label and an animated badge.
            // Other statuses show play times, duration and the status text.
            if (video.getStatus() == 1) {
                viewHolder.playTimesTv.setText(String.valueOf(video.getLiveNum()));
                viewHolder.videoDurTv.setText("直播中");

                viewHolder.tvStatus.setVisibility(View.INVISIBLE);
                viewHolder.ivLive.setVisibility(View.VISIBLE);
                Glide.with(LiveListFragment.this)
                        .load(R.drawable.live_list_gif)
                        .asGif().dontTransform()
                        .into(viewHolder.ivLive);
            } else {
                viewHolder.playTimesTv.setText(String.valueOf(video.getPlayTimes()));
                viewHolder.videoDurTv.setText(CommonDateUtils.formatSeconds((int) video.getDur()));
                viewHolder.tvStatus.setVisibility(View.VISIBLE);
                viewHolder.ivLive.setVisibility(View.INVISIBLE);
            }

            // The current role's own videos are given view status 0 in the model itself, so the
            // fee bar below is always hidden for them.
            if (video.getRid() == BaseApplication.getCurrentUserRole(activity.getBindIid()).getId()) {
                video.setViewStatus(0);
            }

            // Cases 1 and 2 show lock and fee, 3 shows the fee without the lock, and 4 shows the
            // lock without the fee. Any other value hides the fee bar but keeps its space. A fee
            // of 9.5 shows as "¥ 9.50", and zero or less shows the free label.
            switch (video.getViewStatus()) {
                case 1:
                case 2:
                    viewHolder.llFee.setVisibility(View.VISIBLE);
                    viewHolder.rlLock.setVisibility(View.VISIBLE);
                    viewHolder.tvFee.setVisibility(View.VISIBLE);
                    if (video.getFee() > 0.0) {
                        viewHolder.tvFee.setText(String.format("¥ %.2f", video.getFee()));
                    } else {
                        viewHolder.tvFee.setText("免费");
                    }
                    break;
                case 3:
                    viewHolder.llFee.setVisibility(View.VISIBLE);
                    viewHolder.rlLock.setVisibility(View.GONE);
                    viewHolder.tvFee.setVisibility(View.VISIBLE);
                    if (video.getFee() > 0.0) {
                        viewHolder.tvFee.setText(String.format("¥ %.2f", video.getFee()));
                    } else {
                        viewHolder.tvFee.setText("免费");
                    }
                    break;
                case 4:
                    viewHolder.llFee.setVisibility(View.VISIBLE);
                    viewHolder.rlLock.setVisibility(View.VISIBLE);
                    viewHolder.tvFee.setVisibility(View.GONE);
                    break;
                default:
                    viewHolder.llFee.setVisibility(View.INVISIBLE);
            }

            // The cover is requested at screen width by a 16:9 height; for example, 1080 × 0.5625
            // = 607.5 is cast down to 607, and 8 dp rounded corners are applied.
            Glide.with(LiveListFragment.this)
                    .load(BaseUtils.transformImageUrl(video.getCover(), DeviceUtils.getScreenWidth(),
                            (int) (DeviceUtils.getScreenWidth() * 0.5625)))
                    .placeholder(R.color.default_img)
                    .centerCrop()
                    .bitmapTransform(new RoundedCornersTransformation(convertView.getContext(), DeviceUtils.dip2px(8.0F)))
                    .into(viewHolder.videoThumb);
            viewHolder.playerName.setText(video.getNickname());
            viewHolder.videoTitleTv.setText(video.getTitle());
            if (TextUtils.isEmpty(video.getLabel())) {
                viewHolder.tvLabel.setVisibility(View.GONE);
            } else {
                viewHolder.tvLabel.setVisibility(View.VISIBLE);
                viewHolder.tvLabel.setText(video.getLabel());
            }
            // Listeners are set again on every bind because rows are recycled, and each closure
            // captures this position's video.
            viewHolder.tvRepost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share(video);
                }
            });
            viewHolder.tvComment.setText(video.getCommentNum() > 0 ?
                    String.valueOf(video.getCommentNum()) : "评论");
            viewHolder.tvDigg.setText(video.getPraiseNum() > 0 ?
                    String.valueOf(video.getPraiseNum()) : "点赞");

            viewHolder.tvComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ComCommentActivity.class);
                    intent.putExtra("extra_title", video.getTitle());
                    intent.putExtra("id", String.valueOf(video.getRoomNo()));
                    intent.putExtra("load_type", 3);
                    startActivity(intent);
                }
            });

            // A praised video's button is selected and loses its click listener, so the same row
            // cannot send a second praise.
            if (video.isPraise()) {
                viewHolder.tvDigg.setOnClickListener(null);
                viewHolder.tvDigg.setSelected(true);
            } else {
                viewHolder.tvDigg.setSelected(false);
                viewHolder.tvDigg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        digg(video);
                    }
                });
            }

            // With an area, the animated pin shows and a tap opens the map with this video's
            // coordinates. Without one, a static icon and fixed text show, and the listener is
            // cleared so a recycled row cannot open the previous video's map.
            if (!TextUtils.isEmpty(video.getArea())) {
                viewHolder.address.setText(video.getArea());
                viewHolder.gifLocation.setVisibility(View.VISIBLE);
                Glide.with(LiveListFragment.this)
                        .load(R.drawable.ic_position_g)
                        .asGif().dontTransform()
                        .into(viewHolder.gifLocation);
                viewHolder.address.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                viewHolder.address.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), MapShowActivity.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("lat", video.getLatitude());
                        intent.putExtra("lng", video.getLongitude());
                        intent.putExtra("address", video.getArea());
                        startActivity(intent);
                    }
                });
            } else {
                viewHolder.gifLocation.setVisibility(View.GONE);
                viewHolder.address.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_position, 0, 0, 0);
                viewHolder.address.setText("火星");
                viewHolder.address.setOnClickListener(null);
            }


            return convertView;
        }

        /**
         * Stores the reference, not a copy, and does not notify; callers call
         * notifyDataSetChanged.
         */
        public void setVideos(List<Video> videoList) {
            this.videoList = videoList;
        }
    }

    /**
     * The upload action re-checks the database for the header. The list action reloads at once if
     * the fragment is attached and also leaves shouldRefreshList set, so the next onResume scrolls
     * up and loads again.
     */
    class LiveListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(UploadService.ACTION_UPDATE_LIVE_UPLOAD_VIEW)) {
                updateLiveUploadView();
            } else if (action.equals("com.zenvolio.core.video.fragment.UPDATE_LIVE_LIST")) {
                shouldRefreshList = true;
                if (isAdded()) {
                    refreshData();
                }
            }
        }

    }

    /**
     * Consumes the flag once. After 500 ms, if the activity is still alive, it switches a
     * FeedContainerFragment parent to pager index 2, scrolls to the top and starts a load.
     */
    private void refreshList() {
        if (shouldRefreshList) {
            shouldRefreshList = false;
            isLoad = true;
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    if (!activity.isFinishing()) {
                        if (getParentFragment() instanceof FeedContainerFragment) {
                            ((FeedContainerFragment) getParentFragment()).setViewPagerIndex(2, false);
                        }
                        listView.getRefreshableView().setSelection(0);
                        listView.startLoad(adapter.isEmpty());
                    }
                }
            }, 500);

        }
    }


    /**
     * Runs the header check before the pending reload, so the reload sees the current header state
     * through isEmpty.
     */
    @Override
    public void onResume() {
        super.onResume();

        updateLiveUploadView();

        refreshList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onViewCreated; the receiver stays active between view
        // destruction and fragment destruction.
        broadcastManager.unregisterReceiver(liveListReceiver);
    }

    /**
     * Shows the header content. While UploadService reports an upload in progress, a progress bar
     * replaces the info image, and the text changes with it.
     */
    private void refreshLiveUploadView() {
        if (liveUploadView != null) {
            liveUploadView.findViewById(R.id.liveUploadContent).setVisibility(View.VISIBLE);
            if (UploadService.isUploading()) {
                liveUploadView.findViewById(R.id.infoImg).setVisibility(View.GONE);
                liveUploadView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                ((TextView) liveUploadView.findViewById(R.id.textView)).setText("直播正在上传");
            } else {
                liveUploadView.findViewById(R.id.infoImg).setVisibility(View.VISIBLE);
                liveUploadView.findViewById(R.id.progressBar).setVisibility(View.GONE);
                ((TextView) liveUploadView.findViewById(R.id.textView)).setText("有待发布的直播");
            }
        }
    }

    private void hideLiveUploadView() {
        if (liveUploadView != null) {
            liveUploadView.findViewById(R.id.liveUploadContent).setVisibility(View.GONE);
        }
    }

    /**
     * Counts the user's saved live rooms and the pending upload tasks off the main thread; the
     * header shows only when both counts are above zero. The result is applied only if the
     * activity is not finishing, and the adapter is then told to redraw so isEmpty is checked
     * again.
     */
    private void updateLiveUploadView() {
        BaseUtils.executeAsyncTask(new AsyncTask<Object, Object, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                return DbLiveRoomUtils.getCount(BaseApplication.getCurrentUserId()) > 0L && DbLiveUploadTaskUtils
                        .getCount() > 0;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (activity.isFinishing()) {
                    return;
                }
                if (result) {
                    refreshLiveUploadView();
                } else {
                    hideLiveUploadView();
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Called by the share dialog after a successful share.
     */
    @Override
    public void onSuccess() {
        LogUtils.e(TAG,"onSuccess");
        countDistrShare();
    }

    /**
     * Sends nothing until a distribution key has loaded. Otherwise it reports the share with
     * dataType 3 and the shared video's room number, and passes false where loadData passes
     * showProgress; it relies on share having set currentShareVideo.
     */
    private void countDistrShare() {
        if (distrKey.length() <= 0) {
            return;
        }

        ApiParam param = new ApiParam(BaseApplication.getAccessToken());
        param.setUrl(Url.COUNT_SALE_SHARE);
        param.setResponseClazz(ApiResponse.class);
        UserRole currentUserRole = BaseApplication.getCurrentUserRole(activity.getBindIid());
        param.putParam("iid", currentUserRole.getInterestId());
        param.putParam("rid", currentUserRole.getId());
        param.putParam("dataType", 3);
        param.putParam("dataId", currentShareVideo.getRoomNo());
        param.putParam("multiDisKey", distrKey);
        executeRequest(new ApiRequest<>(param,
                new MyResponseListener<ApiResponse>(getActivity(), false) {
                    @Override
                    public void onResponse(ApiResponse response) {
                        super.onResponse(response);
                    }
                },
                new MyResponseErrorListener(getActivity(), false) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }
                }), false);
    }
}
