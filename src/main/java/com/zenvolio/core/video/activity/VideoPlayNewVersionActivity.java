/*
 * Runs the live-room playback screen: it loads one room by the room number in the launching
 * intent, passes access checks (password, paid visit, visitor registration), then attaches the
 * player, comment and comment-edit fragments. While the room is not in status 2, loopHandler polls
 * the server every 5 seconds, and each poll refreshes viewers, comments, praise hearts, shop
 * items, courseware pages, reward banners and any lottery. Two lottery timers share one countdown
 * field and one Timer slot: a local one for an assistant who starts a draw and an external one for
 * draws seen through polling. Payment for rewards and paid visits goes through weixinPay, and the
 * result comes back through call and onResume.
 */
package com.zenvolio.core.video.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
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
import com.zenvolio.core.activity.SuperActivity;
import com.zenvolio.core.audio.bean.response.PayOrderCreateResponse;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.bean.OperateAction;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.contacts.activity.FriendApplyVerifyActivity;
import com.zenvolio.core.database.bean.Contact;
import com.zenvolio.core.database.handler.ContactHandler;
import com.zenvolio.core.image.glide.transformation.CircleCropTransformation;
import com.zenvolio.core.network.restful.api.AbstractResponse;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.FriendshipsCreateResponse;
import com.zenvolio.core.network.restful.api.request.account.ShareDistrKeyResponse;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.network.restful.api.request.feed.Comment;
import com.zenvolio.core.network.restful.api.request.livevideo.VideoDetailParam;
import com.zenvolio.core.network.restful.api.request.livevideo.VideoDetailResponse;
import com.zenvolio.core.openapi.wechat.PayCallback;
import com.zenvolio.core.openapi.wechat.WeixinPayUtils;
import com.zenvolio.core.openapi.wechat.WeixinShareUtils;
import com.zenvolio.core.util.BaseUtils;
import com.zenvolio.core.util.DeviceUtils;
import com.zenvolio.core.util.GuestUtils;
import com.zenvolio.core.util.KeyboardUtils;
import com.zenvolio.core.util.LocalBroadcastUtils;
import com.zenvolio.core.util.LogUtils;
import com.zenvolio.core.util.MyGsonUtils;
import com.zenvolio.core.util.profile.PersonalPageManager;
import com.zenvolio.core.util.protocol.ProtocolHandleManager;
import com.zenvolio.core.util.share.BaseShareDialog;
import com.zenvolio.core.util.share.ShareDialogManager;
import com.zenvolio.core.video.LiveContentRewardPop;
import com.zenvolio.core.video.bean.Video;
import com.zenvolio.core.video.bean.VideoBusinessItem;
import com.zenvolio.core.video.floatWindowPermission.FloatWindowManager;
import com.zenvolio.core.video.fragment.BaseAliLiveVideoFragment;
import com.zenvolio.core.video.fragment.LiveCommentEditFragment;
import com.zenvolio.core.video.fragment.LiveCoursewareFragment;
import com.zenvolio.core.video.fragment.LiveVideoCommentFragment;
import com.zenvolio.core.video.fragment.VideoRecommendFragment;
import com.zenvolio.core.video.live.AliLiveCensusActivity;
import com.zenvolio.core.video.live.request.VideoVerifyPasswordResponse;
import com.zenvolio.core.video.order.VideoPayOrderCreateResponse;
import com.zenvolio.core.view.CancelScrollView;
import com.zenvolio.core.view.CircleImageView;
import com.zenvolio.core.view.HeartFlyView;
import com.zenvolio.core.view.KeyBoardListenerView;
import com.zenvolio.core.view.WatchVideoUserListView;
import com.zenvolio.core.view.dialog.CollectUserInfoDialog;
import com.zenvolio.core.view.dialog.EditTextDialog;
import com.zenvolio.core.view.dialog.TextDialog;
import com.zenvolio.core.view.dialog.lottery.LotteryAttainDialog;
import com.zenvolio.core.view.dialog.lottery.LotteryLaunchDialog;
import com.zenvolio.core.view.dialog.lottery.LotteryLoseDialog;
import com.zenvolio.core.view.dialog.lottery.LotteryRemindDialog;
import com.zenvolio.core.view.dialog.lottery.LotterySetupInfoDialog;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is also the contact-change listener, pay callback, share listener and comment-send
 * callback. The `video` field is the shared state most handlers read; loadDateFirst sets it, and
 * each successful poll in loadLiveComment replaces it.
 */
public class VideoPlayNewVersionActivity extends SuperActivity implements ContactHandler.ContactChangeListener, PayCallback,
		BaseShareDialog.WeiXinShareListener, LiveCommentEditFragment.OnSendBtnClick {

	/**
	 * Null until initVideoData creates it by reflection; loadLiveComment, the clear button and
	 * startWindowVideo all call into it.
	 */
	private BaseAliLiveVideoFragment videoPlayFragment;
	private View contentRl;

	private AlertDialog followDialog;
	private TextView dialogTvName, dialogTvLabel, dialogTvDesc, dialogTvFans, dialogTvFeeds, dialogTvFollows, dialogfriendOrChat,
			dialogTvFollow;
	private CircleImageView dialogIvAvatar;
	private View dialogTvFollowLl;
	private TextView tvName;
	private TextView tvWatchNum;
	private TextView tvFollow;
	private ImageView ivClear;
	private ImageView ivVoice;
	private ImageView userImage;
	private View rlBottom;
	private View flComment;
	private View llUserInfoView;
	/**
	 * True while the mute button has set the music stream to zero; the voice branch of onClick
	 * flips it.
	 */
	private boolean isCloseVoice;
	/**
	 * Music-stream volume saved in onCreate and again just before each mute; closeVoice(false) and
	 * onDestroy write it back.
	 */
	private int voiceValue;
	private AudioManager audioManager;
	private LiveVideoCommentFragment commentFragment;
	private View editCommentLayout;
	private ImageView scanLiveCensusIv;
	private HeartFlyView heartFlyView;
	private TextView tvEdit;
	private KeyBoardListenerView keyBoardListenerView;
	private ImageView lotteryIv;
	private LiveCommentEditFragment commentEditFragment;
	private String lotteryTitle = "";
	private Boolean isAssistant = false;
	/**
	 * Seconds left in the current draw, shared by both lottery timers and by the launch and remind
	 * dialogs. Timer threads decrement it, and the main thread reads it.
	 */
	private int lotteryCountSeconds;
	private TextView lotteryCountTv;
	private LotteryLaunchDialog lotteryLaunchDialog;
	/**
	 * True while the countdown for a draw that this user (as assistant) started is running.
	 */
	private Boolean localLotterying = false;
	/**
	 * True while a countdown for a draw learned from polling is running; it blocks new lottery
	 * handling in loadLiveComment and blocks launching.
	 */
	private Boolean externalLotterying = false;
	private LotteryRemindDialog remindDialog;
	private LotteryAttainDialog attainDialog;
	private LotteryLoseDialog loseDialog;
	private ImageView giftIv;
	/**
	 * Prize count entered by the assistant, paired with prizeName. Both are reset to 0 and "" on
	 * cancel and when the local countdown ends.
	 */
	private int prizeNum;
	private String prizeName;
	private TextView unreadTv;
	/**
	 * The one active countdown Timer; each start replaces the reference and stopTimer cancels it.
	 */
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Shop items parsed by setStoreNum, or null when there are none; updateElementLayout also
	 * reads it to pick comment margins.
	 */
	private List<VideoBusinessItem> recommendList;
	private VideoRecommendFragment recommendFragment;
	private View recommendLayout;
	private WatchVideoUserListView watchVideoUserListView;
	/**
	 * Draw start in epoch seconds, taken from the server setting or from the clock when the local
	 * start succeeds; goScanWinnerList measures from it.
	 */
	private long lotteryPublishTime;
	/**
	 * Current room model; a successful poll replaces it wholesale, so winner lists and praise
	 * counts always come from the latest response.
	 */
	private Video video;
	private String roomNo;
	private String distrKey = "";//商品推广渠道key
	private OperateAction action;
	private LinearLayout giftLl;
	private FrameLayout coursewareLayout;
	private FrameLayout autoCoursewareLayout;
	private LiveCoursewareFragment autoCoursewareFragment;
	private LiveCoursewareFragment coursewareFragment;

	/**
	 * Id of the last created pay order; it stays 0 until an order is created, and payResultAction
	 * ignores results while it is 0.
	 */
	private long orderId;
	/** whether the order paid for is a reward, which needs no reload of the room */
	private boolean rewardOrder;
	/**
	 * Set once call reports response code 0, so the delayed check in onResume does not also report
	 * a failure.
	 */
	private boolean isWeixinPaySuccess;
	/**
	 * Set after a pay request is sent, so the next onResume knows the user is coming back from
	 * payment; call and onResume clear it.
	 */
	private boolean alreadyGoToWeixinPay;
	private Handler handler;
	private View llWatcher;

	/**
	 * Queue of reward entries waiting for their banner, consumed from the head by showRewardFlap.
	 */
	private List<Video.LiveRewardInfo> allRewards=new ArrayList<>();
	/**
	 * Ids of every reward already queued, used to skip duplicates across polls; it only grows.
	 */
	private List<Number> shownRewards=new ArrayList<>();
	/**
	 * Chooses the banner row: true puts the next banner 100dp down and false 150dp, and it flips
	 * after each banner.
	 */
	boolean flapIsTop;

	/**
	 * Sets a black status bar, reads the room number, stops the application's background service,
	 * builds the views, records the current music volume, and then starts the room-detail and
	 * distribution-key requests.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int statusBarColor = getResources().getColor(android.R.color.black);
		setKitkatStatusBarTintColor(statusBarColor);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(statusBarColor);
		}

		setContentView(R.layout.activity_video_play);

		roomNo = getIntent().getStringExtra("room_number");

		((BaseApplication) getApplication()).stopBackgroundService();
		initView();
		// The volume is read before anything can mute, so onDestroy can restore the level the user
		// had on entry.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		voiceValue = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		loadDateFirst();
		loadDistributionKey();
	}

	/**
	 * Queues rewards from the latest poll that have not been seen before. Example: with shown ids
	 * [1, 2] and rewards [1, 2, 3], only 3 is queued and recorded. It returns early when there are
	 * no rewards or when the list is no longer than the count already shown.
	 */
	private void updateRewardDisplay() {

		List<Video.LiveRewardInfo> rewardInfos =video.getRewardInfos();

		// A size check only: a list of two new ids after two old ones were shown would also return
		// here.
		if (rewardInfos.size() <= 0 ||(rewardInfos.size()<=shownRewards.size())){
			return;
		}

		// chainIdle is true only when the queue is empty, meaning no flap chain is running. If a chain
		// is already running, the new entries are only appended and that chain drains them.
		boolean chainIdle=allRewards.size()>0?false:true;
		List<Long> newIds=new ArrayList<>();
		// Linear scan of the shown ids for each reward, comparing by long value.
		for (Video.LiveRewardInfo rewardInfo : rewardInfos) {
			boolean isExist=false;
			for (Number number : shownRewards) {
				if (rewardInfo.getId()==number.longValue()){
					isExist=true;
					break;
				}
			}
			if (!isExist){
				newIds.add(rewardInfo.getId());
				allRewards.add(rewardInfo);
			}
		}
		shownRewards.addAll(newIds);
		// Only an idle queue starts a new chain, and it always starts in the upper row.
		if (chainIdle) {
			flapIsTop=true;
			showRewardFlap();
		}
	}

	/**
	 * Shows the head of the queue, removes it, and calls itself again after 1500 ms until the
	 * queue is empty.
	 */
	public void showRewardFlap(){
		if (allRewards.size()<=0) {
			return;
		}
		startFlapAnimation(allRewards.get(0));
		// Flipping after each banner makes consecutive banners alternate rows, because each
		// animation (about 2 s) outlives the 1.5 s spacing.
		flapIsTop=!flapIsTop;
		allRewards.remove(0);

		// Posted on loopHandler, whose callbacks onDestroy removes, so the chain ends with the screen.
		loopHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showRewardFlap();
			}
		},1500);
	}

	/**
	 * Builds one reward banner (avatar, name, fixed message) in code, adds it to contentView, and
	 * animates it away. The set slides it 150px right first, then moves it 50px up while fading to
	 * transparent; setDuration makes each step 1000 ms.
	 */
	private void startFlapAnimation(Video.LiveRewardInfo bean){

		final FrameLayout frameLayout=new FrameLayout(VideoPlayNewVersionActivity.this);
		frameLayout.setBackgroundResource(R.drawable.live_ing_reward_flap_background);
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(DeviceUtils.dip2px(172.5f),DeviceUtils.dip2px(46f));
		// The 50dp gap between rows keeps two overlapping banners apart.
		float topMargin=flapIsTop?100f:150f;
		layoutParams.setMargins(DeviceUtils.dip2px(0f),DeviceUtils.dip2px(topMargin),DeviceUtils.dip2px(12f),DeviceUtils.dip2px(12f));
		contentView.addView(frameLayout,layoutParams);

		CircleImageView circleImageView=new CircleImageView(VideoPlayNewVersionActivity.this);
		LinearLayout.LayoutParams imageLayoutParams=new LinearLayout.LayoutParams(DeviceUtils.dip2px(28f),DeviceUtils.dip2px(28f));
		imageLayoutParams.setMargins(DeviceUtils.dip2px(2f),DeviceUtils.dip2px(14f),DeviceUtils.dip2px(0f),DeviceUtils.dip2px(0f));
		Glide.with(VideoPlayNewVersionActivity.this)
				.load(BaseUtils.transformImageUrl(bean.getImg(), 28.0f, 28.0f))
				.placeholder(R.drawable.placeholder_avatar96)
				.bitmapTransform(new CircleCropTransformation(VideoPlayNewVersionActivity.this))
				.into(circleImageView);
		frameLayout.addView(circleImageView,imageLayoutParams);

		TextView nameView=new TextView(VideoPlayNewVersionActivity.this);
		nameView.setText(bean.getName());
		nameView.setTextColor(Color.parseColor("#ffffff"));
		nameView.setTextSize(11f);
		LinearLayout.LayoutParams nameParams=new LinearLayout.LayoutParams(DeviceUtils.dip2px(92f),DeviceUtils.dip2px(15f));
		nameParams.setMargins(DeviceUtils.dip2px(34f),DeviceUtils.dip2px(15f),DeviceUtils.dip2px(0f),DeviceUtils.dip2px(0f));
		frameLayout.addView(nameView,nameParams);

		TextView messageView=new TextView(VideoPlayNewVersionActivity.this);
		messageView.setText("赞赏了主播一个红包!");
		messageView.setTextColor(Color.parseColor("#eeeeee"));
		messageView.setTextSize(8f);
		LinearLayout.LayoutParams messageParams=new LinearLayout.LayoutParams(DeviceUtils.dip2px(92f),DeviceUtils.dip2px(12f));
		messageParams.setMargins(DeviceUtils.dip2px(34f),DeviceUtils.dip2px(30f),DeviceUtils.dip2px(0f),DeviceUtils.dip2px(0f));
		frameLayout.addView(messageView,messageParams);

		ObjectAnimator moveIn = ObjectAnimator.ofFloat(frameLayout, "translationX", 0f, 150f);
		ObjectAnimator moveUp = ObjectAnimator.ofFloat(frameLayout, "translationY", 0f, -50f);
		ObjectAnimator fadeInOut = ObjectAnimator.ofFloat(frameLayout, "alpha", 1f, 0f);

		AnimatorSet set = new AnimatorSet();
		// after(moveIn) runs the slide first; moveUp and fadeInOut then start together.
		set.play(moveUp).after(moveIn).with(fadeInOut);
		set.setDuration(1000);
		// The faded flap is taken off the screen.
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				contentView.removeView(frameLayout);
			}
		});
		set.start();
	}

	/**
	 * Fetches the distribution key for the current role; share puts it in the card's click data,
	 * and countDistrShare needs it to be non-empty.
	 */
	private void loadDistributionKey() {
		ApiParam apiParam = new ApiParam(BaseApplication.getAccessToken());
		apiParam.setUrl(Url.SALE_MARK);
		apiParam.setResponseClazz(ShareDistrKeyResponse.class);
		UserRole currentRole = BaseApplication.getCurrentUserRole(getBindIid());
		apiParam.putParam("iid", currentRole.getInterestId());
		apiParam.putParam("rid", currentRole.getId());
		ApiRequest request = new ApiRequest(apiParam,
				new MyResponseListener<ShareDistrKeyResponse>(VideoPlayNewVersionActivity.this) {
					@Override
					public void onResponse(ShareDistrKeyResponse res) {
						super.onResponse(res);
						if (res.isSuccess()) {
							// A null data field becomes "", so the length check in countDistrShare
							// never sees null.
							distrKey = res.getData() == null ? "" : res.getData();
						}
					}
				},
				new MyResponseErrorListener(VideoPlayNewVersionActivity.this) {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						super.onErrorResponse(volleyError);
					}
				});
		executeRequest(request);
	}

	/**
	 * Binds views and listeners, builds the anchor follow dialog, and attaches the recommend and
	 * two courseware fragments. The edit, reward and heart buttons start invisible until
	 * initVideoData shows them for a room not in status 2.
	 */
	private void initView() {

		findViewById(R.id.tv_edit).setVisibility(View.INVISIBLE);
		findViewById(R.id.iv_reward).setVisibility(View.INVISIBLE);
		findViewById(R.id.iv_heart).setVisibility(View.INVISIBLE);

		contentRl = findViewById(R.id.contentRl);

		llWatcher = findViewById(R.id.ll_watcher);
		unreadTv = (TextView) findViewById(R.id.unread_tv);
		initContentView();
		watchVideoUserListView = (WatchVideoUserListView) findViewById(R.id.watch_user_list_view);
		userImage = (ImageView) findViewById(R.id.iv_avatar);
		tvName = (TextView) findViewById(R.id.tv_name);
		scanLiveCensusIv = (ImageView) findViewById(R.id.iv_scanLiveCensus);
		scanLiveCensusIv.setOnClickListener(this);
		keyBoardListenerView = (KeyBoardListenerView) findViewById(R.id.view_root);
		heartFlyView = (HeartFlyView) findViewById(R.id.heart_fly_view);
		editCommentLayout = findViewById(R.id.comment_edit);
		ImageView ivHeart = (ImageView) findViewById(R.id.iv_heart);
		ivHeart.setOnClickListener(this);
		CancelScrollView scrollView = (CancelScrollView) findViewById(R.id.scrollview);
		// A tap on the overlay either dismisses the keyboard, when the bottom bar is hidden
		// because the edit box is open, or toggles the whole overlay together with the player's
		// own screen controls.
		scrollView.setListener(new CancelScrollView.OnClickListener() {
			@Override
			public void onClick() {
				if (rlBottom.getVisibility() == View.GONE && editCommentLayout.getVisibility() == View.VISIBLE) {
					BaseUtils.hideKeyBoard(VideoPlayNewVersionActivity.this);
				} else {
					if (rlBottom.getVisibility() == View.GONE) {
						findViewById(R.id.rl_head).setVisibility(View.VISIBLE);
						rlBottom.setVisibility(View.VISIBLE);
						flComment.setVisibility(View.VISIBLE);
						heartFlyView.setVisibility(View.VISIBLE);
						if (videoPlayFragment != null) {
							videoPlayFragment.showScreen();
						}
					} else {
						findViewById(R.id.rl_head).setVisibility(View.GONE);
						rlBottom.setVisibility(View.GONE);
						flComment.setVisibility(View.GONE);
						heartFlyView.setVisibility(View.GONE);
						if (videoPlayFragment != null) {
							videoPlayFragment.clearScreen();
						}
					}

					// For status 1 the gift and lottery buttons flip their own visibility instead
					// of following rlBottom, so they stay in step only if they started in step
					// with it.
					if (video.getStatus() == 1) {
						if (giftLl.getVisibility() == View.GONE) {
							giftLl.setVisibility(View.VISIBLE);
						} else {
							giftLl.setVisibility(View.GONE);
						}
						if (isAssistant) {
							if (lotteryIv.getVisibility() == View.GONE) {
								lotteryIv.setVisibility(View.VISIBLE);
							} else {
								lotteryIv.setVisibility(View.GONE);
							}
						}
					}

				}
			}
		});
		tvEdit = (TextView) findViewById(R.id.tv_edit);
		tvEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (commentEditFragment != null) {
					commentEditFragment.onShow();
				}
			}
		});
		//抽奖
		lotteryIv = (ImageView) findViewById(R.id.lotteryIv);
		lotteryIv.setOnClickListener(this);

		// Keyboard visibility drives the edit panel. On hide, the bottom edit label mirrors the
		// unsent draft, or shows the placeholder text when the draft is empty.
		keyBoardListenerView.setOnKeyBoardListener(new KeyBoardListenerView.OnKeyBoardListener() {
			@Override
			public void onKeyBoardShow() {
				LogUtils.e(TAG, "onKeyBoardShow");
				editCommentLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onKeyBoardHide() {
				LogUtils.e(TAG, "onKeyBoardHide");
				editCommentLayout.setVisibility(View.INVISIBLE);
				if (commentEditFragment != null) {
					if (TextUtils.isEmpty(commentEditFragment.getEditText())) {
						tvEdit.setText("评论");
					} else {
						tvEdit.setText(commentEditFragment
								.getEditText());
					}
				}
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_live_follow, null);
		dialogTvName = (TextView) dialogView.findViewById(R.id.tv_name);
		dialogTvLabel = (TextView) dialogView.findViewById(R.id.tv_user_label);
		dialogTvDesc = (TextView) dialogView.findViewById(R.id.tv_desc);
		dialogTvFans = (TextView) dialogView.findViewById(R.id.tv_fans);
		dialogTvFeeds = (TextView) dialogView.findViewById(R.id.tv_feeds);
		dialogTvFollows = (TextView) dialogView.findViewById(R.id.tv_follows);
		dialogfriendOrChat = (TextView) dialogView.findViewById(R.id.tv_friendOrChat);
		dialogTvFollow = (TextView) dialogView.findViewById(R.id.tv_follow);
		dialogIvAvatar = (CircleImageView) dialogView.findViewById(R.id.iv_avatar);
		dialogTvFollowLl = dialogView.findViewById(R.id.ll_follow);
		tvWatchNum = (TextView) findViewById(R.id.tv_watch_num);
		ivClear = (ImageView) findViewById(R.id.iv_clear);
		ivVoice = (ImageView) findViewById(R.id.iv_voice);
		rlBottom = findViewById(R.id.rl_bottom);
		flComment = findViewById(R.id.video_comment_layout);
		llUserInfoView = findViewById(R.id.ll_user_info);
		giftLl = (LinearLayout) findViewById(R.id.giftLl);
		giftIv = (ImageView) findViewById(R.id.giftIv);
		giftIv.setOnClickListener(this);
		lotteryCountTv = (TextView) findViewById(R.id.lotteryCountTv);

		dialogTvFollow.setOnClickListener(this);
		dialogfriendOrChat.setOnClickListener(this);

		builder.setView(dialogView);
		followDialog = builder.create();

		WindowManager.LayoutParams params = followDialog.getWindow().getAttributes();
		// The smaller screen side is used as the width, so the bottom sheet keeps its portrait
		// width in landscape.
		params.width = Math.min(DeviceUtils.getScreenWidth(),DeviceUtils.getScreenHeight());
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		followDialog.getWindow().setAttributes(params);

		Window window = followDialog.getWindow();
		window.setWindowAnimations(R.style.AnimationBottomFade);
		followDialog.setCanceledOnTouchOutside(true);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setGravity(Gravity.BOTTOM);

		tvFollow = (TextView) findViewById(R.id.tv_follow);
		tvFollow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (video != null) {
					followDialog.show();
				}
			}
		});
		// Only opens the anchor dialog when the anchor is someone else; nothing happens for the
		// user's own room or when no role is bound.
		userImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (BaseApplication.getCurrentUserRole(bindIid) == null)
					return;
				if (video != null) {
					if (video.getRid() != BaseApplication.getCurrentUserRole(bindIid).getId()) {
						followDialog.show();
					}
				}

			}
		});
		dialogIvAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = PersonalPageManager.newIntent(VideoPlayNewVersionActivity.this, video.getRid());
				startActivity(intent);
			}
		});

		recommendLayout = findViewById(R.id.recommendLayout);
		recommendFragment = new VideoRecommendFragment();
		// The recommend fragment is attached now but its layout is hidden until initPager.
		getSupportFragmentManager().beginTransaction().replace(R.id.recommendLayout, recommendFragment).commit();

		autoCoursewareLayout = (FrameLayout) findViewById(R.id.autoCoursewareLayout);
		autoCoursewareFragment = new LiveCoursewareFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.autoCoursewareLayout, autoCoursewareFragment).commit();
		// The auto layout follows the stream's current slide with auto-scroll on; the manual
		// courseware layout below does not scroll by itself.
		autoCoursewareFragment.setAutoScroll(true);

		coursewareLayout = (FrameLayout) findViewById(R.id.coursewareLayout);
		coursewareFragment = new LiveCoursewareFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.coursewareLayout, coursewareFragment).commit();
		coursewareFragment.setAutoScroll(false);

		ivClear.setOnClickListener(this);
		findViewById(R.id.iv_close).setOnClickListener(this);
		findViewById(R.id.iv_reward).setOnClickListener(this);
		findViewById(R.id.iv_share).setOnClickListener(this);
		findViewById(R.id.iv_store).setOnClickListener(this);
		ivVoice.setOnClickListener(this);
	}

	/**
	 * Parses the shop JSON into a list. A non-empty list sets the badge count and shows the store
	 * entry; an empty or null result clears recommendList and hides it.
	 */
	private void setStoreNum(String recommendLiveStore){
		List<VideoBusinessItem> items = MyGsonUtils.gson.fromJson(recommendLiveStore, new TypeToken<List<VideoBusinessItem>>() {
		}.getType());
		if (items != null && items.size() > 0) {
			recommendList = items;
			unreadTv.setText(String.valueOf(recommendList.size()));
			if (findViewById(R.id.storeRl).getVisibility() == View.GONE) {
				findViewById(R.id.storeRl).setVisibility(View.VISIBLE);
			}
		}else{
			recommendList = null;
			if (findViewById(R.id.storeRl).getVisibility() == View.VISIBLE) {
				findViewById(R.id.storeRl).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Hands the list to the fragment when there is one, but shows the panel in either case.
	 */
	private void initPager() {
		if (recommendList != null) {
			recommendFragment.setRecommendList(recommendList);
		}
		recommendLayout.setVisibility(View.VISIBLE);
	}

	public void closeRecommendLayout() {
		recommendLayout.setVisibility(View.GONE);
	}

	/**
	 * Loads the album only for a positive id; otherwise the panel reopens with whatever it last
	 * held.
	 */
	public void showCourseware(long albumId) {
		if (albumId > 0) {
			coursewareFragment.loadPhotoAlbumData(albumId, video.getRid());
		}
		coursewareLayout.setVisibility(View.VISIBLE);
	}

	public void closeCourseware() {
		coursewareLayout.setVisibility(View.GONE);
	}

	/**
	 * Requests the room detail and routes it: status 0 or 4 shows a toast and closes, a failed
	 * response closes silently, and any other status goes to parseAccessPermission. Password and
	 * payment steps call it again so access is checked against fresh data.
	 */
	private void loadDateFirst() {
		VideoDetailParam param = new VideoDetailParam();
		param.setRoomNo(getIntent().getStringExtra("room_number"));
		param.setRid(String.valueOf(BaseApplication.getCurrentUserRole(bindIid).getId()));
		param.setIid(String.valueOf(BaseApplication.getCurrentUserRole(bindIid).getInterestId()));
		ApiRequest apiRequest = new ApiRequest(param,
				new MyResponseListener<VideoDetailResponse>(VideoPlayNewVersionActivity.this) {
					@Override
					public void onResponse(VideoDetailResponse res) {
						super.onResponse(res);
						if (res.isSuccess()) {
							video = res.getVideo();
							if (video.getStatus() == 0) {
								BaseUtils.showToast(VideoPlayNewVersionActivity.this, "直播未开始");
								finish();
							} else if (video.getStatus() == 4) {
								BaseUtils.showToast(VideoPlayNewVersionActivity.this, "直播已经删除");
								finish();
							} else {
								parseAccessPermission();
							}
						} else {
							finish();
						}

					}
				},
				new MyResponseErrorListener(VideoPlayNewVersionActivity.this));
		// The extra true argument sets a request option of executeRequest that the silent poll
		// calls pass as false.
		executeRequest(apiRequest, true);
	}

	/**
	 * Creates the player fragment from the class the application supplies, then fills the header,
	 * the follow dialog and the fragments from `video`. For status 2 it shows play times;
	 * otherwise it shows live viewers, starts polling and enables the interaction buttons.
	 */
	private void initVideoData() {
		try {
			// Any failure to build the fragment (no class set, instantiation error) shows a toast
			// and closes the screen before `video` is used further.
			videoPlayFragment = (BaseAliLiveVideoFragment) ((BaseApplication) getApplication()).getVideoPlayFragmentClass().newInstance();
			videoPlayFragment.setArgumentsBundle(video);
		}catch(Exception e){
			e.printStackTrace();
			BaseUtils.showToast(VideoPlayNewVersionActivity.this,"请在BaseApplication设置Clazz参数，确保不是空");
			finish();
			return;
		}

		//当前用户是否为助理
		isAssistant = video.getAssistantRid () == BaseApplication.getCurrentUserRole(getBindIid()).getId();

		// Comments are told whether the room is live (status 1).
		commentFragment = LiveVideoCommentFragment.newInstance(roomNo, video.getStatus() == 1);
		commentEditFragment = LiveCommentEditFragment.newInstance(roomNo, video.getNickname() + "的视频直播");
		if (!TextUtils.isEmpty(video.getRecommends())) {
			setStoreNum(video.getRecommends());
		}
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

		fragmentTransaction.replace(R.id.video_play_fl, videoPlayFragment, "video_play");
		fragmentTransaction.replace(R.id.video_comment_layout, commentFragment, "video_comment");
		fragmentTransaction.replace(R.id.comment_edit, commentEditFragment, "comment_edit").commit();
		Glide.with(VideoPlayNewVersionActivity.this)
				.load(BaseUtils.transformImageUrl(video.getImgPath(), 45.0f, 45.0f))
				.placeholder(R.drawable.placeholder_circle_head_image).centerCrop()
				.bitmapTransform(new CircleCropTransformation(VideoPlayNewVersionActivity.this)).into(userImage);
		tvName.setText(video.getNickname());
		dialogTvName.setText(video.getNickname());
		if (TextUtils.isEmpty(video.getLabel())) {
			dialogTvLabel.setVisibility(View.GONE);
		} else {
			dialogTvLabel.setText(video.getLabel());
		}
		dialogTvDesc.setText(video.getSignature());
		dialogTvFans.setText("粉丝\n" + video.getFollowerNum());
		dialogTvFollows.setText("关注\n" + video.getFollowNum());
		dialogTvFeeds.setText("嬉游路\n" + video.getFeedNum());
		dialogIvAvatar.setDrawableRightBottomResource(
				video.getSex() == 1 ? R.drawable.user_man : R.drawable.user_woman, true);
		Glide.with(VideoPlayNewVersionActivity.this)
				.load(BaseUtils.transformImageUrl(video.getImgPath(), 45.0f, 45.0f))
				.placeholder(R.drawable.placeholder_circle_head_image).centerCrop()
				.bitmapTransform(new CircleCropTransformation(VideoPlayNewVersionActivity.this)).into(dialogIvAvatar);
		setFollowStatus(video.isFollow());
		// No follow button in the user's own room.
		if (video.getRid() == BaseApplication.getCurrentUserRole(getBindIid()).getId()) {
			tvFollow.setVisibility(View.GONE);
		} else {
			tvFollow.setVisibility(View.VISIBLE);
		}
		// Also hidden when the room belongs to another iid than the bound one, which overrides the
		// check above.
		if (video.getIid() != bindIid) {
			tvFollow.setVisibility(View.GONE);
			dialogTvFollowLl.setVisibility(View.GONE);
		}
		if (video.isFriends()) {
			dialogfriendOrChat.setText("发消息");
			dialogfriendOrChat.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shopping_personne_transaction_care_news, 0,
					0, 0);
		} else {
			dialogfriendOrChat.setText("加好友");
			dialogfriendOrChat.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shopping_user_other_add, 0, 0, 0);
		}
		// The result is set only once the room has actually been shown.
		setResult(RESULT_OK);

		if (video.getStatus() == 2) {
			llWatcher.setVisibility(View.GONE);
			if (video.getPlayTimes() > 0) {
				tvWatchNum.setVisibility(View.VISIBLE);
				tvWatchNum.setText(video.getPlayTimes() + " 观看");
			} else {
				tvWatchNum.setVisibility(View.GONE);
			}
			if (video.getRid() == BaseApplication.getCurrentUserRole(bindIid).getId()) {
				scanLiveCensusIv.setVisibility(View.VISIBLE);
			}
		} else {
			watchVideoUserListView.setUser(video.getVisitRoles(), this);
			commentFragment.setActions(video.getActions());

			if (video.getLiveNum() > 0) {
				tvWatchNum.setVisibility(View.VISIBLE);
				tvWatchNum.setText(video.getLiveNum() + " 观看");
			} else {
				tvWatchNum.setVisibility(View.GONE);
			}

			// Message code 100 is the only one loopHandler handles; the first poll runs 5 s after
			// setup.
			loopHandler.sendEmptyMessageDelayed(100, 5000);
			findViewById(R.id.tv_edit).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_reward).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_heart).setVisibility(View.VISIBLE);
			giftLl.setVisibility(View.VISIBLE);

			if (isAssistant) {
				//判断是否被选中为助理
				final TextDialog textDialog = new TextDialog().create(this);
				textDialog.setTitle("您当前被选为主播助理，可以发起抽奖活动");
				textDialog.addButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						textDialog.dismiss();
					}
				});
				lotteryIv.setVisibility(View.VISIBLE);
			}
		}

		// Margins depend on status and recommendList, which are now known.
		updateElementLayout();
	}

	/**
	 * Keeps the header label and the dialog button in step with one follow flag.
	 */
	private void setFollowStatus(boolean follow) {
		if (follow) {
			dialogTvFollow.setText("取消关注");
			tvFollow.setText("已关注");
			dialogTvFollow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.personne_transaction_care_less, 0, 0, 0);
		} else {
			tvFollow.setText("关注");
			dialogTvFollow.setText("添加关注");
			dialogTvFollow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_other_attention, 0, 0, 0);
		}
	}

	/**
	 * Follows the given role; on success it updates the model and labels, notifies the profile
	 * page, and closes the dialog. A failed response leaves everything unchanged.
	 */
	private void follow(long rid) {
		ApiParam param = new ApiParam();
		param.setUrl(Url.FRIENDSHIPS_CREATE_URL);
		param.setResponseClazz(FriendshipsCreateResponse.class);
		param.putParam("rid", rid);
		executeRequest(new ApiRequest(param, new MyResponseListener<FriendshipsCreateResponse>(VideoPlayNewVersionActivity.this) {
			@Override
			public void onResponse(FriendshipsCreateResponse res) {
				super.onResponse(res);
				if (res.isSuccess()) {
					Toast.makeText(VideoPlayNewVersionActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
					video.setFollow(true);
					setFollowStatus(true);
					LocalBroadcastUtils.notifyMePageDataChanged();
					followDialog.dismiss();
				}
			}
		}, new MyResponseErrorListener(VideoPlayNewVersionActivity.this)));
	}

	/**
	 * Unfollows the role; on success it mirrors follow, and also shows the header follow button
	 * again.
	 */
	private void notConcern(long rid) {
		ApiParam param = new ApiParam();
		param.setResponseClazz(ApiResponse.class);
		param.setUrl(Url.FRIENDSHIPS_DESTROY_URL);
		param.putParam("rid", rid);
		executeRequest(new ApiRequest(param, new MyResponseListener<ApiResponse>(VideoPlayNewVersionActivity.this) {
			@Override
			public void onResponse(ApiResponse res) {
				super.onResponse(res);
				if (res.isSuccess()) {
					Toast.makeText(VideoPlayNewVersionActivity.this, "取消关注成功", Toast.LENGTH_SHORT).show();
					video.setFollow(false);
					setFollowStatus(false);
					LocalBroadcastUtils.notifyMePageDataChanged();
					followDialog.dismiss();
					tvFollow.setVisibility(View.VISIBLE);
				}
			}
		}, new MyResponseErrorListener(VideoPlayNewVersionActivity.this)));
	}

	/**
	 * Forwards a sent comment so it appears in the list at once, without waiting for the next
	 * poll.
	 */
	@Override
	public void onCommentSuccess(Comment comment) {
		commentFragment.commitCommentSuccess(comment);
	}

	/**
	 * Poll driver: each message 100 loads updates since the comment fragment's last timestamp;
	 * loadLiveComment posts the next message.
	 */
	private Handler loopHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				loadLiveComment(commentFragment.getLastTime());
			}
		}
	};

	/**
	 * One poll of the room state. The next poll is scheduled on success or on a network error, but
	 * not when the response has no video or the status is 3; then polling stops, and error code
	 * "4" additionally closes the screen and asks live lists to refresh.
	 */
	private void loadLiveComment(long timestamp) {
		ApiParam param = new ApiParam();
		param.setResponseClazz(VideoDetailResponse.class);
		param.setUrl(Url.YUN_SERVER_URL + "/online/getLastInfo");
		param.putParam("iid", getBindIid());
		param.putParam("rid", BaseApplication.getCurrentUserRole(getBindIid()).getId());
		param.putParam("roomNo", roomNo);
		param.putParam("timeStamp", timestamp);
		executeRequest(new ApiRequest(param, new MyResponseListener<VideoDetailResponse>(VideoPlayNewVersionActivity.this) {
			@Override
			public void onResponse(VideoDetailResponse res) {
				super.onResponse(res);
				if (res == null || res.getVideo() == null || res.getVideo().getStatus() == 3
						) {
					if (res != null && "4".equals(res.getErrorCode())) {
						BaseUtils.showToastTop(VideoPlayNewVersionActivity.this,"直播已结束");
						Intent intent=new Intent("com.zenvolio.core.video.fragment.UPDATE_LIVE_LIST");
						LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(intent);
						finish();
					}
					return;
				}
				// Re-armed before the updates below, so the early return in the lottery branch
				// does not stop polling.
				loopHandler.sendEmptyMessageDelayed(100, 5000);
				Video newVideo = res.getVideo();
				watchVideoUserListView.setUser(newVideo.getVisitRoles(), VideoPlayNewVersionActivity.this);
				commentFragment.setActions(newVideo.getActions());
				if (newVideo.getLiveNum() > 0) {
					tvWatchNum.setVisibility(View.VISIBLE);
					tvWatchNum.setText(newVideo.getLiveNum() + " 观看");
				}
				// Difference against the previous model gives the hearts to fly. Example: 10
				// stored, 13 received, gives 3 hearts; zero or negative adds none.
				int praiseNum = newVideo.getPraiseNum() - video.getPraiseNum();
				video.setPraiseNum(newVideo.getPraiseNum());
				if (!TextUtils.isEmpty(res.getVideo().getRecommends())) {
					setStoreNum(res.getVideo().getRecommends());
				}
				for (int i = 0; i < praiseNum; i++) {
					heartFlyView.addHeart();
				}

				// Replaces the model only after the difference is taken from the old one.
				video = newVideo;
				videoPlayFragment.setArgumentsBundle(newVideo);
				videoPlayFragment.updateVideoLayout();
				//检查是否要自动显示ppt
				autoShowPPT(newVideo.getPptId(), newVideo.getPptIndex());
				//更新赞赏特效显示
				updateRewardDisplay();

				//检查是否有抽奖信息
				if (newVideo != null && newVideo.getLotterySetting() != null && !externalLotterying && !localLotterying) {
					//中奖框正在显示时只隐藏名单按钮
					if (attainDialog!=null&& attainDialog.isShowing()) {
						attainDialog.setWinlistBtnHidden();
						return;
					}

					// Only reached when no countdown is running; an open win dialog has already
					// returned above.
					Video.LotterySetInfo setInfo = newVideo.getLotterySetting();
					lotteryTitle = String.format("%s 抽%d位", setInfo.getTitle(), setInfo.getNum());
					lotteryPublishTime = setInfo.getTime() / 1000;
					long nowTime = System.currentTimeMillis() / 1000;

					// Starts a countdown only if the draw is still open. Example: time 1000000 ms
					// gives 1000 s; with 60 s and now 1030 the draw is open and 30 s remain.
					if (lotteryPublishTime + setInfo.getSeconds() > nowTime) {
						//抽奖还没结束，等待用户中奖结果
						if (loseDialog != null && loseDialog.isShowing()) {
							loseDialog.dismiss();
						}
						lotteryCountSeconds = (int) (lotteryPublishTime + setInfo.getSeconds() - nowTime);
						if (!isAssistant) {
							//普通用户抽奖倒计时提醒
							showRemindLottery();
						} else {
							//主播助理关闭发起抽奖框
							if (lotteryLaunchDialog != null && lotteryLaunchDialog.isShowing()) {
								lotteryLaunchDialog.dismiss();
								lotteryLaunchDialog = null;
							}
						}

						//开始抽奖倒计时
						startExternalLotteryTimer();
					}
				}
			}
		}, new MyResponseErrorListener(VideoPlayNewVersionActivity.this) {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				loopHandler.sendEmptyMessageDelayed(100, 5000);
			}
		}), false);
	}

	/**
	 * Syncs the auto courseware to playback time using the slide list, which it assumes is sorted
	 * by second. Example with seconds [10, 40]: 5 hides the panel, 10 shows the first page, 25
	 * leaves the panel as it is, and 40 shows the second page.
	 */
	public void videoAutoShowPPT(int currentSecond) {
		if (video != null && video.getPpt() != null && video.getPptArray().size() > 0) {
			for (Video.PptInfo pptInfo : video.getPptArray()) {
				int sec = pptInfo.getSec();
				// The first slide later than now ends the search; it only hides the panel when now
				// is earlier than the very first slide.
				if (currentSecond < sec) {
					if (currentSecond < video.getPptArray().get(0).getSec()) {
						autoShowPPT(0, 0);
					}
					return;
				} else if (currentSecond == sec) {
					autoShowPPT(pptInfo.getId(), pptInfo.getIdx());
					return;
				}
			}
		}
	}

	/**
	 * A positive id shows that page in the auto panel; 0 or less hides the panel, which is how
	 * videoAutoShowPPT clears it.
	 */
	private void autoShowPPT(long pptId, int idx) {
		if (pptId > 0) {
			autoCoursewareFragment.autoUpdatePPTShow(pptId, idx, video.getRid());
			autoCoursewareLayout.setVisibility(View.VISIBLE);
		} else {
			autoCoursewareLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Click dispatch for the views registered with `this`; every branch falls through to the
	 * parent's handler at the end.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_clear) {
			// The clear button toggles a smaller set of views than the overlay tap, and brings
			// back the watcher row only for live rooms.
			if (rlBottom.getVisibility() == View.GONE) {
				rlBottom.setVisibility(View.VISIBLE);
				flComment.setVisibility(View.VISIBLE);
				ivClear.setImageResource(R.drawable.live_look_btn_full);
				videoPlayFragment.showScreen();
				if(video.isLive()) {
					llWatcher.setVisibility(View.VISIBLE);
				}
				llUserInfoView.setVisibility(View.VISIBLE);
				ivVoice.setVisibility(View.VISIBLE);
			} else {
				rlBottom.setVisibility(View.GONE);
				flComment.setVisibility(View.GONE);
				ivClear.setImageResource(R.drawable.live_look_btn_narrow);
				videoPlayFragment.clearScreen();
				llWatcher.setVisibility(View.GONE);
				llUserInfoView.setVisibility(View.GONE);
				ivVoice.setVisibility(View.GONE);
			}
		} else if (v.getId() == R.id.iv_close) {
			finish();
		} else if (v.getId() == R.id.tv_follow) {
			if (video.isFollow()) {
				notConcern(video.getRid());
			} else {
				follow(video.getRid());
			}
		} else if (v.getId() == R.id.tv_friendOrChat) {
			followDialog.dismiss();
			if (video.isFriends()) {
				Contact contact = new Contact();
				contact.setId(video.getRid());
				contact.setUserId(video.getUid());
				contact.setImgPath(video.getImgPath());
				contact.setNickename(video.getNickname());
				Intent intent = new Intent(VideoPlayNewVersionActivity.this, ChatActivity.class);
				intent.putExtra("from", 1);
				intent.putExtra("contact", contact);
				intent.putExtra("type", 1);
				startActivity(intent);
			} else {
				Intent intent = new Intent(VideoPlayNewVersionActivity.this, FriendApplyVerifyActivity.class);
				intent.putExtra("role_id", video.getRid());
				startActivityForResult(intent, 104);
			}
		} else if (v.getId() == R.id.iv_reward) {
			reward();
		} else if (v.getId() == R.id.iv_share) {
			share();
		} else if (v.getId() == R.id.iv_voice) {
			// closeVoice(true) saves the level before zeroing it, so unmuting restores the last
			// level, not the level on entry.
			if (isCloseVoice) {
				closeVoice(false);
				isCloseVoice = false;
				ivVoice.setImageResource(R.drawable.live_look_btn_mute);
			} else {
				closeVoice(true);
				isCloseVoice = true;
				ivVoice.setImageResource(R.drawable.live_look_btn_sound);
			}
		} else if (v.getId() == R.id.iv_heart) {
			// The heart appears locally at once; digg reports it, and its result does not affect
			// the animation.
			heartFlyView.addHeart();
			digg(video);
		} else if (v.getId() == R.id.iv_store) {
			// The store panel opens only when checkLogin returns false.
			if (!GuestUtils.checkLogin(VideoPlayNewVersionActivity.this)) {
				initPager();
			}
		} else if (v.getId() == R.id.iv_scanLiveCensus) {
			//查看直播统计
			Intent intent = new Intent(VideoPlayNewVersionActivity.this, AliLiveCensusActivity.class);
			intent.putExtra("room_number", roomNo);
			startActivity(intent);
		} else if (v.getId() == R.id.lotteryIv) {
			//显示抽奖信息编辑页面
			showEditLotteryInfo();

		} else if(v.getId() == R.id.giftIv){
			// During any countdown the gift box only shows a toast; after a draw it opens the
			// winner list, and with no draw title yet it says there is no lottery.
			if (localLotterying || externalLotterying) {
				BaseUtils.showToast(VideoPlayNewVersionActivity.this, "抽奖中...");
			} else if(lotteryTitle != null && lotteryTitle.length() > 0) {
				//主动查看获奖名单
				goScanWinnerList();
			} else {
				BaseUtils.showToast(VideoPlayNewVersionActivity.this, "暂无抽奖活动");
			}

		}
		super.onClick(v);
	}

	/**
	 * Entry point for the assistant's lottery button. A running external draw blocks it; a running
	 * local draw or a saved prize reopens the launch dialog; otherwise the prize form is shown.
	 */
	private void showEditLotteryInfo() {
		//输入的时候顶上去
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		if (externalLotterying) {
			BaseUtils.showToast(VideoPlayNewVersionActivity.this, "当前正在抽奖中，请稍后发起抽奖");
			return;
		} else if (localLotterying) {
			//直接显示已经输入的内容
			showLaunchLotteryEnter();
		} else if (prizeName != null && prizeName.length() > 0 &&
				prizeNum > 0) {
			//直接显示已经输入的内容
			showLaunchLotteryEnter();

		} else {
			showPrizeEditDialog();
		}
	}

	/**
	 * Prize form, prefilled from any saved values. Cancel clears them; confirm saves them and
	 * reopens the form on a missing name or a count of 0 or less.
	 */
	private void showPrizeEditDialog() {
		final LotterySetupInfoDialog infoDialog = new LotterySetupInfoDialog(VideoPlayNewVersionActivity.this);
		if (prizeName != null && prizeName.length() > 0) {
			infoDialog.setPrizeName(prizeName);
		}
		if (prizeNum > 0) {
			infoDialog.setPrizeNum(String.valueOf(prizeNum));
		}
		infoDialog.setLeftBtn(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prizeName = "";
				prizeNum = 0;
				infoDialog.dismiss();
			}
		});

		infoDialog.setRightBtn(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				infoDialog.dismiss();
				prizeName = infoDialog.getPrizeName();
				prizeNum = infoDialog.getPrizeNum();

				if (prizeName != null && prizeName.length() > 0) {
					if (prizeNum <= 0) {
						BaseUtils.showToast(VideoPlayNewVersionActivity.this, "请输入奖品数量");
						showPrizeEditDialog();
					} else {
						KeyboardUtils.hideKeyboard(getWindow().getDecorView());

						// The 300 ms delay lets the keyboard close before the launch dialog
						// appears.
						new android.os.Handler().postDelayed(new Runnable() {
							public void run() {
								showLaunchLotteryEnter();
							}
						}, 300);
					}
				} else {
					BaseUtils.showToast(VideoPlayNewVersionActivity.this, "请输入奖品名称");
					showPrizeEditDialog();
				}
			}
		});
		infoDialog.show();
	}

	/**
	 * The launch dialog is created once and reused while the reference is held, so reopening shows
	 * the live countdown. A new dialog starts from 70 s.
	 */
	private void showLaunchLotteryEnter() {
		if (lotteryLaunchDialog == null) {
			lotteryCountSeconds = 70;
			lotteryLaunchDialog = new LotteryLaunchDialog(VideoPlayNewVersionActivity.this);
			lotteryLaunchDialog.setLaunchLotteryBtn(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lotteryLaunchDialog.setLaunchLotteryBtnDisable();
					lotteryLaunchDialog.setCancelLotteryBtnDisable();
					//发送请求启动抽奖
					requestStartLottery();
				}
			});
			lotteryLaunchDialog.setCancelLotteryBtn(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lotteryLaunchDialog.dismiss();
					prizeName = "";
					prizeNum = 0;
				}
			});
			lotteryLaunchDialog.setCloseIv(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lotteryLaunchDialog.dismiss();
					// Closing keeps the dialog while a prize is still set, so the next open
					// resumes it; with no prize the reference is dropped.
					if (prizeName == null || prizeName.length() <= 0) {
						lotteryLaunchDialog = null;
					}
				}
			});
			lotteryLaunchDialog.setWinlistBtn(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goScanWinnerList();
				}
			});
		}

		lotteryLaunchDialog.setLotteryName(String.format("%s 抽%d位", prizeName, prizeNum));
		lotteryLaunchDialog.setCountdown(lotteryCountSeconds);
		lotteryLaunchDialog.show();
	}

	/**
	 * Countdown reminder for viewers who are not the assistant; the comment button opens the
	 * comment editor after a 300 ms delay.
	 */
	private void showRemindLottery() {
		remindDialog = new LotteryRemindDialog(VideoPlayNewVersionActivity.this);
		remindDialog.setCommentBtn(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remindDialog.dismiss();

				new android.os.Handler().postDelayed(new Runnable() {
					public void run() {
						if (commentEditFragment != null) {
							commentEditFragment.onShow();
						}
					}
				}, 300);
			}
		});

		remindDialog.setCloseIv(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remindDialog.dismiss();
				if (prizeName == null || prizeName.length() <= 0) {
					if (lotteryLaunchDialog != null) {
						lotteryLaunchDialog = null;
					}
				}
			}
		});

		remindDialog.setWinlistBtn(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goScanWinnerList();
			}
		});

		remindDialog.setLotteryName(lotteryTitle);
		remindDialog.setCountdown(lotteryCountSeconds);
		remindDialog.show();
	}

	/**
	 * Win dialog; filling in info collects name, mobile and the third field, all required, and
	 * submits them with source type 1 and the draw title as remark.
	 */
	private void showAttainPrizeLottery(){
		attainDialog = new LotteryAttainDialog(VideoPlayNewVersionActivity.this);
		attainDialog.setWinlistBtn(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goScanWinnerList();
			}
		});
		attainDialog.setFillInfoBtn(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attainDialog.dismiss();
				//领取奖品
				final CollectUserInfoDialog dialog = new CollectUserInfoDialog(VideoPlayNewVersionActivity.this);
				dialog.setTitle("请登记信息，方便客服联系您领取奖品");
				dialog.setLeftBtn("放弃奖品", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setRightBtn(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if(dialog.getInputName() == null || dialog.getInputName().length() <= 0) {
							BaseUtils.showToast(VideoPlayNewVersionActivity.this,"请输入您的姓名");
							return;
						}
						if(dialog.getInputMobile() == null || dialog.getInputMobile().length() <= 0) {
							BaseUtils.showToast(VideoPlayNewVersionActivity.this,"请输入您的手机号");
							return;
						}
						if(dialog.getInputWechat() == null || dialog.getInputWechat().length() <= 0) {
							BaseUtils.showToast(VideoPlayNewVersionActivity.this,"请输入您的微信号");
							return;
						}

						dialog.dismiss();
						collectUserInformation(dialog.getInputName(),
								dialog.getInputMobile(),
								dialog.getInputWechat(),
								lotteryTitle,
								1);
					}
				});
				dialog.show();
			}
		});

		attainDialog.setCancelBtn(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attainDialog.dismiss();
			}
		});
		attainDialog.setLotteryName(lotteryTitle);
		attainDialog.show();
	}

	/**
	 * Lose dialog, offering the winner list; closing drops the launch dialog when no prize is
	 * pending.
	 */
	private void showLosePrizeLottery() {
		loseDialog = new LotteryLoseDialog(VideoPlayNewVersionActivity.this);
		loseDialog.setScanWinnerBtn(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goScanWinnerList();
			}
		});

		loseDialog.setCloseIv(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loseDialog.dismiss();
				if (prizeName == null || prizeName.length() <= 0) {
					lotteryLaunchDialog = null;
				}
			}
		});
		loseDialog.setLotteryName(lotteryTitle);
		loseDialog.show();
	}

	/**
	 * Asks the server to start a draw of prizeNum prizes lasting 60 s. On success it records the
	 * start time and title and starts the local 70 s countdown; on failure it enables both launch
	 * buttons again.
	 */
	private void requestStartLottery() {
		ApiParam param = new ApiParam();
		param.setUrl(Url.START_LOTTERY);
		param.setResponseClazz(ApiResponse.class);
		param.putParam("rid", BaseApplication.getCurrentUserRole(bindIid).getId());
		param.putParam("iid", bindIid);
		param.putParam("roomNo", roomNo);
		param.putParam("lottery", prizeName);
		param.putParam("num", prizeNum);
		param.putParam("seconds", 60);

		executeRequest(new ApiRequest(param,
				new MyResponseListener<ApiResponse>(VideoPlayNewVersionActivity.this) {
					@Override
					public void onResponse(ApiResponse apiResponse) {
						super.onResponse(apiResponse);
						if (apiResponse.isSuccess()) {
							lotteryPublishTime = System.currentTimeMillis() / 1000;
							lotteryTitle = String.format("%s 抽%d位", prizeName, prizeNum);

							startLocalLotteryTimer();
						} else {
							lotteryLaunchDialog.setLaunchLotteryBtnEnable();
							lotteryLaunchDialog.setCancelLotteryBtnEnable();
						}
					}
				},
				new MyResponseErrorListener(VideoPlayNewVersionActivity.this) {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						super.onErrorResponse(volleyError);

						lotteryLaunchDialog.setLaunchLotteryBtnEnable();
						lotteryLaunchDialog.setCancelLotteryBtnEnable();
					}
				})
		);
	}

	/**
	 * Starts the one-second countdown for a draw seen through polling, showing the remaining time
	 * as mm:ss (70 gives 01:10). Ticks run on the Timer thread, so every view change is posted
	 * with runOnUiThread.
	 */
	private void startExternalLotteryTimer() {
		externalLotterying = true;
		lotteryCountTv.setText(String.format("%02d:%02d", lotteryCountSeconds / 60, lotteryCountSeconds % 60));
		Glide.with(VideoPlayNewVersionActivity.this)
				.load(R.drawable.live_recorder_gift_box)
				.override(DeviceUtils.dip2px(44), DeviceUtils.dip2px(44))
				.into(giftIv);

		timer = new Timer();
		timerTask = new TimerTask() {
			public void run() {
				if (externalLotterying) {
					// Each tick first shows the current value and then decrements; a value of 0 or
					// less ends the draw.
					if (lotteryCountSeconds <= 0) {
						//抽奖结束
						externalLotterying = false;

						runOnUiThread(new Runnable() {
							public void run() {
								lotteryCountTv.setText("00:00");

								//显示礼物盒
								Glide.with(VideoPlayNewVersionActivity.this)
										.load(R.drawable.live_recorder_gift_box_gif)
										.override(DeviceUtils.dip2px(44), DeviceUtils.dip2px(44))
										.into(giftIv);
								//结束，提醒用户
								if (remindDialog != null && remindDialog.isShowing()) {
									remindDialog.dismiss();
								}

								// Viewers get their result 5 s later, so the polls running in that
								// gap can bring in the winner list that matchLotteryUsers reads.
								if (!isAssistant) {
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											//匹配中奖名单，不在名单中则显示没有中奖
											matchLotteryUsers();
										}
									}, 5000);
								} else {
									BaseUtils.showToast(VideoPlayNewVersionActivity.this,"抽奖结束，点击礼物盒可查看获奖名单");
								}
							}
						});

						//重置发起抽奖的倒计时
						if (lotteryLaunchDialog != null) {
							// The launch dialog reads lotteryCountSeconds when shown, so its next
							// draw starts from 70 instead of 0.
							lotteryCountSeconds = 70;
						}

						stopTimer();
						return;
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								lotteryCountTv.setText(String.format("%02d:%02d", lotteryCountSeconds / 60, lotteryCountSeconds % 60));
								if (remindDialog != null && remindDialog.isShowing()) {
									remindDialog.setCountdown(lotteryCountSeconds);
								}
							}
						});
					}
					lotteryCountSeconds--;
				}
			}
		};

		// First tick after 1 s, then every second.
		timer.schedule(timerTask, 1000, 1000);
	}

	/**
	 * Decides win or lose by comparing the current role id with each winner id in the latest
	 * polled model.
	 */
	private void matchLotteryUsers() {
		//结束提醒
		if (remindDialog != null && remindDialog.isShowing()) {
			remindDialog.dismiss();
		}
		Boolean winner = false;
		// A poll without a winner list leaves the viewer among the losers.
		for (UserRole item : video.getWinUsers() == null ? new ArrayList<UserRole>() : video.getWinUsers()) {
			if (BaseApplication.getCurrentUserRole(bindIid).getId() == item.getId()) {
				winner = true;
				break;
			}
		}

		if (winner) {
			showAttainPrizeLottery();
		} else {
			showLosePrizeLottery();
		}
	}
	/**
	 * 本地计时器，超过70秒后移除状态
	 */
	private void startLocalLotteryTimer(){
		// Matches the 70 s that showLaunchLotteryEnter puts in lotteryCountSeconds.
		lotteryCountTv.setText("01:10");
		Glide.with(VideoPlayNewVersionActivity.this)
				.load(R.drawable.live_recorder_gift_box)
				.override(DeviceUtils.dip2px(44), DeviceUtils.dip2px(44))
				.into(giftIv);

		localLotterying = true;

		timer = new Timer();
		timerTask = new TimerTask() {
			public void run() {
				if (localLotterying) {
					// On reaching 0 the prize is cleared first, so the launch dialog's close
					// handler will drop it.
					if (lotteryCountSeconds <= 0) {
						//主播抽奖倒计时结束
						prizeName = "";
						prizeNum = 0;
						localLotterying = false;
						stopTimer();

						runOnUiThread(new Runnable() {
							public void run() {
								lotteryCountTv.setText("00:00");

								Glide.with(VideoPlayNewVersionActivity.this)
										.load(R.drawable.live_recorder_gift_box_gif)
										.override(DeviceUtils.dip2px(44), DeviceUtils.dip2px(44))
										.into(giftIv);

								// An open launch dialog switches to its finished state; otherwise
								// a toast is shown and the dialog reference is dropped.
								if (lotteryLaunchDialog.isShowing()) {
									lotteryLaunchDialog.setLotteryEnd();
								} else {
									BaseUtils.showToast(VideoPlayNewVersionActivity.this,"抽奖结束，点击礼物盒可查看获奖名单");
									lotteryLaunchDialog = null;
								}
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								//倒计时更新
								lotteryLaunchDialog.setCountdown(lotteryCountSeconds);

								lotteryCountTv.setText(String.format("%02d:%02d", lotteryCountSeconds / 60, lotteryCountSeconds % 60));
							}
						});
					}
					lotteryCountSeconds--;
				}
			}
		};

		timer.schedule(timerTask, 1000, 1000);
	}

	/**
	 * Cancels whichever countdown is running; safe to call with none, as onDestroy does.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();    // 调用定时器的cancel()方法，定时器停掉
			timer = null;
		}
	}

	/**
	 * Shows the winners of the last draw, but not within 5 s after the 70 s window. Example: start
	 * 1000, so at 1074 the difference 4 is below 5 and it asks to wait, and at 1075 it proceeds.
	 */
	private void goScanWinnerList() {
		//服务器统计获奖名单在5秒之内，先不点亮
		long requestLotteryTime = System.currentTimeMillis() / 1000;
		if ((requestLotteryTime - (lotteryPublishTime + 70)) < 5) {
			//时间太短，提示等待
			BaseUtils.showToast(VideoPlayNewVersionActivity.this, "正在统计中，请稍等几秒钟查看～");
			return;
		}

		// An empty or missing list gets a toast instead of an empty dialog.
		if(video.getWinUsers() == null || video.getWinUsers().size() <= 0) {
			BaseUtils.showToast(VideoPlayNewVersionActivity.this, "很遗憾，这轮抽奖没有用户中奖");
		} else {
			showWinnerListDialog();
		}
	}

	/**
	 * Dialog listing the winners from the latest polled model under the draw title; it only closes
	 * with its close button.
	 */
	private void showWinnerListDialog() {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		ViewGroup rootView = (ViewGroup) layoutInflater.inflate(R.layout.dialog_lottery_winner_list_get, null);
		ImageView closeIv = (ImageView)rootView.findViewById(R.id.closeIv);
		TextView title = (TextView)rootView.findViewById(R.id.nameTv);
		title.setText("- " + lotteryTitle + " -");

		closeIv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		ListView listView = (ListView) rootView.findViewById(R.id.winnerList);
		listView.setAdapter(new LotteryWinnerAdapter(video.getWinUsers()));

		dialog.setContentView(rootView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Opens the reward popup; a preset amount goes straight to createRewardOrder, while the custom
	 * path asks for an amount.
	 */
	public void reward() {
		LiveContentRewardPop.initPopupWindow(
				video.getNickname(),
				video.getImgPath(),
				layoutInflater,
				rootView,
				new LiveContentRewardPop.SelectListener() {
					@Override
					public void rewardNum(double num) {
						createRewardOrder(num);
					}

					@Override
					public void rewardOtherNum(){
						final EditTextDialog dialog = new EditTextDialog(VideoPlayNewVersionActivity.this);
						dialog.setTitle("打赏");
						dialog.setMaxLength(10);
						dialog.setHint("输入打赏金额");
						dialog.getInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789."));
						dialog.setLeftBtn(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								BaseUtils.hideKeyBoard(VideoPlayNewVersionActivity.this);
								dialog.dismiss();
							}
						});
						dialog.setRightBtn(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String value=dialog.getInputText();
								double v1;
								// Keys allow only digits and dots, but input such as "" or "."
								// still fails to parse and counts as 0, which is rejected below.
								try {
									v1 = Double.valueOf(value);
								} catch (NumberFormatException e) {
									//空或无法解析的输入按未输入金额处理
									v1 = 0;
								}
								if(v1<=0){
									BaseUtils.showToastTop(VideoPlayNewVersionActivity.this, "请输入金额");
									return;
								}
								BaseUtils.hideKeyBoard(VideoPlayNewVersionActivity.this);
								dialog.dismiss();
								createRewardOrder(v1);
							}
						});
						dialog.show();
					}
				});
	}

	/**
	 * Creates a reward order to the anchor with the chosen fee; on success it marks the order as a
	 * reward so payResultAction will not reload the room.
	 */
	private void createRewardOrder(double fee){
		ApiParam param = new ApiParam();
		param.setUrl(Url.ORDER_CREATE_WITH_PAY_PARAMS);
		param.setResponseClazz(PayOrderCreateResponse.class);
		param.putParam("iid", bindIid);
		param.putParam("orderType", 13);
		param.putParam("rid", BaseApplication.getCurrentUserRole(bindIid).getId());
		param.putParam("timeZone", TimeZone.getDefault().getRawOffset());
		// The anchor's role id goes in keys, and the fee, anchor name and room number go in the
		// property JSON.
		param.putParam("keys", video.getRid() + "");
		param.putParam("remark", "");
		param.putParam("payType", 2);
		param.putParam("name", video.getTitle());
		param.putParam("ridSecret", BaseShareDialog.createRidSecret());

		Map<String, Object> property=new HashMap<>();
		property.put("fee",fee);
		property.put("title",video.getNickname());
		property.put("liveId",video.getRoomNo());
		param.putParam("property",MyGsonUtils.toJson(property));

		executeRequest(new ApiRequest(param,
				new MyResponseListener<PayOrderCreateResponse>(this) {
					@Override
					public void onResponse(PayOrderCreateResponse eventCreateResponse) {
						super.onResponse(eventCreateResponse);
						if (eventCreateResponse.isSuccess()) {
							orderId = eventCreateResponse.getOrderId();
							rewardOrder = true;
							weixinPay(eventCreateResponse.getRet1(), eventCreateResponse.getRet(), eventCreateResponse.getTimestamp(),
									eventCreateResponse.getSign());
						}
					}
				},
				new MyResponseErrorListener(this) {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						super.onErrorResponse(volleyError);
					}
				}));
	}

	/**
	 * Builds a share card whose wording depends on whether the room is in status 1, and whose
	 * click data carries the room number, anchor role and distribution key.
	 */
	private void share() {
		if (video != null) {

			CommonCard card = new CommonCard();
			card.setCardTitle(video.getTitle());
			card.setCardType(0);
			card.setCardImage(video.getCover());
			if(video.getStatus() == 1) {
				// When the title is still the anchor's name plus the fixed default suffix, the
				// title itself is replaced; otherwise only the description gets the promotional
				// text.
				if(video.getTitle().equals(video.getNickname() + "发起的直播")){
					card.setCardTitle("哇哦！"+video.getNickname()+"正在直播！");
					card.setCardDescr("精彩内容就要一起分享～快来围观吧！≥Ö‿Ö≤");
				} else {
					card.setCardDescr("哇哦！"+video.getNickname()+"正在直播！精彩内容就要一起分享～快来围观吧！≥Ö‿Ö≤");
				}
			} else {
				if(video.getTitle().equals(video.getNickname()+"发起的直播")){
					card.setCardTitle("哇哦！"+video.getNickname()+"的直播回放！");
					card.setCardDescr("可惜错过了直播，但不能放弃精彩内容～快来围观直播回放吧！≥Ö‿Ö≤");
				} else {
					card.setCardDescr("哇哦！"+video.getNickname()+"的直播回放！可惜错过了直播，但不能放弃精彩内容～快来围观直播回放吧！≥Ö‿Ö≤");
				}
			}

			JSONObject obj = new JSONObject();
			try {
				obj.put("aid", 41);
				JSONObject promoteJson = new JSONObject();
				promoteJson.put("roomNo", video.getRoomNo());
				obj.put("rid", video.getRid());
				obj.put("p", promoteJson.toString());
				obj.put("distrKey", distrKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			card.setCardClick(obj.toString());
			ShareDialogManager.getShareDialog().show(VideoPlayNewVersionActivity.this, card, this, false, false);
		}
	}

	/**
	 * Reports one praise for the given model and marks that object as praised on success; the
	 * parameter shadows the field, so a model replaced by polling meanwhile is not marked.
	 */
	private void digg(final Video video) {
		ApiParam param = new ApiParam();
		param.putParam("iid", BaseApplication.getCurrentUserRole(getBindIid()).getInterestId());
		param.putParam("rid", BaseApplication.getCurrentUserRole(getBindIid()).getId());
		param.putParam("roomNo", video.getRoomNo());
		param.setResponseClazz(ApiResponse.class);
		param.setUrl(Url.YUN_SERVER_URL + "/online/praise");
		executeRequest(new ApiRequest(param, new MyResponseListener<ApiResponse>(VideoPlayNewVersionActivity.this) {
			@Override
			public void onResponse(ApiResponse res) {
				super.onResponse(res);
				if (res.isSuccess()) {
					video.setPraise(true);
				}
			}
		}, new MyResponseErrorListener(VideoPlayNewVersionActivity.this)), false);
	}

	/**
	 * Mutes by saving the current level and setting it to 0; unmuting writes the saved level back.
	 * No flag is set here, as callers keep isCloseVoice.
	 */
	private void closeVoice(boolean isClose) {
		if (isClose) {
			voiceValue = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		} else {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, voiceValue, 0);
		}
	}

	/**
	 * Restores the entry volume, removes pending polls and reward banner runnables from
	 * loopHandler, and stops any countdown before teardown.
	 */
	@Override
	protected void onDestroy() {
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, voiceValue, 0);
		loopHandler.removeCallbacksAndMessages(null);

		stopTimer();
		super.onDestroy();
	}

	/**
	 * Sizes the content area to the full screen minus the status bar, using the screen size at the
	 * time of the call.
	 */
	private void initContentView() {
		int statusBarHeight = BaseUtils.getStatusBarHeight(VideoPlayNewVersionActivity.this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight()
				- statusBarHeight);
		contentRl.setLayoutParams(params);
	}

	/**
	 * After rotation it closes the edit panel and keyboard, resets the listener view, refits the
	 * content and courseware panels, and closes the recommend panel.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		editCommentLayout.setVisibility(View.INVISIBLE);
		if (commentEditFragment != null) {
			if (TextUtils.isEmpty(commentEditFragment.getEditText())) {
				tvEdit.setText("评论");
			} else {
				tvEdit.setText(commentEditFragment.getEditText());
			}
		}
		updateElementLayout();
		closeRecommendLayout();
		BaseUtils.hideKeyBoard(this);
		keyBoardListenerView.reset();
		initContentView();
		coursewareFragment.fitHorizontalOrVerticalScreen();
		autoCoursewareFragment.fitHorizontalOrVerticalScreen();
	}

	//横屏时评论区贴底，竖屏时位于输入框上方
	private void updateElementLayout() {
		int width = DeviceUtils.getScreenWidth();
		int height = DeviceUtils.getScreenHeight();
		// Landscape: comments pin to the bottom. A live room narrows the bottom bar by 306.66dp;
		// otherwise the bar is full width, and the margin grows to 56dp when shop items are shown.
		if (width > height) {
			RelativeLayout.LayoutParams flCommentParams = (RelativeLayout.LayoutParams) flComment.getLayoutParams();
			flCommentParams.addRule(RelativeLayout.ABOVE, 0);
			flCommentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) rlBottom.getLayoutParams();
			if (video != null && video.getStatus() == 1) {
				flCommentParams.bottomMargin = DeviceUtils.dip2px(16);
				flComment.setLayoutParams(flCommentParams);
				rlParams.width = width - DeviceUtils.dip2px(306.66f);
			} else {
				if (recommendList != null && recommendList.size() > 0) {
					flCommentParams.bottomMargin = DeviceUtils.dip2px(56);
				} else {
					flCommentParams.bottomMargin = DeviceUtils.dip2px(16);
				}
				flComment.setLayoutParams(flCommentParams);
				rlParams.width = width;
			}
		} else {
			RelativeLayout.LayoutParams flCommentParams = (RelativeLayout.LayoutParams) flComment.getLayoutParams();
			flCommentParams.addRule(RelativeLayout.ABOVE, R.id.comment_edit);
			// removeRule needs API 17; on older devices only ABOVE is set in portrait.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				flCommentParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
			if (video != null && video.getStatus() == 1) {
				flCommentParams.bottomMargin = DeviceUtils.dip2px(36);
			} else {
				if (recommendList != null && recommendList.size() > 0) {
					flCommentParams.bottomMargin = DeviceUtils.dip2px(36);
				} else {
					flCommentParams.bottomMargin = DeviceUtils.dip2px(1);
				}
			}
			flComment.setLayoutParams(flCommentParams);

			RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) rlBottom.getLayoutParams();
			rlParams.width = width;
		}
	}

	/**
	 * Keeps the action for onActivityResult, then either runs it while starting the background
	 * player at the current source and position, or asks for the float-window permission and runs
	 * the action on any dialog answer.
	 */
	public void startWindowVideo(final OperateAction action) {
		this.action = action;
		if (FloatWindowManager.getInstance().checkPermission(VideoPlayNewVersionActivity.this)) {
			ProtocolHandleManager.handleEvent(VideoPlayNewVersionActivity.this, action);
			((BaseApplication) getApplication()).startBackgroundService(videoPlayFragment.videoSource,
					videoPlayFragment.getCurrentPosition());
		} else {
			FloatWindowManager.getInstance().applyPermission(VideoPlayNewVersionActivity.this);
			FloatWindowManager.getInstance().setDialogResult(new FloatWindowManager.OnConfirmDialogResult() {
				@Override
				public void confirmResult(boolean confirm) {
					ProtocolHandleManager.handleEvent(VideoPlayNewVersionActivity.this, action);
				}
			});
		}
		closeRecommendLayout();
	}

	/**
	 * Request 1 runs the pending action after the permission screen, starting the background
	 * player only if permission is now granted. Request 104 returns from a friend request and
	 * marks the anchor as followed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				if (FloatWindowManager.getInstance().checkPermission(VideoPlayNewVersionActivity.this)) {
					ProtocolHandleManager.handleEvent(VideoPlayNewVersionActivity.this, action);
					((BaseApplication) getApplication()).startBackgroundService(videoPlayFragment.videoSource,
							videoPlayFragment.getCurrentPosition());
				} else {
					ProtocolHandleManager.handleEvent(VideoPlayNewVersionActivity.this, action);
					Toast.makeText(this, "权限授予失败，无法开启悬浮窗", Toast.LENGTH_SHORT).show();
				}
			} else if (requestCode == 104) {
				video.setFollow(true);
				setFollowStatus(true);
			}
		}
	}

	/**
	 * A contact change of type 0 for the anchor switches the dialog button to messaging; the view
	 * updates are posted to the main thread.
	 */
	@Override
	public void onChange(int type, Contact contact) {
		if (type == 0) {
			if (contact.getId() == video.getRid()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						video.setFriends(true);
						dialogfriendOrChat.setText("发消息");
						dialogfriendOrChat.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shopping_personne_transaction_care_news, 0,
								0, 0);
					}
				});
			}
		}
	}

	/**
	 * On coming back from payment, waits 500 ms and reports failure unless call has already
	 * reported success; the flag is cleared so this runs once per payment.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (alreadyGoToWeixinPay) {
			if (handler == null) {
				handler = new Handler();
			}
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isWeixinPaySuccess) {
						payResultAction(false);
					}
				}
			}, 500);
			alreadyGoToWeixinPay = false;
		}
	}

	/**
	 * Pay callback: hides progress and clears the pending flag; only code 0 counts as success, and
	 * other codes leave the failure to onResume.
	 */
	@Override
	public void call(int responseCode) {
		dismissProgress();
		alreadyGoToWeixinPay = false;
		if (responseCode == 0) {
			isWeixinPaySuccess = true;
			payResultAction(true);
		}
	}

	/**
	 * Creates the paid-visit order for the given role and fee, keyed by room number; on success it
	 * marks the order as not a reward, so a paid result reloads the room.
	 */
	private void createOrder(long receiverId, double fee) {
		ApiParam param = new ApiParam();
		param.setUrl(Url.ORDER_CREATE_WITH_PAY_PARAMS);
		param.setResponseClazz(VideoPayOrderCreateResponse.class);
		param.putParam("iid", bindIid);
		param.putParam("orderType", 11);
		param.putParam("rid", receiverId);
		param.putParam("timeZone", TimeZone.getDefault().getRawOffset());
		param.putParam("keys", video.getRoomNo() + "");
		param.putParam("remark", "");
		param.putParam("payType", 2);
		param.putParam("name", video.getNickname());
		param.putParam("ridSecret", BaseShareDialog.createRidSecret());
		Map<String, Double> property = new HashMap<String, Double>();
		property.put("fee", fee);
		String json = MyGsonUtils.toJson(property);
		param.putParam("property", json);
		executeRequest(new ApiRequest(param,
				new MyResponseListener<VideoPayOrderCreateResponse>(this) {
					@Override
					public void onResponse(VideoPayOrderCreateResponse eventCreateResponse) {
						super.onResponse(eventCreateResponse);
						if (eventCreateResponse.isSuccess()) {
							orderId = eventCreateResponse.getOrderId();
							rewardOrder = false;
							weixinPay(eventCreateResponse.getRet1(), eventCreateResponse.getRet(), eventCreateResponse.getTimestamp(),
									eventCreateResponse.getSign());
						}
					}
				},
				new MyResponseErrorListener(this) {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						super.onErrorResponse(volleyError);
					}
				}));
	}

	/**
	 * Registers this activity as the pay callback, then sends the pay request and sets the flag
	 * that onResume checks.
	 */
	private void weixinPay(String ret1, String ret2, String timestamp, String sign) {
		WeixinPayUtils weixinPayUtils = new WeixinPayUtils();
		WeixinShareUtils.getInstance().setPayCallBack(this);
		weixinPayUtils.payReq(null, null, ret1, ret2, timestamp, sign);
		alreadyGoToWeixinPay = true;
	}

	/**
	 * Results are ignored until an order has been created and orderId is set. A paid visit fee
	 * reloads the room so the paid access is checked again; a paid reward does not.
	 */
	private void payResultAction(boolean isSuccess) {
		if (orderId != 0) {
			if (isSuccess) {
				BaseUtils.showToast(this, "支付成功");
				if (!rewardOrder)
					loadDateFirst();
			} else {
				BaseUtils.showToast(this, "支付失败");
			}
		}
	}

	/**
	 * Share completion callback; counts the share for distribution.
	 */
	@Override
	public void onSuccess() {
		LogUtils.e(TAG, "onSuccess");
		countDistrShare();
	}

	/**
	 * Reports a shared room for distribution counting; skipped when no key was loaded. The
	 * listeners are created with false and the request is sent with false, as in the poll calls.
	 */
	private void countDistrShare() {
		if(distrKey.length() <= 0) return;
		ApiParam apiParam = new ApiParam(BaseApplication.getAccessToken());
		apiParam.setUrl(Url.COUNT_SALE_SHARE);
		apiParam.setResponseClazz(ApiResponse.class);
		UserRole currentRole = BaseApplication.getCurrentUserRole(getBindIid());
		apiParam.putParam("iid", currentRole.getInterestId());
		apiParam.putParam("rid", currentRole.getId());
		apiParam.putParam("dataType", 3);
		apiParam.putParam("dataId", roomNo);
		apiParam.putParam("multiDisKey", distrKey);
		ApiRequest request = new ApiRequest(apiParam, new MyResponseListener<ApiResponse>(this, false) {
			@Override
			public void onResponse(ApiResponse res) {
				super.onResponse(res);
			}
		}, new MyResponseErrorListener(this,false){
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				super.onErrorResponse(volleyError);
			}
		});
		executeRequest(request,false);
	}

	/**
	 * 检查视频播放权限
	 */
	private void parseAccessPermission() {
        // viewStatus 0 lets the stream open directly. 1, 2 and 4 ask for a password, and 3 asks
        // for payment. The room's assistant is not asked to register.
        isAssistant = video.getAssistantRid() == BaseApplication.getCurrentUserRole(getBindIid()).getId();
        if(video.getViewStatus() == 0) {
            //如果需要获取用户信息，则显示对话框
            if(video.getGainInfo() > 0 && video.getStatus() == 1 && !isAssistant) {
                // Registration dialog: cancel still enters the room, while confirm needs all three
                // fields, submits them with source type 2, and then enters.
                final CollectUserInfoDialog dialog = new CollectUserInfoDialog(VideoPlayNewVersionActivity.this);
                dialog.setTitle("观看直播需要登记信息");
                dialog.setLeftBtn("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        initVideoData();
                    }
                });
                dialog.setRightBtn(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if(dialog.getInputName() == null || dialog.getInputName().length() <= 0) {
                            BaseUtils.showToast(VideoPlayNewVersionActivity.this,"请输入您的姓名");
                            return;
                        }
                        if(dialog.getInputMobile() == null || dialog.getInputMobile().length() <= 0) {
                            BaseUtils.showToast(VideoPlayNewVersionActivity.this,"请输入您的手机号");
                            return;
                        }
                        if(dialog.getInputWechat() == null || dialog.getInputWechat().length() <= 0) {
                            BaseUtils.showToast(VideoPlayNewVersionActivity.this,"请输入您的微信号");
                            return;
                        }

                        dialog.dismiss();
                        collectUserInformation(dialog.getInputName(),
                                dialog.getInputMobile(),
                                dialog.getInputWechat(),
                                "进入直播",
								2);
						initVideoData();

                    }
                });

                dialog.show();
            } else {
                initVideoData();
            }
        } else {
            if(video.getViewStatus() == 1 ||
                    video.getViewStatus() == 2) {
                //输入验证密码
                showInputPasswordDialog();
            } else if(video.getViewStatus() == 3) {
                payVisitFee();
            } else if(video.getViewStatus() == 4) {
                showInputPasswordDialog();
            }
        }
    }

	/**
	 * 显示观看密码输入框
	 */
	private void showInputPasswordDialog() {
		// Six-digit password dialog; cancel closes the screen, and confirm needs exactly six
		// characters before verifying.
		final EditTextDialog editDialog = new EditTextDialog(VideoPlayNewVersionActivity.this);
		editDialog.setTitle("观看密码");
		editDialog.setHint("请输入6位数字密码");
		editDialog.setMaxLength(6);
		editDialog.getInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
		editDialog.setLeftBtn(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editDialog.dismiss();
				finish();
			}
		});

		editDialog.setRightBtn(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(editDialog.getInputText().length() == 6) {
					editDialog.dismiss();
					verifyEnterPassword(editDialog.getInputText());
				} else {
					BaseUtils.showToastTop(VideoPlayNewVersionActivity.this, "请输入6位数字密码");
				}
			}
		});
		editDialog.show();
	}

	/** 验证访问密码 */
	private void verifyEnterPassword(String password) {
		ApiParam apiParam = new ApiParam(BaseApplication.getAccessToken());
		apiParam.setUrl(Url.VERIFY_VIDEO_PASSWORD);
		apiParam.setResponseClazz(VideoVerifyPasswordResponse.class);
		// Uses the role for the current iid rather than bindIid.
		UserRole currentRole = BaseApplication.getCurrentUserRole(BaseApplication.getCurrentIid());
		apiParam.putParam("iid", currentRole.getInterestId());
		apiParam.putParam("userId", currentRole.getId());
		apiParam.putParam("roomNo", video.getRoomNo());
		apiParam.putParam("password", password);
		ApiRequest request = new ApiRequest(apiParam, new MyResponseListener<VideoVerifyPasswordResponse>(this) {
			@Override
			public void onResponse(VideoVerifyPasswordResponse res) {
				super.onResponse(res);
				if(res.isSuccess()) {
					// On a correct password, view status 1 continues to payment and 2 or 4 reload
					// the room; on a wrong one, 1 or 4 ask again and 2 offers paying instead. A
					// failed response does nothing.
					if(res.getT()) {
						if(video.getViewStatus() == 1) {
							payVisitFee();
						} else if(video.getViewStatus() == 2 ||
								video.getViewStatus() == 4) {
							loadDateFirst();
						}
					} else {
						if(video.getViewStatus() == 1
								|| video.getViewStatus() == 4) {
							//输入密码不正确
							showInputPasswordDialog();
							BaseUtils.showToastTop(VideoPlayNewVersionActivity.this, "密码不正确，请重新输入");
						} else if(video.getViewStatus() == 2) {
							showToPayDialog();
						}
					}
				}
			}
		}, new MyResponseErrorListener(this));
		executeRequest(request);
	}

	/**
	 * For a positive fee, builds a dialog whose text for view status 1 says payment follows the
	 * password; "give up" closes the screen and confirm orders the fee for the current role. A fee
	 * of 0 or less reloads the room.
	 */
	private void payVisitFee() {
		if(video.getFee() > 0) {
			final TextDialog dialog = new TextDialog().create(this);
			String desc = "需要支付 ¥" + video.getFee() + " 观看，支付成功后，再次观看此视频不再收费";
			dialog.setTitle((video.getViewStatus() == 1 ?
					"验证密码后，还需要支付 ¥" + video.getFee() + " 观看，支付成功后，再次观看此视频不再收费" : desc));
			dialog.addButton("放弃", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});

			dialog.addButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					createOrder(BaseApplication.getCurrentUserRole(bindIid).getId(), video.getFee());
				}
			});
			dialog.setCanceledOnTouchOutside(false);
		} else {
			//收费是0，不需要支付
			loadDateFirst();
		}
	}

	/**
	 * Dialog offering paid viewing after a wrong password; cancel closes the screen and confirm
	 * goes to payVisitFee.
	 */
	protected void showToPayDialog() {
		final TextDialog dialog = new TextDialog().create(this);
		dialog.setTitle("密码不正确，是否通过付费观看？");
		dialog.addButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				VideoPlayNewVersionActivity.this.finish();
			}
		});
		dialog.addButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				payVisitFee();
			}
		});
	}

	/**
	 * Submits visitor details tagged with the room title and number; source type 2 (entry) and 1
	 * (prize) only change the success toast.
	 */
	private void collectUserInformation(String name, String mobile, String wechat, String remark,final int sourceType) {
		ApiParam apiParam = new ApiParam(BaseApplication.getAccessToken());
		apiParam.setUrl(Url.COLLECT_VISITOR_INFO);
		apiParam.setResponseClazz(AbstractResponse.class);
		UserRole currentRole = BaseApplication.getCurrentUserRole(BaseApplication.getCurrentIid());
		apiParam.putParam("iid", currentRole.getInterestId());
		apiParam.putParam("userId", currentRole.getId());
		apiParam.putParam("source", video.getTitle());
		apiParam.putParam("sourceType", sourceType);// 1抽奖
		apiParam.putParam("sourceKey", video.getRoomNo());
		apiParam.putParam("remark", remark);

		//用户资料
		apiParam.putParam("name", name);
		apiParam.putParam("mobile", mobile);
		apiParam.putParam("wechat", wechat);

		ApiRequest request = new ApiRequest(apiParam, new MyResponseListener<AbstractResponse>(this) {
			@Override
			public void onResponse(AbstractResponse res) {
				super.onResponse(res);
				if(res.isSuccess()) {
					//收集用户信息成功
					if (sourceType==2){
						//进入直播前信息登记
						BaseUtils.showToastTop(VideoPlayNewVersionActivity.this, "信息提交成功，感谢您的参与!");
					}else if (sourceType==1){
						//登记奖品信息
						BaseUtils.showToastTop(VideoPlayNewVersionActivity.this, "信息提交成功，请耐心等待客服人员联系");
					}
				}
			}
		}, new MyResponseErrorListener(this));
		executeRequest(request);
	}

	/**
	 * List adapter for the winner dialog; a null list shows no rows.
	 */
	class LotteryWinnerAdapter extends BaseAdapter {
		private List<UserRole> winners;

		public LotteryWinnerAdapter(List<UserRole> list) {
			this.winners = list;
		}

		@Override
		public int getCount() {
			if(winners != null) {
				return winners.size();
			}

			return 0;
		}

		@Override
		public UserRole getItem(int position) {
			return winners.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = layoutInflater.inflate(R.layout.dialog_list_item_lottery_winner, parent, false);
			}

			ViewHolder holder = getViewHolder(convertView);
			UserRole item = getItem(position);
			Glide.with(VideoPlayNewVersionActivity.this)
					.load(BaseUtils.transformImageUrl(item.getImgPath(), DeviceUtils.dip2px(32), DeviceUtils.dip2px(32)))
					.placeholder(R.drawable.placeholder_avatar144)
					.bitmapTransform(new CircleCropTransformation(VideoPlayNewVersionActivity.this))
					.into(holder.avatarIv);

			// Masks nicknames: one character is shown as is, two keep only the first ("ab" gives
			// "a***"), and longer ones keep the first and last ("abcde" gives "a***e").
			String nickname = item.getNickname();
			if(nickname.length() <= 1) {
				holder.nicknameTv.setText(nickname);
			} else if(nickname.length() == 2) {
				holder.nicknameTv.setText(nickname.substring(0, 1) + "***");
			} else {
				holder.nicknameTv.setText(nickname.substring(0, 1) + "***" + nickname.charAt(nickname.length() - 1));
			}

			return convertView;
		}
	}

	/**
	 * Returns the holder stored in the row's tag, creating and storing one for a new row so
	 * recycled rows skip the view lookups.
	 */
	private ViewHolder getViewHolder(View view) {
		ViewHolder holder = (ViewHolder)view.getTag();
		if(holder == null) {
			holder = new ViewHolder(view);
			view.setTag(holder);
		}

		return holder;
	}

	/**
	 * Caches the avatar and name views of one winner row.
	 */
	private class ViewHolder {
		CircleImageView avatarIv;
		TextView nicknameTv;

		public ViewHolder(View view) {
			avatarIv = (CircleImageView)view.findViewById(R.id.avatarIv);
			nicknameTv = (TextView)view.findViewById(R.id.nicknameTv);
		}
	}

}
