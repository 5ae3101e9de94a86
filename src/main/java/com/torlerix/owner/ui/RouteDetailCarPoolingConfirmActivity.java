/*
 * Confirms pooled passengers for one route, either by sending the confirm codes entered in the
 * passenger list or by shaking the phone to send the current location. The route and its agreed
 * orders arrive as intent extras; the list adapter shows those orders, and both server replies
 * refresh that list and return it as the activity result. A shake plays the split-image animation
 * and, when isEnanbleLocation allows, fetches a location that goes out either at once or from
 * onLocationChanged, depending on isEnanbleSendLocation. Both requests share one listener that
 * routes replies by tag.
 */
package com.torlerix.owner.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.torlerix.owner.R;
import com.torlerix.owner.adapter.RoutePassengerConfirmListAdapter;
import com.torlerix.owner.api.RouteCarPoolingConfirmHttpRequest;
import com.torlerix.owner.api.ShakeSendLocationHttpRequest;
import com.torlerix.owner.entity.RouteAgreeOrderInfo;
import com.torlerix.owner.entity.RouteInfo;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.ShakeListener;
import com.torlerix.owner.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteDetailCarPoolingConfirmActivity extends BaseActivity {
	
	private ImageButton mTitleLeftImgBtn= null;
	private Button mBottomBtn= null;
	private TextView mStartTv= null;
	private TextView mEndTv= null;
	private ListView mOrderList= null;
	private ImageView mShakeImgUpIv= null;
	private ImageView mShakeImgDownIv= null;
	
	
	private RouteInfo mRoute= null;
	private ArrayList<RouteAgreeOrderInfo> mRouteAgreeOrderInfos= null;
	private RoutePassengerConfirmListAdapter mRoutePassengerConfirmListAdapter= null;
	
	private ShakeListener mShakeListener= null;
	
	private ShakeSendLocationHttpRequest mShakeSendLocationHttpRequest= null;
	/**
	 * Gates starting a location lookup on shake; cleared when one starts and set again when the
	 * shake location request begins, answers or fails.
	 */
	private boolean isEnanbleLocation= false;
	/**
	 * When set, the next fix reported to onLocationChanged triggers the location request; cleared
	 * once a request goes out so one lookup sends one fix.
	 */
	private boolean isEnanbleSendLocation= false;
	
	private RouteCarPoolingConfirmHttpRequest mRouteCarPoolingConfirmHttpRequest= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_detail_car_pooling_confirm);
		
		// Without a Route extra the screen closes before any view is bound, since initView reads
		// the route's start and end.
		if(!initData())
		{
			finish();
		}
		else
		{
			initView();
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the shake listener and both requests; the requests are nulled so any later call
		// would build fresh ones.
		if(mShakeListener!= null) mShakeListener.stop();
		
		if(mRouteCarPoolingConfirmHttpRequest!= null)
		{
			mRouteCarPoolingConfirmHttpRequest.stop();
			mRouteCarPoolingConfirmHttpRequest= null;
		}
		
		if(mShakeSendLocationHttpRequest!= null)
		{
			mShakeSendLocationHttpRequest.stop();
			mShakeSendLocationHttpRequest= null;
		}
		
	}

	private boolean initData()
	{
		boolean isInitSuccess= false;
		
		mRoute= (RouteInfo) this.getIntent().getParcelableExtra("Route");
		if(mRoute== null)
		{
			isInitSuccess= false;
		}
		else
		{
			// The order list extra may be absent; onBottomBtn checks for null before walking it.
			mRouteAgreeOrderInfos= getIntent().getParcelableArrayListExtra("RouteAgreeOrderInfoList");
			
			isEnanbleLocation= true;
			isEnanbleSendLocation= true;
			isInitSuccess= true;
		}
		
		return isInitSuccess;
	}
	
	private void initView()
	{
		mTitleLeftImgBtn= (ImageButton) findViewById(R.id.imgBtn_routeDetailCarPoolingConfirm_titleLeft);
		mTitleLeftImgBtn.setOnClickListener(mViewOnClickListener);
		
		mBottomBtn= (Button) findViewById(R.id.btn_routeDetailCarPoolingConfirm_bottomBtn);
		mBottomBtn.setOnClickListener(mViewOnClickListener);
		
		mStartTv= (TextView) findViewById(R.id.tv_routeDetailCarPoolingConfirm_start);
		mStartTv.setText(mRoute.getOriginal());
		mEndTv= (TextView) findViewById(R.id.tv_routeDetailCarPoolingConfirm_end);
		mEndTv.setText(mRoute.getDestination());
		
		
		mOrderList= (ListView) findViewById(R.id.lv_routeDetailCarPoolingConfirm_passengerList);
		// The adapter is built from mRouteAgreeOrderInfos, the list the reply parsers later
		// receive and that is returned as the activity result.
		mRoutePassengerConfirmListAdapter= new RoutePassengerConfirmListAdapter(mContext, mRouteAgreeOrderInfos);
		mRoutePassengerConfirmListAdapter.setAdapterListeners(mAdapterListeners);
		mOrderList.setAdapter(mRoutePassengerConfirmListAdapter);
		
		mShakeImgUpIv= (ImageView) findViewById(R.id.iv_routeDetailCarPoolingConfirm_shakeImgUp);
		mShakeImgDownIv= (ImageView) findViewById(R.id.iv_routeDetailCarPoolingConfirm_shakeImgDown);
		
		mShakeListener= new ShakeListener(mContext);
		mShakeListener.setOnShakeListener(mOnShakeListener);
		// Shaking is live as soon as the view is built; onShake restarts the listener after each
		// shake.
		mShakeListener.start();
	}
	
	/**
	 * Joins the ids and entered codes of orders whose confirm flag is 0 into comma lists, in list
	 * order. For orders A (flag 0, code 12), B (flag 1) and C (flag 0, code 34) it sends ids A,C
	 * and codes 12,34. No pending orders gives the first toast; the code toast appears only when
	 * every pending order's code is null.
	 */
	private void onBottomBtn()
	{
		String orderIDString= null;
		String orderCodeString= null;
		if(mRouteAgreeOrderInfos!= null)
		{
			for(int i= 0; i< mRouteAgreeOrderInfos.size(); i++)
			{
				RouteAgreeOrderInfo routeAgreeOrderInfo= mRouteAgreeOrderInfos.get(i);
				if(routeAgreeOrderInfo.getIsCarPoolingConfirm()== 0)
				{
					if(orderIDString== null)
					{
						orderIDString= routeAgreeOrderInfo.getOrderId();
					}
					else
					{
						orderIDString+= ","+ routeAgreeOrderInfo.getOrderId();
					}
					
					if(orderCodeString== null)
					{
						orderCodeString= routeAgreeOrderInfo.getInputConfirmCodeString();
					}
					else
					{
						orderCodeString+= ","+ routeAgreeOrderInfo.getInputConfirmCodeString();
					}
				}
			}
		}
		
		if(orderIDString== null)
		{
			showToast(getString(R.string.noAgreeOrder_prompt));
		}
		else if(orderCodeString== null)
		{
			showToast(getString(R.string.code_null_prompt));
		}
		else
		{
			String lineIDString= mRoute.getLineId();
			carPoolingConfirmHttpRequest(lineIDString, orderIDString, orderCodeString);
		}
		
	}
	
	private void carPoolingConfirmHttpRequest(String lineIDString, String orderIDWordsString, String orderCodeWordsString)
	{
		// Each request object is built once and reused for later taps until onDestroy clears it.
		if(mRouteCarPoolingConfirmHttpRequest== null)
		{
			mRouteCarPoolingConfirmHttpRequest= new RouteCarPoolingConfirmHttpRequest(mContext, mHttpRequestListeners);
		}
		
		mRouteCarPoolingConfirmHttpRequest.sendHttpRequest(lineIDString, orderIDWordsString, orderCodeWordsString);
	}
	
	private void shakeSendLocationHttpRequest(String lineIDString, String longitude, String latitude)
	{
		if(mShakeSendLocationHttpRequest== null)
		{
			mShakeSendLocationHttpRequest= new ShakeSendLocationHttpRequest(mContext, mHttpRequestListeners);
		}
		
		mShakeSendLocationHttpRequest.sendHttpRequest(lineIDString, longitude, latitude);
	}
	
	/**
	 * Parses the confirm reply: only a data.result of 101 leads to parsing the rights array, any
	 * other result shows the failure toast, and a JSON error is logged and toasted. When
	 * jsonConfirmRightList returns true the list is redrawn and set as the OK result so the caller
	 * receives the updated orders.
	 */
	private void jsonCarPoolingConfirm(String result)
	{
		try
		{
			JSONObject resultResponseJSONObject = new JSONObject(result);

			if(checkServerResponse(resultResponseJSONObject, mContext.getString(R.string.operateFail), true))
			{
				String dataString= Util.getStringFromJSONObject(resultResponseJSONObject, "data");
				JSONObject dataJSONObject=new JSONObject(dataString);
				String resultString= Util.getStringFromJSONObject(dataJSONObject, "result");
				if(resultString.equals("101"))
				{
					JSONArray confirmRightListObj = dataJSONObject.getJSONArray("rights");
					
					if(RouteCarPoolingConfirmHttpRequest.jsonConfirmRightList(mRouteAgreeOrderInfos, confirmRightListObj))
					{
						mRoutePassengerConfirmListAdapter.notifyDataSetChanged();

						Intent resultIntent = new Intent();
						resultIntent.putParcelableArrayListExtra("RouteAgreeOrderInfoList", mRouteAgreeOrderInfos);
						setResult(RESULT_OK, resultIntent);
					}
				}
				else 
				{
					showToast(getString(R.string.operateFail));
				}
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			log(mContext.getString(R.string.serverResponseResult),e);
			showToast(getString(R.string.operateFail));
		}
	}
	
	/**
	 * Same reply shape as jsonCarPoolingConfirm but quieter: checkServerResponse gets false
	 * instead of true, a result other than 101 is ignored, a JSON error is only logged, and a true
	 * from jsonShakeConfirmRightList adds a vibrate call with 1000L before the list refresh and
	 * result.
	 */
	private void jsonShakeSendLocation(String result)
	{
		try
		{
			JSONObject resultResponseJSONObject = new JSONObject(result);

			if(checkServerResponse(resultResponseJSONObject, mContext.getString(R.string.operateFail), false))
			{
				String dataString= Util.getStringFromJSONObject(resultResponseJSONObject, "data");
				JSONObject dataJSONObject=new JSONObject(dataString);
				String resultString= Util.getStringFromJSONObject(dataJSONObject, "result");
				if(resultString.equals("101"))
				{
					JSONArray confirmRightListObj = dataJSONObject.getJSONArray("rights");
					
					if(RouteCarPoolingConfirmHttpRequest.jsonShakeConfirmRightList(mRouteAgreeOrderInfos, confirmRightListObj))
					{
						Util.vibrate(RouteDetailCarPoolingConfirmActivity.this, 1000L);
						mRoutePassengerConfirmListAdapter.notifyDataSetChanged();

						Intent resultIntent = new Intent();
						resultIntent.putParcelableArrayListExtra("RouteAgreeOrderInfoList", mRouteAgreeOrderInfos);
						setResult(RESULT_OK, resultIntent);
					}
				}
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			log(mContext.getString(R.string.serverResponseResult),e);
		}
	}
	
	
	private View.OnClickListener mViewOnClickListener= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_routeDetailCarPoolingConfirm_bottomBtn:
				onBottomBtn();
				break;
				
			case R.id.imgBtn_routeDetailCarPoolingConfirm_titleLeft:
				finish();
				break;

			default:
				break;
			}
		}

	};
	
	
	private RoutePassengerConfirmListAdapter.RoutePassengerConfirmListAdapterListeners mAdapterListeners= new RoutePassengerConfirmListAdapter.RoutePassengerConfirmListAdapterListeners() {

		@Override
		public void onNonArrivalBtn(String passengerId) {
			// Only a toast with the passenger id; no request is sent for a missing passenger.
			showToast("userId = "+ passengerId+ "未到！");
		}
		
	};
	
	
	private ShakeListener.OnShakeListener mOnShakeListener= new ShakeListener.OnShakeListener() {
		
		@Override
		public void onShake() {
			// The listener is stopped while the vibration and location lookup start, then started
			// again so later shakes are still heard.
			startAnim();
			
			mShakeListener.stop();
			Util.vibrate(RouteDetailCarPoolingConfirmActivity.this, new long[]{500, 200, 500, 200}, false);
			
			// A lookup starts only if the flag allows; it stays false until the shake location
			// request begins or ends.
			if(isEnanbleLocation)
			{
				startLocation();
				isEnanbleLocation= false;
			}
			
			mShakeListener.start();
		}
	};
	
	//动画效果
	public void startAnim()
	{
		// Each image travels half its own height outward in the first second and back in the next,
		// ending where it started: a 200 px tall upper image rises 100 px, then drops 100 px. The
		// lower image mirrors this downward, and true makes each set share one interpolator.
		AnimationSet animup= new AnimationSet(true);
		//平移动画 up
		TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				-0.5f);
		mytranslateanimup0.setDuration(1000);
		TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mytranslateanimup1.setDuration(1000);
		mytranslateanimup1.setStartOffset(1000);
		animup.addAnimation(mytranslateanimup0);
		animup.addAnimation(mytranslateanimup1);
		mShakeImgUpIv.startAnimation(animup);

		AnimationSet animdn= new AnimationSet(true);
		//平移动画 down
		TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mytranslateanimdn0.setDuration(1000);
		TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				-0.5f);
		mytranslateanimdn1.setDuration(1000);
		mytranslateanimdn1.setStartOffset(1000);
		animdn.addAnimation(mytranslateanimdn0);
		animdn.addAnimation(mytranslateanimdn1);
		mShakeImgDownIv.startAnimation(animdn);
	}

	/**
	 * startActivityLocationTimeLimit may hand back a point at once; then it is stored and sent
	 * now, and the send flag is cleared. A null result sets the flag so the next onLocationChanged
	 * sends the fix instead.
	 */
	private void startLocation() {
		LatLonPoint llPoint=startActivityLocationTimeLimit(true);
		if(llPoint != null) {
			mMyLocationPoint=llPoint;
			isEnanbleSendLocation= false;
			// Longitude goes first, then latitude, each turned into text by string concatenation.
			shakeSendLocationHttpRequest(
					mRoute.getLineId(),
					""+mMyLocationPoint.getLongitude(), 
					""+mMyLocationPoint.getLatitude());
		} else {
			isEnanbleSendLocation= true;
		}
	}
	
	@Override
	public void onLocationChanged(AMapLocation location) {
		log("onLocationChanged ...");
		if (location != null) {
			// LatLonPoint takes latitude before longitude, the reverse of the request's order.
			mMyLocationPoint = new LatLonPoint(location.getLatitude(),
					location.getLongitude());
			
			if(mMyLocationPoint!= null)
			{
				// The flag is cleared before sending so a later fix in this lookup does not send
				// again.
				if(isEnanbleSendLocation)
				{
					isEnanbleSendLocation= false;
					shakeSendLocationHttpRequest(
							mRoute.getLineId(),
							""+mMyLocationPoint.getLongitude(), 
							""+mMyLocationPoint.getLatitude());
				}
			}
			
			// Updates stop after the first non-null fix, whether or not it was sent.
			stopActivityLocation();
			
		}
	}
	
	private HttpRequest.HttpRequestListeners mHttpRequestListeners= new HttpRequest.HttpRequestListeners() {

		@Override
		public void beforeHttpRequest(HttpRequest request, String tag) {
			log("beforeHttpRequest() ...");
			
			// Replies are routed by tag: the confirm request gets a progress dialog, and the shake
			// request re-enables shake lookups as soon as it starts.
			if(tag.equals("RouteCarPoolingConfirm"))
			{
				showProgressDialog();
			}
			else if(tag.equals("ShakeSendLocation"))
			{
				isEnanbleLocation= true;
			}
		}

		@Override
		public void receiveResponse(HttpRequest request, String tag, String result) {
			log("receiveResponse() ...");
			
			if(tag.equals("RouteCarPoolingConfirm"))
			{
				closeProgressDialog();
				jsonCarPoolingConfirm(result);
				
			}
			else if(tag.equals("ShakeSendLocation"))
			{
				jsonShakeSendLocation(result);
				// Lookups are re-enabled after the reply is handled, and likewise in
				// errorResponse, so a shake works again whatever the outcome.
				isEnanbleLocation= true;
			}
			
		}

		@Override
		public void errorResponse(HttpRequest request, String tag) {
			log("errorResponse() ...");
			
			if(tag.equals("RouteCarPoolingConfirm"))
			{
				closeProgressDialog();
				// Only the confirm request reports a connection error to the user; a failed shake
				// request is silent.
				showToast(getString(R.string.serverConnectError));
			}
			else if(tag.equals("ShakeSendLocation"))
			{
				isEnanbleLocation= true;
			}
		}
		
	};
	
}
