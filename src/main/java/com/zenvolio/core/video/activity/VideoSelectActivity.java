package com.zenvolio.core.video.activity;

import com.zenvolio.core.activity.ExtrasActivity;

/**
 * The video picker and recorder, in its plainest form: it shows what it was handed.
 */
public class VideoSelectActivity extends ExtrasActivity {
}
