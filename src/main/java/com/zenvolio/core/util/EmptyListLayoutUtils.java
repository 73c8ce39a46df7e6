/*
 * Inflates the shared empty-list layout and fills its image, text and button; the short overload
 * builds through the full one and then hides the button.
 */
package com.zenvolio.core.util;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolio.core.R;

/**
 * The view a list shows in its place when it has nothing to show.
 */
public class EmptyListLayoutUtils {

    public static View getEmptyView(LayoutInflater inflater, int drawableRes, String text) {
        View view = getEmptyView(inflater, drawableRes, text, null, null);
        // The button still gets null text and a null listener; only its visibility changes.
        view.findViewById(R.id.empty_button).setVisibility(View.GONE);
        return view;
    }

    public static View getEmptyView(LayoutInflater inflater, int drawableRes, String text,
                                    View.OnClickListener listener, String buttonText) {
        // Inflated with no parent, so the caller must attach the view, and the layout root's XML
        // layout parameters are not applied.
        View view = inflater.inflate(R.layout.layout_empty_list, null);
        ((ImageView) view.findViewById(R.id.empty_image)).setImageResource(drawableRes);
        ((TextView) view.findViewById(R.id.empty_text)).setText(text);
        Button button = (Button) view.findViewById(R.id.empty_button);
        button.setText(buttonText);
        button.setOnClickListener(listener);
        return view;
    }
}
