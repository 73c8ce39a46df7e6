package com.zenvolio.app.activity.qc;

import com.zenvolio.core.activity.ExtrasActivity;

/**
 * A scanned interest, in its plainest form: it shows what it was handed.
 */
public class ScanInterestInfoActivity extends ExtrasActivity {
}
