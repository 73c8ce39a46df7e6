package com.zenvolio.app;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests and the start command share: the server stand-in, the sign-in's stand-in
 * (it writes the session the app reads) and the start from the launcher intent.
 */
public final class Harness {

    /** One user with one role; the newest version is the running one; no ads; an empty home page. */
    private static final String SEED = "{\"users\":[{\"id\":7,\"accessToken\":\"token-7\",\"currentIid\":1,"
            + "\"roles\":[{\"id\":71,\"interestId\":1,\"interest\":{\"menuInfo\":[{\"name\":\"首页\",\"type\":\"home\"},{\"name\":\"直播\",\"type\":\"lives\"},{\"name\":\"我的\"}]}}]}],"
            + "\"versions\":{\"Zenvolio\":{\"versionCode\":1,\"description\":\"新版本\",\"download\":\"http://localhost/app.apk\"}},"
            + "\"ads\":[],\"homePages\":[{\"iid\":1,\"type\":0,\"page_show\":[]}]}";

    public static StubServer server() {
        try {
            return StubServer.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JsonObject seed() {
        server().seed(SEED);
        routeFromThisApplication();
        return server().db();
    }

    /**
     * ARouter starts once per process and keeps the first Application; Robolectric makes a new
     * one for each test in the same process, so each test hands ARouter its own.
     */
    private static void routeFromThisApplication() {
        try {
            java.lang.reflect.Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
            context.setAccessible(true);
            context.set(null, RuntimeEnvironment.getApplication());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JsonObject user() {
        return server().db().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    public static com.google.gson.JsonElement json(String json) {
        return new com.google.gson.Gson().fromJson(json, com.google.gson.JsonElement.class);
    }

    public static JsonObject ad(long id, int type, String content) {
        JsonObject ad = new JsonObject();
        ad.addProperty("id", id);
        ad.addProperty("type", type);
        ad.addProperty("content", content);
        return ad;
    }

    public static void signIn(JsonObject user) {
        RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE).edit()
                .putString("accessToken", user.get("accessToken").getAsString())
                .putLong("userId", user.get("id").getAsLong())
                .putLong("currentIid", user.get("currentIid").getAsLong())
                .putString("roles", user.get("roles").toString())
                .commit();
    }

    public static ActivityController<IndexActivity> launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(IndexActivity.class, launcher).setup();
    }

    /** The view under root that shows the text. */
    public static android.view.View findByText(android.view.View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString()))
            return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = findByText(group.getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** The first view under root of the class. */
    public static android.view.View findByClass(android.view.View root, Class<?> type) {
        if (type.isInstance(root))
            return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = findByClass(group.getChildAt(i), type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** A finger put down and lifted at the view's point. */
    public static void tap(android.view.View view, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A JPEG of the size placed in the device's public folder (as Environment names it), modified at the time. */
    public static java.io.File picture(String folder, String name, int width, int height, long modified) throws java.io.IOException {
        java.io.File file = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(folder), name);
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        file.setLastModified(modified);
        return file;
    }

    /** Runs the main looper, its clock going along, until the condition holds (responses arrive on it). */
    public static void idleUntil(java.util.function.BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper for the given time. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        idleUntil(() -> System.currentTimeMillis() > end);
    }
}
