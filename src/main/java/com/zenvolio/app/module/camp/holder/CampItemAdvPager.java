/*
 * Shows a banner of image URLs that pages without end and advances by itself every five seconds.
 * setAdvs builds two sets of image views, one view per URL in each, plus a row of dots. It then
 * attaches a PagerAdapter that maps each page number to a set and an index by division and modulo.
 * startRoll posts a Handler runnable that moves one page forward and reposts itself until
 * stopRoll, which detaching also calls. A scroller swapped in by reflection fixes each page change
 * to 300 ms. The context is cast to an Activity throughout.
 */
package com.zenvolio.app.module.camp.holder;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.bumptech.glide.Glide;
import com.zenvolio.app.R;
import com.zenvolio.app.util.common.BaseUtils;
import com.zenvolio.app.view.common.ThumbnailImageView;
import com.zenvolio.core.util.DeviceUtils;
import com.zenvolio.core.util.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CampItemAdvPager extends RelativeLayout {

	private Context mContext;
	private ViewPager adv_pager;
	private LinearLayout current_choose_v;
	private List<String> advs = new ArrayList<String>();
	/**
	 * Two copies of every banner view. Page p uses set (p / count) % 2, so neighbouring pages that
	 * show the same picture from consecutive cycles get different view objects, since one view can
	 * be attached only once.
	 */
	private List<ImageView>[] imglist = new List[2];
	private List<ImageView> idots = new ArrayList<ImageView>();
	private boolean isRoll = false;
	private Handler handler = new Handler();
	private RollRunnable rollRunnable;
	/**
	 * Milliseconds between automatic page advances; roll_gap is the scroll animation length in
	 * milliseconds.
	 */
	private long period = 5000;
	private int roll_gap = 300;

	public CampItemAdvPager(Context context) {
		this(context, null);
	}

	public CampItemAdvPager(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CampItemAdvPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.home_banner_pager_flow_style_01, this);
		adv_pager = (ViewPager) findViewById(R.id.adv_pager);
		// Initial banner height is 60% of the screen width, e.g. 648 px on a 1080 px wide screen;
		// setAdvs may change it.
		int height = (int) (BaseUtils.getScreenInfo((Activity)mContext).widthPixels * 0.6);
		ViewGroup.LayoutParams params = adv_pager.getLayoutParams();
		params.height = height;
		adv_pager.setLayoutParams(params);
		adv_pager.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming the touch blocks swiping when there is nothing or only one image to
				// page through.
				if(advs.size()==0 || advs.size()==1){
					return true;
				}
				return false;
			}
		});
		adv_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if(advs.size()>0){
					// Maps the virtual page back to a dot, e.g. page 7 with 3 images selects dot
					// 1.
					setChooseDot(position % advs.size());
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		current_choose_v = (LinearLayout) findViewById(R.id.current_choose_v);
		try {
			// If the field lookup or assignment fails, the error is only logged and the pager
			// keeps its default scroll speed.
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller"); // 通过反射机制拿到mScroller对象
			scrollerField.setAccessible(true); // 使私有属性能够被访问
			FixedSpeedScroller scroller = new FixedSpeedScroller(
					adv_pager.getContext(), new AccelerateInterpolator());
			scrollerField.set(adv_pager, scroller);
			scroller.setDuration(roll_gap);
		} catch (Exception e) {
			LogUtils.e("", e.getMessage());
		}
	}

	public void setBannerVisible(boolean visibility) {
		findViewById(R.id.banner).setVisibility(visibility ? View.VISIBLE : View.GONE);
	}

	public void setAdvs(List<String> advs, float scale) {
		// The old pages are let go while their images are still listed; an empty list leaves no adapter.
		adv_pager.setAdapter(null);
		this.advs.clear();
		if(advs!=null){
			this.advs.addAll(advs);
		}
		if(scale == 0){
			scale = 0.6f;
		}
		int height = (int)(BaseUtils.getScreenInfo((Activity)mContext).widthPixels * scale);
		ViewGroup.LayoutParams params = adv_pager.getLayoutParams();
		if(height!=params.height){
			params.height = height;
			adv_pager.setLayoutParams(params);
		}
		int width = BaseUtils.getScreenInfo((Activity)mContext).widthPixels;
		if (this.advs.size() > 0) {
			// Each URL yields one view in each set, all loaded at the size derived from screen
			// width and banner height.
			for (int j = 0; j < imglist.length; j++) {
				List<ImageView> l = new ArrayList<ImageView>();
				int position =-1 ;
				for (String s : this.advs) {
					position++ ;
					ImageView tiv = new ThumbnailImageView(mContext);
					String img = BaseUtils.transformImageUrl(s, width, height);
					if(!((Activity)mContext).isFinishing()){
						Glide.with((Activity)mContext).load(img).placeholder(R.color.default_img).centerCrop().into(tiv);
					}
					// Captured per view so a tap opens the image viewer at that picture's index in
					// the full list.
					final int finalPosition = position;
					tiv.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							BaseUtils.viewMultiImage((Activity)mContext, CampItemAdvPager.this.advs, CampItemAdvPager.this.advs, finalPosition , false);
						}
					});
					l.add(tiv);
				}
				imglist[j] = l;
			}
			adv_pager.setAdapter(advPagerAdapter);
		}
		current_choose_v.removeAllViews();
		idots.clear();
		// Dots appear only for two or more images, with the first highlighted to match page 0.
		if (this.advs.size() > 1) {
			for (String s : this.advs) {
				ImageView tiv = new ImageView(mContext);
				tiv.setImageResource(R.drawable.banner_dot);
				idots.add(tiv);
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
						DeviceUtils.dip2px(8), DeviceUtils.dip2px(8));
				llp.setMargins(DeviceUtils.dip2px(8), 0, 0, 0);
				current_choose_v.addView(tiv, llp);
			}
			idots.get(0).setImageResource(R.drawable.shape_banner_dot_white_alpha60);
		}
	}

	/**
	 * The dot list is empty for a single image, so the early return avoids indexing it.
	 */
	private void setChooseDot(int position) {
		if (this.advs.size() == 1)
			return;
		for (ImageView tiv : idots) {
			tiv.setImageResource(R.drawable.shape_banner_dot_gray);
		}
		idots.get(position).setImageResource(R.drawable.shape_banner_dot_white_alpha60);
	}

	public void startRoll() {
		if (this.advs.size() <= 1)
			return;
		if (!isRoll) {
			isRoll = true;
			roll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopRoll();
	}

	private void roll() {
		if (rollRunnable == null) {
			rollRunnable = new RollRunnable();
		}
		// Removing before posting leaves at most one pending advance, so calling roll again
		// restarts the five-second wait instead of doubling it.
		handler.removeCallbacks(rollRunnable);
		handler.postDelayed(rollRunnable, period);
	}

	private class RollRunnable implements Runnable {

		@Override
		public void run() {
			// Rescheduling only while the flag is set is what ends the chain after stopRoll.
			if (isRoll) {
				adv_pager.setCurrentItem(adv_pager.getCurrentItem() + 1);
				roll();
			}
		}
	}

	public void stopRoll() {
		isRoll = false;
		handler.removeCallbacks(rollRunnable);
	}

	public class FixedSpeedScroller extends Scroller {

		private int mDuration = 1500; // default

		public FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		/**
		 * Both overloads ignore the requested length, so swipes and setCurrentItem animations all
		 * take mDuration.
		 */
		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		public void setDuration(int time) {
			mDuration = time;
		}
	}

	private PagerAdapter advPagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			if (advs.size() == 1)
				return 1;
			// An effectively unbounded count lets the pager keep advancing without reaching a last
			// page.
			return Integer.MAX_VALUE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (advs.size() == 1) {
				// Same set and index mapping as instantiateItem, e.g. 3 images at page 4 use set
				// 1, index 1.
				container.removeView(imglist[position / advs.size() % 2].get(0));
			} else {
				container.removeView(imglist[position / advs.size() % 2].get(position % advs.size()));
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A single image gives a count of 1, so only page 0 reaches this branch.
			if (advs.size() == 1) {
				if (imglist[position / advs.size() % 2].get(0).getParent() == null) {
					container.addView(imglist[position / advs.size() % 2].get(0));
				}
				return imglist[position % 2].get(0);
			}

			// The parent check avoids adding a view that is already attached, which addView would
			// reject with an exception.
			if (imglist[position / advs.size() % 2].get(position % advs.size()).getParent() == null) {
				container.addView(imglist[position / advs.size() % 2].get(position % advs .size()));
			}
			// The view itself is the page key, matching the identity test in isViewFromObject.
			return imglist[position / advs.size() % 2].get(position % advs.size());
		}
	};

}
