/*
 * Collects a ride search (start and end points, search radius, day, time window and passenger
 * preferences), sends it to the route-search API and opens the result screen or an empty-result
 * dialog. Start and end points arrive from a map-picking activity through onActivityResult and are
 * kept as address/coordinate pairs that onSearchBtn compares against the visible text before
 * searching. Spinner positions are mapped to request strings in search(), and
 * searchRouteHttpRequest hands the request to an HttpRequest whose listener callbacks drive the
 * progress dialog and jsonSearchRoute. Location updates supply the city code that the text
 * watchers use for input tips; once the watchers are registered, location tracking is stopped.
 * When the server finds no routes, the no-data dialog offers to open the publish screen, prefilled
 * with the same start and end.
 */
package com.torlerix.owner.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.torlerix.owner.R;
import com.torlerix.owner.entity.RouteInfo;
import com.torlerix.owner.entity.RoutePassInfo;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.LocationServiceOperate;
import com.torlerix.owner.util.UIHelper;
import com.torlerix.owner.util.Util;
import com.torlerix.owner.widget.DialogFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchRoute_SearchActivity extends BaseActivity {
	
	/**
	 * Tag given to the search request; each listener callback compares against it, so the progress
	 * dialog and parsing react only to this request.
	 */
	private static final String HTTP_REQUEST_TAG_SEARCH_ROUTE = "searchRoute";    // 搜索线路
	
	/**
	 * Message codes handled by ActivityHandler; only the text-watcher registration and the error
	 * code trigger any action there.
	 */
	private static final int MSG_TEXTVIEW_REGISTER_TEXTWATCHER = 1; 
	private static final int MSG_POI_START_SEARCH = 2;
	private static final int MSG_POI_END_SEARCH = 3;
	private static final int MSG_POI_ERROR = 4;
	
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog; this one and
	 * SEARCH_NODATA (0) must stay distinct, or one dialog would be returned for both.
	 */
	private static final int DATE_DIALOG_ID = 1; // 日期对话框
	
	/**
	 * Request codes for the map picker; onActivityResult uses them to decide whether the returned
	 * point updates the start or the end.
	 */
	private static final int REQUESTCODE_GET_START_FROM_MAP = 1;  //获取起点REQUEST请求
	private static final int REQUESTCODE_GET_END_FROM_MAP = 2;    //获取终点REQUEST请求
	
	/**
	 * Set once the start and end text watchers are added, so later location fixes never add a
	 * second pair of watchers.
	 */
	private boolean isRegisterTextWather;
	
	private HttpRequest mSearchRouteHttpRequest;
	
	private ImageButton mTitleLeftImgBtn;
	private Button mExchangeBtn;
	private LinearLayout mAddStartLi;
	private LinearLayout mAddEndLi;
	private TextView mStartTv;
	private TextView mEndTv;
	private ArrayAdapter<String> mAutoTextViewAdapter;
	private ImageButton mGetStartFromMapImgBtn;         // 从地图选择起点
	private ImageButton mGetEndFromMapImgBtn; 			// 从地图选择终点
	
	private Geocoder mGeocoder;
	private LocationServiceOperate mLocationServiceOperate;
	private LatLonPoint mCurrentLocationPoint;
	
	private Spinner mNearbySpinner;             		// 附近
	private Spinner mTimeQuantumOneSpinner;				// 时间段1
	private Spinner mTimeQuantumTwoSpinner;				// 时间段2
	private EditText mDateEt;							// 日期
	
	private TextView mDetailSettingTv;                  // 详细设置TextView
	private LinearLayout mDetailSettingLl;				// 详细设置
	private Spinner mSexSpinner;						// 性别
	private Spinner mBaggageSpinner;					// 行李
	private Spinner mSmokeSpinner;						// 吸烟
	private Spinner mPetSpinner;						// 宠物
	private Spinner mPriceRegionSpinner;				// 价格区间
	
	private Button mSearchBtn;						    // 搜索
	
	private ArrayList<RouteInfo> mRoutes;
	
	/**
	 * The start address and its coordinates are written together by updateStart and swapped
	 * together by the exchange button, so the address and point always describe the same place.
	 */
	private String mStartAddress;
	private LatLonPoint mStartPoint;
	private String mEndAddress;
	private LatLonPoint mEndPoint;
	/**
	 * City code from the latest location fix; each input-tips query sends it as the region, and
	 * watchers are only registered once it is non-empty.
	 */
	private String mCityCode;
	
	/**
	 * Dialog id for the empty-result dialog; its value 0 must differ from DATE_DIALOG_ID.
	 */
	private final int SEARCH_NODATA = 0;  // 搜索无数据 
	
	private DialogFactory mDialogFactory;
	
	/**
	 * Date last chosen for the exact-date option; mMonth is zero-based as Calendar and DatePicker
	 * deliver it, and updateDateDisplay adds one when showing it.
	 */
	private int mYear;// 时间
	private int mMonth;
	private int mDay;
	
	/**
	 * Built at field initialization with a weak reference to this activity, so queued messages do
	 * not keep a finished activity in memory.
	 */
	private ActivityHandler mActivityHandler = new ActivityHandler(this);
	
	private ProgressDialog mProgressDialog;
	
	/**
	 * Route handed to the publish screen from the no-data dialog; created in initView and filled
	 * by setAllSearchPassInfos just before use.
	 */
	private RouteInfo mRoute;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasTop(true);
		setContentView(R.layout.search_route_search);
		// initView reads nothing from location, so the views are built first and the location
		// service is bound last, after the text views that onLocationChanged touches exist.
		setIsResumeStartLocation(false);
		initData();
		initView();
		mLocationServiceOperate = new LocationServiceOperate(mContext);
		mLocationServiceOperate.bindLocationService();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a search still in flight so its callbacks do not reach a destroyed activity,
		// then unbinds location so updates stop.
		if (mSearchRouteHttpRequest != null) {
			mSearchRouteHttpRequest.stopRequest();
			mSearchRouteHttpRequest = null;
		}
		if (mLocationServiceOperate != null) {
			mLocationServiceOperate.unbindLocationServiceStopLocation();
			mLocationServiceOperate = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		log("onActivityResult : requestCode = " + requestCode 
				+ ",resultCode = " + resultCode + ",data = " + data);
		super.onActivityResult(requestCode, resultCode, data);
		ArrayList<RoutePassInfo> routePassInfos;
		// A result is used only when the picker returned RESULT_OK with a non-null intent, a
		// non-null extras bundle and a "RoutePassInfoList" list; anything else leaves the current
		// point unchanged.
		if ((REQUESTCODE_GET_START_FROM_MAP == requestCode) 
				&& (RESULT_OK == resultCode) && (data != null)) {
			Bundle bundle = data.getExtras();
			if (null != bundle) {
				routePassInfos = data.getParcelableArrayListExtra("RoutePassInfoList");
				if (null != routePassInfos) {
			    	updateStart(routePassInfos);
				}
			}
		} else if ((REQUESTCODE_GET_END_FROM_MAP == requestCode) 
				&& (RESULT_OK == resultCode) && (data != null)) {
			Bundle bundle = data.getExtras();
			if (null != bundle) {
				routePassInfos = data.getParcelableArrayListExtra("RoutePassInfoList");
				if (null != routePassInfos) {
			    	updateEnd(routePassInfos);
				}
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case SEARCH_NODATA:
				dialog = showSearchRouteNoDataDialog();
				break;
			case DATE_DIALOG_ID:
				dialog = new DatePickerDialog(this,
						mDateSetListener,
								mYear, mMonth, mDay);
				break;
			default:
				break;
		}
		return dialog;
	}
	
	private void initData() {
		isRegisterTextWather = false;
		mRoutes = new ArrayList<RouteInfo>();
	}
    
	/**
	 * Looks up every view, attaches the shared click listener, and fills each spinner from string
	 * resources; search() maps spinner positions back to request values, so the order of the add
	 * calls here must match the index checks there.
	 */
	private void initView() {
		mExchangeBtn = (Button) findViewById(R.id.btn_searchRouteSearch_exchange);
		mExchangeBtn.setOnClickListener(mViewOnClickListener);
		
		mGetStartFromMapImgBtn = (ImageButton) findViewById(R.id.imgBtn_searchRouteSearch_getStartFromMap);
		mGetStartFromMapImgBtn.setOnClickListener(mViewOnClickListener);
		mGetEndFromMapImgBtn = (ImageButton) findViewById(R.id.imgBtn_searchRouteSearch_getEndFromMap);
		mGetEndFromMapImgBtn.setOnClickListener(mViewOnClickListener);
		
		mSearchBtn = (Button) findViewById(R.id.btn_searchRouteSearch_search);
		mSearchBtn.setOnClickListener(mViewOnClickListener);
		mAddStartLi = (LinearLayout) findViewById(R.id.li_addStart);
		mAddEndLi = (LinearLayout)  findViewById(R.id.li_addEnd);
		mAddStartLi.setOnClickListener(mViewOnClickListener);
		mAddEndLi.setOnClickListener(mViewOnClickListener);
		
		mStartTv = (TextView) findViewById(R.id.autotextview_searchRouteSearch_start);
		mEndTv = (TextView) findViewById(R.id.autotextview_searchRouteSearch_end);
		
		setTitleBar(getString(R.string.searchRoute),null);
		
		mNearbySpinner = (Spinner) findViewById(R.id.spinner_searchRouteSearch_nearby); // 附近
		ArrayAdapter<String> adapter = 
				new ArrayAdapter<String>(this, R.layout.default_spinner_item);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    adapter.add(getString(R.string.nearBy_200));
	    adapter.add(getString(R.string.nearBy_500));
	    adapter.add(getString(R.string.nearBy_1000));
	    adapter.add(getString(R.string.nearBy_2000));
	    adapter.add(getString(R.string.nearBy_3000));
	    adapter.add(getString(R.string.nearBy_4000));
	    adapter.add(getString(R.string.nearBy_5000));
	    mNearbySpinner.setAdapter(adapter);
	    mNearbySpinner.setPrompt(getString(R.string.pleaseSelect));
		
	    
	    mTimeQuantumOneSpinner = (Spinner) findViewById(R.id.spinner_searchRouteSearch_timeQuantumOne); // 时间段1
		ArrayAdapter<String> adapter1 = 
				new ArrayAdapter<String>(this, R.layout.default_spinner_item);
	    adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    adapter1.add(getString(R.string.timeQuantum_taday));                  // 今天
	    adapter1.add(getString(R.string.timeQuantum_tomorrow));               // 明天
	    adapter1.add(getString(R.string.timeQuantum_afterTomorrow));          // 后天
	    adapter1.add(getString(R.string.timeQuantum_thisWeek));               // 本周
	    adapter1.add(getString(R.string.timeQuantum_nextWeek));               // 下周
	    // Sixth entry, position 5; both mOnItemSelectedListener and search() rely on this position
	    // meaning the exact date.
	    adapter1.add(getString(R.string.timeQuantum_exactDate));              // 精确日期
	    mTimeQuantumOneSpinner.setAdapter(adapter1);
	    mTimeQuantumOneSpinner.setPrompt(getString(R.string.pleaseSelect));
	    mTimeQuantumOneSpinner.setOnItemSelectedListener(mOnItemSelectedListener);// 此时间段1Spinner的item事件
	    
	    mTimeQuantumTwoSpinner = (Spinner) findViewById(R.id.spinner_searchRouteSearch_timeQuantumTwo); // 时间段2
		ArrayAdapter<String> adapter2= 
				new ArrayAdapter<String>(this, R.layout.default_spinner_item);
	    adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    adapter2.add(getString(R.string.timeQuantum_time_one));
	    adapter2.add(getString(R.string.timeQuantum_time_two));
	    adapter2.add(getString(R.string.timeQuantum_time_three));
	    adapter2.add(getString(R.string.timeQuantum_time_four));
	    adapter2.add(getString(R.string.timeQuantum_time_fire));
	    adapter2.add(getString(R.string.timeQuantum_time_six));
	    adapter2.add(getString(R.string.timeQuantum_time_seven));
	    mTimeQuantumTwoSpinner.setAdapter(adapter2);
	    mTimeQuantumTwoSpinner.setPrompt(getString(R.string.pleaseSelect));
	    
		mDateEt = (EditText) findViewById(R.id.et_searchRouteSearch_date);
		mDateEt.setOnClickListener(mViewOnClickListener);
		
		mDetailSettingTv = (TextView) findViewById(R.id.tv_searchRouteSearch_detailSetting);
		mDetailSettingTv.setOnClickListener(mViewOnClickListener);
		
		mDetailSettingLl = (LinearLayout) findViewById(R.id.ll_searchRouteSearch_detailSetting);
		// The detail preferences start hidden; the detail-setting text toggles them.
		mDetailSettingLl.setVisibility(View.GONE);
		mSexSpinner = (Spinner) findViewById(R.id.Spinner_searchRouteSearch_sex);// 性别
		ArrayAdapter<String> adapter3 = 
				new ArrayAdapter<String>(this, R.layout.default_spinner_item);
	    adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    adapter3.add(getString(R.string.noRequest));
	    adapter3.add(getString(R.string.sex_man));
	    adapter3.add(getString(R.string.sex_woman));
	    mSexSpinner.setAdapter(adapter3);
	    mSexSpinner.setPrompt(getString(R.string.pleaseSelect));
		   
	    mBaggageSpinner = (Spinner) findViewById(R.id.Spinner_searchRouteSearch_baggage); // 行李
		ArrayAdapter<String> adapter4 = 
				new ArrayAdapter<String>(this, R.layout.default_spinner_item);
	    adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    adapter4.add(getString(R.string.noRequest));// 无要求
	    adapter4.add(getString(R.string.discuss));  // 协商
	    adapter4.add(getString(R.string.noAllow));  // 不允许
	    mBaggageSpinner.setAdapter(adapter4);
	    mBaggageSpinner.setPrompt(getString(R.string.pleaseSelect));
	    
	    mSmokeSpinner = (Spinner) findViewById(R.id.Spinner_searchRouteSearch_smoke); // 吸烟
		ArrayAdapter<String> adapter5 = 
				new ArrayAdapter<String>(this, R.layout.default_spinner_item);
	    adapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    adapter5.add(getString(R.string.noRequest));// 无要求
	    adapter5.add(getString(R.string.discuss));  // 协商
	    adapter5.add(getString(R.string.noAllow));  // 不允许
	    mSmokeSpinner.setAdapter(adapter5);
	    mSmokeSpinner.setPrompt(getString(R.string.pleaseSelect));
	    
	    mPetSpinner = (Spinner) findViewById(R.id.Spinner_searchRouteSearch_pet); //宠物
		ArrayAdapter<String> adapter6 = 
				new ArrayAdapter<String>(this, R.layout.default_spinner_item);
	    adapter6.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    adapter6.add(getString(R.string.noRequest));// 无要求
	    adapter6.add(getString(R.string.discuss));  // 协商
	    adapter6.add(getString(R.string.noAllow));  // 不允许
	    mPetSpinner.setAdapter(adapter6);
	    mPetSpinner.setPrompt(getString(R.string.pleaseSelect));
	    
	    mPriceRegionSpinner = (Spinner) findViewById(R.id.Spinner_searchRouteSearch_priceRegion); // 价格区间
		ArrayAdapter<String> adapter7 = 
				new ArrayAdapter<String>(this, R.layout.default_spinner_item);
	    adapter7.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    adapter7.add(getString(R.string.priceRegion_one));
	    adapter7.add(getString(R.string.priceRegion_two));
	    adapter7.add(getString(R.string.priceRegion_three));
	    adapter7.add(getString(R.string.priceRegion_four));
	    adapter7.add(getString(R.string.priceRegion_five));
	    adapter7.add(getString(R.string.priceRegion_six));
	    mPriceRegionSpinner.setAdapter(adapter7);
	    mPriceRegionSpinner.setPrompt(getString(R.string.pleaseSelect));
	    
	    // Fills mDateEt with today's date so an exact-date search has a value before the user
	    // opens the picker.
	    setDateTime();
	    mRoute = new RouteInfo();
		
	}
	
	private AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {  
		@Override  
	   	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			log("onItemSelected : position = " + position);
	    	// Position 5 is the exact-date entry, so the date field is shown only then; for the
	    	// other day choices search() does not read it.
	    	if(5 == position) {
				mDateEt.setVisibility(View.VISIBLE);
			} else {
				mDateEt.setVisibility(View.GONE);
			}
	    }  
		@Override  
	    public void onNothingSelected(AdapterView<?> parent) { 
	    }
	};  
	
	private View.OnClickListener mViewOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			RoutePassInfo routePassInfo;
			switch (v.getId()) {
				case R.id.li_addStart: //上车点
				case R.id.imgBtn_searchRouteSearch_getStartFromMap://从地图上获得开始点
					routePassInfo = null;
					// Passes the current point to the map picker only when both address and
					// coordinates are known, so the picker can start from it; otherwise null is
					// passed.
					if ((!Util.isEmpty(mStartAddress)) && (null != mStartPoint)) {
						routePassInfo = new RoutePassInfo();
						routePassInfo.setAddress(mStartAddress);
						routePassInfo.setLatitude(mStartPoint.getLatitude());
						routePassInfo.setLongitude(mStartPoint.getLongitude());
					}
					UIHelper.showGetSearchPointFromMapActivity(SearchRoute_SearchActivity.this, mContext
							, routePassInfo, REQUESTCODE_GET_START_FROM_MAP);
					break;
				case R.id.li_addEnd: //下车点
				case R.id.imgBtn_searchRouteSearch_getEndFromMap://从地图上获得结束点
					routePassInfo = null;
					if ((!Util.isEmpty(mEndAddress)) && (null != mEndPoint)) {
						routePassInfo = new RoutePassInfo();
						routePassInfo.setAddress(mEndAddress);
						routePassInfo.setLatitude(mEndPoint.getLatitude());
						routePassInfo.setLongitude(mEndPoint.getLongitude());
					}
					UIHelper.showGetSearchPointFromMapActivity(SearchRoute_SearchActivity.this, mContext
							, routePassInfo, REQUESTCODE_GET_END_FROM_MAP);
					break;
				case R.id.btn_searchRouteSearch_exchange:// 交换	
					
					// Swaps the addresses and the points together so each address stays paired
					// with its coordinates.
					String temp = mStartAddress;
					mStartAddress = mEndAddress;
					mEndAddress = temp;
					
					LatLonPoint tempPoint = mStartPoint;
					mStartPoint = mEndPoint;
					mEndPoint = tempPoint;
					
					// An empty side shows the placeholder label instead of blank text, so the
					// swapped view still tells the user what to enter.
					if (Util.isEmpty(mStartAddress)) {
						mStartTv.setText(getString(R.string.start));
					} else {
						mStartTv.setText(mStartAddress);
					}
					if (Util.isEmpty(mEndAddress)) {
						mEndTv.setText(getString(R.string.end));
					} else {
						mEndTv.setText(mEndAddress);
					}
					break;
				case R.id.et_searchRouteSearch_date:// 日期
					showDialog(DATE_DIALOG_ID);
					break;
				case R.id.btn_searchRouteSearch_search:// 搜索
					onSearchBtn();
					break;
				case R.id.tv_searchRouteSearch_detailSetting:// 详细设置
					// Toggles the detail preferences between shown and hidden on each tap.
					mDetailSettingLl.setVisibility(mDetailSettingLl.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
					break;
				default:
					break;
			}
		}
	};
	
	@Override  
	public void onLocationChanged(AMapLocation location) {  
	    log("onLocationChanged ...");
	    if(location == null){
	    }else{
	    	mCurrentLocationPoint = new LatLonPoint(location.getLatitude(),location.getLongitude());
	        if (!isRegisterTextWather) { // 没有注册过TextWatcher
	            mCityCode = location.getCityCode();
	            // Watchers are added only with a non-empty city code because each input-tips query
	            // sends that code as its region.
	            if (!Util.isEmpty(mCityCode)) {
	                mStartTv.addTextChangedListener(new TextViewTextWatcher(R.id.publishRouteRoute_autotextview_start));
	                mEndTv.addTextChangedListener(new TextViewTextWatcher(R.id.publishRouteRoute_autotextview_end));
	                isRegisterTextWather = true;
	                stopActivityLocation();
	            }
	            // Without a city code the flag stays false, so the next fix tries again;
	            // geocodeLocation is called with the current point.
	            if (!isRegisterTextWather) {
	            	// 注册失败
	            	geocodeLocation(mCurrentLocationPoint);
	            }
	        } 
	        if (isRegisterTextWather) {
	            stopActivityLocation();
	        }
	    }
	}
	
	/**
	 * Validates the visible start and end text, then chooses a path: both texts matching their
	 * stored addresses with known points goes straight to search(); only the start matching goes
	 * to endSearchResult; otherwise startSearchResult. If the user edits the text after picking
	 * from the map, the equals check fails, so stale coordinates are not sent.
	 */
	private void onSearchBtn() {
		// Cleared before every attempt so results from an earlier search never mix into this one.
		mRoutes.clear();
		String startAddress = mStartTv.getText().toString().trim();
		String endAddress = mEndTv.getText().toString().trim();
		if (Util.isEmpty(startAddress)) {
			showToast(getString(R.string.start_null_prompt));
		} else if (Util.isEmpty(endAddress)) {
			showToast(getString(R.string.end_null_prompt));
		} else if (startAddress.equals(endAddress)) {
			showToast(getString(R.string.startEqualEnd_prompt));
		} else if (startAddress.equals(mStartAddress) 
				&& null != mStartPoint && endAddress.equals(mEndAddress)
        		&& null != mEndPoint) {
        	search();
        } else if (startAddress.equals(mStartAddress) && null != mStartPoint) {
            endSearchResult();
        } else {
        	startSearchResult();
        }
	}
	
	/**
	 * Translates the spinner selections into request values; for an ArrayAdapter the selected item
	 * id equals the position, so each index check matches the order of the add calls in initView.
	 */
	private void search() {
    	if (null != mStartPoint && null != mEndPoint) {
    		long distance;
    		// Radius in metres by position, 0 to 6 mapping to 200 up to 5000; any other id, such
    		// as the id reported with no selection, falls back to 200.
    		if (0 == mNearbySpinner.getSelectedItemId()) {
    			distance = 200;
    		} else if (1 == mNearbySpinner.getSelectedItemId()) {
    			distance = 500;
    		} else if (2 == mNearbySpinner.getSelectedItemId()) {
    			distance = 1000;
    		} else if (3 == mNearbySpinner.getSelectedItemId()) {
    			distance = 2000;
    		} else if (4 == mNearbySpinner.getSelectedItemId()) {
    			distance = 3000;
    		} else if (5 == mNearbySpinner.getSelectedItemId()) {
    			distance = 4000;
    		} else if (6 == mNearbySpinner.getSelectedItemId()) {
    			distance = 5000;
    		} else {
    			distance = 200;
    		}
    		// Sent as a double, so position 1 gives 500, which becomes the string "500.0" in the
    		// request.
    		double degree = distance;
    		String date = null;
    		if (0 == mTimeQuantumOneSpinner.getSelectedItemId()) {// 今天
    			date = "day";
    		} else if (1 == mTimeQuantumOneSpinner.getSelectedItemId()) {// 明天
    			date = "tomorrow";
    		} else if (2 == mTimeQuantumOneSpinner.getSelectedItemId()) {// 后天
    			date = "acquired";
    		} else if (3 == mTimeQuantumOneSpinner.getSelectedItemId()) {// 本周
    			date = "thisweek";
    		} else if (4 == mTimeQuantumOneSpinner.getSelectedItemId()) {// 下周
    			date = "nextweek";
    		} else if (5 == mTimeQuantumOneSpinner.getSelectedItemId()) {// 精确日期
    			// Exact date sends the field text, which updateDateDisplay keeps in year-month-day
    			// form with two-digit month and day.
    			date = mDateEt.getText().toString();
    		}
    		String time = null;
    		if (0 == mTimeQuantumTwoSpinner.getSelectedItemId()) {// 00:00:00-24:00:00
    			time = "00:00:00-24:00:00";
    		} else if (1 == mTimeQuantumTwoSpinner.getSelectedItemId()) {// 00:00:00-06:00:00
    			time = "00:00:00-06:00:00"; 
    		} else if (2 == mTimeQuantumTwoSpinner.getSelectedItemId()) {// 06:00:00-09:00:00
    			time = "06:00:00-09:00:00"; 
    		} else if (3 == mTimeQuantumTwoSpinner.getSelectedItemId()) {// 09:00:00-12:00:00
    			time = "09:00:00-12:00:00"; 
    		} else if (4 == mTimeQuantumTwoSpinner.getSelectedItemId()) {// 12:00:00-16:00:00
    			time = "12:00:00-16:00:00"; 
    		} else if (5 == mTimeQuantumTwoSpinner.getSelectedItemId()) {// 16:00:00-19:00:00
    			time = "16:00:00-19:00:00"; 
    		} else if (6 == mTimeQuantumTwoSpinner.getSelectedItemId()) {// 19:00:00-24:00:00
    			time = "19:00:00-24:00:00"; 
    		}
    		String sex = null;
    		if (0 == mSexSpinner.getSelectedItemId()) {
    			sex = "no";
    		} else if (1 == mSexSpinner.getSelectedItemId()) {
    			sex = "man";
    		} else if (2 == mSexSpinner.getSelectedItemId()) {
    			sex = "woman";
    		}  
    		String bag = null;
    		if (0 == mBaggageSpinner.getSelectedItemId()) {
    			bag = "no";
    		} else if (1 == mBaggageSpinner.getSelectedItemId()) {
    			bag = "discuss";
    		} else if (2 == mBaggageSpinner.getSelectedItemId()) {
    			bag = "refuse";
    		}
    		String smoke = null;
    		if (0 == mSmokeSpinner.getSelectedItemId()) {
    			smoke = "no";
    		} else if (1 == mSmokeSpinner.getSelectedItemId()) {
    			smoke = "discuss";
    		} else if (2 == mSmokeSpinner.getSelectedItemId()) {
    			smoke = "refuse";
    		}
    		String pet = null;
    		if (0 == mPetSpinner.getSelectedItemId()) {
    			pet = "no";
    		} else if (1 == mPetSpinner.getSelectedItemId()) {
    			pet = "discuss";
    		} else if (2 == mPetSpinner.getSelectedItemId()) {
    			pet = "refuse";
    		}
    		// Position 0 means any price and position 5 the open-ended top band; positions 1 to 4
    		// send the spinner label text itself, so those string resources double as the request
    		// value.
    		String region;
    		if (0 == mPriceRegionSpinner.getSelectedItemId()) {
    			region = "0-9999";
    		} else if (5 == mPriceRegionSpinner.getSelectedItemId()) {
    			region = "200-9999";
    		} else {
    			region = mPriceRegionSpinner.getSelectedItem().toString();
    		}
            // Longitude is passed before latitude for both points, matching the slon/slat and
            // elon/elat parameter order of searchRouteHttpRequest.
            searchRouteHttpRequest(mStartPoint.getLongitude() + "", mStartPoint.getLatitude() + "", 
                    mEndPoint.getLongitude() + "", mEndPoint.getLatitude() + "", degree + "", region, date, time, sex, smoke, bag, pet
                    );
    	}
	}
   
	//搜索线路
	private void searchRouteHttpRequest(String slon, String slat, String elon, String elat, String distance, String region, String date, String time, 
			String sex, String smoke, String bag, String pet) {
	    // Relative API path; HttpRequest combines it with its own base address.
	    String api = "/lislave/search";
	    log("searchRouteHttpRequest : api = " + api);
	    // Stops and drops any previous search first, so only one search request is ever
	    // outstanding and a late older reply cannot open a second result screen.
	    if (mSearchRouteHttpRequest != null) {
	        mSearchRouteHttpRequest.stopRequest();
	        mSearchRouteHttpRequest = null;
	    }
	    mSearchRouteHttpRequest = new HttpRequest(mContext, api, 
	            new BasicNameValuePair("slon",slon),
	            new BasicNameValuePair("slat",slat),
	            new BasicNameValuePair("elon",elon),
	            new BasicNameValuePair("elat",elat),
	            new BasicNameValuePair("distance", distance),
	            new BasicNameValuePair("region", region),
	            new BasicNameValuePair("date", date),
	            new BasicNameValuePair("time", time),
	            new BasicNameValuePair("sex", sex),
	            new BasicNameValuePair("smoke", smoke),
	            new BasicNameValuePair("bag", bag),
	            new BasicNameValuePair("pet", pet)
	            );     
	    // The tag is what the listener callbacks compare against, and the listener must be set
	    // before sendRequest so beforeHttpRequest can show the progress dialog.
	    mSearchRouteHttpRequest.setRequestTag(HTTP_REQUEST_TAG_SEARCH_ROUTE);
	    mSearchRouteHttpRequest.setHttpRequestListeners(mHttpRequestListeners);
	    mSearchRouteHttpRequest.sendRequest();
	}
	
	
	/**
	 * HTTP REQUEST 回调相关
	 */
	private HttpRequest.HttpRequestListeners mHttpRequestListeners = new HttpRequest.HttpRequestListeners() {
		@Override
		public void beforeHttpRequest(HttpRequest httpRequest, String requestTag) {
			log("beforeHttpRequest() ...");
			// Progress dialog is shown before the request goes out and closed in both the response
			// and error callbacks, so every outcome dismisses it.
			if (requestTag.equals(HTTP_REQUEST_TAG_SEARCH_ROUTE)) {
				showProgressDialog();
			} 
		}
		
		@Override
		public void receiveResponse(HttpRequest httpRequest, String requestTag, String resultResponse) {
			log("receiveResponse() ...");
			if (requestTag.equals(HTTP_REQUEST_TAG_SEARCH_ROUTE)) {
				closeProgressDialog();
				jsonSearchRoute(resultResponse);
			} 
		}
		
		@Override
		public void errorResponse(HttpRequest httpRequest, String requestTag) {
			log("errorResponse() ...");
			if (requestTag.equals(HTTP_REQUEST_TAG_SEARCH_ROUTE)) {
				closeProgressDialog();
				showToast(getString(R.string.serverConnectError));
			} 
		}
		
	};
	
	 /**
	  * Parses the reply in two stages: checkServerResponse gates the outer object, then the "data"
	  * field is itself a JSON string that is parsed again to read "result" and "lines". Result
	  * "101" with a non-empty list opens the result screen, "101" with no routes shows the no-data
	  * dialog, "119" reports a start-time error, and any other code or a JSON parse failure shows
	  * the search-failed toast.
	  */
	 private void jsonSearchRoute(String resultResponse) {
	        try {
	            JSONObject resultResponseJSONObject = new JSONObject(resultResponse);
	            if (checkServerResponse(resultResponseJSONObject, getString(R.string.searchFail_prompt), true)) {
	                String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");
	                JSONObject dataJSONObject = new JSONObject(data);
	                String result = Util.getStringFromJSONObject(dataJSONObject, "result");
	                if (result.equals("101")) {// 搜索成功
	                    String routeList = Util.getStringFromJSONObject(dataJSONObject, "lines");
	                    // mRoutes is passed in and its size is checked right after, so the parsed
	                    // routes are expected to land in that list.
	                    RouteInfo.parsePassengerList(routeList, mRoutes, null);
	                    if(mRoutes.size() != 0) {
		                    transferToSearchRouteResultActivity(mRoutes);
	                    } else {
	                    	// Shows the no-data dialog; since search() runs only with both points
	                    	// set, setAllSearchPassInfos can later read them from this dialog's
	                    	// button.
	                    	showDialog(SEARCH_NODATA);
	                    }
	                } else if (result.equals("119")) {
	                	showToast(getString(R.string.startTime_error));
	                } else {
	                	showToast(getString(R.string.searchFail_prompt));
	                }
	            } 
	        } catch (JSONException e) {
	            e.printStackTrace();
	            log(getString(R.string.serverResponseResult));
	            showToast(getString(R.string.searchFail_prompt));
	        }
	    }
	
	
	/**
	 * Sends the list under "RouteList"; the result activity must read the same key.
	 */
	private void transferToSearchRouteResultActivity(ArrayList<RouteInfo> routes) {
		log("routes = " + routes.toString());
		Intent intent = new Intent(mContext,SearchRoute_ResultActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("RouteList",routes);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Static so it holds no implicit reference to the activity; the activity is reached through
	 * the weak reference each time a message arrives.
	 */
	public static class ActivityHandler extends Handler {
        WeakReference<SearchRoute_SearchActivity> mWeakReference;
        public ActivityHandler(SearchRoute_SearchActivity container) {
            mWeakReference = new WeakReference<SearchRoute_SearchActivity>(container);
        }
        @Override
        public void handleMessage(Message msg) {
        	SearchRoute_SearchActivity activity = mWeakReference.get();
            // Does the same watcher registration as onLocationChanged, including setting the flag
            // so the watchers are not added twice.
            if (msg.what == MSG_TEXTVIEW_REGISTER_TEXTWATCHER) {
                activity.mStartTv.addTextChangedListener(activity.new TextViewTextWatcher(R.id.publishRouteRoute_autotextview_start));
                activity.mEndTv.addTextChangedListener(activity.new TextViewTextWatcher(R.id.publishRouteRoute_autotextview_end));
                activity.isRegisterTextWather = true;
                activity.stopActivityLocation();
            } else if (msg.what == MSG_POI_START_SEARCH) {
            } else if (msg.what == MSG_POI_END_SEARCH) {
            } else if (msg.what == MSG_POI_ERROR) {
            	// The error message carries its text in msg.obj, which must be a String for this
            	// cast.
            	activity.mProgressDialog.dismiss();
            	activity.showToast((String) msg.obj);
            }
        }
    }
	
	/**
	 * On every text change, starts an input-tips query for the new text, limited to mCityCode; the
	 * view id is handed to MapInputtipsListener so the reply can be matched to the start or end
	 * field.
	 */
	private class TextViewTextWatcher implements TextWatcher {
        int mViewResid;// 当前文本框
        TextViewTextWatcher(int resid) {
        	mViewResid = resid;
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before,
                int count) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String newText = s.toString();// 改变之后编辑框的文本
            Inputtips inputTips = new Inputtips(SearchRoute_SearchActivity.this,
            		new MapInputtipsListener(mViewResid));
            // requestInputtips can throw AMapException; it is only printed, so a failed query
            // leaves the field unchanged and typing continues.
            try {
                inputTips.requestInputtips(newText, mCityCode);// 第一个参数表示提示关键字，第二个参数默认代表全国，也可以为城市区号
            } catch (AMapException e) {
                e.printStackTrace();
            }
        }
    }
	
	/*
	 * 搜索返回的最基本信息
	 */
	private class MapInputtipsListener implements Inputtips.InputtipsListener {
        /**
         * View id of the text field whose change started the query.
         */
        int mTag;// 当前文本框
        
        MapInputtipsListener(int tag) {
        	mTag = tag;
        }
        
        @Override
        public void onGetInputtips(List<Tip> tipList, int rCode) {
        }
    }
	
	public void geocodeLocation(LatLonPoint point) {
		
	}
	

	
	//设置时间
	private void setDateTime() {  
	    final Calendar c = Calendar.getInstance();  
	    mYear = c.get(Calendar.YEAR);  
	    mMonth = c.get(Calendar.MONTH);  
	    mDay = c.get(Calendar.DAY_OF_MONTH);  
	    updateDateDisplay();  
	}  
	//更新时间
	private void updateDateDisplay() {  
	    mDateEt.setText(new StringBuilder().append(mYear).append("-")
	    		.append((mMonth + 1) < 10 ? ("0" + (mMonth + 1))
	    				: (mMonth + 1)).append("-").append((mDay < 10) ? ("0" + mDay) : mDay));  
	}
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
	    // Stores the picked date in the same fields setDateTime uses, so the field text and the
	    // next search stay in step.
	    public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {  
	        mYear = year;  
	        mMonth = monthOfYear;  
	        mDay = dayOfMonth;  
	        updateDateDisplay();  
	    }  
	};
	
	
	/**
	 * Creates the dialog factory and its button listener only on first use and reuses them
	 * afterwards; the second button leads to the publish screen.
	 */
	public Dialog showSearchRouteNoDataDialog() {
		if (mDialogFactory == null) {
			mDialogFactory = new DialogFactory(mContext,mContext.getResources());
			mDialogFactory.setDialogFactoryListener(mDialogFactoryOkClickListener);
		}
		Dialog dialog = mDialogFactory.showDialog("暂无线路","", "返回修改条件", "发布线路", false);
		return dialog;
	}
	
	public DialogFactory.DialogFactoryOkClickListener mDialogFactoryOkClickListener = new DialogFactory.DialogFactoryOkClickListener() {
		
		@Override
		public void onFirstBtnListener() {
			
		}
		
		@Override
		public void okOnClickListener(int type) {
			setAllSearchPassInfos();
			Intent i = new Intent(mContext, PublishRoute_PublishActivityNew.class);
			i.putExtra("Route", mRoute);
			mContext.startActivity(i);
		}
		
	};
	
	/**
	 * Replaces the pass list with exactly two entries, start first and end second; it reads
	 * mStartPoint and mEndPoint directly, so both must be set, which holds whenever the no-data
	 * dialog came from a search.
	 */
	public void setAllSearchPassInfos() {
		mRoute.setRoutePassList(null);
		List<com.torlerix.owner.entity.RoutePassInfo> routePassInfos = new ArrayList< com.torlerix.owner.entity.RoutePassInfo>();
		com.torlerix.owner.entity.RoutePassInfo startPassInfo = new com.torlerix.owner.entity.RoutePassInfo();
		startPassInfo.setAddress(mStartAddress);
		startPassInfo.setLatitude(mStartPoint.getLatitude());
		startPassInfo.setLongitude(mStartPoint.getLongitude());
		com.torlerix.owner.entity.RoutePassInfo endPassInfo = new com.torlerix.owner.entity.RoutePassInfo();
		endPassInfo.setAddress(mEndAddress);
		endPassInfo.setLatitude(mEndPoint.getLatitude());
		endPassInfo.setLongitude(mEndPoint.getLongitude());
		routePassInfos.add(startPassInfo);
		routePassInfos.add(endPassInfo);
		mRoute.setRoutePassList(routePassInfos);
	}
	
	/**
	 * Uses only the first point of the returned list; a null or empty list, or a null first entry,
	 * leaves the start unchanged. The text view is set to the same address, so onSearchBtn's
	 * equality check passes until the user edits it.
	 */
	public void updateStart(ArrayList<RoutePassInfo> routePassInfos) {
		if (null != routePassInfos && 0 != routePassInfos.size()) {
			RoutePassInfo routePassInfo = routePassInfos.get(0);
			if (null != routePassInfo) {
				mStartAddress = routePassInfo.getAddress();
				mStartPoint = new LatLonPoint(routePassInfo.getLatitude(), routePassInfo.getLongitude());
				mStartTv.setText(mStartAddress);
				log("updateStart Start :mStartAddress ="+mStartAddress+",mStartPoint="+mStartPoint);
			}
		}
	}
	/**
	 * Same rules as updateStart, applied to the end address, end point and end text view.
	 */
	public void updateEnd(ArrayList<RoutePassInfo> routePassInfos) {
		if (null != routePassInfos && 0 != routePassInfos.size()) {
			RoutePassInfo routePassInfo = routePassInfos.get(0);
			if (null != routePassInfo) {
				mEndAddress = routePassInfo.getAddress();
				mEndPoint = new LatLonPoint(routePassInfo.getLatitude(), routePassInfo.getLongitude());
				mEndTv.setText(mEndAddress);
				log("updateEnd mEndAddress :mEndAddress ="+mEndAddress+",mEndPoint="+mEndPoint);
			}
		}
	}
	
	public void startSearchResult() {}
	public void endSearchResult() {}
	
}
