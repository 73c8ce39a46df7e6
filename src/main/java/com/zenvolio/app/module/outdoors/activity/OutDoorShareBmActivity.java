package com.zenvolio.app.module.outdoors.activity;

import com.zenvolio.core.activity.ExtrasActivity;

/**
 * The share card of an activity or event, in its plainest form: it shows what it was handed.
 */
public class OutDoorShareBmActivity extends ExtrasActivity {
}
