/*
 * Shows a finished route order's start, end and counterpart profile, lets the user score it on
 * three star bars, and posts the scores as an order evaluation. onCreate reads the order from the
 * launching Intent and closes at once if it is absent; otherwise initView wires the bars, the
 * submit button and OrderManager. Rating callbacks write the three score fields that the button's
 * request reads. The OrderManager listener sends the tagged response to jsonParseEvaluateResult,
 * which on success returns the updated order to the caller and finishes.
 */
package com.torlerix.owner.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torlerix.owner.R;
import com.torlerix.owner.api.OrderManager;
import com.torlerix.owner.entity.RouteOrderInfo;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.Util;
import com.torlerix.owner.widget.PersonInfoView;
import com.torlerix.owner.widget.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteEvaluateDetailActivity extends BaseActivity {
	/**
	 * Tag sent with the evaluation request and compared in every listener callback, so only this
	 * request's responses toggle the progress dialog or get parsed.
	 */
	private static String HTTP_REQUEST_TAG_EVALUATE_ORDER = "evaluateOrder";

	private OrderManager mRouteManager;
	private PersonInfoView mPersonInfoView;
	private TextView mStartTv;
	private TextView mEndTv;
	private RouteOrderInfo mRouteOrderInfo;
	private Button mBtnEvaluate;
	private RatingBar mOntimeRat;
	private RatingBar mCultureRat;
	private RatingBar	mSaveRat;

	/**
	 * Scores on a ten-point scale, filled from the star bars and sent as they are; each starts at
	 * 10 once initView ends.
	 */
	private float mOntimeValue;
	private float mCultureValue;
	private float mSafeValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasTop(true);

		setContentView(R.layout.carpool_evaluate_detail);
		initTop();
		// initView reads mRouteOrderInfo without null checks, so it runs only after initData has
		// found the "RouteOrderInfo" extra.
		if (!initData()) {
			finish();
		} else {
			initView();
		}
	}

	private boolean initData() {
		mRouteOrderInfo = (RouteOrderInfo) getIntent().getParcelableExtra("RouteOrderInfo");
		return mRouteOrderInfo != null;
	}

	private void initView() {
		mOntimeRat = (RatingBar)this.findViewById(R.id.rating_onTime);
		mCultureRat = (RatingBar)this.findViewById(R.id.rating_culture);
		mSaveRat = (RatingBar)this.findViewById(R.id.rating_safe);
		mOntimeRat.setOnRatingBarChangeListener(mOnRatingListener);
		mCultureRat.setOnRatingBarChangeListener(mOnRatingListener);
		mSaveRat.setOnRatingBarChangeListener(mOnRatingListener);

		mBtnEvaluate = (Button) findViewById(R.id.btn_carPool_complain);
		mRouteManager = new OrderManager(this);
		mRouteManager.setHttpRequestListeners(mHttpRequestListeners);
		mBtnEvaluate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends whatever the three score fields hold at click time, in safe, culture,
				// on-time order, together with the order's user id.
				mRouteManager.addOrderEvaluate(mRouteOrderInfo.getOrderId(), mSafeValue, mCultureValue, mOntimeValue, mRouteOrderInfo.getUserId(), "1", HTTP_REQUEST_TAG_EVALUATE_ORDER);
			}
		});
		
		mStartTv = (TextView) this
				.findViewById(R.id.tv_carpoolEvaluateDetail_start);
		mStartTv.setText(mRouteOrderInfo.getStartStr());
		mEndTv = (TextView) this.findViewById(R.id.tv_carpoolEvaluateDetail_end);
		mEndTv.setText(mRouteOrderInfo.getEndStr());

		if (mPersonInfoView == null) {
			mPersonInfoView = new PersonInfoView(this, mContext);
		}

		mPersonInfoView.setmCertedCarId(mRouteOrderInfo.getCertedCarId());
		mPersonInfoView.setmCertedDriving(mRouteOrderInfo.getCertedDriving());
		mPersonInfoView.setmCertedIdcard(mRouteOrderInfo.getCertedIdcard());
		// The stored credit is divided by ten for display, e.g. 45 becomes 4.5.
		float credit = mRouteOrderInfo.getCredit();
		credit = credit / 10;
		mPersonInfoView.setCredit(credit);
		mPersonInfoView.setmHeadImgURL(mRouteOrderInfo.getHeadImgUrl());
		mPersonInfoView.setmName(mRouteOrderInfo.getName());
		mPersonInfoView.setmUserId(mRouteOrderInfo.getUserId());
		mPersonInfoView.initView();

		// These are set after the listeners are attached, so a bar the user never touches is sent
		// as the full score of 10.
		mSafeValue = 10;
		mCultureValue = 10;
		mOntimeValue = 10;
	}

	public void initTop() {
		// The title bar reference comes from the base class and can be null; in that case nothing
		// is configured.
		if(mFriendTop == null){
			return;
		}
		mFriendTop.setOperationListener(mOperationListener);
		mFriendTop.setRightBtnIsHide(View.GONE);
		mFriendTop.setTextTheme(getString(R.string.evaluate));
	}
	
  
	RatingBar.OnRatingBarChangeListener mOnRatingListener = new RatingBar.OnRatingBarChangeListener() {
		
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			
			log("mOnRatingListener rating : " + rating);
			
			// stars are scored on a scale of ten
			rating = rating * 2;
			// Example: 3.5 stars become 7 and are stored in the field that matches the bar's id;
			// any other id is ignored.
			switch (ratingBar.getId()) {
			case R.id.rating_safe:
				mSafeValue = rating;
				break;
			case R.id.rating_culture:
				mCultureValue = rating;
				break;
			case R.id.rating_onTime:
				mOntimeValue = rating;
				break;

			default:
				break;
			}
		}
	};
	
	TitleBar.OperationListener mOperationListener = new TitleBar.OperationListener() {

		@Override
		public void backEvent() {
			finish();
		}

		@Override
		public void operationEvent(View view) {
		}
	};
	
	private HttpRequest.HttpRequestListeners mHttpRequestListeners = new HttpRequest.HttpRequestListeners() {

		@Override
		public void beforeHttpRequest(HttpRequest httpRequest, String tag) {
			log("beforeHttpRequest() ...");
			if (HTTP_REQUEST_TAG_EVALUATE_ORDER.equals(tag)) {
				showProgressDialog();
			}
		}

		@Override
		public void receiveResponse(HttpRequest httpRequest, String tag, String resultResponse) {
			log("receiveResponse() ... requestTag =="+tag);			
			// Only this tag's response closes the dialog; a parse failure ends in the generic
			// failure toast.
			if (HTTP_REQUEST_TAG_EVALUATE_ORDER.equals(tag)) {
				closeProgressDialog();
				try {
				jsonParseEvaluateResult(resultResponse);
				}catch(JSONException e){
					e.printStackTrace();
					showToast(getString(R.string.operateFail));
				}
			}
		}

		@Override
		public void errorResponse(HttpRequest httpRequest, String tag) {
			log("errorResponse() ...");
			if (HTTP_REQUEST_TAG_EVALUATE_ORDER.equals(tag)) {
				closeProgressDialog();
				showToast(getString(R.string.operateFail));
			}
		}
	};
	
	private void jsonParseEvaluateResult(String resultResponse) throws JSONException {
		try {
			JSONObject resultResponseJSONObject = new JSONObject(resultResponse);
			// The response envelope is checked first; its "data" member is itself a JSON string
			// and is parsed a second time.
			if (checkServerResponse(resultResponseJSONObject, null, true)) {
				String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");
				JSONObject dataJSONObject = new JSONObject(data);
				// "101" in data.result is the success code; any other value shows the failure
				// toast and keeps the screen open.
				if (Util.getStringFromJSONObject(dataJSONObject, "result")
						.equals("101")) {
					showToast(getString(R.string.route_order_evalute_success));
					JSONObject orderObj = dataJSONObject.getJSONObject("orderinfo");
					RouteOrderInfo routeOrderInfo = RouteOrderInfo.jsonOrderInfo(orderObj);
					// The returned order replaces the local copy and goes back as the RESULT_OK
					// extra only when its order id matches; the screen closes on success either
					// way.
					if (routeOrderInfo != null && routeOrderInfo.getOrderId().equals(mRouteOrderInfo.getOrderId())) {
						mRouteOrderInfo = routeOrderInfo;
						Intent resultIntent = new Intent();
						resultIntent.putExtra("RouteOrderInfo", mRouteOrderInfo);
						setResult(Activity.RESULT_OK, resultIntent);
					}
					
					finish();
				} else {
					showToast(getString(R.string.operateFail));
				}
			}
		} catch (JSONException e) {
			// A malformed body or a missing "orderinfo" object ends up here: it is logged and a
			// failure toast is shown.
			e.printStackTrace();
			log(mContext.getString(R.string.serverResponseResult), e);
			showToast(getString(R.string.operateFail));
		}
	}
}
