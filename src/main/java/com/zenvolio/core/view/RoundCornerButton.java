/*
 * Each call to setBackgroundColor builds a new rounded rectangle and replaces the whole
 * background, so any background set before is lost. The 24 dp corner radius gives round ends on
 * buttons up to 48 dp tall.
 */
package com.zenvolio.core.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button with round ends, in the colour it is given.
 */
public class RoundCornerButton extends Button {

    public RoundCornerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBackgroundColor(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(getResources().getDisplayMetrics().density * 24);
        background.setColor(color);
        setBackground(background);
    }
}
