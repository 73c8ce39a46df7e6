/*
 * Shows the order-confirm screen: onCreate sets the layout and bar title, builds an
 * OrderGoodsAdapter for the intent's order type, attaches it to the goods list and then fills it
 * from the goods JSON.
 */
package com.zenvolio.app.module.base.order.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zenvolio.app.R;
import com.zenvolio.app.module.base.order.adapter.OrderGoodsAdapter;
import com.zenvolio.app.module.base.order.bean.OrderDisplay;
import com.zenvolio.core.activity.AppBarActivity;
import com.zenvolio.core.util.MyGsonUtils;

import java.util.List;

/**
 * The order-confirm screen: it lists the goods it is handed (extra "property", a JSON list of
 * goods) for the order type (extra "type").
 */
@Route(path = "/app/src/main/java/com/zenvolio/app/module/base/order/activity/OutdoorsOrderConfirmActivity")
public class OutdoorsOrderConfirmActivity extends AppBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outdoors_order_confirm);
        setAppBarTitle("确认订单");
        // A missing type extra gives 0.
        OrderGoodsAdapter adapter = new OrderGoodsAdapter(this, getIntent().getIntExtra("type", 0));
        ((ListView) findViewById(R.id.goodsList)).setAdapter(adapter);
        try {
            // A parse failure is caught so the screen still opens, with setSelectGoods never
            // called.
            adapter.setSelectGoods((List<OrderDisplay>) MyGsonUtils.fromJson(getIntent().getStringExtra("property"),
                    new TypeToken<List<OrderDisplay>>() {
                    }.getType()));
        } catch (JsonParseException e) {
            // handed no list of goods
        }
    }
}
