package com.zenvolio.app.app;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Root$$app;
import com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi;
import com.activeandroid.ActiveAndroid;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.video.fragment.VideoViewPlayFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's Application (named in the manifest).
 */
public class AppApplication extends BaseApplication {

    /** Set when the user joined the world's interests, so the home page shows them. */
    public static boolean isJoinWorld;

    @Override
    public void onCreate() {
        super.onCreate();
        videoPlayFragmentClass = VideoViewPlayFragment.class;
        ActiveAndroid.initialize(this);
        initRouter();
    }

    /**
     * @return the user's role in the interest, or null when the user has not joined it
     */
    public static UserRole getRoleByInterestId(long iid) {
        return getCurrentUserRole(iid);
    }

    /**
     * @return the id of the user's role in the interest, 0 when the user has none there
     */
    public static long getRoleIdByInterestId(long iid) {
        UserRole role = getCurrentUserRole(iid);
        return role == null ? 0 : role.getId();
    }

    /**
     * ARouter finds its route tables by scanning the APK's dex files, which a host without dex
     * (the JVM) lacks; so the tables that arouter-compiler made, and ARouter's own, are handed
     * to it before it starts and fetches its interceptor service from them.
     */
    private void initRouter() {
        Map<String, Class<? extends IRouteGroup>> groups = new HashMap<>();
        new ARouter$$Root$$arouterapi().loadInto(groups);
        new ARouter$$Root$$app().loadInto(groups);
        try {
            for (Map.Entry<String, Class<? extends IRouteGroup>> group : groups.entrySet())
                LogisticsCenter.addRouteGroupDynamic(group.getKey(), group.getValue().getConstructor().newInstance());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ARouter.init(this);
    }
}
