package com.zenvolio.core.view.dialog.advertisement;

import android.app.Activity;
import android.view.View;

import com.bumptech.glide.Glide;

/**
 * A poster ad; its content is the poster's image url.
 */
public class AdPosterDialog extends AdTextDialog {

    public AdPosterDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void setAdContent(String content) {
        imageView.setVisibility(View.VISIBLE);
        Glide.with(getContext()).load(content).into(imageView);
    }
}
