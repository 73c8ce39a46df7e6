package com.zenvolio.core.video.live;

import com.zenvolio.core.activity.ExtrasActivity;

/**
 * A live room's statistics, in its plainest form: it shows what it was handed.
 */
public class AliLiveCensusActivity extends ExtrasActivity {
}
