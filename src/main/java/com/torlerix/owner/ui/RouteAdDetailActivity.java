/*
 * Shows the detail of one published route. It starts from the RouteInfo in the "Route" extra,
 * shows the wait view and requests the full line by its id. jsonGetRouteDetail parses the reply,
 * replacing mRoute and storing the publisher's phone. It then either fills the views through
 * dispRouteDetailContentArea and initData or switches to the error state through
 * dispUpdateAreaPromptText. The bottom buttons open a chat, a dial confirmation or an SMS
 * confirmation addressed to the publisher, and the ad button opens the publish screen with this
 * route; the start and end text on screen feed the prefilled messages.
 */
package com.torlerix.owner.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlerix.owner.R;
import com.torlerix.owner.entity.FriendInfo;
import com.torlerix.owner.entity.PublishPersonInfo;
import com.torlerix.owner.entity.RouteInfo;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.UIHelper;
import com.torlerix.owner.util.Util;
import com.torlerix.owner.widget.PersonInfoView;
import com.torlerix.owner.widget.ViewWait;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class desc 公告信息详情
 */

public class RouteAdDetailActivity extends BaseActivity {

	/**
	 * Current detail request; getRouteDetailHttpRequest stops and replaces it before each new one.
	 */
	private HttpRequest mGetRouteDetailRequest;
	private ViewWait mViewWait;

	// top title
	private ImageButton mTitleLeftImgBtn;
	private Button mTitleRightBtn;
	/**
	 * Starts as the route from the intent, whose line id drives the request, and is replaced by
	 * the route parsed from the reply.
	 */
	private RouteInfo mRoute;

	private Button mBottomContact;
	private Button mBottomCall;
	private Button mBottomSend;
	private Button mBottomBtn;

	/**
	 * Operation type extra key and values; the ad button passes the literal 1, the same value as
	 * UPDATE_AD, under the key "routeoperationType".
	 */
	public static final String OPERATION_TYPE = "operationType";
	public static final int UPDATE_AD = 1;
	public static final int DELETE_AD = 2;

	/**
	 * Publisher phone read from line.user.user_phone in the detail reply; the call and SMS dialogs
	 * build their URIs from it, and it is assigned only when a "101" reply is parsed.
	 */
	private String user_phone;

	private PersonInfoView mPersonInfoView;
	private LinearLayout mUpdateAreaLl;
	/**
	 * Copied from the start and end text views at click time to fill the chat and SMS messages.
	 */
	private String mStart;
	private String mEnd;

	private TextView mStartTv;
	private TextView mEndTv;
	private TextView mStartTimeTv;
	private TextView mRemark;
	private TextView mRemarkFieldTv;
	private TextView mSeat;
	private TextView mSeatFieldTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasTop(true);

		setContentView(R.layout.route_detail_ad);

		getIntentData();
		initView();
		// Runs after initView because getNetManager needs mUpdateAreaLl and mViewWait to show the
		// loading state.
		getNetManager();

	}

	public void getIntentData() {
		mRoute = (RouteInfo) getIntent().getParcelableExtra("Route");
	}

	/**
	 * 初始化试图组件
	 */
	private void initView() {

		mBottomContact = (Button) findViewById(R.id.btn_routeDetail_contactOwner);
		mBottomCall = (Button) findViewById(R.id.btn_routeDetail_callOwner);
		mBottomSend = (Button) findViewById(R.id.btn_routeDetail_sendOwner);

		mBottomContact.setOnClickListener(mOnClickListener);

		mBottomCall.setOnClickListener(mOnClickListener);
		mBottomSend.setOnClickListener(mOnClickListener);

		mStartTv = (TextView) findViewById(R.id.tv_routeDetail_start);
		mEndTv = (TextView) findViewById(R.id.tv_routeDetail_end);
		mStartTimeTv = (TextView) findViewById(R.id.tv_routeDetail_startTime);

		mBottomBtn = (Button) findViewById(R.id.ad_btn);
		mBottomBtn.setOnClickListener(mOnClickListener);

		mRemark = (TextView) findViewById(R.id.tv_routeDetail_remark);
		mRemarkFieldTv = (TextView) findViewById(R.id.tv_routeDetail_remarkField);
		mSeat = (TextView) findViewById(R.id.tv_routeDetail_seat);
		mSeatFieldTv = (TextView) findViewById(R.id.tv_routeDetail_seatField);
		mUpdateAreaLl = (LinearLayout) findViewById(R.id.ll_routeDetail_contentArea);
		mViewWait = (ViewWait) findViewById(R.id.viewWait);

		setTitleBar(getString(R.string.routeDetail), null);

	}

	public void getNetManager() {
		// Loading state; dispUpdateAreaPromptText calls the same method with true for the error
		// state.
		showViewWait(mUpdateAreaLl, mViewWait, false);
		// Needs mRoute from the intent; when the line id is empty getRouteDetailHttpRequest sends
		// nothing and the view stays in this state.
		getRouteDetailHttpRequest(mRoute.getLineId());
	}

	/**
	 * Reached after a successful parse through dispRouteDetailContentArea; it calls
	 * showViewWaitBrother on the content area and wait view, then fills the content from mRoute.
	 */
	public void initData() {
		log("initDate ::::::::::::::::::::" + mRoute);
		showViewWaitBrother(mUpdateAreaLl, mViewWait);
		if (mRoute != null) {

			mStartTv.setText(mRoute.getOriginalCircleAndAddress(mContext));
			mEndTv.setText(mRoute.getDestinationCircleAndAddress(mContext));
			mStartTimeTv.setText(mRoute.getFormatLineTime(mContext));
			String remark = mRoute.getLineNote();
			// Remark and seat rows show label and value together only when the value is non-empty,
			// so an empty field leaves no bare label.
			if (!Util.isEmpty(remark)) {
				mRemark.setText(remark);
				mRemark.setVisibility(View.VISIBLE);
				mRemarkFieldTv.setVisibility(View.VISIBLE);
			} else {
				mRemark.setVisibility(View.GONE);
				mRemarkFieldTv.setVisibility(View.GONE);
			}

			String seat = mRoute.getLineSeats();
			if (!Util.isEmpty(seat)) {
				mSeat.setText(seat);
				mSeat.setVisibility(View.VISIBLE);
				mSeatFieldTv.setVisibility(View.VISIBLE);
			} else {
				mSeat.setVisibility(View.GONE);
				mSeatFieldTv.setVisibility(View.GONE);
			}

		}

		initPublishInfo(mRoute.getPublishPersonInfo());
		// 自己发布的线路隐藏底部按钮
		if (mRoute.getUserId().equals(Util.getCurrentLoginUserId(mContext))) {
			UIHelper.hideView(mBottomBtn);
		}
	}

	private void dispRouteDetailContentArea(RouteInfo route) {
		if (route == null) {
			dispUpdateAreaPromptText();
		} else {
			initData();
		}
	}

	/**
	 * 发布人的信息
	 */
	public void initPublishInfo(PublishPersonInfo info) {
		// The view is created once and reused if publish info is applied again.
		if (mPersonInfoView == null) {
			mPersonInfoView = new PersonInfoView(this, mContext);
		}
		if (info != null) {
			mPersonInfoView.setmCertedCarId(info.getCertedCarId());
			mPersonInfoView.setmCertedDriving(info.getCertedDriving());
			mPersonInfoView.setmCertedIdcard(info.getCertedIdcard());
			// Credit arrives as a string and must parse as an int; Integer.parseInt throws
			// NumberFormatException otherwise, before the star rating is computed.
			mPersonInfoView.setCredit(Util.getUserratingStar(Integer
					.parseInt(info.getCredit())));
			mPersonInfoView.setmHeadImgURL(info.getHeadImgUrl());

			mPersonInfoView.setmName(info.getNickName());
			mPersonInfoView.setmUserId(info.getUserId());
			mPersonInfoView.dispCarAuth(false);
			mPersonInfoView.dispDrivingAuth(false);
			mPersonInfoView.initView();
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_routeDetail_contactOwner:
				// The chat target is built from the publisher info, and the prefilled carpool
				// message names the start and end exactly as shown on screen.
				FriendInfo friendInfo = FriendInfo.getFriendInfo(mRoute
						.getPublishPersonInfo());
				mStart = mStartTv.getText().toString();
				mEnd = mEndTv.getText().toString();

				String info = "我在无忧顺风车平台看到您发布了一条从“" + mStart + "（线路起点）”到“"
						+ mEnd + "（线路终点）”的线路，想与您一起拼车，请回复。";

				UIHelper.showChatActivity(mContext, friendInfo, info);
				break;
			case R.id.btn_routeDetail_callOwner:
				ShowCallDialog();

				break;
			case R.id.btn_routeDetail_sendOwner:
				ShowSendDialog();
				break;
			// Opens the publish screen with the current route and operation type 1; it is started
			// without a result.
			case R.id.ad_btn:
				if (mRoute != null) {
					Intent i = new Intent(mContext,
							PublishRoute_PublishActivityNew.class);
					i.putExtra("routeoperationType",
							1);
					i.putExtra("Route", mRoute);
					mContext.startActivity(i);
				}

				break;
			}
		}
	};

	// 拨打电话alert
	private void ShowCallDialog() {
		new AlertDialog.Builder(mContext)
				.setTitle(getString(R.string.call_onwer))
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent intent = new Intent();
						// ACTION_DIAL only fills the dialer with the number; the user still places
						// the call.
						intent.setAction(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + user_phone));
						startActivity(intent);
					}
				}).setNegativeButton(getString(R.string.cancel), null).show();
	}

	// 发送短信的dialog
	private void ShowSendDialog() {
		new AlertDialog.Builder(mContext)
				.setTitle(getString(R.string.send_onwer))
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						mStart = mStartTv.getText().toString();
						mEnd = mEndTv.getText().toString();

						// smsto: with ACTION_SENDTO targets an SMS app, and sms_body prefills the
						// same message text the chat button sends.
						Uri smsToUri = Uri.parse("smsto:" + user_phone);
						Intent intent = new Intent(Intent.ACTION_SENDTO,
								smsToUri);
						intent.putExtra(
								"sms_body",
								"我在无忧顺风车平台看到您发布了一条从“"
										+ mStart
										+ "（线路起点）”到“"
										+ mEnd
										+ "（线路终点）”的线路，想与您一起拼车，请回复。");
						startActivity(intent);
					}
				}).setNegativeButton(getString(R.string.cancel), null).show();
	}

	/**
	 * Results from activities started here are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * 获取线路详情
	 * 
	 * @param lineId
	 */
	public void getRouteDetailHttpRequest(String lineId) {
		if (!Util.isEmpty(lineId)) {
			String api = "/lislave/detail";
			log("getRouteDetailHttpRequest : api = " + api + ", lineid = "
					+ lineId);
			// Any request still running is stopped first, so only the latest reply reaches the
			// listener under the getRouteDtail tag.
			if (mGetRouteDetailRequest != null) {
				mGetRouteDetailRequest.stopRequest();
				mGetRouteDetailRequest = null;
			}
			mGetRouteDetailRequest = new HttpRequest(mContext, api,
					new BasicNameValuePair("lineid", lineId));
			mGetRouteDetailRequest.setRequestTag("getRouteDtail");
			mGetRouteDetailRequest
					.setHttpRequestListeners(mHttpRequestListeners);
			mGetRouteDetailRequest.sendRequest();
		}
	}

	/**
	 * HTTP 请求监听器
	 */
	private HttpRequest.HttpRequestListeners mHttpRequestListeners = new HttpRequest.HttpRequestListeners() {
		@Override
		public void receiveResponse(HttpRequest httpRequest,
				String requestTag, String resultResponse) {
			log("receiveResponse() ... requestTag ==" + requestTag);
			// The tag must match the literal set in getRouteDetailHttpRequest, spelling included.
			if ("getRouteDtail".equals(requestTag)) {
				jsonGetRouteDetail(resultResponse);
			}
		}

		@Override
		public void errorResponse(HttpRequest httpRequest, String requestTag) {
			log("errorResponse() ...");
			// A failed detail request switches to the error state, while the network toast shows
			// for every tag.
			if ("getRouteDtail".equals(requestTag)) {
				dispUpdateAreaPromptText();
			}
			showToast(getString(R.string.net_error));
		}

		@Override
		public void beforeHttpRequest(HttpRequest httpRequest,
				String requestTag) {
			log("beforeHttpRequest() ...");
			if ("getRouteDtail".equals(requestTag)) {
			}
		}
	};

	/**
	 * 解析线路详情
	 * 
	 * @param resultResponse
	 */
	private void jsonGetRouteDetail(String resultResponse) {
		try {
			JSONObject resultResponseJSONObject = new JSONObject(resultResponse);
			// Every failure branch below, a JSONException included, ends in
			// dispUpdateAreaPromptText, so a bad reply always leaves the screen in the error
			// state.
			if (checkServerResponse(resultResponseJSONObject, null, true)) {
				String data = Util.getStringFromJSONObject(
						resultResponseJSONObject, "data");
				JSONObject dataJSONObject = new JSONObject(data);
				String result = Util.getStringFromJSONObject(dataJSONObject,
						"result");
				// Only "101" fills the screen; getJSONObject throws when "line" or its "user"
				// object is missing, which also ends in the error state through the catch.
				if (result.equals("101")) {
					JSONObject lineObj = dataJSONObject.getJSONObject("line");
					user_phone = Util.getStringFromJSONObject(
							lineObj.getJSONObject("user"), "user_phone");
					mRoute = RouteInfo.jsonAdDetail(lineObj);
					if (mRoute != null) {
						dispRouteDetailContentArea(mRoute);
					} else {
						dispUpdateAreaPromptText();
					}
				} else {
					dispUpdateAreaPromptText();
				}
			} else {
				dispUpdateAreaPromptText();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			log(mContext.getString(R.string.serverResponseResult), e);
			dispUpdateAreaPromptText();
		}
	}

	/**
	 * 显示加载出错
	 */
	private void dispUpdateAreaPromptText() {
		showViewWait(mUpdateAreaLl, mViewWait, true);
	}
}
