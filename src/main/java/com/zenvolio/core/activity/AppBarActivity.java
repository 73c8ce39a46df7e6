/*
 * Wraps each screen's layout in a base layout that holds an app bar with a title and left, close
 * and right buttons, and routes their taps to overridable hooks. A subclass chooses its base
 * layout and status-bar mode before calling super.onCreate, which applies them. Only after that
 * can setContentView and the app-bar setters be used, since they look up views of the base layout.
 * The class also requests missing runtime permissions, reports the outcome through
 * permissionsResult, and can tell whether the launcher screen runs in another task.
 */
package com.zenvolio.core.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvolio.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen with an app bar above its content. Subclasses may choose another base layout
 * (with {@link #setBaseContentView(int)}) and a transparent status bar before
 * {@link #onCreate(Bundle)}; {@link #setContentView(int)} then fills the base layout's content.
 */
public class AppBarActivity extends SuperActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Marks the permission request so that onRequestPermissionsResult can tell its own answer from
     * the answers to other requests.
     */
    private static final int PERMISSION_REQUEST_CODE = 1000;

    protected String[] needPermissions;

    /**
     * The base layout needs base_content for setContentView, and each app-bar setter needs its own
     * view id in that layout.
     */
    private int baseLayoutResID = R.layout.activity_base;
    private boolean statusBarTransparent;
    private ViewGroup baseContent;

    protected void shouldStatusBarTransparent(boolean transparent) {
        statusBarTransparent = transparent;
    }

    protected void setBaseContentView(int layoutResID) {
        baseLayoutResID = layoutResID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent flag is added before the layout is set, according to the choice made
        // through shouldStatusBarTransparent.
        if (statusBarTransparent)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Calling super bypasses this class's own setContentView, which fills baseContent and so
        // cannot run before baseContent is found.
        super.setContentView(baseLayoutResID);
        baseContent = (ViewGroup) findViewById(R.id.base_content);
        // Buttons that are missing are skipped, so a base layout may leave out any of them.
        for (int id : new int[]{R.id.appbar_left, R.id.appbar_close, R.id.appbar_right, R.id.appbar_right_text}) {
            View view = findViewById(id);
            if (view != null)
                view.setOnClickListener(this);
        }
    }

    /**
     * Lays the content under the app bar and lets it show through the bar.
     */
    public void setAppBarTransparent() {
        findViewById(R.id.appbar).setBackgroundColor(android.graphics.Color.TRANSPARENT);
        // The content's layout params from the base layout are replaced with plain match-parent
        // ones that carry no placement rules.
        baseContent.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAppBarTitle(String title) {
        ((TextView) findViewById(R.id.appbar_title)).setText(title);
    }

    public String getAppBarTitle() {
        return ((TextView) findViewById(R.id.appbar_title)).getText().toString();
    }

    public View getContentView() {
        // This is the window's content frame that SuperActivity finds, not baseContent.
        return contentView;
    }

    /**
     * Keeps the title clear of the buttons beside it on both sides.
     */
    public void setAppBarTitlePadding(int padding) {
        findViewById(R.id.appbar_title).setPadding(padding, 0, padding, 0);
    }

    public void setAppBarTitleColor(int color) {
        ((TextView) findViewById(R.id.appbar_title)).setTextColor(color);
    }

    public void setAppBarBackgroundColor(int color) {
        findViewById(R.id.appbar).setBackgroundColor(color);
    }

    public void setAppBarLeftIcon(int resId) {
        TextView left = (TextView) findViewById(R.id.appbar_left);
        // The text is cleared so that only the icon shows.
        left.setText(null);
        left.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setAppBarRightText(String text) {
        TextView right = (TextView) findViewById(R.id.appbar_right_text);
        right.setText(text);
        right.setVisibility(View.VISIBLE);
    }

    public void setAppBarRightTextColor(int color) {
        ((TextView) findViewById(R.id.appbar_right_text)).setTextColor(color);
    }

    public void setAppBarRightIcon(int resId) {
        ImageView right = (ImageView) findViewById(R.id.appbar_right);
        right.setImageResource(resId);
        right.setVisibility(View.VISIBLE);
    }

    public void setAppBarRightIconVisible(boolean visible) {
        findViewById(R.id.appbar_right).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The close button of a web page that has gone forward: it closes the page at once.
     */
    public void setWebViewCloseBtnVisible(boolean visible) {
        findViewById(R.id.appbar_close).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void onAppBarLeftClick() {
        finish();
    }

    public void onAppBarRightClick() {
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each call replaces the earlier content of the base layout instead of adding to it.
        baseContent.removeAllViews();
        getLayoutInflater().inflate(layoutResID, baseContent, true);
    }

    /**
     * With a transparent status bar, lets the app bar reach up behind it.
     */
    protected void adjustAppBarBehindStatusBar() {
        View appBar = findViewById(R.id.appbar);
        // Does nothing unless the status bar was made transparent; the top padding then equals the
        // status bar's height.
        if (appBar != null && statusBarTransparent)
            appBar.setPadding(0, com.zenvolio.core.util.BaseUtils.getStatusBarHeight(this), 0, 0);
    }

    /**
     * @return whether the app's main screen already runs in another task
     */
    protected boolean isContainsMainActivity() {
        // The component of the launcher intent is the main screen to look for.
        ComponentName main = getPackageManager().getLaunchIntentForPackage(getPackageName()).getComponent();
        for (ActivityManager.AppTask task : ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getAppTasks()) {
            ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            // The current task is skipped, so the method returns true only for a main screen at
            // the base of some other task of this app.
            if (info.id != getTaskId() && main.equals(info.baseActivity))
                return true;
        }
        return false;
    }

    /**
     * Asks for those of the permissions not granted yet; {@link #permissionsResult(boolean)}
     * tells whether all are granted.
     */
    protected void checkPermissions(String[] permissions) {
        List<String> missing = new ArrayList<>();
        // Only permissions not yet granted are requested; when none is missing, the result true
        // comes at once, without a system dialog.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        if (missing.isEmpty())
            permissionsResult(true);
        else
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers to requests with other codes are ignored here.
        if (requestCode != PERMISSION_REQUEST_CODE)
            return;
        boolean granted = true;
        // The outcome is true only if every returned result is a grant.
        for (int result : grantResults)
            granted &= result == PackageManager.PERMISSION_GRANTED;
        permissionsResult(granted);
    }

    protected void permissionsResult(boolean granted) {
    }

    @Override
    public void onClick(View v) {
        // The left button goes through the overridable onAppBarLeftClick, while close always
        // finishes; both right buttons share onAppBarRightClick.
        if (v.getId() == R.id.appbar_left)
            onAppBarLeftClick();
        else if (v.getId() == R.id.appbar_close)
            finish();
        else if (v.getId() == R.id.appbar_right || v.getId() == R.id.appbar_right_text)
            onAppBarRightClick();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves every touch to the view's own handling.
        return false;
    }
}
