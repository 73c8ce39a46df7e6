package com.zenvolio.core.image.activity;

import com.zenvolio.core.activity.ExtrasActivity;

/**
 * The image picker, in its plainest form: it shows what it was handed.
 */
public class ImageSelectActivity extends ExtrasActivity {
}
