/*
 * Draws a driving route on an AMap map through the stops of a RouteInfo passed as the "Route"
 * extra. initData splits the stop list into a start (first stop), an end (last stop) and pass-by
 * points (all stops in between). initView joins the stop addresses into one label, shows a
 * progress bar and fetches the map; the map then starts an asynchronous RouteSearch. The
 * drive-search callback hides the progress bar and replaces everything on the map with an overlay
 * of the first returned path. A location service is bound in onCreate and unbound in onDestroy.
 */
package com.torlerix.owner.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.overlay.DrivingRouteOverlay;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.torlerix.owner.R;
import com.torlerix.owner.entity.RouteInfo;
import com.torlerix.owner.entity.RoutePassInfo;
import com.torlerix.owner.map.AMapUtil;
import com.torlerix.owner.map.RouteOverlay;
import com.torlerix.owner.util.BaseFragmentActivity;
import com.torlerix.owner.util.LocationServiceOperate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RouteWayActivity extends BaseFragmentActivity {
	private static final int MAP_ZOOM_LEVEL = 13;
	private static final int MSG_ROUTE_SEARCH_RESULT = 1;
	private static final int MSG_ROUTE_SEARCH_ERROR = 2;
	private RouteInfo mRouteInfo;
	private List<RoutePassInfo> mRoutePassList;
	private LatLonPoint mStartPoint;// 起点
	private LatLonPoint mEndPoint;// 终点
	private List<LatLonPoint> mPassList;	// 途经点
	
	private RouteSearch routeSearch;
	
	private LocationServiceOperate  mLocationServiceOperate;
	private AMap mAMap;
	private RouteOverlay mRouteOverlay;
	private TextView mPassTv;
	private ProgressBar mWaitPb;
	

	/**
	 * MyHandler reaches the activity only through a weak reference, so a queued message does not
	 * keep a finished activity in memory.
	 */
	private MyHandler mMyHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasTop(true);
		setContentView(R.layout.route_way);
		// Without the "Route" extra, the activity finishes before initView and before the location
		// service is bound; the null check in onDestroy covers that path.
		if (!initData()) {
			finish();
			return;
		}
		initView();
		// LocationServiceOperate
		mLocationServiceOperate = new LocationServiceOperate(mContext);
		mLocationServiceOperate.bindLocationService();
	}
	
	
	
	/**
	 * 初始数据
	 * 
	 * @return
	 */
	public boolean initData() {
		mRouteInfo = getIntent().getParcelableExtra("Route");
		if (mRouteInfo == null) {
			return false;
		}
		// All three point fields come from the same stop list. With fewer than two stops, start
		// and end stay null and searchRouteResult later sends no query.
		mRoutePassList = mRouteInfo.getRoutePassList();
		mStartPoint = getStartPoint(mRoutePassList);
		mEndPoint = getEndPoint(mRoutePassList);
		mPassList = getPassPointList(mRoutePassList);
		return true;
	}

	/**
	 * 初始界面
	 */
	private void initView() {
		// 设置Top
		setTitleBar(getString(R.string.routeMap), null);
		// 刷新界面
		if (mRoutePassList == null || mRoutePassList.size() == 0) {
			return;
		}
		// 获取站点
		String passStr = null;
		// Example: stops with addresses A, B and C give the label "A,B,C". The first address
		// starts the string, so there is no leading comma.
		for (int i = 0; i < mRoutePassList.size(); i++) {
			RoutePassInfo routePassInfo = mRoutePassList.get(i);
			if (passStr == null) {
				passStr = routePassInfo.getAddress();
			} else {
				passStr = passStr + "," + routePassInfo.getAddress();
			}
		}

		mPassTv = (TextView) findViewById(R.id.tv_routeWay_pass);
		mPassTv.setText(passStr);
		mWaitPb = (ProgressBar) findViewById(R.id.pb_routeWay_wait);
		mWaitPb.setVisibility(View.VISIBLE);
		initAMap();

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLocationServiceOperate != null) {
			mLocationServiceOperate.unbindLocationServiceStopLocation();
			mLocationServiceOperate = null;
		}
	}

	/**
	 * 初始化地图
	 */
	private void initAMap() {
		// If getMap returns null, only a log line is written and no route search is set up.
		if (mAMap == null) {
			mAMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.fragment_routeWay_map)).getMap();
			if (mAMap != null) {
				setUpMap();
			} else {
				log("map is not ready!");
			}
		}
	}

	/**
	 * 设置路线搜索并开始搜索
	 */
	private void setUpMap() {
		if(mAMap != null){
			// The listener is registered before searchRouteResult issues the asynchronous query,
			// so the result reaches mOnRouteSearchListener.
			routeSearch = new RouteSearch(this);
			routeSearch.setRouteSearchListener(mOnRouteSearchListener);
			searchRouteResult();
		}
	}

	private RouteSearch.OnRouteSearchListener mOnRouteSearchListener = new RouteSearch.OnRouteSearchListener() {
		@Override
		public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int rCode) {

		}

		@Override
		public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
			// The progress bar is hidden whatever the outcome. An rCode of 0 is treated as
			// success, and any other value shows the not-connected message. A successful reply
			// with no paths shows getDataFail instead.
			mWaitPb.setVisibility(View.GONE);
			if (rCode == 0) {
				if (result != null && result.getPaths() != null
						&& result.getPaths().size() > 0) {
					final DriveRouteResult driveRouteResult = result;
					final DrivePath drivePath = driveRouteResult.getPaths().get(0);
					// Clearing the map first removes any earlier overlay, so only the first
					// returned path is drawn; zoomToSpan then fits the camera to that path.
					mAMap.clear();// 清理地图上的所有覆盖物
					DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
							mContext, mAMap, drivePath,
							driveRouteResult.getStartPos(),
							driveRouteResult.getTargetPos());
					drivingRouteOverlay.removeFromMap();
					drivingRouteOverlay.addToMap();
					drivingRouteOverlay.zoomToSpan();
				} else {
					showToast(getString(R.string.getDataFail));
				}
			} else {
				showToast(getString(R.string.network_not_connected));
			}
		}

		@Override
		public void onBusRouteSearched(BusRouteResult busRouteResult, int rCode) {

		}
	};

	public void searchRouteResult() {
		if(mStartPoint==null||mEndPoint==null){
			return;
		}
		// mPassList is null when there are fewer than three stops, and then the query carries no
		// pass-by points. DrivingDefault picks the default driving strategy.
		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);
		final RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo,
				RouteSearch.DrivingDefault, mPassList, null, "");
		routeSearch.calculateDriveRouteAsyn(query);
	}

	/**
	 * 获取途经点
	 * 
	 * @param routePassList
	 * @return
	 */
	private List<LatLonPoint> getPassPointList(
			List<RoutePassInfo> routePassList) {
		// Needs at least three stops, because the first and last are the start and end. Example:
		// five stops give pass points from indices 1, 2 and 3.
		if (routePassList == null || routePassList.size() < 3) {
			return null;
		}
		// 去掉起点和终点，其余为途经点
		List<LatLonPoint> passedByPoints = new ArrayList<LatLonPoint>();
		for (int i = 1; i < routePassList.size() - 1; i++) {
			RoutePassInfo routePassInfo = routePassList.get(i);
			LatLonPoint latLonPoint = new LatLonPoint(
					routePassInfo.getLatitude(), routePassInfo.getLongitude());
			passedByPoints.add(latLonPoint);
		}
		return passedByPoints;
	}

	/**
	 * 获取开始点
	 * 
	 * @param routePassList
	 * @return
	 */
	private LatLonPoint getStartPoint(List<RoutePassInfo> routePassList) {
		// Uses the same two-stop minimum as getEndPoint, so the start and end are either both set
		// or both null.
		if (routePassList == null || routePassList.size() < 2) {
			return null;
		}
		// 获取开始点
		RoutePassInfo routePassInfo = routePassList.get(0);
		LatLonPoint startPoint = new LatLonPoint(routePassInfo.getLatitude(),
				routePassInfo.getLongitude());
		return startPoint;
	}

	/**
	 * 获取终点
	 * 
	 * @param routePassList
	 * @return
	 */
	private LatLonPoint getEndPoint(List<RoutePassInfo> routePassList) {
		if (routePassList == null || routePassList.size() < 2) {
			return null;
		}
		// 获取终点
		int index = routePassList.size() - 1;
		RoutePassInfo routePassInfo = routePassList.get(index);
		LatLonPoint endPoint = new LatLonPoint(routePassInfo.getLatitude(),
				routePassInfo.getLongitude());
		return endPoint;
	}

	/**
	 * 地图移动到节点
	 * 
	 * @param latLonPoint
	 */
	private void mapMoveTo(LatLonPoint latLonPoint) {
		// Converts the search-side LatLonPoint to the map's LatLng and moves the camera there at
		// MAP_ZOOM_LEVEL without animation.
		if (mAMap == null || latLonPoint == null) {
			return;
		}
		// AMap LatLng class
		LatLng latLng = AMapUtil.LatLonPointTolatLng(latLonPoint);
		mAMap.moveCamera(CameraUpdateFactory
				.newLatLngZoom(latLng, MAP_ZOOM_LEVEL));
	}

	public static class MyHandler extends Handler {
		WeakReference<RouteWayActivity> mWeakReference;

		public MyHandler(RouteWayActivity outerClass) {
			mWeakReference = new WeakReference<RouteWayActivity>(outerClass);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity has been collected are dropped.
			// MSG_ROUTE_SEARCH_ERROR expects msg.obj to hold the String to show.
			RouteWayActivity outerClass = mWeakReference.get();
			if (outerClass == null) {
				return;
			}
			switch (msg.what) {
			case MSG_ROUTE_SEARCH_RESULT:
				break;
			case MSG_ROUTE_SEARCH_ERROR:
				outerClass.mWaitPb.setVisibility(View.GONE);
				outerClass.showToast((String)msg.obj);
				break;
			default:
				break;
			}
		}

	}
}
