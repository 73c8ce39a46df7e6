package com.zenvolio.core.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.zenvolio.core.activity.SuperActivity;
import com.zenvolio.core.network.restful.api.ApiRequest;

/**
 * Base of the app's fragments: their host screen, root view and inflater, the requests they
 * run through the host, and an onClick hook.
 */
public class SuperFragment extends Fragment implements View.OnClickListener {

    /**
     * Told by a fragment that its view is made.
     */
    public interface ParentNotify {
        void backParent(Fragment fragment);
    }

    protected final String TAG = getClass().getSimpleName();
    protected ParentNotify notify;

    protected SuperActivity activity;
    protected View rootView;
    protected LayoutInflater layoutInflater;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (SuperActivity) context;
        layoutInflater = LayoutInflater.from(context);
    }

    public void executeRequest(ApiRequest request) {
        activity.executeRequest(request);
    }

    public void executeRequest(ApiRequest request, boolean showProgress) {
        activity.executeRequest(request, showProgress);
    }

    /**
     * The host hands the fragment new data to show.
     */
    public void updateData(Bundle data) {
    }

    @Override
    public void onClick(View v) {
    }
}
