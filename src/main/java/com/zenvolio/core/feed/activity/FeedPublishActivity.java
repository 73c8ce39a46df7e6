package com.zenvolio.core.feed.activity;

import com.zenvolio.core.activity.ExtrasActivity;

/**
 * Publishing a feed post, in its plainest form: it shows what it was handed.
 */
public class FeedPublishActivity extends ExtrasActivity {
}
