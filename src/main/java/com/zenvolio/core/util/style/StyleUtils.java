package com.zenvolio.core.util.style;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;

public class StyleUtils {

    /**
     * @return whether this build of the app uses its own style (the bool resource has_style)
     */
    public static boolean hasStyle() {
        return BaseApplication.getContext().getResources().getBoolean(R.bool.has_style);
    }
}
