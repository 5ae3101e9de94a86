/*
 * Lets the user edit and save a memo name for one friend, passed in the launching Intent as a
 * FriendInfo under "FriendInfo". The field is prefilled with that friend's name, and the title
 * bar's Save button calls FriendManager.saveFriendMemo with the tag "saveFriendMemo". The activity
 * is its own request listener: it shows a progress dialog before the request and closes it on
 * response or error. On result 101 it returns the trimmed name as "friendName" with RESULT_OK and
 * finishes.
 */
package com.torlerix.owner.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.torlerix.owner.R;
import com.torlerix.owner.api.FriendManager;
import com.torlerix.owner.entity.FriendInfo;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.StringUtils;
import com.torlerix.owner.util.Util;
import com.torlerix.owner.widget.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 * 解决的问题:  设置好友备注
 *
 */

public class FriendMemoActivity extends BaseActivity implements TitleBar.OperationListener, HttpRequest.HttpRequestListeners {
	private TitleBar mFriendTop;
	private EditText mEtMemoName;
    private FriendInfo mFriendInfo;
    
	private FriendManager mFriendManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasTop(true);
		setContentView(R.layout.friend_memo_activity);
		mEtMemoName = (EditText)findViewById(R.id.et_friendmemo);
		// Must be non-null, since initManager reads its name and operationEvent reads its friend
		// id.
		mFriendInfo = (FriendInfo)getIntent().getParcelableExtra("FriendInfo");
		initManager();
	}	
	
	public void initManager(){
		mFriendManager = new FriendManager(this);
		// Registers this activity as the listener, so the callbacks below receive the save
		// request's progress and result.
		mFriendManager.setHttpRequestListeners(this);
		setTitleBar(getString(R.string.friendDetail_popup_memo), this);
		setTitleBarRightBtnHide(false, getString(R.string.save));
		mEtMemoName.setText(mFriendInfo.getName());
		Util.setEditTextCursorTail(mEtMemoName);
	}
	
	/**
	 * 标题栏返回按钮
	 */
	@Override
	public void backEvent() {
		finish();
	}

	@Override
	public void operationEvent(View v) {
		log("xxxxxx");
		// Whitespace-only input counts as empty and only shows a toast; the same trimmed text is
		// what gets sent and later returned to the caller.
		if (StringUtils.isEmpty(mEtMemoName.getText().toString().trim())) {
			showToast(getString(R.string.input_no));
		} else {
			mFriendManager.saveFriendMemo(mFriendInfo.getFriendId(),mEtMemoName.getText().toString().trim(), "saveFriendMemo");
		}
	}

	@Override
	public void beforeHttpRequest(HttpRequest httpRequest, String requestTag) {
		log("beforeHttpRequest");
		showProgressDialog();
	}

	@Override
	public void receiveResponse(HttpRequest httpRequest, String requestTag,
			String resultResponse) {
		//关闭进度菜单显示
		closeProgressDialog();
		log("receiveResponse() ...");
		
		if("saveFriendMemo" == requestTag){
			parseData(resultResponse);
		}
	}
	
	public void parseData(String resultResponse){
		try {
			JSONObject ja = parseServerData(resultResponse);
			// A null parse result ends handling silently; the progress dialog was already closed
			// in receiveResponse.
			if (ja == null) {
				return;
			}
			String resultStr =  ja.getString("result");
			if ("101".equals(resultStr)) {
				showToast(getString(R.string.friendMemo_update_succ));
				
				Intent i= new Intent();
				i.putExtra("friendName", mEtMemoName.getText().toString().trim());
				setResult(Activity.RESULT_OK,i);
				finish();
			} else if ("102".equals(resultStr)) {
				showToast(getString(R.string.friendMemo_update_fail));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			log(getString(R.string.json_parse_exception), e);
			showToast(getString(R.string.json_parse_exception));
		}

	}

	@Override
	public void errorResponse(HttpRequest httpRequest, String requestTag) {
		log("errorResponse");
		closeProgressDialog();
		showToast(getString(R.string.serverConnectError));
	}
}
