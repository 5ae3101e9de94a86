/*
 * Lists the agreed passenger orders for one route passed in as the "Route" extra, and shows the
 * route's start, end and departure time above them. onCreate checks the extra and then starts a
 * network request keyed by the route's line id. The request listener switches the screen between a
 * spinner, a tap-to-retry prompt and the content area. The bottom button opens a confirmation
 * screen with the current order list, and its returned list replaces the one shown here.
 */
package com.torlerix.owner.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torlerix.owner.R;
import com.torlerix.owner.adapter.RouteAgreeOrderListAdapter;
import com.torlerix.owner.api.GetAgreeOrderInfoHttpRequest;
import com.torlerix.owner.entity.RouteAgreeOrderInfo;
import com.torlerix.owner.entity.RouteInfo;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.UIHelper;
import com.torlerix.owner.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteDetailContactPassengerActivity extends BaseActivity {

	
	// 变量 ====================================================================================================================
	private RouteAgreeOrderListAdapter mRouteAgreeOrderListAdapter;
	
	/**
	 * Set once in initData and never null after onCreate continues, so every later method reads
	 * its fields without a check.
	 */
	private RouteInfo mRoute;
	
	/**
	 * Filled by a successful server reply or by the confirmation screen's result; stays unchanged
	 * when the server's result code is not "101".
	 */
	private ArrayList<RouteAgreeOrderInfo> mRouteAgreeOrderInfos;
	
	/**
	 * Created lazily on the first request and reused by retries; onDestroy stops it and clears the
	 * reference.
	 */
	private GetAgreeOrderInfoHttpRequest mGetAgreeOrderInfoHttpRequest;
	
	
	// 控件 ====================================================================================================================
	private ImageButton mTitleLeftImgBtn;
	
	/**
	 * The content area and the update area are shown one at a time; each disp method hides one and
	 * shows the other.
	 */
	private LinearLayout mContentAreaLl;
	private LinearLayout mUpdateAreaLl;
	
	private Button mBottomBtn;
	
	private ProgressBar mWaitPb;
	
	private TextView mUpdatePromptTv;
	
	private TextView mStartTv;
	private TextView mEndTv;
	private TextView mStartTimeTv;
	
	private ListView mOrderList;
	
	
	// Activity =========================================================================================================
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.route_detail_contact_passenger);
		
		if (!initData()) {
			finish();
		} else {
			initView();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Stopping the request here keeps a late reply from touching views of a destroyed
		// Activity.
		if (mGetAgreeOrderInfoHttpRequest != null) {
			mGetAgreeOrderInfoHttpRequest.stop();
			mGetAgreeOrderInfoHttpRequest = null;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		log("onActivityResult : requestCode = " + requestCode + ",resultCode = " + resultCode + ",data = " + data);
		
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		// 21 is the request code the bottom button passes when it opens the confirmation screen,
		// so both places must change together.
		case 21:
			// 拼车确认Activity
			if (Activity.RESULT_OK == resultCode && data != null) {
				// The key must match the one the confirmation screen uses for its result list; a
				// missing key gives null and the current list is kept.
				ArrayList<RouteAgreeOrderInfo> routeAgreeOrderInfos = data.getParcelableArrayListExtra("RouteAgreeOrderInfoList");
				if (routeAgreeOrderInfos != null) {
					// The list is shown again with the returned boarding states.
					mRouteAgreeOrderInfos = routeAgreeOrderInfos;
					dispRouteDetailContentArea();
				}
			}
			break;
		}
	}
	

	// 初始化界面 ====================================================================================================================	
	
	private boolean initData() {
		// Returning false makes onCreate finish before any view is looked up, so a launch without
		// a route shows nothing.
		mRoute = getIntent().getParcelableExtra("Route");
		
		if (mRoute == null) {
			return false;
		}
		return true;
	}
	
	private void initView() {
		mTitleLeftImgBtn = (ImageButton) findViewById(R.id.imgBtn_routeDetailContactPassenger_titleLeft);
		mTitleLeftImgBtn.setOnClickListener(mViewOnClickListener);
		
		mContentAreaLl = (LinearLayout) findViewById(R.id.ll_routeDetailContactPassenger_contentArea);
		mUpdateAreaLl = (LinearLayout) findViewById(R.id.ll_routeDetailContactPassenger_updateArea);
		mUpdatePromptTv = (TextView) findViewById(R.id.tv_routeDetailContactPassenger_updatePrompt);
		mWaitPb = (ProgressBar) findViewById(R.id.pb_routeDetailContactPassenger_wait);
		
		// The content area is filled only after this request answers, so the bottom button and
		// list are not wired until then.
		getAgreeOrderInfoHttpRequest(mRoute.getLineId());
	}
	
	
	// 显示线路信息 ====================================================================================================================
	
	private void dispRouteDetailContentArea() {
		mUpdateAreaLl.setVisibility(View.GONE);
		mContentAreaLl.setVisibility(View.VISIBLE);
		
		// Views are looked up and a new adapter is built on every call, so showing a fresh list
		// from either the server or the confirmation result needs no separate refresh step.
		mBottomBtn = (Button) findViewById(R.id.btn_routeDetailContactPassenger_bottomBtn);
		mBottomBtn.setOnClickListener(mViewOnClickListener);
		
		mStartTv = (TextView) findViewById(R.id.tv_routeDetailContactPassenger_start);
		mStartTv.setText(mRoute.getOriginal());
		mEndTv = (TextView) findViewById(R.id.tv_routeDetailContactPassenger_end);
		mEndTv.setText(mRoute.getDestination());
		mStartTimeTv = (TextView) findViewById(R.id.tv_routeDetailContactPassenger_startTime);
		mStartTimeTv.setText(mRoute.getFormatLineTime(mContext));
		
		mOrderList = (ListView) findViewById(R.id.lv_routeDetailContactPassenger_passengerList);
		mRouteAgreeOrderListAdapter = new RouteAgreeOrderListAdapter(mContext, mRouteAgreeOrderInfos);
		mOrderList.setAdapter(mRouteAgreeOrderListAdapter);
	}
	
	private void dispUpdateAreaWaitProgressBar() {
		mContentAreaLl.setVisibility(View.GONE);
		mUpdateAreaLl.setVisibility(View.VISIBLE);
		// The listener is removed while loading so a tap on the spinner cannot send a second
		// request.
		mUpdateAreaLl.setOnClickListener(null);
		mUpdatePromptTv.setVisibility(View.GONE);
		mWaitPb.setVisibility(View.VISIBLE);
	}
	
	private void dispUpdateAreaPromptText() {
		mContentAreaLl.setVisibility(View.GONE);
		mUpdateAreaLl.setVisibility(View.VISIBLE);
		
		// Only in the prompt state does the update area take taps, which the click listener turns
		// into a retry.
		mUpdateAreaLl.setOnClickListener(mViewOnClickListener);
		mWaitPb.setVisibility(View.GONE);
		mUpdatePromptTv.setVisibility(View.VISIBLE);
	}
	
	// 事件监听 ====================================================================================================================
	
	private View.OnClickListener mViewOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgBtn_routeDetailContactPassenger_titleLeft:
				finish();
				break;
				
			case R.id.btn_routeDetailContactPassenger_bottomBtn:
				UIHelper.showRouteDetailCarPoolingConfirmActivity(RouteDetailContactPassengerActivity.this, mContext, mRoute, mRouteAgreeOrderInfos, 21);
				break;
				
			// Retrying sends the same line id again through the shared request object.
			case R.id.ll_routeDetailContactPassenger_updateArea:
				getAgreeOrderInfoHttpRequest(mRoute.getLineId());
				break;
			}
		}
	};
	
	private HttpRequest.HttpRequestListeners mHttpRequestListeners = new HttpRequest.HttpRequestListeners() {

		@Override
		public void beforeHttpRequest(HttpRequest httpRequest,String requestTag) {
			log("beforeHttpRequest() ...");
			
			if ("GetAgreeOrderInfo".equals(requestTag)) {
				// Every new request, including retries, first replaces whatever was shown with the
				// spinner.
				dispUpdateAreaWaitProgressBar();
			}
		}

		@Override
		public void receiveResponse(HttpRequest httpRequest,String requestTag, String resultResponse) {
			log("receiveResponse() ... requestTag ==" + requestTag);
			
			if ("GetAgreeOrderInfo".equals(requestTag)) {
				jsonGetAgreeOrderInfo(resultResponse);
			}
		}

		@Override
		public void errorResponse(HttpRequest httpRequest,String requestTag) {
			log("errorResponse() ...");
			
			if ("GetAgreeOrderInfo".equals(requestTag)) {
				dispUpdateAreaPromptText();
			}
		}
		
	};
	
	private void getAgreeOrderInfoHttpRequest(String lineid) {
		if (mGetAgreeOrderInfoHttpRequest == null) {
			mGetAgreeOrderInfoHttpRequest = new GetAgreeOrderInfoHttpRequest(mContext,mHttpRequestListeners);
		}
		mGetAgreeOrderInfoHttpRequest.sendHttpRequest(lineid);
	}
	
	private void jsonGetAgreeOrderInfo(String resultResponse) {
		try {
			JSONObject resultResponseJSONObject = new JSONObject(resultResponse);
			
			// 检查服务器返回结果中的code
			if (!checkServerResponse(resultResponseJSONObject,null, true)) {
				dispUpdateAreaPromptText();
				return;
			}
			
			String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");
			
			JSONObject dataJSONObject = new JSONObject(data);
			
			String resultCode = Util.getStringFromJSONObject(dataJSONObject, "result");
			// Util.getStringFromJSONObject must return a non-null string here, or equals would
			// throw before the branch.
			if (resultCode.equals("101")) {
				JSONArray lineObj =dataJSONObject.getJSONArray("list");
				mRouteAgreeOrderInfos = RouteAgreeOrderInfo.jsonRouteAgreeOrderInfoList(lineObj);
				dispRouteDetailContentArea();
			} else {
				// A reply with any other result code still opens the content area, showing the
				// route with the previous order list.
				dispRouteDetailContentArea();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			
			log(mContext.getString(R.string.serverResponseResult), e);
			dispUpdateAreaPromptText();
		}
	}
	
}
