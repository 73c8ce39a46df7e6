package com.zenvolio.app.module.shopping.activity;

import android.content.Context;
import android.content.Intent;

import com.zenvolio.core.activity.ExtrasActivity;

/**
 * A good's details, in its plainest form: it shows what it was handed.
 */
public class GoodsDetailActivity extends ExtrasActivity {

    public static Intent newIntent(Context context, long id) {
        return new Intent(context, GoodsDetailActivity.class).putExtra("id", id);
    }
}
