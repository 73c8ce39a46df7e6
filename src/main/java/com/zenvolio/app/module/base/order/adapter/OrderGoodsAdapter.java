/*
 * Binds a list of OrderDisplay goods to rows of an order-confirm layout for an AdapterView.
 * Callers hand in the list through setSelectGoods, which triggers a redraw. getView then fills
 * each row's image, title, property text, price and quantity from that list. Each row caches its
 * child views in a Holder kept in the view's tag, so recycled rows skip the lookups. The type
 * given at construction only decides whether the first row shows its header title.
 */
package com.zenvolio.app.module.base.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.R;
import com.zenvolio.app.module.base.order.bean.OrderDisplay;
import com.zenvolio.core.util.BaseUtils;
import com.zenvolio.core.util.MyGsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

public class OrderGoodsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Fixed at construction and read only by getView's header visibility check; it has no other
     * effect on binding.
     */
    private int type;
    /**
     * Null until setSelectGoods is called; getCount treats null as an empty list, so no row is
     * requested before data arrives.
     */
    private List<OrderDisplay> selectGoods;


    public OrderGoodsAdapter(Context context,int type) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.type=type;
    }

    public void setSelectGoods(List<OrderDisplay> selectGoods) {
        this.selectGoods = selectGoods;
        // Makes the AdapterView query getCount again and rebind the visible rows from the new
        // list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return selectGoods != null?selectGoods.size():0;
    }

    @Override
    public Object getItem(int position) {
        return selectGoods.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id only identifies an item while the list is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused as is and only a missing one is inflated; attachToRoot is false
        // because the AdapterView adds the row itself.
        if(v == null)
            v = inflater.inflate(R.layout.goods_item_outdoors_order_confirm, parent, false);
        Holder holder = getHolder(v);
        OrderDisplay goods = selectGoods.get(position);
        // The header title is shown only above the first item, except for type 14
        if(position==0&&type!=14){
            holder.itemTitle.setVisibility(View.VISIBLE);
        }else{
            holder.itemTitle.setVisibility(View.GONE);
        }
            // Glide loads the image asynchronously, shows the default-image colour until it
            // arrives and centre-crops it into the view; because every row rebinds here, a
            // recycled row's old image is replaced.
            Glide.with(context).load(BaseUtils.transformImageUrl(goods.getImage(), 101.33f, 67.33f)).placeholder(R.color.default_img).centerCrop().into(holder.ivImage);
            holder.tvTitle.setText(goods.getTitle());
            // The property field holds a JSON object that is parsed into a map and flattened into
            // one line with single spaces as both separators. Rows without properties get an empty
            // string, so a recycled row does not keep the previous item's text.
            if (goods.getProperty() != null) {
                Map map = (Map) MyGsonUtils.fromJson(goods.getProperty(), new TypeToken<Map<String, Object>>() {
                }.getType());
                holder.skuTv.setText(BaseUtils.transMapToString(map," "," "));
            } else {
                holder.skuTv.setText("");
            }
            // Prices get a currency sign and quantities an x prefix, so a quantity of 3 shows as
            // x3.
            holder.tvPrice.setText("¥"+goods.getPrice());
            holder.tvGoodsNum.setText("x" + goods.getNum());
        return v;
    }

    /**
     * Reuses the Holder stored in the row's tag and creates one only the first time a view is
     * seen, so findViewById runs once per inflated row.
     */
    private Holder getHolder(View v) {
        Holder holder = (Holder) v.getTag();
        if (holder == null) {
            holder = new Holder(v);
            v.setTag(holder);
        }
        return holder;
    }

    private class Holder {
        private TextView itemTitle;
        private ImageView ivImage;
        private TextView tvTitle;
        private TextView tvPrice;
        private TextView tvGoodsNum;
        private TextView skuTv;

        public Holder(View convertView) {
            itemTitle = (TextView) convertView.findViewById(R.id.itemTitle);
            tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            skuTv=(TextView)convertView.findViewById(R.id.skuTv);
            tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            tvGoodsNum = (TextView) convertView.findViewById(R.id.tvGoodsNum);
            ivImage = (ImageView) convertView.findViewById(R.id.ivImage);

            convertView.setTag(this);
        }
    }
}
