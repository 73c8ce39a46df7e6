/*
 * Gives a TextView a rounded fill in its own text colour at low alpha. The fill is built once in
 * the XML constructor.
 */
package com.zenvolio.app.view.common;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A label on a round-ended background of its text's colour, lightened.
 */
public class RoundCornerTextView extends TextView {

    public RoundCornerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        // A 12 dp radius in pixels; for example, density 2.0 gives 24 px.
        background.setCornerRadius(getResources().getDisplayMetrics().density * 12);
        // The mask keeps RGB and caps alpha at 0x33: opaque red 0xFFFF0000 becomes 0x33FF0000,
        // about 20% opacity. The mask is taken only here, so a later change of text colour leaves
        // the fill as it is.
        background.setColor(getCurrentTextColor() & 0x33FFFFFF);
        setBackground(background);
    }
}
