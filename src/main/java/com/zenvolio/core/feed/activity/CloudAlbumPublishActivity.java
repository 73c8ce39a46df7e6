package com.zenvolio.core.feed.activity;

import com.zenvolio.core.activity.ExtrasActivity;

/**
 * Publishing photos or a video to a cloud album, in its plainest form: it shows what it was handed.
 */
public class CloudAlbumPublishActivity extends ExtrasActivity {
}
