/*
 * Shows the winners of a live-room lottery, read from the "customerRecords" intent extra as a JSON
 * array and parsed with Gson into LiveVisitorInfo objects. The parsed list goes straight to
 * LotteryWinnerInfoAdapter, which fills each row with the winner's remark, circle-cropped avatar,
 * nickname, name, mobile and wechat. Rows reuse their child views through a ViewHolder kept in the
 * row's tag. Tapping a row opens that winner's personal page, using the record's rid.
 */
package com.zenvolio.core.video.live;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.AppBarActivity;
import com.zenvolio.core.image.glide.transformation.CircleCropTransformation;
import com.zenvolio.core.util.BaseUtils;
import com.zenvolio.core.util.DeviceUtils;
import com.zenvolio.core.util.MyGsonUtils;
import com.zenvolio.core.util.profile.PersonalPageManager;
import com.zenvolio.core.video.bean.Video;
import com.zenvolio.core.view.CircleImageView;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class AliLiveLotteryWinnerActivity extends AppBarActivity {

    private ListView listView;
    List<Video.LiveVisitorInfo> customerRecords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_winners_activity_list);
        setAppBarTitle("中奖观众提交信息");

        String customerRecordsStr = getIntent().getStringExtra("customerRecords");

        // The anonymous TypeToken subclass keeps the full generic type List<LiveVisitorInfo>, so
        // Gson builds LiveVisitorInfo elements instead of generic maps; if the parse yields null,
        // getCount reports zero rows.
        customerRecords = (List<Video.LiveVisitorInfo>) MyGsonUtils.fromJson(customerRecordsStr,
                new TypeToken<List<Video.LiveVisitorInfo>>() {
                }.getType());

        listView = (ListView) findViewById(R.id.winner_listView);
        LotteryWinnerInfoAdapter lotteryWinnerInfoAdapter = new LotteryWinnerInfoAdapter(customerRecords);
        listView.setAdapter(lotteryWinnerInfoAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // getItemAtPosition goes through the adapter's getItem, so the item is the same
                // LiveVisitorInfo the row displays.
                Object item = parent.getItemAtPosition(position);
                if (null != item) {
                    Video.LiveVisitorInfo record = (Video.LiveVisitorInfo) item;
                    // The rid of the record identifies whose personal page is opened.
                    Intent intent = PersonalPageManager.newIntent(AliLiveLotteryWinnerActivity.this, record.getRid());
                    startActivity(intent);
                }
            }
        });

    }


    /**
     * Caches the six child views of a winner row, so findViewById runs once per inflated row
     * instead of on every bind.
     */
    private class ViewHolder {

        TextView lotteryTitleTv;
        CircleImageView avatarIv;
        TextView nicknameTv;
        TextView nameTv;
        TextView phoneTv;
        TextView wechatTv;

        public ViewHolder(View view) {
            this.lotteryTitleTv = (TextView) view.findViewById(R.id.lotteryTitleTv);
            this.avatarIv = (CircleImageView) view.findViewById(R.id.avatarIv);
            this.nicknameTv = (TextView) view.findViewById(R.id.nicknameTv);
            this.phoneTv = (TextView) view.findViewById(R.id.phoneTv);
            this.nameTv = (TextView) view.findViewById(R.id.nameTv);
            this.wechatTv = (TextView) view.findViewById(R.id.wechatTv);
        }
    }

    /**
     * The holder lives in the row root's tag: a recycled row returns its existing holder, and a
     * fresh row gets one created and attached here.
     */
    private ViewHolder getViewHolder(View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    class LotteryWinnerInfoAdapter extends BaseAdapter {

        private List<Video.LiveVisitorInfo> winners;

        public LotteryWinnerInfoAdapter(List<Video.LiveVisitorInfo> winners) {
            this.winners = winners;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the activity still shows an empty list when there is
            // no data.
            return winners != null ? winners.size() : 0;
        }

        @Override
        public Video.LiveVisitorInfo getItem(int position) {
            // Has no bounds check; the ListView only asks for positions below getCount.
            return winners.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row has id 0; the click handler works from position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated only when no recycled view is offered, and with a null parent,
                // so the root's XML layout_* attributes are not applied.
                convertView = layoutInflater.inflate(R.layout.list_item_lottery_winner, null);
            }
            ViewHolder holder = getViewHolder(convertView);
            Video.LiveVisitorInfo visitorInfo = getItem(position);
            holder.lotteryTitleTv.setText(visitorInfo.getRemark());

            // The avatar URL is asked for at 32dp square, for example 64px on a 2x density screen.
            // It is circle-cropped, and the placeholder shows while it loads. Glide.with(activity)
            // ties the load to this activity's lifecycle.
            Glide.with(AliLiveLotteryWinnerActivity.this)
                    .load(BaseUtils.transformImageUrl(visitorInfo.getImgPath(), DeviceUtils.dip2px(32f), DeviceUtils.dip2px(32f)))
                    .placeholder(R.drawable.placeholder_avatar144)
                    .bitmapTransform(new CircleCropTransformation(AliLiveLotteryWinnerActivity.this))
                    .into(holder.avatarIv);
            holder.nicknameTv.setText(visitorInfo.getNickName());
            holder.nameTv.setText(visitorInfo.getName());
            holder.phoneTv.setText(visitorInfo.getMobile());
            holder.wechatTv.setText(visitorInfo.getWechat());
            return convertView;
        }

    }
}
