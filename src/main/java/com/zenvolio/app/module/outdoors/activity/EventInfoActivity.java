package com.zenvolio.app.module.outdoors.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zenvolio.core.activity.ExtrasActivity;

/**
 * An event's details, in its plainest form: it shows what it was handed.
 */
@Route(path = "/app/src/main/java/com/zenvolio/app/module/outdoors/activity/EventInfoActivity")
public class EventInfoActivity extends ExtrasActivity {
}
