package com.zenvolio.core.util.protocol;

import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;

import com.zenvolio.core.activity.H5Activity;
import com.zenvolio.core.activity.SuperActivity;
import com.zenvolio.core.bean.OperateAction;
import com.zenvolio.core.util.BaseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the screen that an action names. aid 2: the web page whose address is p; 20: the activity
 * {"actId"} titled con; 26: the goods {"goodsId"} (as AesUtils writes it). The app's screens are
 * reached through their ARouter paths.
 */
public class ProtocolHandleManager {

    private static final String EVENT_INFO = "/app/src/main/java/com/zenvolio/app/module/outdoors/activity/EventInfoActivity";
    private static final String GOODS_DETAIL = "/app/src/main/java/com/zenvolio/app/module/shopping/activity/GoodsDetailActivity";

    private static JSONObject param(OperateAction action) {
        try {
            return new JSONObject(action.getP());
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }

    public static void handleEvent(SuperActivity activity, OperateAction action) {
        if (action == null)
            return;
        switch (action.getAid()) {
            case 2:
                activity.startActivity(new Intent(activity, H5Activity.class).putExtra("url", action.getP()));
                break;
            case 20:
                ARouter.getInstance().build(EVENT_INFO).withLong("id", param(action).optLong("actId"))
                        .withString("extra_title", action.getCon()).navigation(activity);
                break;
            case 26:
                ARouter.getInstance().build(GOODS_DETAIL).withString("goodsId", param(action).optString("goodsId")).navigation(activity);
                break;
            default:
                BaseUtils.showToast(activity, "当前版本不支持此功能");
        }
    }
}
