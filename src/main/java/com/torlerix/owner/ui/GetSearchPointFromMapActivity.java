/*
 * Lets the user pick one route point, or a list of pass points, on an AMap map and returns them to
 * the caller. A point comes either from a map tap, which is reverse-geocoded by mGeocodeSearch, or
 * from typed text, which is geocoded and then chosen in a list dialog. Every pick moves the single
 * marker, becomes a RoutePassInfo and is appended to mRoutePassInfos; single-point mode clears
 * that list first. The list backs the grid adapter and is what the title bar's confirm button
 * returns under "RoutePassInfoList". isInitMoveToMyLocation and isMoveToMyLocation decide whether
 * location fixes move the camera, and onCreate must run initData before initView because the
 * adapter and setUpMap read the list it builds.
 */
package com.torlerix.owner.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.torlerix.owner.R;
import com.torlerix.owner.adapter.PointGridViewAdapter;
import com.torlerix.owner.entity.RoutePassInfo;
import com.torlerix.owner.map.AMapUtil;
import com.torlerix.owner.map.RouteGeocodeResultDialog;
import com.torlerix.owner.map.RouteSearchPoiDialog;
import com.torlerix.owner.util.BaseFragmentActivity;
import com.torlerix.owner.util.LocationServiceOperate;
import com.torlerix.owner.util.Util;
import com.torlerix.owner.widget.TitleBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 从地图上获取单点或多点
 */
public class GetSearchPointFromMapActivity extends BaseFragmentActivity {
	private AMap mAMap;
	private MapListener mMapListener;
	private EditText mSearchEt;
	private ImageView mSearchIv;
	private PointGridViewAdapter mPointGridViewAdapter;
	private GridView mPointGv;
	public static final int START_ACTIVITY_FLAG_SINGLE_POINT = 0x0001;
	public static final int START_ACTIVITY_FLAG_MULTI_POINT = 0x0002;
	/**
	 * Holds START_ACTIVITY_FLAG_SINGLE_POINT or START_ACTIVITY_FLAG_MULTI_POINT as read from the
	 * intent. It decides whether a new pick replaces the list or is appended to it, and whether
	 * the grid and the 8-point limit apply.
	 */
	private int mStartFlag;
	private ProgressDialog mProgressDialog;
	/**
	 * City of the latest location fix. It stays null until onLocationChanged receives one, and it
	 * is the geocoding fallback when no city was chosen application-wide.
	 */
	private String localcity;
	/**
	 * Set when onResume had no location at hand, so that the next location fix centres the camera;
	 * cleared by every pick.
	 */
	private boolean isMoveToMyLocation;
	/**
	 * The one marker on the map; each new pick removes it and adds a fresh one.
	 */
	private Marker mMarker;
	private LocationServiceOperate mLocationServiceOperate;
	private static final int MSG_POI_SEARCH = 1;
	private static final int MSG_TEXT_SEARCH = 2;
	private static final int MSG_POI_ERROR = 3;
	private PoiResult poiResult; // poi返回的结果
	private PoiSearch.Query query;// Poi查询条件类
	private PoiSearch poiSearch;
	/**
	 * True once the camera has been centred on a given point or on the user's location, which
	 * keeps later location fixes from moving it again.
	 */
	private boolean isInitMoveToMyLocation;
	private GeocodeSearch mGeocodeSearch;
	/**
	 * Point of the last map tap, kept so the reverse-geocode reply can fall back to it when no
	 * nearby POI is returned.
	 */
	private LatLonPoint mRegeocodeLatLonPoint;
	/**
	 * Picked points in order. The same list instance is handed to the grid adapter, so every
	 * change must be followed by notifyDataSetChanged before the grid shows it.
	 */
	private ArrayList<RoutePassInfo> mRoutePassInfos;
	private PointGridViewAdapter.PointGridViewAdapterListeners mPointGridViewAdapterListeners = new PointGridViewAdapter.PointGridViewAdapterListeners() {
		
		@Override
		public void deleteImageViewOnClick(int index) {
			// The bounds check turns a delete with a stale index, e.g. index 3 on a list that has
			// shrunk to 3 items, into a no-op instead of an exception.
			if (index >= 0 && index < mRoutePassInfos.size()) {
				mRoutePassInfos.remove(index);
				mPointGridViewAdapter.notifyDataSetChanged();
			}
		}
	};

	private TitleBar.OperationListener mOperationListener = new TitleBar.OperationListener() {
		public void operationEvent(View v) {
			// Confirm returns the whole list, also in single-point mode, where it holds at most
			// one point.
			Intent resultIntent = new Intent();
			resultIntent.putParcelableArrayListExtra("RoutePassInfoList", mRoutePassInfos);
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
		}

		public void backEvent() {// 后退键
			// Back finishes without setResult, so the caller gets Activity's default cancelled
			// result and the list is dropped.
			finish();
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 搜索
			case R.id.iv_getSinglePointFromMap_search:
				// In multi-point mode at most 8 points may be collected: with 8 already in the
				// list a ninth search is refused. The same limit guards map taps in MapListener.
				if (mStartFlag == START_ACTIVITY_FLAG_MULTI_POINT && mRoutePassInfos.size() >= 8) {
					showToast(getString(R.string.passPoint_tooMany_prompt));
					return;
				}
				textSearch();
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Instantiation message handler.
	 */
	private ActivityHandler mActivityHandler = new ActivityHandler(this);

	/**
	 * 内部类，处理消息
	 * 
	 */
	public static class ActivityHandler extends Handler {
		/**
		 * Held weakly so that queued messages don't keep a finished activity alive.
		 */
		WeakReference<GetSearchPointFromMapActivity> mWeakReference;

		public ActivityHandler(GetSearchPointFromMapActivity activity) {
			mWeakReference = new WeakReference<GetSearchPointFromMapActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			GetSearchPointFromMapActivity activity = mWeakReference.get();
			switch (msg.what) {
			// 发起周边搜索请求
			case MSG_POI_SEARCH:
				break;
			// 文字搜索
			case MSG_TEXT_SEARCH:
				break;
			// 周边搜索时错误信息提示
			case MSG_POI_ERROR:
				// An error message carries its text in msg.obj as a String; the progress dialog is
				// dismissed before the toast is shown.
				activity.mProgressDialog.dismiss();
				activity.showToast((String) msg.obj);
				break;
			default:
				break;
			}
		}
	}

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.get_search_point_from_map);
		setIsResumeStartLocation(false);
		initData();
		initView();
		// 启动并绑定定位服务
		mLocationServiceOperate = new LocationServiceOperate(mContext);
		// Location is bound only after the views and the map have been initialised, because
		// onLocationChanged moves the camera through mAMap; onDestroy unbinds it again.
		mLocationServiceOperate.bindLocationService();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 尚未定位到初始位置时，移动到当前位置
		if (!isInitMoveToMyLocation && mMarker == null) {
			// Runs only while no point came from the intent and nothing has been picked yet. If a
			// location is already available, the camera centres on it at zoom 15; otherwise
			// isMoveToMyLocation leaves that job to the first fix in onLocationChanged.
			mMyLocationPoint = startActivityLocationTimeLimit(true);
			if (mMyLocationPoint != null) {
				LatLng latlng = AMapUtil.LatLonPointTolatLng(mMyLocationPoint);
				mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15F));
				isMoveToMyLocation = false;
				isInitMoveToMyLocation = true;
			} else {
				isMoveToMyLocation = true;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the map click listener before location is unbound, so a tap after this no
		// longer starts a reverse-geocode request.
		releaseListener();
		if (mLocationServiceOperate != null) {
			mLocationServiceOperate.unbindLocationServiceStopLocation();
			mLocationServiceOperate = null;
		}
	}

	private void initData() {
		isMoveToMyLocation = false;
		mMarker = null;
		Intent intent = getIntent();
		// A missing flag defaults to single-point mode.
		mStartFlag = intent.getIntExtra("StartActivityFlag", START_ACTIVITY_FLAG_SINGLE_POINT);
		if (mStartFlag == START_ACTIVITY_FLAG_MULTI_POINT) {
			// Multi-point mode takes the caller's whole list. Single-point mode wraps the optional
			// "RoutePassInfo" extra in a new list of zero or one item.
			mRoutePassInfos = intent.getParcelableArrayListExtra("RoutePassInfoList");
		} else {
			mRoutePassInfos = new ArrayList<RoutePassInfo>();
			RoutePassInfo routePassInfo = intent.getParcelableExtra("RoutePassInfo");
			if (routePassInfo != null) {
				mRoutePassInfos.add(routePassInfo);
			}
		}
		// A multi-point start without the list extra leaves null here, so an empty list replaces
		// it; the adapter and every pick path need a non-null list.
		if (mRoutePassInfos == null) {
			mRoutePassInfos = new ArrayList<RoutePassInfo>();
		}
		// When points are given, setUpMap centres the map on the last of them, so location-based
		// centring is switched off.
		if (mRoutePassInfos.size() == 0) {
			isInitMoveToMyLocation = false;
		} else {
			isInitMoveToMyLocation = true;
		}
	}

	private void initView() {
		mSearchEt = (EditText) findViewById(R.id.et_getSinglePointFromMap_search);
		mSearchIv = (ImageView) findViewById(R.id.iv_getSinglePointFromMap_search);
		mSearchIv.setOnClickListener(mOnClickListener);
		mPointGv = (GridView) findViewById(R.id.gv_getSinglePointFromMap_pointList);
		mPointGridViewAdapter = new PointGridViewAdapter(mContext, mRoutePassInfos);
		mPointGridViewAdapter.setListeners(mPointGridViewAdapterListeners);
		mPointGv.setAdapter(mPointGridViewAdapter);
		initGridView();
		// 初始化标题栏
		mFriendTop = (TitleBar) findViewById(R.id.titleBar_getSinglePointFromMap_titleBar);
		mFriendTop.setTextTheme(getString(R.string.mapGetPoint));
		mFriendTop.setRightBtnIsHide(0);
		mFriendTop.setRightBtn(R.drawable.route_icon_yes_selector);
		mFriendTop.setLeftBtn(R.drawable.btn_title_left_bg);
		mFriendTop.setOperationListener(mOperationListener);
		// 初始化地图控制器对象
		initAMap();
	}
	
	private void initGridView() {
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int itemSpacing = (int) getResources().getDimension(R.dimen.point_gridview_spacing);
		int leftRightSpacing = (int) getResources().getDimension(R.dimen.point_gridview_leftRight_spacing);
		// Two columns share the screen after one inner gap and the two side margins. For example,
		// a 1080 px screen with 20 px spacing and 30 px margins gives (1080 - 20 - 60) / 2 = 500
		// px per column.
		int itemWidth = (screenWidth - itemSpacing - (leftRightSpacing * 2)) / 2;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		mPointGv.setLayoutParams(params);
		mPointGv.setColumnWidth(itemWidth);
		mPointGv.setHorizontalSpacing(itemSpacing);
		mPointGv.setStretchMode(GridView.NO_STRETCH);
		mPointGv.setNumColumns(2);
		mPointGv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mPointGridViewAdapter.notifyDataSetChanged();
		// The grid shows only collected pass points, so it stays hidden in single-point mode and
		// while the list is empty.
		if (mStartFlag == START_ACTIVITY_FLAG_SINGLE_POINT || mRoutePassInfos.size() == 0) {
			mPointGv.setVisibility(View.GONE);
		} else {
			mPointGv.setVisibility(View.VISIBLE);
		}
	}

	private void initAMap() {
		if (mAMap == null) {
			// The map is taken from the layout's fragment. If it is not ready, the listeners, the
			// geocoder and the initial marker are all skipped and mAMap stays null.
			mAMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_getSinglePointFromMap_map))
					.getMap();
			if (mAMap != null) {
				setUpMap();
			} else {
				log("map is not ready!");
			}
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		if (mMapListener == null) {
			mMapListener = new MapListener();
		}
		// 注册监听事件
		registerListener();
		// The geocoder is created only here, so text search and map taps both depend on a ready
		// map.
		mGeocodeSearch = new GeocodeSearch(this);
		mGeocodeSearch.setOnGeocodeSearchListener(mOnGeocodeSearchListener);
		mAMap.getUiSettings().setZoomControlsEnabled(true);
		if (mRoutePassInfos.size() > 0) {
			// When points exist, the marker, the camera and the search text follow the last one in
			// the list, which is the most recently added point.
			RoutePassInfo routePassInfo = mRoutePassInfos.get(mRoutePassInfos.size() - 1);
			if (routePassInfo != null) {
				LatLng latlng = new LatLng(routePassInfo.getLatitude(), routePassInfo.getLongitude());
				mMarker = mAMap.addMarker(new MarkerOptions().anchor(0.5f, 1)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_icon)).position(latlng));
				mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15F));
				isMoveToMyLocation = false;
				isInitMoveToMyLocation = true;
				mSearchEt.setText(routePassInfo.getAddress());
			}
		}
	}

	/**
	 * 注册监听事件
	 */
	private void registerListener() {
		if (mMapListener == null) {
			mMapListener = new MapListener();
		}
		mAMap.setOnMapClickListener(mMapListener);
		mAMap.setInfoWindowAdapter(mMapListener);
	}

	/**
	 * 取消监听事件
	 */
	private void releaseListener() {
		mAMap.setOnMapClickListener(null);
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		log("onLocationChanged ...");
		if (amapLocation != null) {
			localcity = amapLocation.getCity();
			// Parsed as (!isInitMoveToMyLocation && mMarker == null) || isMoveToMyLocation. The
			// fix centres the camera either on first use with nothing chosen, or when onResume
			// asked for it, and location is then stopped after this single centring.
			if (!isInitMoveToMyLocation && mMarker == null || isMoveToMyLocation) {
				LatLonPoint latLonPoint = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
				LatLng latlng = AMapUtil.LatLonPointTolatLng(latLonPoint);
				if (mMarker != null) {
					mMarker.remove();
				}
				mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15F));
				isMoveToMyLocation = false;
				isInitMoveToMyLocation = true;
				stopActivityLocation();
			}
			// Reached only when no centring was wanted. With isInitMoveToMyLocation still false,
			// this means a marker was placed before any fix, and location is stopped as well.
			if (!isMoveToMyLocation && !isInitMoveToMyLocation) {
				stopActivityLocation();
			}
		}
	}

	/**
	 * 输入地址进行搜索
	 */
	public void textSearch() {
		// Input is trimmed first, so whitespace-only text gets the empty-input prompt and no
		// request is sent.
		String searchStr = mSearchEt.getText().toString().trim();
		if (Util.isEmpty(searchStr)) {
			showToast(getString(R.string.getPoint_search_null_prompt));
		} else {
			getLatlon(searchStr);
		}
	}

	public void pointPoiSearch(LatLonPoint point) {
	}

	/**
	 * 填充信息窗口的标题和摘要
	 * 
	 * @param marker
	 * @param view
	 */
	public void render(Marker marker, View view) {
		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		// Each view is freshly inflated, and a marker without a title or snippet gets empty text
		// in that field rather than the layout's default.
		if (title != null) {
			SpannableString titleText = new SpannableString(title);
			titleUi.setText(titleText);
		} else {
			titleUi.setText("");
		}
		String snippet = marker.getSnippet();
		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		if (snippet != null) {
			SpannableString snippetText = new SpannableString(snippet);
			snippetUi.setText(snippetText);
		} else {
			snippetUi.setText("");
		}
	}

	/**
	 * Last text sent to getLatlon; onGeocodeSearched reuses it when it retries without a city.
	 */
	private String address;

	/**
	 * 根据文字的地址转换成经纬度的搜索
	 */
	public void getLatlon(final String name) {
		address = name;
		showProgressDialog();
		GeocodeQuery query = null;
		// A city chosen application-wide takes precedence. Otherwise the city of the last location
		// fix is used, which is still null before the first fix.
		if (!MarianaApplication.choosecity.equals("")) {
			query = new GeocodeQuery(name, MarianaApplication.choosecity);
		} else {
			query = new GeocodeQuery(name, localcity);
		}
		mGeocodeSearch.getFromLocationNameAsyn(query);

	}

	/**
	 * 响应地图点击
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		if (latLonPoint != null) {
			showProgressDialog();
			mRegeocodeLatLonPoint = latLonPoint;
			// Asks for the address within 200 metres of the tapped point in AMap coordinates; the
			// reply arrives in onRegeocodeSearched.
			RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
			mGeocodeSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
		}
	}

	/**
	 * 开始搜索poi
	 */
	protected void doSearchQuery(String keyWord) {
		showProgressDialog();
		int currentPage = 0;
		// Builds a keyword-only query with empty type and city and asks for the first page of 10
		// results. The query is kept in a field so onPoiSearched can ignore replies to an older
		// query.
		query = new PoiSearch.Query(keyWord, "", "");
		query.setPageSize(10);
		query.setPageNum(currentPage);
		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(mOnPoiSearchListener);
		poiSearch.searchPOIAsyn();

	}

	private PoiSearch.OnPoiSearchListener mOnPoiSearchListener = new PoiSearch.OnPoiSearchListener() {
		@Override
		public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {
		}

		@Override
		public void onPoiSearched(PoiResult result, int rCode) {
			// The progress dialog is closed first, whatever the outcome. rCode 0 means success,
			// and any other code is shown as a network failure.
			closeProgressDialog();
			if (rCode == 0) {
				if (result != null && result.getQuery() != null) {// 搜索poi的结果
					// A reply whose query differs from the latest one is dropped without any
					// prompt.
					if (result.getQuery().equals(query)) {// 是否是同一条
						poiResult = result;
						// 取得第一页的poiitem数据，页数从数字0开始
						List<PoiItem> poiItems = poiResult.getPois();
						poiResult.getSearchSuggestionCitys();
						if (poiItems != null && poiItems.size() > 0) {
							showPoiSelectedDialog(poiItems);
						} else {
							// 当没有获取到任何数据时提示
							showToast(getString(R.string.noGetData_prompt));
						}
					}
				} else {
					// 当没有获取到任何数据时提示
					showToast(getString(R.string.noGetData_prompt));
				}
			} else {
				// 网络连接失败的提示
				showToast(getString(R.string.network_not_connected));
			}
		}
	};

	/**
	 * poi选择框
	 * 
	 * @param originalPoiItems
	 */
	private void showPoiSelectedDialog(final List<PoiItem> originalPoiItems) {
		if (originalPoiItems != null && originalPoiItems.size() > 0) {
			RouteSearchPoiDialog dialog = new RouteSearchPoiDialog(mContext, originalPoiItems);
			dialog.setTitle(getString(R.string.pleaseSelect));
			dialog.show();
			dialog.setOnListClickListener(new RouteSearchPoiDialog.OnListItemClick() {
				@Override
				public void onListItemClick(RouteSearchPoiDialog dialog, PoiItem passpoiItem) {
					// Picking an entry moves the marker and the camera to it and writes its title
					// into the search box. The title is stored as the address and the snippet as
					// the POI address; single-point mode clears the list first, so the list ends
					// with exactly this point.
					LatLonPoint point = passpoiItem.getLatLonPoint();
					LatLng latLng = AMapUtil.LatLonPointTolatLng(point);
					if (mMarker != null) {
						mMarker.remove();
					}
					mMarker = mAMap.addMarker(new MarkerOptions().anchor(0.5f, 1)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_icon)).position(latLng));
					isMoveToMyLocation = false;
					mSearchEt.setText(passpoiItem.getTitle());
					mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15F));
					if (mStartFlag == START_ACTIVITY_FLAG_SINGLE_POINT) {
						mRoutePassInfos.clear();
					}
					RoutePassInfo routePassInfo = new RoutePassInfo();
					routePassInfo.setAddress(passpoiItem.getTitle());
					routePassInfo.setPoiAddress(passpoiItem.getSnippet());
					routePassInfo.setLatitude(point.getLatitude());
					routePassInfo.setLongitude(point.getLongitude());
					log(routePassInfo.toString());
					mRoutePassInfos.add(routePassInfo);
				
					// After the add the list holds at least one point, so this branch shows the
					// grid; the adapter is refreshed because it shares the list.
					if (mStartFlag == START_ACTIVITY_FLAG_MULTI_POINT) {
						if (mRoutePassInfos.size() == 0) {
							mPointGv.setVisibility(View.GONE);
						} else {
							mPointGv.setVisibility(View.VISIBLE);
						}
						mPointGridViewAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * geocode选择框
	 * 
	 * @param geocodeAddressList
	 */
	private void showGeocodeResultDialog(final List<GeocodeAddress> geocodeAddressList) {
		if (geocodeAddressList != null && geocodeAddressList.size() > 0) {
			RouteGeocodeResultDialog geocodeDialog = new RouteGeocodeResultDialog(mContext, geocodeAddressList);
			geocodeDialog.setTitle(getString(R.string.pleaseSelect));
			geocodeDialog.show();
			geocodeDialog.setOnListClickListener(new RouteGeocodeResultDialog.OnListItemClick() {
				@Override
				public void onListItemClick(RouteGeocodeResultDialog dialog, GeocodeAddress item) {
					// Unlike the POI dialog, the stored address is the text in the search box, and
					// the item's formatted address becomes the POI address.
					LatLonPoint latLonPoint = item.getLatLonPoint();
					LatLng latLng = AMapUtil.LatLonPointTolatLng(latLonPoint);
					if (mMarker != null) {
						mMarker.remove();
					}
					mMarker = mAMap.addMarker(new MarkerOptions().anchor(0.5f, 1)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_icon)).position(latLng));
					isMoveToMyLocation = false;
					mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15F));
					if (mStartFlag == START_ACTIVITY_FLAG_SINGLE_POINT) {
						mRoutePassInfos.clear();
					}
					String city = item.getCity();
					String province = item.getProvince();
					String district = item.getDistrict();
					// When the result has no city but does have a province, the province is stored
					// as the city as well.
					if (Util.isEmpty(city) && !Util.isEmpty(province)) {
						city = province;
					}
					RoutePassInfo routePassInfo = new RoutePassInfo();
					routePassInfo.setAddress(mSearchEt.getText().toString());
					routePassInfo.setPoiAddress(item.getFormatAddress());
					routePassInfo.setLatitude(latLonPoint.getLatitude());
					routePassInfo.setLongitude(latLonPoint.getLongitude());
					routePassInfo.setCity(city);
					routePassInfo.setDistrict(district);
					routePassInfo.setProvince(province);
					log(routePassInfo.toString());
					mRoutePassInfos.add(routePassInfo);
					
					
					
					if (mStartFlag == START_ACTIVITY_FLAG_MULTI_POINT) {
						if (mRoutePassInfos.size() == 0) {
							mPointGv.setVisibility(View.GONE);
						} else {
							mPointGv.setVisibility(View.VISIBLE);
						}
						mPointGridViewAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * 自定义的InfoWindow 点击监听事件和加载布局
	 * 
	 */
	private class MapListener implements AMap.OnMapClickListener, AMap.InfoWindowAdapter {
		@Override
		public void onMapClick(LatLng latLng) {
			log("onMapClick ...");
			// Same 8-point limit as the search button. A tap starts reverse geocoding, which ends
			// in onRegeocodeSearched.
			if (mStartFlag == START_ACTIVITY_FLAG_MULTI_POINT && mRoutePassInfos.size() >= 8) {
				showToast(getString(R.string.passPoint_tooMany_prompt));
				return;
			}
			LatLonPoint point = AMapUtil.LatLngToLatLonPoint(latLng);
			getAddress(point);
		}

		@Override
		public View getInfoContents(Marker marker) {
			// getInfoWindow already supplies the whole window, so no contents view is built here.
			return null;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			// A new view is inflated for each marker and filled from its title and snippet by
			// render.
			View view = getLayoutInflater().inflate(R.layout.custom_info_window, null);
			render(marker, view);
			return view;
		}
	}

	private GeocodeSearch.OnGeocodeSearchListener mOnGeocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {

		@Override
		public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
			closeProgressDialog();
			if (rCode == 0) {
				// A reply without a formatted address falls through to the not-found toast.
				if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
					RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
					// The snippet is the formatted address with "附近" (nearby) appended.
					String addressName = regeocodeAddress.getFormatAddress() + "附近";
					String city = regeocodeAddress.getCity();
					String province = regeocodeAddress.getProvince();
					String district = regeocodeAddress.getDistrict();
					if (Util.isEmpty(city) && !Util.isEmpty(province)) {
						city = province;
					}
					LatLonPoint latLonPoint = null;
					String addressTitle = null;
					List<PoiItem> pois = regeocodeAddress.getPois();
					// The first nearby POI, when present, supplies both the title and the
					// position, so the marker moves from the tapped point to that POI. Without
					// POIs, the tapped point and the formatted address are used instead.
					if (pois != null && pois.size() > 0) {
						PoiItem poi = pois.get(0);
						addressTitle = poi.getTitle();
						poi.getSnippet();
						latLonPoint = poi.getLatLonPoint();
					}

					if (latLonPoint == null) {
						latLonPoint = mRegeocodeLatLonPoint;
					}
					if (Util.isEmpty(addressTitle)) {
						addressTitle = addressName;
					}
					if (latLonPoint == null) {
						Toast.makeText(mContext, "没有搜索到地址！", Toast.LENGTH_SHORT).show();
					} else {
						LatLng latLng = AMapUtil.LatLonPointTolatLng(latLonPoint);
						if (mMarker != null) {
							mMarker.remove();
						}
						mMarker = mAMap.addMarker(new MarkerOptions().anchor(0.5f, 1)
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_icon)).position(latLng).title(addressTitle)
								.snippet(addressName));
						// The info window opens only outside multi-point mode; in multi-point mode
						// the grid shows the pick instead.
						if (mStartFlag != START_ACTIVITY_FLAG_MULTI_POINT) {
							mMarker.showInfoWindow();
						}
						mSearchEt.setText(addressTitle);
						isMoveToMyLocation = false;
						if (mStartFlag == START_ACTIVITY_FLAG_SINGLE_POINT) {
							mRoutePassInfos.clear();
						}
						RoutePassInfo routePassInfo = new RoutePassInfo();
						routePassInfo.setAddress(addressTitle);
						routePassInfo.setPoiAddress(addressName);
						routePassInfo.setLatitude(latLonPoint.getLatitude());
						routePassInfo.setLongitude(latLonPoint.getLongitude());
						routePassInfo.setCity(city);
						routePassInfo.setDistrict(district);
						routePassInfo.setProvince(province);
						mRoutePassInfos.add(routePassInfo);
						if (mStartFlag == START_ACTIVITY_FLAG_MULTI_POINT) {
							if (mRoutePassInfos.size() == 0) {
								mPointGv.setVisibility(View.GONE);
							} else {
								mPointGv.setVisibility(View.VISIBLE);
							}
							mPointGridViewAdapter.notifyDataSetChanged();
						}
					}
				} else {
					Toast.makeText(mContext, "没有搜索到地址！", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mContext, "网络出现异常！", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onGeocodeSearched(GeocodeResult result, int rCode) {
			closeProgressDialog();
			if (rCode == 0) {
				// A non-empty list opens the choice dialog; the pick itself happens in
				// showGeocodeResultDialog.
				if (result != null && result.getGeocodeAddressList() != null && result.getGeocodeAddressList().size() > 0) {
					List<GeocodeAddress> address = result.getGeocodeAddressList();
					showGeocodeResultDialog(address);
				} else if (result != null && result.getGeocodeAddressList() != null
						&& result.getGeocodeAddressList().size() == 0 && result.getGeocodeQuery() != null
						&& !Util.isEmpty(result.getGeocodeQuery().getCity())) {
					// 指定城市内无结果时，不限城市再查询一次
					GeocodeQuery query = new GeocodeQuery(address, "");// 第一个参数表示地址，第二个参数表示查询城市
					// Runs only when a query limited to a non-empty city returned no results. The
					// address here is the field set by getLatlon, not the local list of the first
					// branch, and the new query's empty city lifts the city restriction.
					mGeocodeSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
				} else {
					Toast.makeText(mContext, "没有搜索到地址！", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mContext, "网络出现异常！", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
