package com.zenvolio.app.module.outdoors.activity;

import com.zenvolio.core.activity.ExtrasActivity;

/**
 * The check of a scanned order, in its plainest form: it shows what it was handed.
 */
public class OutdoorOrderQrCodeCheckActivity extends ExtrasActivity {
}
