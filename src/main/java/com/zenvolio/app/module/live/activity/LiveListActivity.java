/*
 * Hosts a LiveListFragment in the shared fragment layout under an app bar titled LIVE. The 新建
 * button opens LiveCreateActivity through that fragment with request code 100, so the fragment's
 * onActivityResult receives the result.
 */
package com.zenvolio.app.module.live.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenvolio.app.R;
import com.zenvolio.app.module.live.fragment.LiveListFragment;
import com.zenvolio.core.activity.AppBarActivity;

/**
 * The live rooms of the interest; 新建 creates one.
 */
public class LiveListActivity extends AppBarActivity {

    private LiveListFragment fragment;

    public static Intent newIntent(Context context) {
        return new Intent(context, LiveListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        setAppBarTitle("LIVE");
        setAppBarRightText("新建");
        fragment = new LiveListFragment();
        // commitNow attaches the fragment synchronously, so fragment is already in place when
        // onAppBarRightClick uses it.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_page, fragment).commitNow();
    }

    @Override
    public void onAppBarRightClick() {
        fragment.startActivityForResult(LiveCreateActivity.newIntent(this, 0), 100);
    }
}
