package com.zenvolio.core.feed.fragment;

import android.support.v4.view.ViewPager;

import com.zenvolio.core.fragment.SuperFragment;

/**
 * The feed's pages in a pager, of which the video list is page 2. This build's feed has no pages
 * of its own: the video list is a tab of the main screen, so no feed container holds it.
 */
public class FeedContainerFragment extends SuperFragment {

    private ViewPager viewPager;

    public void setViewPagerIndex(int index, boolean smoothScroll) {
        if (viewPager != null)
            viewPager.setCurrentItem(index, smoothScroll);
    }
}
