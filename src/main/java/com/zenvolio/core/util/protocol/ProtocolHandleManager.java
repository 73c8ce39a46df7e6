package com.zenvolio.core.util.protocol;

import android.content.Intent;

import com.zenvolio.core.activity.H5Activity;
import com.zenvolio.core.activity.SuperActivity;
import com.zenvolio.core.bean.OperateAction;
import com.zenvolio.core.util.BaseUtils;

/**
 * Opens the screen that an action names. aid 2: the web page whose address is p.
 */
public class ProtocolHandleManager {

    public static void handleEvent(SuperActivity activity, OperateAction action) {
        if (action == null)
            return;
        switch (action.getAid()) {
            case 2:
                activity.startActivity(new Intent(activity, H5Activity.class).putExtra("url", action.getP()));
                break;
            default:
                BaseUtils.showToast(activity, "当前版本不支持此功能");
        }
    }
}
