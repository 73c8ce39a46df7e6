/*
 * Builds a title-less dialog from the dialog_ad layout and closes it from the ad_close view. It
 * holds the image and text views for subclasses to fill, and setAdContent puts the text in and
 * makes that view visible.
 */
package com.zenvolio.core.view.dialog.advertisement;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolio.core.R;

/**
 * An ad of text. The other ad dialogs show their content in the same frame.
 */
public class AdTextDialog extends Dialog {

    protected final ImageView imageView;
    protected final TextView contentView;

    public AdTextDialog(Activity activity) {
        super(activity);
        // Must come before setContentView, since Android refuses window features once content has
        // been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ad);
        imageView = (ImageView) findViewById(R.id.ad_image);
        contentView = (TextView) findViewById(R.id.ad_content);
        findViewById(R.id.ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setAdContent(String content) {
        contentView.setText(content);
        contentView.setVisibility(View.VISIBLE);
    }
}
