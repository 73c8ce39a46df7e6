package com.zenvolio.app.module.shopping.activity;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zenvolio.core.activity.ExtrasActivity;

/**
 * A good's details, in its plainest form: it shows what it was handed.
 */
@Route(path = "/app/src/main/java/com/zenvolio/app/module/shopping/activity/GoodsDetailActivity")
public class GoodsDetailActivity extends ExtrasActivity {

    public static Intent newIntent(Context context, long id) {
        return new Intent(context, GoodsDetailActivity.class).putExtra("id", id);
    }
}
