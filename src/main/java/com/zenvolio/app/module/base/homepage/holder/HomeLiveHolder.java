/*
 * Shows a list of live-broadcast items inside a single home-page row. The holder binds a section
 * by giving its inner ListView a fresh LiveContentAdapter and stretching the list tall enough for
 * every item. The adapter inflates one row per item and keeps a ViewHolder in each row's tag. The
 * ViewHolder fills in the title, start time and cover image. Tapping a row passes that item's
 * action to ProtocolHandleManager.
 */
package com.zenvolio.app.module.base.homepage.holder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ali.aliyunshortvideo.quview.pagerecyclerview.DimensionConvert;
import com.bumptech.glide.Glide;
import com.zenvolio.app.R;
import com.zenvolio.app.module.base.homepage.bean.HomeItemContent;
import com.zenvolio.app.module.base.homepage.bean.HomeTypeContent;
import com.zenvolio.core.activity.SuperActivity;
import com.zenvolio.core.image.glide.transformation.RoundedCornersTransformation;
import com.zenvolio.core.image.glide.transformation.TransformationUtils;
import com.zenvolio.core.util.CommonDateUtils;
import com.zenvolio.core.util.DeviceUtils;
import com.zenvolio.core.util.protocol.ProtocolHandleManager;

import java.util.List;

public class HomeLiveHolder extends OutDoorBaseHolder {

    private final ListView contents;
    private LiveContentAdapter liveContentAdapter;
    private RoundedCornersTransformation roundedCornersTransformation;

    public HomeLiveHolder(View view) {
        super(view);
        this.contents = (ListView) view.findViewById(R.id.contents);
    }

    /**
     * Every bind replaces the adapter, so no rows carry over from the section bound before.
     */
    public void onBindViewHolder(HomeTypeContent content, SuperActivity context, RoundedCornersTransformation roundedCornersTransformation) {
        liveContentAdapter = new LiveContentAdapter(context);
        contents.setAdapter(liveContentAdapter);
        liveContentAdapter.setList(content.getContent());
        // Fixes the list height at 150dp per item so it lays out every row without scrolling on
        // its own. For example, 3 items on a 2x-density screen give 300 px × 3 = 900 px, and an
        // empty list gets height 0.
        ViewGroup.LayoutParams params = contents.getLayoutParams();
        params.height = DimensionConvert.dip2px(context, 150) * content.getContent().size();
        contents.setLayoutParams(params);
        this.roundedCornersTransformation = roundedCornersTransformation;
    }

    /**
     * The list is set by setList and read from getView, which reads it by position, so it must not
     * change size without another setList call.
     */
    static class LiveContentAdapter extends BaseAdapter {

        private List<HomeItemContent> list;
        private Context context;
        private LayoutInflater layoutInflater;
        private int index = 0;

        public LiveContentAdapter(Context context) {
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        /**
         * Calls notifyDataSetChanged so that a ListView already showing rows redraws them from the
         * new list. A null list counts as empty.
         */
        public void setList(List<HomeItemContent> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (list != null) {
                return list.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row and attaches its holder and click listener only when no recycled view
            // is supplied. A recycled row keeps both and is only rebound below.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.list_item_home_live_content, parent, false);
                final ViewHolder viewHolder = new ViewHolder(convertView, context);
                convertView.setTag(viewHolder);
                // The listener reads the holder's current item when the tap happens, not when the
                // row was made. That way a recycled row opens whatever item it shows now. The
                // context is cast to SuperActivity, so the adapter needs one.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomeItemContent content = viewHolder.getContent();
                        if (content != null) {
                            ProtocolHandleManager.handleEvent((SuperActivity) context, content.getAction());
                        }
                    }
                });
            }
            ((ViewHolder) convertView.getTag()).setData(list.get(position));
            return convertView;
        }

        /**
         * Caches the row's views and the bound item, so click handling can find the item without a
         * position lookup.
         */
        static class ViewHolder {

            private Context context;
            private HomeItemContent content;
            private final TextView titleLabel;
            private final TextView timeLabel;
            private final TextView priceLabel;
            private ImageView cover;

            public ViewHolder(View view, Context context) {
                this.context = context;
                priceLabel = (TextView) view.findViewById(R.id.price);
                titleLabel = (TextView) view.findViewById(R.id.title);
                titleLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                timeLabel = (TextView) view.findViewById(R.id.time);
                cover = (ImageView) view.findViewById(R.id.cover);

            }

            public HomeItemContent getContent() {
                return content;
            }

            /**
             * Stores the item before updating the views, so a tap always matches the text and
             * image shown.
             */
            public void setData(HomeItemContent homeItemContent) {
                this.content = homeItemContent;
                titleLabel.setText(homeItemContent.getTitle());
                // Formats the start time as date plus hours and minutes, then adds a fixed suffix.
                timeLabel.setText(CommonDateUtils.YMD_HM_FORMAT.format(homeItemContent.getStartTime()) + "开播");
                // Rounds only the left corners of the cover, by 5dp. A new transformation is built
                // on every bind, using Glide's bitmap pool.
                Glide.with(context).load(homeItemContent.getImage()).placeholder(R.drawable.placeholder_rounded_corners_16px).bitmapTransform(new RoundedCornersTransformation(Glide.get(context).getBitmapPool(), DeviceUtils.dip2px(5), TransformationUtils.CornerType.LEFT)).into(cover);
            }
        }
    }
}
