/*
 * Presents a supplied list of route orders in an XListView with pull-to-refresh and load-more
 * turned off. The constructors store the context and list, then initView wires the click listener,
 * attaches RouteOrderListAdapter and adds the inflated page at full size. Tapping a row opens that
 * order's detail screen.
 */
package com.torlerix.owner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.torlerix.owner.R;
import com.torlerix.owner.adapter.RouteOrderListAdapter;
import com.torlerix.owner.entity.RouteOrderInfo;
import com.torlerix.owner.ui.RouteDetailActivity;
import com.torlerix.owner.util.UIHelper;

import java.util.List;

public class RouteDetailTabOrderList extends LinearLayout {

	private static final boolean DEBUG = true;
	public static final String TAG = RouteDetailTabLeaveWordList.class
			.getCanonicalName();

	private Context mContext;
	private XListView mOrderListLv;
	private List<RouteOrderInfo> mOrderList;
	private RouteOrderListAdapter mRouteOrderListAdapter;

	/**
	 * set listviews listener
	 */
	private XListView.IXListViewListener mXListViewListener = new XListView.IXListViewListener() {

		// Both callbacks are empty, in line with the pull refresh and load-more that initView
		// disables.
		@Override
		public void onRefresh() {

		}

		@Override
		public void onLoadMore() {

		}
	};

	/**
	 * set listviews listener
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			log("onItemClick() position = " + position + ",mOrderList.size() = "
					+ mOrderList.size());
			// Position minus one indexes mOrderList, so tapping position 3 opens element 2, and
			// that same index is passed on as the list position.
			int listPosition = position - 1;
			RouteOrderInfo routeOrderInfo = mOrderList
					.get(listPosition);
			log("onClick: routeOrderInfo OrderId = "
					+ routeOrderInfo.getOrderId());
			// Casts mContext to RouteDetailActivity, so this view must be built with that activity
			// as its context or the tap throws ClassCastException.
			UIHelper.showRouteOrderDetailActivity((RouteDetailActivity)mContext, mContext,
					routeOrderInfo.getOrderId(), listPosition, -1, 20);
		}
	};

	public RouteDetailTabOrderList(Context context, AttributeSet attrs, List<RouteOrderInfo> orderList) {
		super(context, attrs);
		// initData has to come first, since initView reads mContext and mOrderList.
		initData(context, orderList);
		initView();
	}

	public RouteDetailTabOrderList(Context context, List<RouteOrderInfo> orderList) {
		super(context);
		initData(context, orderList);
		initView();
	}

	private void initData(Context context, List<RouteOrderInfo> orderList) {
		mContext = context;

		mOrderList = orderList;
	}

	private void initView() {
		View viewPage = LayoutInflater.from(mContext).inflate(
				R.layout.route_detail_tab_order_list, null);
		mOrderListLv = (XListView) viewPage
				.findViewById(R.id.lv_routeDetailTabOrderList_OrderList);

		mOrderListLv.setXListViewListener(mXListViewListener);
		mOrderListLv.setOnItemClickListener(mOnItemClickListener);
		mOrderListLv.setPullLoadEnable(false);
		mOrderListLv.setPullRefreshEnable(false);

		mRouteOrderListAdapter = new RouteOrderListAdapter(mContext, mOrderList);
		mOrderListLv.setAdapter(mRouteOrderListAdapter);

		ViewGroup.LayoutParams la = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addView(viewPage, la);
	}

	public void onResume() {
		mOrderListLv.requestFocus();
	}

	private void onFriendListLoad() {
		mOrderListLv.stopRefresh();
		mOrderListLv.stopLoadMore();
	}

	protected void log(String msg) {
		log(msg, null);
	}

	/**
	 * Logs under TAG only while DEBUG is true: at error level with the throwable when one is
	 * given, at info level otherwise.
	 */
	protected void log(String msg, Throwable e) {
		if (DEBUG) {
			if (e != null) {
				Log.e(TAG, msg, e);
			} else {
				Log.i(TAG, msg);
			}
		}
	}

}
