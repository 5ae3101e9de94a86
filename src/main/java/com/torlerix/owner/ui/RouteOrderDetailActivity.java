package com.torlerix.owner.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.torlerix.owner.R;
import com.torlerix.owner.api.OrderManager;
import com.torlerix.owner.api.RouteOrderAgreeHttpRequest;
import com.torlerix.owner.api.RouteOrderModifyGoldHttpRequest;
import com.torlerix.owner.api.RouteOrderNoArriveHttpRequest;
import com.torlerix.owner.api.RouteOrderRefundDealHttpRequest;
import com.torlerix.owner.api.RouteOrderRefuseHttpRequest;
import com.torlerix.owner.entity.RouteOrderInfo;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.LocationServiceOperate;
import com.torlerix.owner.util.UIHelper;
import com.torlerix.owner.util.Util;
import com.torlerix.owner.widget.PersonInfoView;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for one route order. It loads the order by id, shows actions that depend on the
 * order status, and hands every newer copy of the order back to the caller with the same
 * OrderIndex and RouteOrderClassify it was started with.
 */
public class RouteOrderDetailActivity extends BaseActivity {

	private String mOrderId;
	
	private int mOrderIndex;
	
	private int mRouteOrderClassify;
	
	private LinearLayout mContentAreaLl;
	
	private LinearLayout mUpdateAreaLl;
	
	private TextView mUpdatePromptTv;
	
	private ProgressBar mWaitPb;
	
	private PersonInfoView mPersonInfoView;
	
	private TextView mStartTv;
	
	private TextView mEndTv;
	
	private TextView mStartTimeTv;
	
	private TextView mCostTv;
	
	private TextView mSeatTv;
	
	private TextView mOwnerRouteTv;
	
	private TextView mRemarkTv;
	
	private CheckBox mRefuseOrderCb;
	
	private Button mRefuseBtn;
	
	private Button mAgreeBtn;
	
	private Button mThreeBtn;
	
	private HttpRequest mGetOrderDetailRequest;
	
	private RouteOrderInfo mRouteOrderInfo;
	
	private RouteOrderRefuseHttpRequest mRouteOrderRefuseHttpRequest;
	
	private RouteOrderAgreeHttpRequest mRouteOrderAgreeHttpRequest;
	
	private RouteOrderRefundDealHttpRequest mRouteOrderRefundDealHttpRequest;
	
	private RouteOrderModifyGoldHttpRequest mRouteOrderModifyGoldHttpRequest;
	
	private RouteOrderNoArriveHttpRequest mRouteOrderNoArriveHttpRequest;
	
	/**
	 * Set just before a location fix is requested for the no-arrive report. The first fix clears
	 * it and sends the report, so later fixes do not send it again.
	 */
	private boolean isNoArriveHttpRequest;
	
	private String mNewGold = null;
	
	private String mRefuseRefundReason = null;
	
	private String mNoArriveNote = null;
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_routeOrderDetail_refuse:
				onRefuseButton();
				break;
			case R.id.btn_routeOrderDetail_agree:
				onAgreeButton();
				break;
			// The update area only has this listener while it shows the retry prompt, so a tap
			// re-fetches the detail. It has no listener while waiting.
			case R.id.ll_routeOrderDetail_updateArea:
				getOrderDetailHttpRequest(mOrderId);
				break;
			}
		}
		
	};
	
	/**
	 * One listener serves every request and routes by tag. "getOrderDtail" must stay spelled
	 * exactly as set in getOrderDetailHttpRequest. The other tags are the ones reported by the
	 * Route* request classes.
	 */
	private HttpRequest.HttpRequestListeners mHttpRequestListeners = new HttpRequest.HttpRequestListeners() {

		@Override
		public void beforeHttpRequest(HttpRequest httpRequest, String requestTag) {
			log("beforeHttpRequest() ...");
			if ("getOrderDtail".equals(requestTag)) {
				dispUpdateAreaWaitProgressBar();
			}else if ("RouteOrderRefuse".equals(requestTag)) {
				showProgressDialog();
			}else if ("RouteOrderAgree".equals(requestTag)) {
				showProgressDialog();
			}else if ("RouteOrderRefundDeal".equals(requestTag)) {
				showProgressDialog();
			}else if ("RouteOrderModifyGold".equals(requestTag)) {
				showProgressDialog();
			}else if ("RouteOrderNoArrive".equals(requestTag)) {
				
			}
		}
		
		@Override
		public void receiveResponse(HttpRequest httpRequest, String requestTag, String resultResponse) {
			log("receiveResponse() ... requestTag ==" + requestTag);
			// The detail load has no progress dialog. Its wait and retry state is the update area.
			if ("getOrderDtail".equals(requestTag)) {
				jsonGetOrderDetail(resultResponse);
			}else if ("RouteOrderRefuse".equals(requestTag)) {
				closeProgressDialog();
				jsonOrderAgreeOrRefund(resultResponse);
			}else if ("RouteOrderAgree".equals(requestTag)) {
				closeProgressDialog();
				jsonOrderAgreeOrRefund(resultResponse);
			}else if ("RouteOrderRefundDeal".equals(requestTag)) {
				closeProgressDialog();
				jsonRefundAgreeOrRefund(resultResponse);
			}else if ("RouteOrderModifyGold".equals(requestTag)) {
				closeProgressDialog();
				jsonModifyOrderGold(resultResponse);
			}else if ("RouteOrderNoArrive".equals(requestTag)) {
				closeProgressDialog();
				jsonParseNoArrive(resultResponse);
			}
		}

		@Override
		public void errorResponse(HttpRequest httpRequest, String requestTag) {
			log("errorResponse() ...");
			if ("getOrderDtail".equals(requestTag)) {
				dispUpdateAreaPromptText();
			}else if ("RouteOrderRefuse".equals(requestTag)) {
				closeProgressDialog();
				showToast(getString(R.string.operateFail));
			}else if ("RouteOrderAgree".equals(requestTag)) {
				closeProgressDialog();
				showToast(getString(R.string.operateFail));
			}else if ("RouteOrderRefundDeal".equals(requestTag)) {
				closeProgressDialog();
				showToast(getString(R.string.operateFail));
			}else if ("RouteOrderModifyGold".equals(requestTag)) {
				closeProgressDialog();
				showToast(getString(R.string.operateFail));
			}else if ("RouteOrderNoArrive".equals(requestTag)) {
				closeProgressDialog();
				showToast(getString(R.string.operateFail));
			}
		}

	};
	
	/**
	 * Missing or invalid extras close the screen before any view or location service is set up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasTop(true);
		setContentView(R.layout.route_order_detail);
		if (!initData()) {
			finish();
		}else {
			initView();
			mLocationServiceOperate = new LocationServiceOperate(mContext);
			mLocationServiceOperate.bindLocationService();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Every pending request is stopped so no callback reaches this finished screen. Location
		// updates stop before the location service is unbound.
		super.onDestroy();
		if (mGetOrderDetailRequest != null) {
			mGetOrderDetailRequest.stopRequest();
			mGetOrderDetailRequest = null;
		}
		
		if (mRouteOrderRefuseHttpRequest != null) {
			mRouteOrderRefuseHttpRequest.stop();
			mRouteOrderRefuseHttpRequest = null;
		}
		
		if (mRouteOrderAgreeHttpRequest != null) {
			mRouteOrderAgreeHttpRequest.stop();
			mRouteOrderAgreeHttpRequest = null;
		}
		
		if (mRouteOrderRefundDealHttpRequest != null) {
			mRouteOrderRefundDealHttpRequest.stop();
			mRouteOrderRefundDealHttpRequest = null;
		}
		
		if (mRouteOrderModifyGoldHttpRequest != null) {
			mRouteOrderModifyGoldHttpRequest.stop();
			mRouteOrderModifyGoldHttpRequest = null;
		}
		
		if (mRouteOrderNoArriveHttpRequest != null) {
			mRouteOrderNoArriveHttpRequest.stop();
			mRouteOrderNoArriveHttpRequest = null;
		}
		
		stopLocation();
		
		if (mLocationServiceOperate != null) {
			mLocationServiceOperate.unbindLocationServiceStopLocation();
			mLocationServiceOperate = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		log("onActivityResult : requestCode = " + requestCode + ",resultCode = " + resultCode + ",data = " + data);
		super.onActivityResult(requestCode, resultCode, data);
		// 22: evaluate, 24: evaluate service
		if (22 == requestCode || 24 == requestCode) {
			// The returned copy is only applied if it is the same order. It is then passed on to
			// this screen's caller too.
			if (Activity.RESULT_OK == resultCode && data != null) {
				RouteOrderInfo routeOrderInfo = data.getParcelableExtra("RouteOrderInfo");
				if (routeOrderInfo.getOrderId().equals(mRouteOrderInfo.getOrderId())) {
					mRouteOrderInfo = routeOrderInfo;
					dispOrderDetailContentArea(mRouteOrderInfo);
					setResultIntent();
				}
			}
		}
	}
	
	/**
	 * This needs a non-empty OrderId and an OrderIndex other than -1. RouteOrderClassify may be
	 * -1, because it is only echoed back in the result.
	 */
	private boolean initData() {
		boolean result = false;
		mOrderId = getIntent().getStringExtra("OrderId");
		if (!Util.isEmpty(mOrderId)) {
			mOrderIndex = getIntent().getIntExtra("OrderIndex", -1);
			if (mOrderIndex != -1) {
				mRouteOrderClassify = getIntent().getIntExtra("RouteOrderClassify", -1);
				isNoArriveHttpRequest = false;
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * The content views are looked up later, when the detail arrives.
	 */
	private void initView() {
		mContentAreaLl = (LinearLayout) findViewById(R.id.ll_routeOrderDetail_contentArea);
		mUpdateAreaLl = (LinearLayout) findViewById(R.id.ll_routeOrderDetail_updateArea);
		mUpdatePromptTv = (TextView) findViewById(R.id.tv_routeOrderDetail_updatePrompt);
		mWaitPb = (ProgressBar) findViewById(R.id.pb_routeOrderDetail_wait);
		setTitleBar(getString(R.string.orderDetail), null);
		getOrderDetailHttpRequest(mOrderId);
	}
	
	/**
	 * This runs again after every successful update. It looks up the views, resets the checkbox
	 * and re-attaches the listeners each time.
	 */
	private void dispOrderDetailContentArea(RouteOrderInfo routeOrderInfo) {
		if (routeOrderInfo == null) {
			dispUpdateAreaPromptText();
		}
		mUpdateAreaLl.setVisibility(View.GONE);
		mContentAreaLl.setVisibility(View.VISIBLE);
		mStartTv = (TextView) findViewById(R.id.tv_routeOrderDetail_start);
		mStartTv.setText(routeOrderInfo.getStartStr());
		
		mEndTv = (TextView) findViewById(R.id.tv_routeOrderDetail_end);
		mEndTv.setText(routeOrderInfo.getEndStr());
		
		mStartTimeTv = (TextView) findViewById(R.id.tv_routeOrderDetail_startTime);
		mStartTimeTv.setText(routeOrderInfo.getFormatStartTime(mContext));
		
		mCostTv = (TextView) findViewById(R.id.tv_routeOrderDetail_cost);
		mCostTv.setText(routeOrderInfo.getMoney());
		
		mSeatTv = (TextView) findViewById(R.id.tv_routeOrderDetail_seat);
		mSeatTv.setText(routeOrderInfo.getPeopleNumber());
		
		mOwnerRouteTv = (TextView) findViewById(R.id.tv_routeOrderDetail_ownerRoute);
		mOwnerRouteTv.setText(routeOrderInfo.getRouteInfo());
		
		mRemarkTv = (TextView) findViewById(R.id.tv_routeOrderDetail_remark);
		mRemarkTv.setText(routeOrderInfo.getNote());
		
		mRefuseOrderCb = (CheckBox) findViewById(R.id.cb_routeOrderDetail_refuseOrder);
		mRefuseOrderCb.setChecked(false);
		mRefuseBtn = (Button) findViewById(R.id.btn_routeOrderDetail_refuse);
		mRefuseBtn.setOnClickListener(mOnClickListener);
		mAgreeBtn = (Button) findViewById(R.id.btn_routeOrderDetail_agree);
		mAgreeBtn.setOnClickListener(mOnClickListener);
		mThreeBtn = (Button) findViewById(R.id.btn_routeOrderDetail_three);
		mThreeBtn.setOnClickListener(mOnClickListener);
		dispButtonTitle(routeOrderInfo);
		
		if (mPersonInfoView == null) {
			mPersonInfoView = new PersonInfoView(this, mContext);
		}
		mPersonInfoView.dispCarAuth(false);
		mPersonInfoView.dispDrivingAuth(false);
		mPersonInfoView.setmCertedIdcard(routeOrderInfo.getCertedIdcard());
		// Credit arrives in tenths, for example 45 is shown as 4.5.
		float credit = routeOrderInfo.getCredit() / 10.0f;
		mPersonInfoView.setCredit(credit);
		mPersonInfoView.setmHeadImgURL(routeOrderInfo.getHeadImgUrl());
		mPersonInfoView.setmName(routeOrderInfo.getName());
		mPersonInfoView.setmUserId(routeOrderInfo.getUserId());
		mPersonInfoView.setPhoneNumber(routeOrderInfo.getPhoneNumber());
		mPersonInfoView.initView();
	}
	
	/**
	 * All buttons are hidden first, so any status not listed here shows no action. The right
	 * button is only used for statuses 2, 3 and 9.
	 */
	private void dispButtonTitle(RouteOrderInfo routeOrderInfo) {
		mRefuseBtn.setVisibility(View.GONE);
		mAgreeBtn.setVisibility(View.GONE);
		mThreeBtn.setVisibility(View.GONE);
		switch (routeOrderInfo.getStatus()) {
		case 1:
			mRefuseBtn.setText(getString(R.string.orderDetail_modifyGold));
			mRefuseBtn.setVisibility(View.VISIBLE);
			break;
		case 2:
			mRefuseBtn.setVisibility(View.VISIBLE);
			mRefuseBtn.setText(getString(R.string.orderDetail_refuseOrder));
			mAgreeBtn.setVisibility(View.VISIBLE);
			mAgreeBtn.setText(getString(R.string.orderDetail_agreeOrder));
			break;
		case 3:
			if (routeOrderInfo.getStartCarpool() == 0 ) {//未上车
				mRefuseBtn.setVisibility(View.VISIBLE);
				mRefuseBtn.setText(getString(R.string.orderDetail_passangerNoArrive));
				mAgreeBtn.setVisibility(View.VISIBLE);
				mAgreeBtn.setText(getString(R.string.orderDetail_lookPassangerLocation));
			}
			break;
		case 6://待评价
			if (routeOrderInfo.getOwnerEvaluate() == 0) {
				mRefuseBtn.setText(getString(R.string.evaluate));
				mRefuseBtn.setVisibility(View.VISIBLE);
			}
			break;
		case 9:
			mRefuseBtn.setVisibility(View.VISIBLE);
			mRefuseBtn.setText(getString(R.string.orderDetail_refuseRefund));
			mAgreeBtn.setVisibility(View.VISIBLE);
			mAgreeBtn.setText(getString(R.string.orderDetail_agreeRefund));
			break;
		case 11:
			if (1 != routeOrderInfo.getServiceEvaluate()) {
				mRefuseBtn.setText(getString(R.string.orderDetail_evaluateService));
				mRefuseBtn.setVisibility(View.VISIBLE);
			}
			
			break;
		}
	}
	
	private void dispUpdateAreaWaitProgressBar() {
		mContentAreaLl.setVisibility(View.GONE);
		mUpdateAreaLl.setVisibility(View.VISIBLE);
		mUpdateAreaLl.setOnClickListener(null);
		mUpdatePromptTv.setVisibility(View.GONE);
		mWaitPb.setVisibility(View.VISIBLE);
	}
	
	private void dispUpdateAreaPromptText() {
		mContentAreaLl.setVisibility(View.GONE);
		mUpdateAreaLl.setVisibility(View.VISIBLE);
		mUpdateAreaLl.setOnClickListener(mOnClickListener);
		mWaitPb.setVisibility(View.GONE);
		mUpdatePromptTv.setVisibility(View.VISIBLE);
	}
	
	/**
	 * This must follow the same status cases as dispButtonTitle, because the left button's label
	 * and action both come from the status.
	 */
	private void onRefuseButton() {
		switch (mRouteOrderInfo.getStatus()) {
		case 1:
			createModifyCostDialog();
			break;
		case 2:
			orderRefuseHttpRequest(mOrderId);
			break;
		// The passenger has not boarded. The dialog takes the note; the report needs a location
		// fix first, so the request is sent from the location callback.
		case 3:
			if (mRouteOrderInfo.getStartCarpool() == 0 ) {//未上车
				createNoArriveDialog();
			}
			break;
		case 6://待评价
			if (mRouteOrderInfo.getOwnerEvaluate() == 0) {
				// Request code 22 is matched in onActivityResult.
				UIHelper.showRouteEvaluateDetailActivity(this, mContext, mRouteOrderInfo, 22);
			}
			break;
		case 9:
			createRefuseRefundDialog();
			break;
		case 11:
			if (1 != mRouteOrderInfo.getServiceEvaluate()) {
				// Request code 24 is matched in onActivityResult.
				UIHelper.showRouteOrderDetailEvaluationServiceActivity(this, mContext, mRouteOrderInfo, 24);
			}
			break;
		}
	}
	
	private void onAgreeButton() {
		switch (mRouteOrderInfo.getStatus()) {
		case 2:
			orderAgreeHttpRequest(mOrderId);
			break;
		case 3:
			if (mRouteOrderInfo.getStartCarpool() == 0 ) {//未上车
				UIHelper.showRouteDetailPassengerLocationActivity(mContext, mRouteOrderInfo.getUserId());
			}
			break;
		case 9:
			refundAgreeHttpRequest(mOrderId);
			break;
		}
	}
	
	/**
	 * An empty id sends nothing. Any earlier detail request is stopped so only the latest response
	 * is shown.
	 */
	public void getOrderDetailHttpRequest(String orderId) {
		if (!Util.isEmpty(orderId)) {
			String api = "/order/detail";
			log("getOrderDetailHttpRequest : api = " + api + ", " + 
					"order_id" + " = " + orderId);
			if (mGetOrderDetailRequest != null) {
				mGetOrderDetailRequest.stopRequest();
				mGetOrderDetailRequest = null;
			}
			mGetOrderDetailRequest = new HttpRequest(mContext, api, new BasicNameValuePair("order_id", orderId));
			mGetOrderDetailRequest.setRequestTag("getOrderDtail");
			mGetOrderDetailRequest.setHttpRequestListeners(mHttpRequestListeners);
			mGetOrderDetailRequest.sendRequest();
		}
	}
	
	public void orderRefuseHttpRequest(String orderId) {
		mRouteOrderRefuseHttpRequest = new RouteOrderRefuseHttpRequest(mContext, mHttpRequestListeners);
		mRouteOrderRefuseHttpRequest.sendHttpRequest(orderId);
	}
	
	public void orderAgreeHttpRequest(String orderId) {
		mRouteOrderAgreeHttpRequest = new RouteOrderAgreeHttpRequest(mContext, mHttpRequestListeners);
		mRouteOrderAgreeHttpRequest.sendHttpRequest(orderId);
	}
	
	/**
	 * Refuse and agree refund share one field and one tag, so starting either stops the one still
	 * pending.
	 */
	public void refundRefuseHttpRequest(String orderId, String note) {
		if (mRouteOrderRefundDealHttpRequest != null) {
			mRouteOrderRefundDealHttpRequest.stop();
			mRouteOrderRefundDealHttpRequest = null;
		}
		mRouteOrderRefundDealHttpRequest = new RouteOrderRefundDealHttpRequest(mContext, mHttpRequestListeners);
		mRouteOrderRefundDealHttpRequest.sendRefuseRefundHttpRequest(orderId, note);
	}
	
	/**
	 * Same shared field as refundRefuseHttpRequest.
	 */
	public void refundAgreeHttpRequest(String orderId) {
		if (mRouteOrderRefundDealHttpRequest != null) {
			mRouteOrderRefundDealHttpRequest.stop();
			mRouteOrderRefundDealHttpRequest = null;
		}
		mRouteOrderRefundDealHttpRequest = new RouteOrderRefundDealHttpRequest(mContext, mHttpRequestListeners);
		mRouteOrderRefundDealHttpRequest.sendAgreeRefundHttpRequest(orderId);
	}
	
	public void modifyGoldHttpRequest(String orderId, String money) {
		if (mRouteOrderModifyGoldHttpRequest != null) {
			mRouteOrderModifyGoldHttpRequest.stop();
			mRouteOrderModifyGoldHttpRequest = null;
		}
		mRouteOrderModifyGoldHttpRequest = new RouteOrderModifyGoldHttpRequest(mContext, mHttpRequestListeners);
		mRouteOrderModifyGoldHttpRequest.sendHttpRequest(orderId, money);
	}
	
	/**
	 * "101" in data.result means success. Success also tells the order manager's observer that an
	 * order changed. Every other outcome shows the retry prompt.
	 */
	private void jsonGetOrderDetail(String resultResponse) {
		try {
			JSONObject resultResponseJSONObject = new JSONObject(resultResponse);
			if (!checkServerResponse(resultResponseJSONObject, null, true)) {
				dispUpdateAreaPromptText();
			}else {
				String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");
				JSONObject dataJSONObject = new JSONObject(data);
				if (Util.getStringFromJSONObject(dataJSONObject, "result").equals("101")) {
					OrderManager.OrderUnReadObserver observer = ((MarianaApplication)getApplication()).getOrderManager().getObserVer();
					if (observer != null) {
						observer.orderChangeState();
					}
					JSONObject orderObj = dataJSONObject.getJSONObject("orderinfo");
					mRouteOrderInfo = RouteOrderInfo.jsonOrderInfo(orderObj);
					if(mRouteOrderInfo != null) {
						dispOrderDetailContentArea(mRouteOrderInfo);
						setResultIntent();
					}else {
						dispUpdateAreaPromptText();
					}
				}else {
					dispUpdateAreaPromptText();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			log(mContext.getString(R.string.serverResponseResult), e);
			dispUpdateAreaPromptText();
		}
	}
	
	/**
	 * Used for both agree and refuse order responses. On "101" the order from data.orderinfo
	 * replaces the shown one.
	 */
	private void jsonOrderAgreeOrRefund(String resultResponse) {
		try {
			JSONObject resultResponseJSONObject = new JSONObject(resultResponse);
			if (checkServerResponse(resultResponseJSONObject, getString(R.string.operateFail), true)) {
				String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");
				JSONObject dataJSONObject = new JSONObject(data);
				if (Util.getStringFromJSONObject(dataJSONObject, "result").equals("101")) {
					showToast(getString(R.string.operateSuccess));
					updateRouteOrderInfo(dataJSONObject);
				}else {
					showToast(getString(R.string.operateFail));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			log(mContext.getString(R.string.serverResponseResult), e);
			showToast(getString(R.string.operateFail));
		}
	}
	
	private void jsonRefundAgreeOrRefund(String resultResponse) {
		try {
			JSONObject resultResponseJSONObject = new JSONObject(resultResponse);
			if (checkServerResponse(resultResponseJSONObject, getString(R.string.operateFail), true)) {
				String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");
				JSONObject dataJSONObject = new JSONObject(data);
				if (Util.getStringFromJSONObject(dataJSONObject, "result").equals("101")) {
					showToast(getString(R.string.operateSuccess));
					updateRouteOrderInfo(dataJSONObject);
				}else {
					showToast(getString(R.string.operateFail));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			log(mContext.getString(R.string.serverResponseResult), e);
			showToast(getString(R.string.operateFail));
		}
	}
	
	private void jsonModifyOrderGold(String resultResponse) {
		try {
			JSONObject resultResponseJSONObject = new JSONObject(resultResponse);
			if (checkServerResponse(resultResponseJSONObject, getString(R.string.operateFail), true)) {
				String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");
				JSONObject dataJSONObject = new JSONObject(data);
				String result = Util.getStringFromJSONObject(dataJSONObject, "result");
				// "145" gets its own prompt about the amount format, not the generic failure.
				if (result.equals("101")) {
					showToast(getString(R.string.operateSuccess));
					updateRouteOrderInfo(dataJSONObject);
				}else if(result.equals("145")){
					showToast(getString(R.string.orderDetail_Gold_format_prompt));
				}else {
					showToast(getString(R.string.operateFail));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			log(mContext.getString(R.string.serverResponseResult), e);
			showToast(getString(R.string.operateFail));
		}
	}
	
	/**
	 * A missing orderinfo throws, and the caller's catch handles it. An order with a different id
	 * is ignored.
	 */
	private void updateRouteOrderInfo(JSONObject dataJSONObject) throws JSONException {
		JSONObject orderObj = dataJSONObject.getJSONObject("orderinfo");
		RouteOrderInfo routeOrderInfo = RouteOrderInfo.jsonOrderInfo(orderObj);
		if(routeOrderInfo != null && routeOrderInfo.getOrderId().equals(mRouteOrderInfo.getOrderId())) {
			mRouteOrderInfo = routeOrderInfo;
			dispOrderDetailContentArea(mRouteOrderInfo);
			setResultIntent();
		}
	}
	
	/**
	 * The result is RESULT_OK after every successful load or update, so the caller gets the newest
	 * copy even when the user just backs out.
	 */
	public void setResultIntent() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("RouteOrderInfo",mRouteOrderInfo);
        resultIntent.putExtra("OrderIndex", mOrderIndex);
        resultIntent.putExtra("RouteOrderClassify", mRouteOrderClassify);
        
        setResult(Activity.RESULT_OK, resultIntent);
    }
	
	/**
	 * The reason is sent as typed and may be empty.
	 */
	public void createRefuseRefundDialog(){  
        mRefuseRefundReason = null;
        AlertDialog.Builder refuseRefundDialog = new AlertDialog.Builder(mContext);  
        refuseRefundDialog.setTitle(getString(R.string.orderDetail_refuseRefund));  
        View modifyInviteRemarkDialogView = getLayoutInflater().inflate(R.layout.order_detail_refuse_refund_dialog, null);
        final EditText refuseRefundReasonEt = (EditText) modifyInviteRemarkDialogView.findViewById(R.id.et_orderDetailRefuseRefundDialog_refuseRefundReason);
        refuseRefundDialog.setView(modifyInviteRemarkDialogView);  
        refuseRefundDialog.setPositiveButton(R.string.orderDetail_refuseRefund, new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) { 
            	mRefuseRefundReason = refuseRefundReasonEt.getText().toString();
            	refundRefuseHttpRequest(mOrderId, mRefuseRefundReason);
            }  
        });
        refuseRefundDialog.setNegativeButton(getString(R.string.cancel), null);
        refuseRefundDialog.show();  
    }
	
	/**
	 * The field starts with the current amount. An empty entry only shows a prompt, and an
	 * unchanged amount sends nothing.
	 */
	public void createModifyCostDialog(){  
        mNewGold = null;
        AlertDialog.Builder modifyCostDialog = new AlertDialog.Builder(mContext);  
        modifyCostDialog.setTitle(getString(R.string.orderDetail_modifyGold));  
        View modifyInviteRemarkDialogView = getLayoutInflater().inflate(R.layout.order_detail_modify_cost_dialog, null);
        final EditText costEt = (EditText) modifyInviteRemarkDialogView.findViewById(R.id.et_orderDetailModifyCostDialog_cost);
        if (mRouteOrderInfo.getMoney() != null) {
        	costEt.setText(mRouteOrderInfo.getMoney());
		}
        modifyCostDialog.setView(modifyInviteRemarkDialogView);  
        modifyCostDialog.setPositiveButton(R.string.orderDetail_modifyGold, new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) { 
            	mNewGold = costEt.getText().toString();
            	if (Util.isEmpty(mNewGold)) {
            		showToast(getString(R.string.orderDetail_Gold_null_prompt));
				}else if (!mNewGold.equals(mRouteOrderInfo.getMoney())) {
					modifyGoldHttpRequest(mOrderId, mNewGold);
				}
            }  
        });  
        modifyCostDialog.setNegativeButton(getString(R.string.cancel), null);  
        modifyCostDialog.show();  
    }
	
	/**
	 * Shown by the status 3 button. The note is kept for the location callback, and the report
	 * waits for a location fix.
	 */
	public void createNoArriveDialog(){  
        mNoArriveNote = null;
        AlertDialog.Builder noArriveDialog = new AlertDialog.Builder(mContext);  
        noArriveDialog.setTitle(getString(R.string.orderDetail_passangerNoArrive));  
        View modifyInviteRemarkDialogView = getLayoutInflater().inflate(R.layout.order_detail_no_arrive_dialog, null);
        final EditText noteEt = (EditText) modifyInviteRemarkDialogView.findViewById(R.id.et_orderDetailNoArriveDialog_note);
        noArriveDialog.setView(modifyInviteRemarkDialogView);  
        noArriveDialog.setPositiveButton(R.string.orderDetail_passangerNoArrive, new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) { 
            	mNoArriveNote = noteEt.getText().toString();
            	isNoArriveHttpRequest = true;
				showProgressDialog();
				startLocation();
            }  
        });  
        noArriveDialog.setNegativeButton(getString(R.string.cancel), null);  
        noArriveDialog.show();  
    }
	
	
	private LocationServiceOperate mLocationServiceOperate;
	private LocationManagerProxy mLocationManager;
	/**
	 * Only the AMapLocation callback acts. The plain Location callbacks are required by the
	 * interface and do nothing.
	 */
	private AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
        
        
        @Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onProviderDisabled(String provider) {
			
		}

		@Override
		public void onLocationChanged(Location location) {
			
		}

		@Override
		public void onLocationChanged(AMapLocation arg0) {
			log("onLocationChanged(AMapLocation location) ... ");
			// A null fix leaves updates running. The first non-null fix sends the pending
			// no-arrive report once and then stops location.
			if (arg0 != null) {
				if (isNoArriveHttpRequest) {
					isNoArriveHttpRequest = false;
					noArriveHttpRequest(mRouteOrderInfo.getOrderId(), mNoArriveNote);
				}
				stopLocation();
			}
		}
    }; 
    
    /**
     * The manager is created again after each stop. The arguments are the "lbs" provider, at least
     * 1000 ms and 100 m between updates, and the shared listener.
     */
    private void startLocation() {
		log("startLocation ... ");
		if (mLocationManager == null) {
			mLocationManager = LocationManagerProxy.getInstance(mContext);
		}
		mLocationManager.requestLocationUpdates("lbs", 1000L, 100.0f, mAMapLocationListener);
	}
	
	/**
	 * This also runs from onDestroy when location was never started. The manager is destroyed and
	 * cleared so the next start builds a new one.
	 */
	private void stopLocation() {
        log("stopLocation ...");
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mAMapLocationListener); 
            mLocationManager.destory();
        }
        mLocationManager = null;
    }
	
	public void noArriveHttpRequest(String orderId, String note) {
		mRouteOrderNoArriveHttpRequest = new RouteOrderNoArriveHttpRequest(mContext, mHttpRequestListeners);
		mRouteOrderNoArriveHttpRequest.sendHttpRequest(orderId, note);
	}
	
	private void jsonParseNoArrive(String resultResponse) {
		try {
			JSONObject resultResponseJSONObject = new JSONObject(resultResponse);
			if (checkServerResponse(resultResponseJSONObject, null, true)) {
				String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");
				JSONObject dataJSONObject = new JSONObject(data);
				String result = Util.getStringFromJSONObject(dataJSONObject, "result");
				if (result.equals("101")) {
					showToast(getString(R.string.operateSuccess));
					updateRouteOrderInfo(dataJSONObject);
				}else if(result.equals("158")){
					showToast(getString(R.string.orderDetail_location_error));
				}else {
					showToast(getString(R.string.operateFail));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			log(mContext.getString(R.string.serverResponseResult), e);
			showToast(getString(R.string.operateFail));
		}
	}
	
}
