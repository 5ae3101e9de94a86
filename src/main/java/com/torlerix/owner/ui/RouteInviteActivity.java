/*
 * Composes a route invitation for one or more friends and sends it to the server. The route comes
 * from the launching Intent. Recipients are either picked on a friend-selection screen, whose
 * result replaces the recipient list, or, for the "routePublishAndInvite" action, fixed to the
 * route's publisher. The title bar's send button builds a comma-joined friend-id list and a route
 * summary, then issues the request through the bound HTTP request service. The matching response
 * comes back in onReceiveHttpRequestResponse and is parsed by jsonRouteInvite, which finishes the
 * screen on success.
 */
package com.torlerix.owner.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlerix.owner.R;
import com.torlerix.owner.api.RouteInviteHttpRequest;
import com.torlerix.owner.api.RouteInvitemHttpRequest;
import com.torlerix.owner.db.MsgInfoDB;
import com.torlerix.owner.db.MsgInterlocutorInfoDB;
import com.torlerix.owner.entity.FriendInfo;
import com.torlerix.owner.entity.MsgInfo;
import com.torlerix.owner.entity.RouteInfo;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.CommonSharedPreferences;
import com.torlerix.owner.util.DBHelper;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.HttpRequestServiceOperate;
import com.torlerix.owner.util.LogUtil;
import com.torlerix.owner.util.UIHelper;
import com.torlerix.owner.util.Util;
import com.torlerix.owner.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteInviteActivity extends BaseActivity {

	private RouteInviteHttpRequest mRouteInviteHttpRequest;
	private String TAG = RouteInviteActivity.class.getCanonicalName();
	/**
	 * Request code for the friend picker, checked again in onActivityResult.
	 */
	public static final int SELECT_FRIEND = 0;
	private TextView mSendToTv;
	private TextView mRouteTv;
	private TextView mTimeTv;
	private EditText mContentEt;
	private RouteInfo mRoute;
	private String mInviteContent;
	private String mRouteDetail;
	private ImageButton mSelectFriend;
	/**
	 * Read by onSendBtn, initSendPersonText and insertChatMsgDb; it stays null until a picker
	 * result or the publish-and-invite action fills it.
	 */
	private ArrayList<FriendInfo> mFriendInfos; // 选择的好友列表
	/**
	 * Cleared only for the publish-and-invite action, which also hides the picker row.
	 */
	private boolean mNeedSelctFriend = true;
	private LinearLayout mLiAddFriend;

	
	private TitleBar.OperationListener mOperationListener = new TitleBar.OperationListener() {
		
		@Override
		public void operationEvent(View view) {
			// The title bar's right button, labelled send in initView, triggers the invitation.
			onSendBtn();
		}
		
		@Override
		public void backEvent() {
			finish();
		}
	};
	
	private HttpRequest.HttpRequestListeners mHttpRequestListeners = new HttpRequest.HttpRequestListeners() {

		@Override
		public void beforeHttpRequest(HttpRequest httpRequest, String tag) {
			log("beforeHttpRequest() ...");
				if(tag.equals("RouteInvite")){
					showProgressDialog();
				}
		}

		@Override
		public void receiveResponse(HttpRequest httpRequest, String tag,
				String resultResponse) {
			log("receiveResponse() ...");
			// Parses responses carrying the "RouteInvite" tag; the service-based path reports
			// under "RouteInvitem" instead.
			if(tag.equals("RouteInvite")){
				closeProgressDialog();
				jsonRouteInvite(resultResponse);
			}
		}

		@Override
		public void errorResponse(HttpRequest httpRequest, String tag) {
			log("errorResponse() ...");
			if(tag.equals("RouteInvite")){
				closeProgressDialog();
				showToast(getString(R.string.serverConnectError));
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Asks the base class to bind the HTTP request service; routeInviteHttpRequest can build
		// its request only once getHttpRequestServiceOperate returns a handle.
		setIsBindHttpRequestService(true);
		setHasTop(true);
		setContentView(R.layout.route_invite);
		// Views and database helpers are set up only when a route was passed in.
		if (initData()) {
			initView();
			initDatabase();
		}

	}

	private String mUserId;
	private DBHelper mDBHelper;
	private MsgInfoDB mChatDB;
	private MsgInterlocutorInfoDB mMsgInterlocutorInfoDB;
	private void initDatabase() {
		mUserId = CommonSharedPreferences.getPreferenceString(mContext,
				"USERINFO", "UserId", "");
		// Without a stored user id no database helpers are created, and mChatDB stays null.
		if (Util.isEmpty(mUserId)) {
			return;
		}
		mDBHelper = new DBHelper(mContext, "shunfengche_db_");
		mMsgInterlocutorInfoDB = new MsgInterlocutorInfoDB(mContext);
		mChatDB = new MsgInfoDB(mContext);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the listener-based request if one was created, and drops the reference.
		if(mRouteInviteHttpRequest!=null){
			mRouteInviteHttpRequest.stop();
			mRouteInviteHttpRequest = null;
		}
	}

	private boolean initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			return false;
		}
		mRoute = (RouteInfo) bundle.getParcelable("Route");
		String actionType = bundle.getString("ActivityActionType");
        // For this action the only recipient is the route's publisher, converted to a FriendInfo,
        // and no picker is offered.
        if ("routePublishAndInvite".equals(actionType)) {
        	mNeedSelctFriend = false;
        	FriendInfo friendInfo = FriendInfo.getFriendInfo(mRoute.getPublishPersonInfo());
        	log("initData friendInfo :" + friendInfo);
        	mFriendInfos = new ArrayList<FriendInfo>();
    		mFriendInfos.add(friendInfo);
        }
		return mRoute != null;
	}

	// 初始化收件人控件
	public void initSendPersonText() {

		String sendTo = null;
		// Names are joined with commas, e.g. "A" and "B" give "A,B"; an empty list leaves sendTo
		// null.
		for (int i = 0; i < mFriendInfos.size(); i++) {

			FriendInfo friendInfo = mFriendInfos.get(i);

			if (sendTo == null) {
				sendTo = friendInfo.getName();
			} else {
				sendTo += "," + friendInfo.getName();
			}
		}
		mSendToTv.setText(sendTo);
	}

	private void initView() {
		mSendToTv = (TextView) findViewById(R.id.tv_routeInvite_sendTo);

		mRouteTv = (TextView) findViewById(R.id.tv_routeInvite_route);
		mRouteTv.setText(mRoute.getOriginal() + " - " + mRoute.getDestination());

		mTimeTv = (TextView) findViewById(R.id.tv_routeInvite_time);
		mTimeTv.setText(mRoute.getFormatLineTime(mContext));

		mContentEt = (EditText) findViewById(R.id.et_routeInvite_content);

		setTitleBar(getString(R.string.invite), mOperationListener);
		// Shows the title bar's right button with the send label; mOperationListener routes it to
		// onSendBtn.
		setTitleBarRightBtnHide(false, getString(R.string.send));

		mSelectFriend = (ImageButton) findViewById(R.id.btn_selectFriend);
		mSelectFriend.setOnClickListener(mViewOnClickListener);
		mLiAddFriend = (LinearLayout) findViewById(R.id.li_routeInvite_addFriend);
		if (mNeedSelctFriend) {
			UIHelper.showView(mLiAddFriend);
		} else {
			UIHelper.hideView(mLiAddFriend);
			initSendPersonText();
		}
	}

	public View.OnClickListener mViewOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {

			case R.id.btn_selectFriend:
				// Opens the picker with the current list; the result comes back to
				// onActivityResult under SELECT_FRIEND.
				UIHelper.showSelectFriendActivityForResult(
						RouteInviteActivity.this, SELECT_FRIEND, mFriendInfos);
				break;

			default:
				break;
			}
		}
	};

	private void onSendBtn() {
		String lineid = mRoute.getLineId();
		String listenid = null;
		// Friend ids are joined with commas, e.g. ids 12 and 34 give "12,34"; listenid stays null
		// when the list is null or empty.
		if (mFriendInfos != null) {
			for (int i = 0; i < mFriendInfos.size(); i++) {

				FriendInfo friendInfo = mFriendInfos.get(i);

				String tempFriendId = friendInfo.getFriendId();
				if (listenid == null) {
					listenid = tempFriendId;
				} else {
					listenid += "," + tempFriendId;
				}
			}
		}

		if (Util.isEmpty(listenid)) {
			showToast("请选择好友");
			return;
		}

		// The message is the route line and its formatted time joined by a CRLF; the typed text is
		// sent separately as content.
		String message = getString(R.string.invite_route)
				+ mRoute.getOriginal() + " - " + mRoute.getDestination()
				+ "\r\n" + getString(R.string.invite_time)
				+ mRoute.getFormatLineTime(mContext);
		String content = mContentEt.getText().toString();
        
        // Both strings are kept in fields for insertChatMsgDb, which writes them as local chat
        // rows.
        mRouteDetail = message;
        mInviteContent = content;
		routeInviteHttpRequest(lineid, listenid, message, content);
	}

	private void routeInviteHttpRequest(String lineid, String listenid,
			String message, String content) {
		// mRouteInviteHttpRequest is created with the listener set, but the send below uses only
		// the service-based request.
		if (mRouteInviteHttpRequest == null) {
			mRouteInviteHttpRequest = new RouteInviteHttpRequest(mContext,mHttpRequestListeners);
		}
		// Created lazily and reused for later sends; if the service handle is not available yet,
		// it stays null and a failure toast is shown.
		if(mmRouteInviteHttpRequest==null){
			HttpRequestServiceOperate httpRequestServiceOperate = getHttpRequestServiceOperate();
			if(httpRequestServiceOperate!=null){
				mmRouteInviteHttpRequest = new RouteInvitemHttpRequest(mContext,getHttpRequestServiceOperate());
			}
		}
		
		if(mmRouteInviteHttpRequest==null){
			showToast("邀请好友请求失败");
			return;
		}
		// The progress dialog opens only when the request was accepted;
		// onReceiveHttpRequestResponse closes it.
		if(mmRouteInviteHttpRequest.sendHttpRequest(lineid,listenid,message,content)){
			showProgressDialog();
		}else{
			showToast("邀请好友请求失败");
		}
	}

	@Override
	protected void onReceiveHttpRequestResponse(String httpTag, long time, String responseResult, Parcelable extendParam) {
		super.onReceiveHttpRequestResponse(httpTag, time, responseResult,extendParam);
		// Responses carry the request's tag and send time; a time that differs from the current
		// request's getTime is ignored.
		if("RouteInvitem".equals(httpTag) && mmRouteInviteHttpRequest != null){
			if(time == mmRouteInviteHttpRequest.getTime()){
				closeProgressDialog();
				// The service reports a failed connection with this literal string instead of a
				// JSON body.
				if("HttpRequestConnectError".equals(responseResult)){
					showToast(getString(R.string.serverConnectError));
					return;
				}
				jsonRouteInvite(responseResult);
			}
		}
	}

	private RouteInvitemHttpRequest mmRouteInviteHttpRequest;
	private void jsonRouteInvite(String resultResponse) {
		try {
			JSONObject resultResponseJSONObject = new JSONObject(resultResponse);
			// The envelope is checked first, then its "data" string is parsed again as JSON; "101"
			// in data.result means success and closes the screen.
			if (checkServerResponse(resultResponseJSONObject,mContext.getString(R.string.operateFail), true)) {
				String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");
				JSONObject dataJSONObject = new JSONObject(data);
				if (Util.getStringFromJSONObject(dataJSONObject, "result").equals("101")) {
		              showToast(getString(R.string.operateSuccess));
					  finish();
				} else {
					showToast(getString(R.string.operateFail));
				}
			}
		} catch (JSONException e) {
			// Malformed JSON is logged and shown as a failure toast; the screen stays open for
			// another attempt.
			e.printStackTrace();
			log(mContext.getString(R.string.serverResponseResult), e);
			showToast(getString(R.string.operateFail));
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		LogUtil.log(TAG, "onActivityResult : requestCode = " + requestCode
				+ ",resultCode = " + resultCode + ",data = " + data + ",tag ==");
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful return from the friend picker is handled; cancelling keeps the current
		// list.
		if (requestCode == SELECT_FRIEND && Activity.RESULT_OK == resultCode) {

			Bundle bundle = data.getExtras();
			// The list is replaced outright; a null extra leaves mFriendInfos null and the
			// recipient text unchanged.
			mFriendInfos = bundle.getParcelableArrayList("FriendInfoList");

			LogUtil.log(TAG, "select friend d mFriendInfos :" + mFriendInfos);

			if (mFriendInfos != null) {
				initSendPersonText();
			}
		}
	}
	  /**
	   * Builds local chat rows for every recipient from the last sent invitation and inserts them
	   * in one batch through mChatDB, which initDatabase creates only when a user id is stored.
	   */
	  private void insertChatMsgDb(){
          List<ContentValues> chatList =  new ArrayList<ContentValues>();
          for (FriendInfo friendInfo : mFriendInfos) { 
              MsgInfo msgInfo = null;
              // For each friend, up to two rows are built, one from the typed note and one from
              // the route summary, each stamped with the current time in milliseconds.
              if (!Util.isEmpty(mInviteContent)) {
                  msgInfo = new MsgInfo();
                  msgInfo.setChatCreated(""+System.currentTimeMillis());
                  msgInfo.setFriendUserId(friendInfo.getFriendId());
                  msgInfo.setMsgSource("0"); //0，来自我  1 来自别人
                  msgInfo.setSendStatus("1");//0 ，发送失败 1，发送成功
                  msgInfo.setMessageType("1"); //1 文字，2图片，3，地址位置
                  msgInfo.setMessageContent(mInviteContent);
              }
              if (msgInfo != null) {
                  chatList.add(mChatDB.putData(msgInfo));
              }
              
              if (!Util.isEmpty(mRouteDetail)) {
                  msgInfo = new MsgInfo();
                  msgInfo.setChatCreated(""+System.currentTimeMillis());
                  msgInfo.setFriendUserId(friendInfo.getFriendId());
                  msgInfo.setMsgSource("0"); //0，来自我  1 来自别人
                  msgInfo.setSendStatus("1");//0 ，发送失败 1，发送成功
                  msgInfo.setMessageType("4"); //1 文字，2图片，3，地址位置 ,4 路线
                  msgInfo.setMessageContent(mRouteDetail);
              }
              
              if (msgInfo != null) {
                  chatList.add(mChatDB.putData(msgInfo));
              }
          }
          log("chat list :"+chatList.size());
          
          // All rows collected in the loop go in with a single batch insert.
          mChatDB.batchInsertContent(chatList);
          
	  }
}
