/*
 * Each screen records the interest id that is current when it is created, finds its content frame
 * and first view whenever the content changes, and runs its Volley requests through one queue that
 * all screens share. Each request is tagged with its screen. Destroying the screen cancels its own
 * requests and the uploads handed to cancelTaskOnDestroy, and dismisses the progress dialog that
 * executeRequest shows by default.
 */
package com.zenvolio.core.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.network.restful.api.ApiRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: the interest (community) the screen is bound to, the requests
 * and uploads it runs (cancelled when it is destroyed) and their progress dialog.
 */
public class SuperActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shared by all screens; the first executeRequest creates and starts it, with no response
     * cache.
     */
    private static RequestQueue requestQueue;

    protected final String TAG = getClass().getSimpleName();
    protected long bindIid;
    protected LayoutInflater layoutInflater;
    /** the window's content frame, and the view set into it */
    protected ViewGroup contentView;
    protected View rootView;
    private ProgressDialog progressDialog;
    private final List<OSSAsyncTask> tasks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once, so a later change of the current interest does not change this screen's
        // bindIid.
        bindIid = BaseApplication.getCurrentIid();
        layoutInflater = LayoutInflater.from(this);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        contentView = (ViewGroup) findViewById(android.R.id.content);
        // The first child of the content frame is the outermost view of the layout that was set.
        rootView = contentView.getChildAt(0);
    }

    public void setKitkatStatusBarTintColor(int color) {
        getWindow().setStatusBarColor(color);
    }

    @Override
    public void onClick(View v) {
    }

    public long getBindIid() {
        return bindIid;
    }

    /**
     * @return whether the screen draws under a transparent status bar
     */
    public boolean isChangeStatusBar() {
        return (getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }

    public void executeRequest(ApiRequest request) {
        executeRequest(request, true);
    }

    public void executeRequest(ApiRequest request, boolean showProgress) {
        if (showProgress)
            showProgress();
        // The tag lets onDestroy cancel only this screen's requests.
        request.setTag(this);
        // Locking on the class keeps two threads from creating two queues.
        synchronized (SuperActivity.class) {
            if (requestQueue == null) {
                requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
                requestQueue.start();
            }
        }
        requestQueue.add(request);
    }

    public void cancelTaskOnDestroy(OSSAsyncTask task) {
        tasks.add(task);
    }

    public void showProgress() {
        // The dialog is created once and reused on later calls.
        if (progressDialog == null)
            progressDialog = ProgressDialog.show(this, null, "加载中...");
        else
            progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Only requests tagged with this screen are cancelled; requests of other screens in the
        // shared queue go on.
        if (requestQueue != null)
            requestQueue.cancelAll(this);
        for (OSSAsyncTask task : tasks)
            task.cancel();
        dismissProgress();
        super.onDestroy();
    }
}
