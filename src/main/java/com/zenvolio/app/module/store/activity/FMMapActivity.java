package com.zenvolio.app.module.store.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zenvolio.core.activity.ExtrasActivity;

/**
 * A store's indoor map, in its plainest form: it shows what it was handed.
 */
@Route(path = "/app/src/main/java/com/zenvolio/app/module/store/activity/FMMapActivity")
public class FMMapActivity extends ExtrasActivity {
}
