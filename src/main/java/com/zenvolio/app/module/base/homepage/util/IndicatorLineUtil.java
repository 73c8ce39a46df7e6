package com.zenvolio.app.module.base.homepage.util;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenvolio.app.util.ScaleUtils;

public class IndicatorLineUtil {

    /**
     * Narrows each tab, and so its indicator line, by the margins in dp; the tabs added after
     * the call count too.
     */
    public static void setIndicator(final TabLayout tabs, final int leftDip, final int rightDip) {
        tabs.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
                for (int i = 0; i < strip.getChildCount(); i++) {
                    View tab = strip.getChildAt(i);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tab.getLayoutParams();
                    params.leftMargin = ScaleUtils.dip2px(tabs.getContext(), leftDip);
                    params.rightMargin = ScaleUtils.dip2px(tabs.getContext(), rightDip);
                    tab.setLayoutParams(params);
                }
            }
        });
    }
}
