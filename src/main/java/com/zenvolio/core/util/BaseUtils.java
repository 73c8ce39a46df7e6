package com.zenvolio.core.util;

import android.content.Context;
import android.widget.Toast;

import com.zenvolio.core.R;

public class BaseUtils {

    /**
     * @return the id of the interest (community) that publishes this app
     */
    public static long getCompanyInterestId(Context context) {
        return Long.parseLong(context.getString(R.string.company_interest_id));
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
