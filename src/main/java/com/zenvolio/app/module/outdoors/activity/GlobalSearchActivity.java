package com.zenvolio.app.module.outdoors.activity;

import com.zenvolio.core.activity.ExtrasActivity;

/**
 * The search over the whole app, in its plainest form: it shows what it was handed.
 */
public class GlobalSearchActivity extends ExtrasActivity {
}
