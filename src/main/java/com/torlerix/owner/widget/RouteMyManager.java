/*
 * Manages the user's routes with a title bar, four text labels and a ViewPager that holds four
 * RouteMyManagerSubPage views. initViews builds the sub-pages, fills mViews in label order and
 * attaches the adapter, so a label index, a page index and a switch case all refer to the same
 * page. A label tap or a swipe selects a page, and changeNavColor highlights the matching label.
 * The title bar's actions open the publish screen or hide this manager through MainActivity.
 */
package com.torlerix.owner.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlerix.owner.R;
import com.torlerix.owner.ui.MainActivity;
import com.torlerix.owner.ui.PublishRoute_PublishActivityNew;
import com.torlerix.owner.util.LogUtil;
import com.torlerix.owner.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class RouteMyManager extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    public LayoutInflater mInflater;

    private List<View> mViews;
    private ViewPager mManagerPager;
    private TextView mTvAll, mTvReleased, mTvCommon, mTvStoped;
    /**
     * Labels are indexed 0 All, 1 Released, 2 Stoped, 3 Common; changeNavColor and onClick rely on
     * this order matching mViews.
     */
    private TextView[] mAllText = new TextView[4];

	private RouteMyManagerSubPage mRouteMySubPageAll;
	private RouteMyManagerSubPage mRouteMySubPageCommon;
	private RouteMyManagerSubPage mRouteMySubPageStoped;
	private RouteMyManagerSubPage mRouteMySubPageReleased;
	private TitleBar mFriendTop;
	/**
	 * Cleared by the first requestData call; it is only logged and does not change what is
	 * requested.
	 */
	private boolean isFirstDispRoutePage = true;


    private ImageButton mRoutePageTitleLeftImgBtn;
    private ImageButton mRoutePageTitleRightImgBtn;

    public RouteMyManager(Context context, AttributeSet attrset) {
        super(context, attrset);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        initViews(context);
    }

    public void initViews(Context mContext) {
        View v = mInflater.inflate(R.layout.main_tab_route_managerroute, null);
        // The inflated view is added first, so the findViewById calls made on this layout below
        // can reach its labels.
        addView(v);
        mManagerPager = (ViewPager) v.findViewById(R.id.viewpager_mainTabRouteMyRoute);
		mManagerPager.setOnPageChangeListener(new StatePageChangerListener());

		mFriendTop = (TitleBar) v.findViewById(R.id.ownerlist_top);
		mFriendTop.setTextTheme(mContext.getString(R.string.manager_route));
		mFriendTop.setRightBtnIsHide(View.VISIBLE);
		mFriendTop.setRightBtn(R.drawable.route_icon_add_selector);
		mFriendTop.setLeftBtn(R.drawable.route_icon_scan_selector);
		// Both the add action and the back action go through mOprationListener.
		mFriendTop.setOperationListener(mOprationListener);

        mTvAll = (TextView) v.findViewById(R.id.mainTabRoute_tv_managerRouteAll);
        mTvReleased = (TextView) findViewById(R.id.mainTabRoute_tv_managerRouteReleased);
        mTvStoped = (TextView) findViewById(R.id.mainTabRoute_tv_managerRouteStoped);
        mTvCommon = (TextView) findViewById(R.id.mainTabRoute_tv_managerRouteAllFrequentlyRoute);
        mAllText[0] = mTvAll;
        mAllText[1] = mTvReleased;
        mAllText[2] = mTvStoped;
        mAllText[3] = mTvCommon;

        mTvAll.setOnClickListener(this);
        mTvReleased.setOnClickListener(this);
        mTvStoped.setOnClickListener(this);
        mTvCommon.setOnClickListener(this);

        // The sub-pages must exist before mViews is filled, or null entries would go into the
        // pager.
        initSubPages();
        // The pager's page count is mViews.size(); the sub-pages are added in label order.
        mViews = new ArrayList<View>();

        mViews.add(mRouteMySubPageAll);
        mViews.add(mRouteMySubPageReleased);
        mViews.add(mRouteMySubPageStoped);
        mViews.add(mRouteMySubPageCommon);

        mManagerPager.setAdapter(mPagerAdapter);
        mManagerPager.setCurrentItem(0);
        // Highlights the All label directly, so the nav colors are right before any page change.
        changeNavColor(0);
    }

	public void initSubPages() {
		mRouteMySubPageAll = new RouteMyManagerSubPage(mContext, mInflater, 6);
		mRouteMySubPageReleased = new RouteMyManagerSubPage(mContext, mInflater,1);
		mRouteMySubPageStoped = new RouteMyManagerSubPage(mContext, mInflater,11);
		mRouteMySubPageCommon = new RouteMyManagerSubPage(mContext, mInflater,7);
	}

    /**
     * everything data of route fragments should be here
     */
    public void requestData() {
    	log("requestData isFirstDispRoutePage :" + isFirstDispRoutePage);
    	if (isFirstDispRoutePage) {
    		isFirstDispRoutePage = false;
    	}
    	// Only the All page is requested here, whatever page is showing.
    	mRouteMySubPageAll.sendRouteRequest();
    }

	public void againRereshData(){
		mRouteMySubPageAll.sendRouteRequest();
	}

    public void setNavTextColor(TextView t, int color) {
        t.setTextColor(color);
    }

    public void showBackground(TextView t, int color) {
        t.setBackgroundColor(color);
    }

    /**
     * Gives the selected label black text on the friend_sortcolor background and every other label
     * button_textcolor text on black. For example, 2 highlights the Stoped label. An index outside
     * 0 to 3 leaves all four labels unhighlighted.
     */
    public void changeNavColor(int curPosition) {
        for (int i = 0; i < mAllText.length; i++) {
            if (curPosition == i) {
                setNavTextColor(mAllText[i], mContext.getResources().getColor(R.color.black));
                showBackground(mAllText[i], mContext.getResources().getColor(R.color.friend_sortcolor));
            } else {
                setNavTextColor(mAllText[i], mContext.getResources().getColor(R.color.button_textcolor));
                showBackground(mAllText[i], mContext.getResources().getColor(R.color.black));
            }
        }
    }

	class StatePageChangerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int i, float v, int i2) {

		}

		@Override
		public void onPageSelected(int i) {
			// Recolors on every page change and re-sends the selected page's route request.
			log("onpageselected arg)0====" + i);
			changeNavColor(i);
			// The cases follow the mViews order, so each index requests the page it shows.
			switch (i) {
			case 0:
				mRouteMySubPageAll.sendRouteRequest();
				break;
			case 1:
				mRouteMySubPageReleased.sendRouteRequest();
				break;
			case 2:
				mRouteMySubPageStoped.sendRouteRequest();
				break;
			case 3:
				mRouteMySubPageCommon.sendRouteRequest();
				break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int i) {

		}
	}

    private PagerAdapter mPagerAdapter = new PagerAdapter() {
        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The page objects are the stored views themselves, since instantiateItem returns the
            // view it adds.
            return view == o;
        }

        @Override
        public int getCount() {
            // Always four, the size of mViews after initViews.
            return mViews.size();
        }

        // Views in mViews are only detached here and never rebuilt, so the same page object comes
        // back when it is shown again.
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            Log.v("tag", "destroyItem position:" + arg1);
            ((ViewPager) arg0).removeView(mViews.get(arg1));
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(mViews.get(arg1));
            return mViews.get(arg1);
        }

    };

    @Override
    public void onClick(View v) {
        // A label tap recolors at once and moves the pager; when the page changes, onPageSelected
        // recolors again and sends that page's request.
        switch (v.getId()) {
            case R.id.mainTabRoute_imgBtn_titleLeft:
                ((MainActivity) mContext).showManagerRoute(View.GONE);
			break;
            case R.id.mainTabRoute_imgBtn_titleRight:
            	UIHelper.enterActivity(mContext, PublishRoute_PublishActivityNew.class);
                break;
            case R.id.mainTabRoute_tv_managerRouteAll:
                changeNavColor(0);
                mManagerPager.setCurrentItem(0);
                break;
            case R.id.mainTabRoute_tv_managerRouteAllFrequentlyRoute:
                changeNavColor(3);
                mManagerPager.setCurrentItem(3);
                break;
            case R.id.mainTabRoute_tv_managerRouteReleased:
                changeNavColor(1);
                mManagerPager.setCurrentItem(1);
                break;
            case R.id.mainTabRoute_tv_managerRouteStoped:
                changeNavColor(2);
                mManagerPager.setCurrentItem(2);
                break;
        }
    }

	/**
	 * Title bar callbacks: the operation button opens the route publish screen, and back hides
	 * this manager, which needs mContext to be a MainActivity.
	 */
	private TitleBar.OperationListener mOprationListener = new TitleBar.OperationListener() {
		@Override
		public void operationEvent(View mView) {
			UIHelper.enterActivity(mContext, PublishRoute_PublishActivityNew.class);
		}

		@Override
		public void backEvent() {
			((MainActivity) mContext).showManagerRoute(View.GONE);
		}
	};

	/**
	 * Tags messages with the runtime class name through LogUtil.
	 */
	private void log(String msg) {
		LogUtil.log(getClass().getName(), msg);
	}
}
