package com.zenvolio.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.order.OrderManager;
import com.zenvolio.core.util.MyGsonUtils;
import com.zenvolio.core.video.BackgroundPlayService;

import java.util.List;

/**
 * The app-wide state: the context and the signed-in session. The session (access token, user
 * id, current interest id and the user's roles, one per interest) is kept in the preferences
 * file "session" by the sign-in; without an access token the user is a guest.
 */
public class BaseApplication extends Application {

    /** Whether the home page shows the notes of other interests (the "world"). */
    public static boolean CROSS_WORLD;

    private static BaseApplication context;
    private static boolean isUseStyle;

    private static String rolesJson;
    private static List<UserRole> roles;

    /** The live player's fragment class (a BaseAliLiveVideoFragment), which the app sets. */
    protected Class<?> videoPlayFragmentClass;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static Context getContext() {
        return context;
    }

    public Class<?> getVideoPlayFragmentClass() {
        return videoPlayFragmentClass;
    }

    /**
     * Goes on playing the video's sound from the position (ms) while the user looks elsewhere.
     */
    public void startBackgroundService(String videoSource, int position) {
        startService(new Intent(this, BackgroundPlayService.class).putExtra("source", videoSource).putExtra("position", position));
    }

    public void stopBackgroundService() {
        stopService(new Intent(this, BackgroundPlayService.class));
    }

    private static SharedPreferences getSession() {
        return context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public static String getAccessToken() {
        return getSession().getString("accessToken", null);
    }

    public static long getCurrentUserId() {
        return getSession().getLong("userId", 0);
    }

    public static long getCurrentIid() {
        return getSession().getLong("currentIid", 0);
    }

    private static List<UserRole> roles() {
        String json = getSession().getString("roles", "[]");
        if (!json.equals(rolesJson)) {
            roles = (List<UserRole>) MyGsonUtils.fromJson(json, new TypeToken<List<UserRole>>() {
            }.getType());
            rolesJson = json;
        }
        return roles;
    }

    /**
     * @return the user's role in the interest, or null when the user has none there
     */
    public static UserRole getCurrentUserRole(long iid) {
        for (UserRole role : roles()) {
            if (role.getInterestId() == iid)
                return role;
        }
        return null;
    }

    /**
     * @return the user's role of that id, or null when it is not one of the user's
     */
    public static UserRole getRoleByRoleId(long rid) {
        for (UserRole role : roles()) {
            if (role.getId() == rid)
                return role;
        }
        return null;
    }

    /**
     * Keeps the user's roles in the session, as the server gave them.
     */
    public static void setUserRoles(List<UserRole> roles) {
        getSession().edit().putString("roles", MyGsonUtils.gson.toJson(roles)).apply();
    }

    /**
     * What the core screens hand on to the app. 2: a page's insurance order, which goes to
     * the order screen.
     */
    public void callBackApp(int code, Activity activity, String data) {
        if (code == 2) {
            Intent intent = new Intent(activity, OrderManager.getClazz());
            intent.putExtra("property", data);
            activity.startActivity(intent);
        }
    }

    public static void setIsUseStyle(boolean useStyle) {
        isUseStyle = useStyle;
    }
}
