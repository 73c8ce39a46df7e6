/*
 * Binds the rows of LiveUploadActivity's list of live rooms and their upload state. Each row shows
 * the room's cover, title, time, location and owner. Offline-mode rooms get a status label and the
 * recorded duration from their latest upload task in the database; other rooms get an animated
 * live icon. A room that has been created shows a progress panel, whose pause or start icon
 * depends on the upload service's queued thread: a pause icon for the room now uploading and for
 * each room waiting in the queue. All row buttons report to the activity, and the progress views
 * carry per-room string tags.
 */
package com.zenvolio.core.video.live;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.database.bean.LiveRoom;
import com.zenvolio.core.database.bean.LiveUploadTask;
import com.zenvolio.core.image.glide.transformation.CircleCropTransformation;
import com.zenvolio.core.image.glide.transformation.RoundedCornersTransformation;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.util.BaseUtils;
import com.zenvolio.core.util.CommonDateUtils;
import com.zenvolio.core.util.DeviceUtils;
import com.zenvolio.core.video.live.database.DbLiveUploadTaskUtils;
import com.zenvolio.core.video.live.upload.UploadQueuedThread;
import com.zenvolio.core.video.live.upload.UploadService;
import com.zenvolio.core.view.CircleImageView;

import java.util.ArrayList;

public class LiveUploadAdapter extends BaseAdapter {
	private ArrayList<LiveUploadItem> items;
	private LiveUploadActivity activity;
	private LayoutInflater layoutInflater;

	public LiveUploadAdapter(LiveUploadActivity activity, ArrayList<LiveUploadItem> list) {
		this.activity = activity;
		this.items = list;
		this.layoutInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// The list must not be null; unlike the other adapters there is no null check here.
		return items.size();
	}

	@Override
	public LiveUploadItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = layoutInflater.inflate(R.layout.list_item_live_upload, null);
			// The share icon is hidden once, when the row is inflated; recycled rows keep it
			// hidden because rows are only ever inflated here.
			View ivShare = convertView.findViewById(R.id.ivShare);
			ivShare.setVisibility(View.GONE);
		}
		Holder holder = getHolder(convertView);
		LiveUploadItem item = getItem(position);
		LiveRoom room = item.getLiveRoom();

		// The room's rid must match a role known to BaseApplication, because the owner's nickname
		// and image are read without a check.
		UserRole owner = BaseApplication.getRoleByRoleId(room.getRid());

		// The cover is asked for at screen width by a 9:16 height, since 0.5625 = 9/16. For
		// example, a 1080px width gives 607px after the int cast of 607.5. It is center-cropped
		// with 8dp rounded corners.
		Glide.with(activity).load(BaseUtils.transformImageUrl(room.getCoverPath(), DeviceUtils.getScreenWidth(),(int) (DeviceUtils.getScreenWidth() * 0.5625))).placeholder(R.color.default_img)
				.centerCrop()
				.bitmapTransform(new RoundedCornersTransformation(convertView.getContext(), DeviceUtils.dip2px(8f)))
				.into(holder.coverIv);
		holder.titleTv.setText(room.getTitle());
		holder.createTimeTv.setText(CommonDateUtils.getFeedTimeByMilliseconds(room.getCreateTime()));
		holder.locationTv.setText(room.getLocation());
		holder.nicknameTv.setText(owner.getNickname());

		// Both branches set the visibility on every bind because recycled rows keep whatever the
		// last room set; INVISIBLE still holds the label's space.
		if(room.getOfflineMode()){
			holder.tvStatus.setVisibility(View.VISIBLE);
		}else{
			holder.tvStatus.setVisibility(View.INVISIBLE);
		}
		// The speed text is reset on every bind; the waiting-in-queue case below replaces it.
		holder.uploadSpeedTv.setText("0KB/S");
		if(room.getOfflineMode()){
			holder.liveStatusIv.setVisibility(View.INVISIBLE);
			// Offline rooms show the total video duration of the room's latest upload task, and
			// hide the duration view when there is no task.
			LiveUploadTask task = DbLiveUploadTaskUtils.getLastTaskByRoomNo(room.getRoomNo());
			if(task != null){
				holder.videoDurTv.setVisibility(View.VISIBLE);
				holder.videoDurTv.setText(CommonDateUtils.formatMediaTime(task.getCurrentTotalVideoDuration()));
			} else {
				holder.videoDurTv.setVisibility(View.GONE);
			}
		}else{
			holder.videoDurTv.setVisibility(View.GONE);
			holder.liveStatusIv.setVisibility(View.VISIBLE);
			Glide.with(activity).load(R.drawable.live_list_gif).asGif().dontTransform().into(holder.liveStatusIv);
		}
		int imageSize = activity.getResources().getDimensionPixelOffset(R.dimen.avatar_size_medium);
		Glide.with(activity).load(BaseUtils.transformImageUrl(owner.getImgPath(), imageSize, imageSize))
				.placeholder(R.drawable.placeholder_circle)
				.bitmapTransform(new CircleCropTransformation(activity))
				.into(holder.avatarIv);
		// A created room shows the upload progress panel; otherwise the bottom panel with its
		// delete and publish actions is shown.
		if(room.getRoomCreated()) {
			holder.progressPanel.setVisibility(View.VISIBLE);
			holder.bottomPanel.setVisibility(View.GONE);
			// The activity's upload service and its upload thread must both exist whenever a
			// created room is bound.
			UploadQueuedThread uploadThread = activity.getUploadService().getUploadThread();
			// The pause icon shows for the room now uploading and for rooms waiting in the queue,
			// which also show "等待上传"; any other room gets the start icon.
			if(UploadService.isUploading() && uploadThread.getRoomNo().equals(room.getRoomNo())) {
				holder.uploadOrStopIv.setImageResource(R.drawable.list_live_upload_btn_pause_selector);
			} else if(uploadThread.getWaitingRooms().contains(room.getRoomNo())){
				holder.uploadOrStopIv.setImageResource(R.drawable.list_live_upload_btn_pause_selector);
				holder.uploadSpeedTv.setText("等待上传");
			} else {
				holder.uploadOrStopIv.setImageResource(R.drawable.list_live_upload_btn_start_selector);
			}
			// Progress is on a 0 to 1000 scale (the Holder sets the max), so 500 fills half the
			// bar.
			holder.progressBar.setProgress(item.getProgress());
			// The length is formatted with the activity's decimalFormat and parsed back to a
			// double, so trailing zeros drop out; a formatted "12.50" is shown as "12.5MB".
			double length = Double.parseDouble(activity.decimalFormat.format(item.getFileLength()));
			holder.fileLengthTv.setText(length + "MB");
		} else {
			holder.progressPanel.setVisibility(View.GONE);
			holder.bottomPanel.setVisibility(View.VISIBLE);
		}

		// The activity is the single click listener for all four controls and must tell them apart
		// by the view clicked.
		holder.uploadOrStopIv.setOnClickListener(activity);
		holder.deleteIv.setOnClickListener(activity);
		holder.deleteTv.setOnClickListener(activity);
		holder.publishTv.setOnClickListener(activity);

		// The tags join a prefix with the room number, for example "progressBar" plus the number,
		// so one room's progress, size and speed views can be found by tag; the holder itself sits
		// on the row root's tag.
		holder.progressBar.setTag("progressBar" + room.getRoomNo());
		holder.fileLengthTv.setTag("fileLengthTv" + room.getRoomNo());
		holder.uploadSpeedTv.setTag("uploadSpeedTv" + room.getRoomNo());
		return convertView;
	}

	/**
	 * Looks up the row's views once, and makes the one-time settings: play count and divider
	 * hidden, location shown, and progress max set to 1000.
	 */
	private class Holder {
		ImageView coverIv;
		TextView titleTv;
		ImageView uploadOrStopIv;
		ProgressBar progressBar;
		TextView uploadSpeedTv;
		TextView fileLengthTv;
		ImageView deleteIv;
		View progressPanel;
		View bottomPanel;
		TextView deleteTv;
		TextView publishTv;
		TextView createTimeTv;
		TextView locationTv;
		TextView nicknameTv;
		CircleImageView avatarIv;
		ImageView liveStatusIv;
		TextView tvStatus;
		TextView videoDurTv;

		TextView playTimesTv;
		View grayBar;

        public Holder(View convertView) {
			titleTv = (TextView) convertView.findViewById(R.id.videoTitleTv);
			coverIv = (ImageView) convertView.findViewById(R.id.video_image);
			uploadOrStopIv = (ImageView) convertView.findViewById(R.id.uploadOrStopIv);
			progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			uploadSpeedTv = (TextView) convertView.findViewById(R.id.speedTv);
			fileLengthTv = (TextView) convertView.findViewById(R.id.fileLengthTv);
			deleteIv = (ImageView) convertView.findViewById(R.id.deleteIv);
			progressPanel = convertView.findViewById(R.id.progressPanel);
			bottomPanel = convertView.findViewById(R.id.bottomPanel);
			deleteTv = (TextView) convertView.findViewById(R.id.deleteTv);
			publishTv = (TextView) convertView.findViewById(R.id.publishTv);
			createTimeTv = (TextView) convertView.findViewById(R.id.tvTime);
			locationTv = (TextView) convertView.findViewById(R.id.tvLocation);
			nicknameTv = (TextView) convertView.findViewById(R.id.tvName);
			avatarIv = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
			liveStatusIv = (ImageView) convertView.findViewById(R.id.iv_live);
			tvStatus = (TextView) convertView.findViewById(R.id.tv_state);
			videoDurTv = (TextView) convertView.findViewById(R.id.videoDurTv);
			playTimesTv = (TextView) convertView.findViewById(R.id.playTimesTv);
			playTimesTv.setVisibility(View.GONE);
			grayBar = convertView.findViewById(R.id.itemDivider);
			grayBar.setVisibility(View.GONE);
			progressBar.setMax(1000);
			locationTv.setVisibility(View.VISIBLE);
        }
	}

	/**
	 * Reuses the holder stored on a recycled row, or creates one and stores it on a fresh row.
	 */
	private Holder getHolder(View convertView) {
		Holder holder = (Holder) convertView.getTag();
		if(holder == null) {
			holder = new Holder(convertView);
			convertView.setTag(holder);
		}
		return holder;
	}
}
