/*
 * Lets the user rate the service on a route order and submit that rating. The order arrives as the
 * "RouteOrderInfo" parcelable extra, and without it the screen closes before any view is built. On
 * submit, the checked radio button becomes a score string, which is sent with the note through
 * RouteOrderEvaluationServiceHttpRequest. The shared mHttpRequestListeners shows and hides a
 * progress dialog around the call. A success reply replaces the stored order with the server's
 * copy, hands it back as the activity result under the same extra key, and finishes.
 */
package com.torlerix.owner.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.torlerix.owner.R;
import com.torlerix.owner.api.RouteOrderEvaluationServiceHttpRequest;
import com.torlerix.owner.entity.RouteOrderInfo;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteOrderDetailEvaluationServiceActivity extends BaseActivity {
	// 路线订单信息
	private RouteOrderInfo mRouteOrderInfo;

	// 标题
	private ImageButton mTitleLeftImgBtn;
	/**
	 * Its checked button id is turned into the score in onSubmitBtn; if no button is checked, no
	 * request is sent.
	 */
	private RadioGroup mScoreRg;
	private EditText mNoteEt;
	private Button mSubmitBtn;
	// 网络
	private RouteOrderEvaluationServiceHttpRequest mRouteOrderEvaluationServiceHttpRequest;

	/**
	 * initData must run before initView because onSubmitBtn later reads mRouteOrderInfo; returning
	 * right after finish keeps views from being set up for a missing order.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasTop(true);
		setContentView(R.layout.route_order_detail_evaluation_service);
		if(!initData()){
			finish();
			return;
		}
		initView();
	}
  
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the most recent request started by evaluationServiceHttpRequest; the field stays
		// null until the first submit.
		if(mRouteOrderEvaluationServiceHttpRequest!=null){
			mRouteOrderEvaluationServiceHttpRequest.stop();
			mRouteOrderEvaluationServiceHttpRequest = null;
		}
	}
	
	/**
	 * 初始数据
	 * @return
	 */
	private boolean initData() {
		// getParcelableExtra gives null when the caller sent no "RouteOrderInfo" extra, and that
		// false result makes onCreate finish the activity.
		mRouteOrderInfo = getIntent().getParcelableExtra("RouteOrderInfo");
		return mRouteOrderInfo != null;
	}
	
	/**
	 * 初始视图
	 */
	private void initView() {
		// 控件初始化
		mScoreRg = (RadioGroup) findViewById(R.id.rg_routeOrderDetailEvaluationService_score);
		mNoteEt = (EditText) findViewById(R.id.et_routeOrderDetailEvaluationService_note);
		mSubmitBtn = (Button) findViewById(R.id.btn_routeOrderDetailEvaluationService_submit);
		// 控件监听器初始化
		mSubmitBtn.setOnClickListener(mOnClickListener);
		// 设置TitleBar
		setTitleBar(getString(R.string.orderDetail_evaluateService), null);
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_routeOrderDetailEvaluationService_submit:
				onSubmitBtn();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 提交按钮
	 */
	private void onSubmitBtn(){
		// 判断是否选择评分
		String score = null;
		// Maps the three radio buttons to "1", "2" and "3". With nothing checked,
		// getCheckedRadioButtonId returns -1, score stays null, and the toast below asks for a
		// grade. For example, checking the satisfied button sends "2".
		switch (mScoreRg.getCheckedRadioButtonId()) {
		case com.torlerix.owner.R.id.rb_routeOrderDetailEvaluationService_verySatisfied:	// 非常满意
			score = "1";
			break;
		case com.torlerix.owner.R.id.rb_routeOrderDetailEvaluationService_satisfied:		// 还算满意
			score = "2";
			break;
		case com.torlerix.owner.R.id.rb_routeOrderDetailEvaluationService_noSatisfied:	// 失望
			score = "3";
			break;
		default:
			break;
		}
		if(Util.isEmpty(score)){
			showToast(getString(R.string.evaluationService_pleaseSelectedGrade));
			return;
		}
		// 评价内容
		String note = mNoteEt.getText().toString();
		// 评价服务Http请求
		evaluationServiceHttpRequest(mRouteOrderInfo.getOrderId(), note , score);
	}
	
	/**
	 * 评价服务Http请求
	 * @param orderid
	 * @param content
	 * @param score
	 */
	private void evaluationServiceHttpRequest(String orderid, String content, String score){
		// A new request object is created on every submit and replaces the field, so onDestroy can
		// only stop the latest one.
		mRouteOrderEvaluationServiceHttpRequest = new RouteOrderEvaluationServiceHttpRequest(mContext, mHttpRequestListeners);
		mRouteOrderEvaluationServiceHttpRequest.sendHttpRequest(orderid, content, score);
	}

	/**
	 * Every callback filters on the "RouteOrderEvaluationService" tag, so only that request
	 * toggles the progress dialog or reaches the JSON parsing.
	 */
	private HttpRequest.HttpRequestListeners mHttpRequestListeners = new HttpRequest.HttpRequestListeners() {
		@Override
		public void beforeHttpRequest(HttpRequest httpRequest, String requestTag) {
			log("beforeHttpRequest() ...");
			if ("RouteOrderEvaluationService"
					.equals(requestTag)) {
				showProgressDialog();
			}
		}

		@Override
		public void receiveResponse(HttpRequest httpRequest, String requestTag,
				String resultResponse) {
			log("receiveResponse() ... requestTag ==" + requestTag);
			if ("RouteOrderEvaluationService"
					.equals(requestTag)) {
				closeProgressDialog();
				jsonParseEvaluateService(resultResponse);
			}
		}

		@Override
		public void errorResponse(HttpRequest httpRequest, String requestTag) {
			log("errorResponse() ...");
			if ("RouteOrderEvaluationService"
					.equals(requestTag)) {
				closeProgressDialog();
				showToast(getString(R.string.operateFail));
			}
		}

	};
	
	/**
	 * 解析json
	 * @param resultResponse
	 */
	private void jsonParseEvaluateService (String resultResponse){
		try {
			JSONObject resultResponseJSONObject = new JSONObject(resultResponse);
			// When checkServerResponse returns false, nothing more happens here. Otherwise the
			// "data" field is read as a string and parsed again as its own JSON object.
			if (checkServerResponse(resultResponseJSONObject, null, true)) {
				// data
				String data = Util.getStringFromJSONObject(resultResponseJSONObject,"data");
				JSONObject dataJSONObject = new JSONObject(data);
				// 返回结果
				String result = Util.getStringFromJSONObject(dataJSONObject,"result");
    			// "101" shows success, stores the returned order and finishes. "177" shows
    			// evaluationService_scoreError and "178" shows evaluationService_exist, and both
    			// keep the screen open. Any other value shows the generic failure.
    			if(result.equals("101")){
    				// Toast
    				showToast(getString(R.string.operateSuccess));
    				// 更新路线订单界面
    				updateRouteOrderInfo(dataJSONObject);
					// updateRouteOrderInfo has already called setResult by this point, so the
					// caller receives the updated order.
					finish();
    			}else if(result.equals("177")){
    				showToast(getString(R.string.evaluationService_scoreError));
    			}else if(result.equals("178")){
    				showToast(getString(R.string.evaluationService_exist));
    			}else {
    				showToast(getString(R.string.operateFail));
				}
			}
		}catch (JSONException e) {
			// Any JSONException lands here, including one thrown by updateRouteOrderInfo after the
			// success toast. In that case finish is never reached and the screen stays open.
			e.printStackTrace();
			log(mContext.getString(R.string.serverResponseResult), e);
			showToast(getString(R.string.operateFail));
		}
	}
	/**
	 * 更新路线订单
	 * @param dataJSONObject
	 * @throws JSONException
	 */
	private void updateRouteOrderInfo(JSONObject dataJSONObject)throws JSONException {
		// getJSONObject throws JSONException when "orderinfo" is missing, and
		// jsonParseEvaluateService catches it.
		JSONObject orderObj = dataJSONObject.getJSONObject("orderinfo");
		RouteOrderInfo routeOrderInfo = RouteOrderInfo.jsonOrderInfo(orderObj);
		// The server's order is accepted only if its id matches the order being rated. Otherwise
		// no result is set, and the caller gets the default RESULT_CANCELED.
		if(routeOrderInfo!=null && routeOrderInfo.getOrderId().equals(mRouteOrderInfo.getOrderId())){
			mRouteOrderInfo = routeOrderInfo;
			Intent resultIntent = new Intent();
			// 回传
			resultIntent.putExtra("RouteOrderInfo", mRouteOrderInfo);
			setResult(RESULT_OK, resultIntent);
		}
		
	}
	
}
