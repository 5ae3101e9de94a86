/*
 * Builds the order management tab from a layout and wires four labels, four badges and four
 * sub-pages into one pager, then loads the first tab's orders at once. Selecting a page recolors
 * the labels and makes that sub-page request its list again. A page can be selected by a swipe, or
 * by a label click routed through setCurrentItem. Badge counts come in through showUnread. The
 * constructor registers the page with the application, so a changed order asks MainActivity for
 * fresh counts, and destroyObserver undoes that registration.
 */
package com.torlerix.owner.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlerix.owner.R;
import com.torlerix.owner.api.OrderManager;
import com.torlerix.owner.entity.RouteOrderInfo;
import com.torlerix.owner.ui.MainActivity;
import com.torlerix.owner.ui.MarianaApplication;
import com.torlerix.owner.util.LogUtil;
import com.torlerix.owner.util.UIHelper;

import java.util.Map;

/**
 * Order management page: four tab labels with unread badges and a ViewPager of order sub-pages.
 * The index of a tab, its pager position and its sub-page's order state are the same: 0 all,
 * 1 waiting for payment, 2 waiting for agreement, 3 waiting for evaluation. The context must be
 * MainActivity, which the sub-pages cast it to.
 */
public class OrderManagerPage extends LinearLayout implements View.OnClickListener,
		OrderManager.OrderUnReadObserver {
	private Context mContext;
	private LayoutInflater mInflater;

	private ViewPager mOrderPager;
	private TextView[] mTabText = new TextView[4];
	private UnReadImage[] mUnReadImages = new UnReadImage[4];
	/**
	 * Created once in initViews and reused: the adapter adds and removes these same objects, so a
	 * sub-page keeps its fields while it is off screen.
	 */
	private OrderManagerSubPage[] mSubPages = new OrderManagerSubPage[4];

	public OrderManagerPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		initViews();
		// Told by the order detail screen when an order it showed has changed.
		((MarianaApplication) context.getApplicationContext()).registerOrderReadObserver(this);
	}

	private void initViews() {
		// With attachToRoot true the returned view is this layout itself, so every lookup below
		// searches the inflated children.
		View v = mInflater.inflate(R.layout.main_tab_ordermanager, this, true);
		mOrderPager = (ViewPager) v.findViewById(R.id.order_viewPager);
		mOrderPager.setOnPageChangeListener(new StatePageChangerListener());

		mTabText[0] = (TextView) v.findViewById(R.id.tv_order_all);
		mTabText[1] = (TextView) v.findViewById(R.id.tv_order_waitPay);
		mTabText[2] = (TextView) v.findViewById(R.id.tv_order_waitAgree);
		mTabText[3] = (TextView) v.findViewById(R.id.tv_order_waitEvaluate);
		mUnReadImages[0] = (UnReadImage) v.findViewById(R.id.unread_all);
		mUnReadImages[1] = (UnReadImage) v.findViewById(R.id.unread_wait_pay);
		mUnReadImages[2] = (UnReadImage) v.findViewById(R.id.unread_wait_agree);
		mUnReadImages[3] = (UnReadImage) v.findViewById(R.id.unread_wait_evaluate);

		for (int i = 0; i < mSubPages.length; i++) {
			mTabText[i].setOnClickListener(this);
			// Badges start hidden until showUnread supplies counts.
			UIHelper.hideView(mUnReadImages[i]);
			mSubPages[i] = new OrderManagerSubPage(mContext, mInflater, i);
			// The sub-page receives the same badge object that showUnread updates, so both write
			// to one view.
			mSubPages[i].setUnReadImage(mUnReadImages[i]);
		}

		// Set only after the loop, because getCount and instantiateItem read mSubPages and would
		// meet null entries earlier.
		mOrderPager.setAdapter(mPagerAdapter);
		// Tab 0 is highlighted and loaded directly, since setting the initial item may not fire
		// onPageSelected.
		mOrderPager.setCurrentItem(0);
		changeNavColor(0);
		mSubPages[0].sendRouteRequest();
	}

	/**
	 * Shows each tab's badge from the unread counts by order type ("0" to "3"); a type missing
	 * or with no unread orders hides its badge.
	 */
	public void showUnread(Map<String, String> typeToCount) {
		for (int i = 0; i < mUnReadImages.length; i++) {
			// Keys are the tab index as text; for example {"1":"3"} shows 3 on the
			// waiting-for-payment badge and hides the other three.
			String count = typeToCount.get(String.valueOf(i));
			// The count is compared as text, so only the exact string "0" hides a badge whose key
			// is present.
			if (count != null && !count.equals("0")) {
				UIHelper.showView(mUnReadImages[i]);
				mUnReadImages[i].setUnreadText(count);
			} else {
				UIHelper.hideView(mUnReadImages[i]);
				// Emptying the text makes a later getTextCount read 0.
				mUnReadImages[i].clearData();
			}
		}
	}

	/**
	 * Hands an order edited in the detail screen back to the sub-page of its order state.
	 */
	public void updatePageRouteOrderInfos(int classify, RouteOrderInfo routeOrderInfo, int index) {
		log("updatePageRouteOrderInfos classify = " + classify + ", index = " + index);
		// A classify outside 0 to 3 is dropped without effect; index is passed on unchecked.
		if (classify >= 0 && classify < mSubPages.length) {
			mSubPages[classify].updateRouteOrderInfos(routeOrderInfo, index);
		}
	}

	/**
	 * Pairs with the registration made in the constructor.
	 */
	public void destroyObserver() {
		((MarianaApplication) mContext.getApplicationContext()).unregisterOrderReadObserver(this);
	}

	/**
	 * An order was read or changed elsewhere, so the unread counts are asked for again.
	 */
	@Override
	public void orderChangeState() {
		log("orderChangeState");
		((MainActivity) mContext).getMsgOrderUnReadHttp();
	}

	/**
	 * Highlights the selected label the way the route page does: black text on friend_sortcolor,
	 * every other label button_textcolor text on black.
	 */
	public void changeNavColor(int curPosition) {
		for (int i = 0; i < mTabText.length; i++) {
			// For example changeNavColor(2) highlights the waiting-for-agreement label and resets
			// labels 0, 1 and 3.
			if (curPosition == i) {
				mTabText[i].setTextColor(mContext.getResources().getColor(R.color.black));
				mTabText[i].setBackgroundColor(mContext.getResources().getColor(R.color.friend_sortcolor));
			} else {
				mTabText[i].setTextColor(mContext.getResources().getColor(R.color.button_textcolor));
				mTabText[i].setBackgroundColor(mContext.getResources().getColor(R.color.black));
			}
		}
	}

	class StatePageChangerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int i, float v, int i2) {

		}

		/**
		 * Each page loads its list when it is selected.
		 */
		@Override
		public void onPageSelected(int i) {
			log("onPageSelected " + i);
			changeNavColor(i);
			// Every selection requests again, so going back to a tab reloads its list.
			mSubPages[i].sendRouteRequest();
		}

		@Override
		public void onPageScrollStateChanged(int i) {

		}
	}

	/**
	 * Pages are the sub-page views themselves, so isViewFromObject is an identity check.
	 */
	private PagerAdapter mPagerAdapter = new PagerAdapter() {
		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public int getCount() {
			return mSubPages.length;
		}

		// Uses the older View-based overloads; the pager decides from its offscreen limit when a
		// sub-page is removed and later added back.
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mSubPages[arg1]);
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mSubPages[arg1]);
			return mSubPages[arg1];
		}
	};

	/**
	 * A tab click moves the pager; onPageSelected then recolors and loads.
	 */
	@Override
	public void onClick(View v) {
		for (int i = 0; i < mTabText.length; i++) {
			if (v == mTabText[i]) {
				// There is no break, but only one label can match. Tapping the label of the page
				// already shown selects no new page, so onPageSelected does not fire and nothing
				// reloads.
				mOrderPager.setCurrentItem(i);
			}
		}
	}

	private void log(String msg) {
		LogUtil.log(getClass().getName(), msg);
	}
}
