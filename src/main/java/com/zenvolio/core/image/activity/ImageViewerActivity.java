/*
 * Pages through the image paths or addresses in the "originals" extra with a ViewPager. Each page
 * is a plain ImageView, and Glide loads the image into it. The indicator, shown only with
 * "showIndicator", reads position+1 over the count; it is set at start and again on every page
 * change.
 */
package com.zenvolio.core.image.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.AppBarActivity;

/**
 * Shows the images "originals" one by one, starting at "pos"; a swipe goes to the next or the
 * previous one, and with "showIndicator" the screen tells which one of how many is shown.
 */
public class ImageViewerActivity extends AppBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        setAppBarTitle(getTitle().toString());
        final String[] originals = getIntent().getStringArrayExtra("originals");
        final TextView indicator = (TextView) findViewById(R.id.indicator);
        indicator.setVisibility(getIntent().getBooleanExtra("showIndicator", false) ? View.VISIBLE : View.GONE);
        ViewPager pager = (ViewPager) findViewById(R.id.images);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // getCount reads originals.length, so the "originals" extra must be present.
                return originals.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are keyed by their own ImageView, the object that instantiateItem returns.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ImageViewerActivity.this);
                container.addView(image);
                Glide.with(ImageViewerActivity.this).load(originals[position]).into(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Drops the page's view when the pager lets it go. A page scrolled back to gets a
                // new ImageView and a fresh load.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setText((position + 1) + "/" + originals.length);
            }
        });
        int pos = getIntent().getIntExtra("pos", 0);
        pager.setCurrentItem(pos);
        // Set here as well, because moving to the page the pager is already on (pos 0) fires no
        // page change. With pos 2 of 5 images, it reads 3/5.
        indicator.setText((pos + 1) + "/" + originals.length);
    }
}
