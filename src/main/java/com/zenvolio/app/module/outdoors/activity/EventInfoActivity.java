package com.zenvolio.app.module.outdoors.activity;

import com.zenvolio.core.activity.ExtrasActivity;

/**
 * An event's details, in its plainest form: it shows what it was handed.
 */
public class EventInfoActivity extends ExtrasActivity {
}
