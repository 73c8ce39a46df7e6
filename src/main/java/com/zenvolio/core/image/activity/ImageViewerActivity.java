package com.zenvolio.core.image.activity;

import com.zenvolio.core.activity.ExtrasActivity;

/**
 * The image viewer, in its plainest form: it shows what it was handed.
 */
public class ImageViewerActivity extends ExtrasActivity {
}
