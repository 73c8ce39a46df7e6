package com.zenvolio.app.module.base.integral.activity;

import com.zenvolio.core.activity.ExtrasActivity;

/**
 * A scanned VIP code's member, in its plainest form: it shows what it was handed.
 */
public class ScanVipInfoActivity extends ExtrasActivity {
}
