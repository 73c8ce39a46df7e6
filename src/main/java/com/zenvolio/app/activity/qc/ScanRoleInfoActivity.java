package com.zenvolio.app.activity.qc;

import com.zenvolio.core.activity.ExtrasActivity;

/**
 * A scanned role, in its plainest form: it shows what it was handed.
 */
public class ScanRoleInfoActivity extends ExtrasActivity {
}
