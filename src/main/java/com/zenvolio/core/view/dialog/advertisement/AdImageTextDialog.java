package com.zenvolio.core.view.dialog.advertisement;

import android.app.Activity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.zenvolio.core.util.MyGsonUtils;

/**
 * An ad of an image above a text; its content is {"image": url, "text": text}.
 */
public class AdImageTextDialog extends AdTextDialog {

    public AdImageTextDialog(Activity activity) {
        super(activity);
    }

    public void setAdContent(String content, Activity activity) {
        JsonObject ad = MyGsonUtils.gson.fromJson(content, JsonObject.class);
        setAdContent(ad.get("text").getAsString());
        imageView.setVisibility(View.VISIBLE);
        Glide.with(activity).load(ad.get("image").getAsString()).into(imageView);
    }
}
