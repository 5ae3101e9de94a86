/*
 * Shows one passenger's position and the phone's own position on an AMap map. The passenger id
 * comes from the "UserId" extra; without it the Activity finishes at once. After the map is set
 * up, a server request fetches the passenger's coordinates and places a marker there. The own
 * position comes from the base class's location calls and location-change callback, which all
 * replace a single marker, and a flag decides whether the camera follows the next fix.
 */
package com.torlerix.owner.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.torlerix.owner.R;
import com.torlerix.owner.api.GetUserLoctionHttpRequest;
import com.torlerix.owner.map.AMapUtil;
import com.torlerix.owner.util.BaseFragmentActivity;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.LocationServiceOperate;
import com.torlerix.owner.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteDetailPassengerLocationActivity extends BaseFragmentActivity {

	//变量=========================================================
	private AMap mAMap = null;
	
	/**
	 * Holds the last coordinates parsed from the server; a reply with latitude or longitude at or
	 * below 1.0 is discarded with a toast.
	 */
	private LatLonPoint mPassengerLocationPoint;
	
	private String mUserId;
	
	/**
	 * Set only by the my-location button and cleared once the camera has moved, so a fix moves the
	 * map at most once per tap.
	 */
	private boolean isMoveToMyLocation;
	
	private GetUserLoctionHttpRequest mGetUserLoctionHttpRequest;

	private LocationServiceOperate mLocationServiceOperate;
	
	/**
	 * Kept so each new fix removes the old marker first; otherwise markers would pile up on every
	 * update.
	 */
	private Marker mMyLocationMarker;
	
	//控件=========================================================
	private ImageButton mMyLocationImgBtn;
	
	//=========================================================
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasTop(true);
		setContentView(R.layout.route_detail_passenger_location);
		
		// Called before any location work so onResume below, not the base class, decides when a
		// fix is requested.
		setIsResumeStartLocation(false);
		
		if (!initData()) {
			finish();
		} else {
			initView();
			
			mLocationServiceOperate = new LocationServiceOperate(mContext);
			// Bound here and unbound in onDestroy; a failed initData skips both, leaving the field
			// null for the check there.
			mLocationServiceOperate.bindLocationService();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// mMyLocationPoint belongs to the base class; once a point is known, later resumes skip
		// this request and keep the existing marker.
		if (mMyLocationPoint == null) {
			mMyLocationPoint = startActivityLocationTimeLimit(true);
			if (mMyLocationPoint != null) {
				LatLng latlng = AMapUtil.LatLonPointTolatLng(mMyLocationPoint);
				
				if (mMyLocationMarker != null) {
					mMyLocationMarker.remove();
				}
				// Anchor (0.5, 1) puts the bottom centre of the icon on the coordinate, so a
				// pin-shaped icon points at the exact spot.
				mMyLocationMarker = mAMap.addMarker(new MarkerOptions().anchor(0.5f, 1).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_my_location_icon)).position(latlng).title(getString(R.string.myLocation)));
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (mGetUserLoctionHttpRequest != null) {
			mGetUserLoctionHttpRequest.stop();
			mGetUserLoctionHttpRequest = null;
		}
		
		if (mLocationServiceOperate != null) {
			mLocationServiceOperate.unbindLocationServiceStopLocation();
			mLocationServiceOperate = null;
		}
	}
	
	
	//初始化=========================================================
	
	private boolean initData() {
		mUserId = getIntent().getStringExtra("UserId");
		
		if (!Util.isEmpty(mUserId)) {
			// Each launch with a user id starts with the camera left on the passenger rather than
			// jumping to the phone's position.
			isMoveToMyLocation = false;
		} else {
			return false;
		}
		
		return true;
	}
	
	private void initView() {
		mMyLocationImgBtn = (ImageButton) findViewById(R.id.imgBtn_routeDetailPassengerLocation_myLoction);
		mMyLocationImgBtn.setOnClickListener(mViewOnClickListener);
		
		setTitleBar(getString(R.string.otherLocation), null);
		
		initAMap();
		// The map must exist before this request, since the reply handler adds a marker to mAMap.
		routeInviteHttpRequest(mUserId);
	}
	
	
	//View点击监听=========================================================
	
	private View.OnClickListener mViewOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgBtn_routeDetailPassengerLocation_myLoction:
				onMyLocationImgBtn();
				break;
				
			default:
				break;
			}
			
			
		}
	};
	
	private void onMyLocationImgBtn() {
		isMoveToMyLocation = true;

		startLocation();	
	}
	//初始化地图=========================================================
	private void initAMap() {
		if (mAMap == null) {
			// getMap can return null while the fragment is not ready; then setUpMap is skipped and
			// only a log line is written.
			mAMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_routeDetailPassengerLocation_map)).getMap();
			
			if (mAMap != null) {
				setUpMap();
			} else {
				log("map is not ready!");
			}
		}
	}
	
	private void setUpMap() {
		mAMap.getUiSettings().setZoomControlsEnabled(true);
		// Zoom level 13 is also the level used when the camera moves to the passenger's marker.
		mAMap.moveCamera(CameraUpdateFactory.zoomTo(13f));
	}
	
	//定位=============================================================
	private void startLocation() {
		// When no point comes back here, isMoveToMyLocation stays true, so the next
		// onLocationChanged fix moves the camera instead.
		LatLonPoint locaPoint = startActivityLocationTimeLimit(true);

		if (locaPoint != null) {
			mMyLocationPoint = locaPoint;
			LatLng latlng = AMapUtil.LatLonPointTolatLng(mMyLocationPoint);
			
			if (mMyLocationMarker != null) {
				mMyLocationMarker .remove();
			}
			mMyLocationMarker = mAMap.addMarker(new MarkerOptions().anchor(0.5f, 1).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_my_location_icon)).position(latlng).title(getString(R.string.myLocation)));
			
			if (isMoveToMyLocation) {
				// The flag is cleared only after the move, so later fixes update the marker
				// without pulling the camera away.
				AMapUtil.mapMoveTo(mAMap, mMyLocationPoint);
				isMoveToMyLocation = false;
			}
		}
	}
	
	@Override
	public void onLocationChanged(AMapLocation location) {
		log("onLocationChanged ...");
		
		if (location != null) {
			// Each fix overwrites the shared point, which startLocation and onResume also write.
			mMyLocationPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());
			LatLng latlng = AMapUtil.LatLonPointTolatLng(mMyLocationPoint);
			
			if (mMyLocationMarker != null) {
				mMyLocationMarker .remove();
			}
			mMyLocationMarker = mAMap.addMarker(new MarkerOptions().anchor(0.5f, 1).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_my_location_icon)).position(latlng).title(getString(R.string.myLocation)));
			
			if (isMoveToMyLocation) {
				AMapUtil.mapMoveTo(mAMap, mMyLocationPoint);
				isMoveToMyLocation = false;
			}
			
			// Location updates stop after the first non-null fix; a null location leaves them
			// running.
			stopActivityLocation();
		}
	}

	
	//服务器访问=========================================================
	
	private void routeInviteHttpRequest(String userid) {
		if (mGetUserLoctionHttpRequest == null) {
			mGetUserLoctionHttpRequest = new GetUserLoctionHttpRequest(mContext, mHttpRequestListeners);
		}
		mGetUserLoctionHttpRequest.sendHttpRequest(userid);
	}

	
	
	//服务器访问监听=========================================================
	
	private HttpRequest.HttpRequestListeners mHttpRequestListeners = new HttpRequest.HttpRequestListeners() {

		@Override
		public void beforeHttpRequest(HttpRequest httpRequest,String requestTag) {
			log("beforeHttpRequest() ...");
			if (requestTag.equals("GetUserLocation")) {
				showProgressDialog();
			}
			
		}

		@Override
		public void receiveResponse(HttpRequest httpRequest,String requestTag, String resultResponse) {
			log("receiveResponse() ...");
			if (requestTag.equals("GetUserLocation")) {
				// The dialog is closed before parsing so it also closes when the parse fails or
				// returns early.
				closeProgressDialog();
				jsonGetUserLocation(resultResponse);
			}
			
			
		}

		@Override
		public void errorResponse(HttpRequest httpRequest,String requestTag) {
			log("errorResponse() ...");
			if (requestTag.equals("GetUserLocation")) {
				closeProgressDialog();
				showToast(getString(R.string.serverConnectError));
			}
			
		}
	};
	
	//解析数据=========================================================
	
	private void jsonGetUserLocation(String resultResponse) {
		try {
			JSONObject resultResponseJSONObject = new JSONObject(resultResponse);
			// Passing the fail prompt as the message makes a failed common check report the same
			// text as the other failure paths.
			if (checkServerResponse(resultResponseJSONObject,mContext.getString(R.string.getUserLocation_fail_prompt), true)) {
				String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");

				JSONObject dataJSONObject = new JSONObject(data);								
				String resultCode = Util.getStringFromJSONObject(dataJSONObject, "result");
				if (resultCode.equals("101")) {
					mPassengerLocationPoint = mGetUserLoctionHttpRequest.jsonGetUserLoctionHttpRequest(dataJSONObject);
					// Coordinates at or below 1.0 count as missing; for example a reply of
					// latitude 0.0, longitude 0.0 gives the fail toast and no marker.
					if (mPassengerLocationPoint == null || mPassengerLocationPoint.getLatitude() <= 1.0 || mPassengerLocationPoint.getLongitude() <= 1.0) {
						showToast(getString(R.string.getUserLocation_fail_prompt));
						return ;
					}
					LatLng latlng = AMapUtil.LatLonPointTolatLng(mPassengerLocationPoint);
					// A new passenger marker is added on each successful reply without removing an
					// earlier one.
					mAMap.addMarker(new MarkerOptions().anchor(0.5f, 1).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_other_location_icon)).position(latlng).title(getString(R.string.otherLocation)));
					// The camera centres on the passenger at zoom 13, matching the zoom set in
					// setUpMap.
					AMapUtil.mapMoveTo(mAMap, mPassengerLocationPoint,13);
				} else {
					showToast(getString(R.string.getUserLocation_fail_prompt));					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			
			log(mContext.getString(R.string.serverResponseResult), e);
			showToast(getString(R.string.getUserLocation_fail_prompt));
		}
	}
}
