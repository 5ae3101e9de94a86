/*
 * Plays the first-launch guide: three full-screen pictures in a ViewPager, with a row of dots
 * marking the current one. A self-reposting Runnable advances one page every two seconds while the
 * screen is resumed, and opens login after the last picture. The user can also swipe, or press the
 * button on the last page. Every route to login goes through transfer, which finishes this screen.
 */
package com.torlerix.owner.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torlerix.owner.R;
import com.torlerix.owner.util.BaseActivity;

/**
 * 功能描述：首次启动的欢迎界面，引导图依次播放后进入登录
 */
public class Open_Animation_Activity extends BaseActivity {

	/** The guide pictures, one page each. */
	private static final int[] GUIDE_IMAGES = { R.drawable.a, R.drawable.b, R.drawable.c };

	/** How long each guide picture shows before the next one, or login after the last. */
	private static final long PAGE_MILLIS = 2000;

	private ViewPager mSwitchPager;
	/**
	 * One dot per picture, built in initViews; showPage must not run before they exist.
	 */
	private ImageView[] mDots;
	private final Handler mHandler = new Handler();

	/** Plays the guide: turns to the next picture, or goes on to login after the last. */
	private final Runnable mNextPage = new Runnable() {
		@Override
		public void run() {
			// Reads the current page on each run, so after a swipe the timer continues from where
			// the user is.
			int next = mSwitchPager.getCurrentItem() + 1;
			if (next < GUIDE_IMAGES.length) {
				mSwitchPager.setCurrentItem(next);
				// Reposts itself only while pages remain; the last page waits one more interval,
				// then login opens.
				mHandler.postDelayed(this, PAGE_MILLIS);
			} else {
				transfer(LoginActivity.class);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasTop(false);
		setIsResumeStartLocation(false);
		setContentView(R.layout.open_animation);
		initViews();
	}

	private void initViews() {
		mSwitchPager = (ViewPager) findViewById(R.id.switchLayoutID);
		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.linerLayoutID);
		mDots = new ImageView[GUIDE_IMAGES.length];
		for (int i = 0; i < GUIDE_IMAGES.length; i++) {
			mDots[i] = new ImageView(this);
			mDots[i].setPadding(5, 0, 5, 0);
			dotLayout.addView(mDots[i]);
		}

		mSwitchPager.setAdapter(mPagerAdapter);
		mSwitchPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {
			}

			@Override
			public void onPageSelected(int i) {
				showPage(i);
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});
		// onPageSelected is not fired for the initial page, so the first dot is set by hand.
		showPage(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume starts a fresh two-second wait; the removal in onPause stops the timer while
		// the screen is hidden.
		mHandler.postDelayed(mNextPage, PAGE_MILLIS);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mHandler.removeCallbacks(mNextPage);
	}

	/**
	 * Marks the shown page's dot.
	 */
	private void showPage(int position) {
		for (int i = 0; i < mDots.length; i++) {
			mDots[i].setImageResource(i == position ? R.drawable.guide_dot_white : R.drawable.guide_dot_black);
		}
	}

	/**
	 * Like the entry screen, leaving finishes this screen, so Back never returns to it.
	 */
	@Override
	protected void transfer(Class<? extends Activity> toActivity) {
		super.transfer(toActivity);
		finish();
	}

	private PagerAdapter mPagerAdapter = new PagerAdapter() {
		@Override
		public boolean isViewFromObject(View view, Object o) {
			// Pages are identified by the FrameLayout that instantiateItem returns, so each view
			// is its own key.
			return view == o;
		}

		@Override
		public int getCount() {
			return GUIDE_IMAGES.length;
		}

		// Pages dropped by the pager are taken out of its view tree, pairing with the addView in
		// instantiateItem.
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}

		/**
		 * Each page is its picture; the last one also holds the button that goes on to login.
		 */
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			FrameLayout page = new FrameLayout(Open_Animation_Activity.this);
			ImageView image = new ImageView(Open_Animation_Activity.this);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setImageResource(GUIDE_IMAGES[arg1]);
			page.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			if (arg1 == GUIDE_IMAGES.length - 1) {
				Button enterBtn = new Button(Open_Animation_Activity.this);
				enterBtn.setBackgroundResource(R.drawable.guide_round);
				enterBtn.setText(R.string.login);
				enterBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						transfer(LoginActivity.class);
					}
				});
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				// 60 density-independent pixels; at density 2.0 the button sits 120 px above the
				// bottom.
				lp.bottomMargin = (int) (60 * getResources().getDisplayMetrics().density);
				page.addView(enterBtn, lp);
			}
			((ViewPager) arg0).addView(page);
			return page;
		}
	};
}
