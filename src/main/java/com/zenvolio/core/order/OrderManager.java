/*
 * Resolves the activity class registered for the order-confirm route through ARouter's route
 * table.
 */
package com.zenvolio.core.order;

import android.app.Activity;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Where an order is placed: the app's order-confirm screen, found through its route.
 */
public class OrderManager {

    public static final String ORDER_CONFIRM_PATH = "/app/src/main/java/com/zenvolio/app/module/base/order/activity/OutdoorsOrderConfirmActivity";

    public static Class<? extends Activity> getClazz() {
        Postcard postcard = ARouter.getInstance().build(ORDER_CONFIRM_PATH);
        // completion fills the postcard's destination from the route table; without it
        // getDestination has nothing set.
        LogisticsCenter.completion(postcard);
        // Unchecked cast, so the route must point at an Activity subclass.
        return (Class<? extends Activity>) postcard.getDestination();
    }
}
