/*
 * Edits the user's nickname: it fills an EditText from the preference USERINFO/Nickname and, on
 * the title bar's save action, sends the trimmed text to /user/upnickname through
 * PersonInfoModifyNicknameHttpRequest over the bound HTTP request service. The reply reaches
 * onReceiveHttpRequestResponse, is matched by tag and request time, and jsonModifyNickname stores
 * the nickname locally and closes the screen on success. mNickname holds the value last sent, so
 * that this exact value is what gets saved.
 */
package com.torlerix.owner.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;

import com.torlerix.owner.R;
import com.torlerix.owner.api.PersonInfoModifyNicknameHttpRequest;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.CommonSharedPreferences;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.HttpRequestServiceOperate;
import com.torlerix.owner.util.Util;
import com.torlerix.owner.widget.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfo_NicknameActivity extends BaseActivity {
	
	private static final String HTTP_REQUEST_TAG_MODIFY_NICKNAME = "ModifyNickname";
	
	private EditText mNicknameEt;
	private String mNickname;
	
	/**
	 * Created lazily once the HTTP service is available, then reused for later saves.
	 */
	private PersonInfoModifyNicknameHttpRequest mPersonInfoModifyNicknameHttpRequest;
	
	private HttpRequest mModifyNicknameRequest;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置是否绑定http服务
		setIsBindHttpRequestService(true);
		//设置是否显示自定义标题
		setHasTop(true);
		setContentView(R.layout.person_info_nickname);
		
		// initData must run first because initView fills the field from mNickname.
		initData();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (mModifyNicknameRequest != null) {
            mModifyNicknameRequest.stopRequest();
            mModifyNicknameRequest = null;
        }
	}

	private void initData() {
		mNickname = CommonSharedPreferences.getPreferenceString(mContext, "USERINFO","Nickname", "");
	}

	private void initView() {
		mNicknameEt = (EditText)findViewById(R.id.et_personInfoNickname_nickname);
		
		setTitleBar(getString(R.string.modifyNickname), mOperationListener);
		setTitleBarRightBtnHide(false,getString(R.string.save));
		
		// An empty stored nickname leaves the field at its layout default.
		if (!Util.isEmpty(mNickname)) {
			mNicknameEt.setText(mNickname);
		}
	}
	
	private TitleBar.OperationListener mOperationListener = new TitleBar.OperationListener() {
		
		@Override
		public void operationEvent(View v) {
			onSavaBtn();
		}
		
		@Override
		public void backEvent() {
			finish();
		}
	};
	
	/**
	 * A blank entry, including only spaces, shows a prompt and sends nothing; mNickname is set
	 * before sending so the reply handler saves the sent value.
	 */
	private void onSavaBtn() {
		String nickname = mNicknameEt.getText().toString().trim();
		
		if (Util.isEmpty(nickname)) {
			showToast(getString(R.string.nickname_null_prompt));
		} else {
			mNickname = nickname;
			modifyNicknameHttpRequest(mNickname);
		}
	}
	
	public void modifyNicknameHttpRequest(String nickname) {
		String api = "/user/upnickname";
		log("modifyNicknameHttpRequest : api = "	+ api 
			 + ", nickname = "	+ nickname);
		
		// While the service is not yet bound no request object can be made, and the same failure
		// toast is shown as when sendHttpRequest returns false.
		if (mPersonInfoModifyNicknameHttpRequest == null) {
			HttpRequestServiceOperate httpRequestServiceOperate = getHttpRequestServiceOperate();
			if (httpRequestServiceOperate != null) {
				mPersonInfoModifyNicknameHttpRequest = new PersonInfoModifyNicknameHttpRequest(mContext,getHttpRequestServiceOperate());
			}
		}
		
		if (mPersonInfoModifyNicknameHttpRequest == null) {
			showToast(getString(R.string.ModifyNickname));
		} else {
			if (mPersonInfoModifyNicknameHttpRequest.sendHttpRequest(api, nickname)) {
				showProgressDialog();
			} else {
				showToast(getString(R.string.ModifyNickname));
			}
		}
	}
	
	@Override
	protected void onReceiveHttpRequestResponse(String httpTag, long time, String responseResult, Parcelable extendParam) {
		super.onReceiveHttpRequestResponse(httpTag, time, responseResult, extendParam);
		
		// The literal equals HTTP_REQUEST_TAG_MODIFY_NICKNAME's value; a reply whose time differs
		// from the request's getTime() is ignored.
		if ("ModifyNickname".equals(httpTag) 
			&& mPersonInfoModifyNicknameHttpRequest != null
			&& time == mPersonInfoModifyNicknameHttpRequest.getTime()) {
			closeProgressDialog();
			// The connect-error marker is checked before any JSON parsing, so it gets the
			// connection prompt.
			if ("HttpRequestConnectError".equals(responseResult)) {
				showToast(getString(R.string.serverConnectError));
			} else {
				jsonModifyNickname(responseResult);
			}
		}
	}
	
	/**
	 * The "data" field is parsed as nested JSON: result "101" saves the nickname and finishes,
	 * "135" shows the nickname format prompt, and anything else or a parse error shows the generic
	 * failure.
	 */
	private void jsonModifyNickname(String resultResponse){
		try {
			JSONObject resultResponseJSONObject = new JSONObject(resultResponse);
			
			if (checkServerResponse(resultResponseJSONObject, mContext.getString(R.string.operateFail),true)) {
				String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");
				JSONObject dataJSONObject = new JSONObject(data);
				String result = Util.getStringFromJSONObject(dataJSONObject, "result");
				
				if (result.equals("101")) {
					showToast(getString(R.string.operateSuccess));
					CommonSharedPreferences.setPreferenceString(mContext, "USERINFO","Nickname", mNickname);
					finish();
				} else if(result.equals("135")){
					showToast(getString(R.string.nickname_form_prompt));
				} else {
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
	 * Callbacks keyed by HTTP_REQUEST_TAG_MODIFY_NICKNAME show the progress dialog before a
	 * request and close it on a reply or an error.
	 */
	private HttpRequest.HttpRequestListeners mHttpRequestListeners = new HttpRequest.HttpRequestListeners() {

        @Override
        public void beforeHttpRequest(HttpRequest requestSender, String requestTag) {
            log("beforeHttpRequest() ...");
            if(requestTag.equals(HTTP_REQUEST_TAG_MODIFY_NICKNAME)){
            	showProgressDialog();
            }
        }

        @Override
        public void receiveResponse(HttpRequest requestSender, String requestTag, String resultResponse) {
            log("receiveResponse() ...");
            if (requestTag.equals(HTTP_REQUEST_TAG_MODIFY_NICKNAME)) {
            	closeProgressDialog();
            	jsonModifyNickname(resultResponse);
            }
        }

        @Override
        public void errorResponse(HttpRequest requestSender, String requestTag) {
            log("errorResponse() ...");
            if (requestTag.equals(HTTP_REQUEST_TAG_MODIFY_NICKNAME)) {
            	closeProgressDialog();
            	showToast(getString(R.string.upload_fail_prompt));
            }
        }
  
    };

}
