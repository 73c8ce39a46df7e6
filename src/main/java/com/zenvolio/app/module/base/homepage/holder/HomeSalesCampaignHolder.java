/*
 * Binds the first item of a home-page section into a sales-campaign card. The card shows the
 * destination, price, trip length, title, labels and a cover image whose height is a fraction of
 * the screen width. The item and activity are kept in fields during bind, so the action area's
 * click listener, set once in the constructor, sends whatever item was bound last to
 * ProtocolHandleManager.
 */
package com.zenvolio.app.module.base.homepage.holder;

import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.R;
import com.zenvolio.app.module.base.homepage.bean.HomeItemContent;
import com.zenvolio.app.module.base.homepage.bean.HomeTypeContent;
import com.zenvolio.core.activity.SuperActivity;
import com.zenvolio.core.image.glide.transformation.RoundedCornersTransformation;
import com.zenvolio.core.util.BaseUtils;
import com.zenvolio.core.util.protocol.ProtocolHandleManager;

public class HomeSalesCampaignHolder extends OutDoorBaseHolder {

    /**
     * Set on every bind and read by the click listener. Before the first bind it is null.
     */
    private SuperActivity context;
    private HomeItemContent hic;
    private final ImageView iv;
    private final TextView destination;
    private final TextView time;
    private final TextView content_one;
    private final TextView content_list;
    private final LinearLayout ll_action;
    private final TextView tille;
    private final TextView price;

    public HomeSalesCampaignHolder(final View view) {
        super(view);
        this.iv = (ImageView) view.findViewById(R.id.sales_campaign_iv);
        this.destination = (TextView) view.findViewById(R.id.destination);
        this.price = (TextView) view.findViewById(R.id.price);
        this.time = (TextView) view.findViewById(R.id.time);
        this.tille = (TextView) view.findViewById(R.id.tille);
        this.content_one = (TextView) view.findViewById(R.id.content_one);
        this.content_list = (TextView) view.findViewById(R.id.content_list);
        this.ll_action = (LinearLayout) view.findViewById(R.id.ll_action);
        // Reads hic when the tap happens. A tap before any bind finds it null and does nothing.
        ll_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hic != null) {
                    ProtocolHandleManager.handleEvent(context, hic.getAction());
                }
            }
        });
        // The null checks let the constructor work with layouts that lack these views.
        if (title != null) {
            title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        if (price != null) {
            price.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    public void onBindViewHolder(final HomeTypeContent content, final SuperActivity context, RoundedCornersTransformation roundedCornersTransformation) {
        this.context = context;
        // A null or empty section changes nothing, including the stored item, so the action area
        // still opens the item bound before.
        if (content.getContent() != null && content.getContent().size() > 0) {
            final HomeItemContent item = content.getContent().get(0);
            hic = item;
            destination.setText("目的地 | " + item.getAddress());
            price.setText("" + item.getCostv2());
            price.setBackgroundColor(context.getResources().getColor(R.color.blue));
            // Shows the trip as days then nights, with nights one fewer than days. For example, 5
            // gives "5天4夜" and 1 gives "1天0夜".
            time.setText(item.getTripDur()+"天" + (item.getTripDur()-1) + "夜");
            time.setTextColor(context.getResources().getColor(R.color.blue));

            tille.setText(""+item.getTitle());
            String s = "";
            // The first label goes into content_one. The rest are joined with " | " into
            // content_list. For example, [A, B, C] gives content_one "A" and content_list "B | C",
            // and a single label leaves content_list empty. When there are no labels, neither view
            // is touched.
            if(item.getLabels() != null && item.getLabels().size() > 0){
                for (int i = 0; i < item.getLabels().size(); i++) {
                    if (i == 0) {
                        content_one.setText(item.getLabels().get(i));
                        content_one.setBackgroundColor(context.getResources().getColor(R.color.blue));
                    } else {
                            if(i == item.getLabels().size()-1){
                                s += item.getLabels().get(i);
                            }else{
                                s += item.getLabels().get(i) + " | ";
                            }
                    }
                }
                content_list.setText(s);
            }

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Sets the cover height to screen width × the section's percent, cut to an int. For
            // example, 1080 px at 0.5 gives 540 px.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (dm.widthPixels * content.getPercent()));
            iv.setLayoutParams(params);
            // Requests an image sized to the same box as the view, the screen width by width ×
            // percent, so what is downloaded matches what is shown.
            Glide.with(context).load(BaseUtils.transformImageUrl(content.getContent().get(0).getImage(), BaseUtils.getScreenInfo(context).widthPixels, BaseUtils.getScreenInfo(context).widthPixels * content.getPercent())).placeholder(R.color.default_img).into(iv);

        }
    }
}
