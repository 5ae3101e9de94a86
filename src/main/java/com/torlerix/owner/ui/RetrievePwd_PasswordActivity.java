/*
 * Last step of password recovery: it reads the phone number and the checked SMS code from the
 * Intent, asks for a new password, and posts all three to /user/refreshpwd. One network listener
 * shows a progress dialog before the request, closes it on reply or failure, and passes the body
 * to jsonParseRetrievePwd. The result is set to RESULT_OK in onCreate and again on success or
 * cancel, so whenever this screen finishes, the code screen that started it finishes too.
 */
package com.torlerix.owner.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torlerix.owner.R;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.FormatCheck;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.Util;
import com.torlerix.owner.widget.TitleBar;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePwd_PasswordActivity extends BaseActivity {

	private final static String HTTP_REQUEST_TAG_RETRIEVE_PWD = "RetrievePwd";
	private Button mConfirmBtn;
	private EditText mPasswordEt;
	
	private HttpRequest mRetrievePwdHttpRequest;
	
	private String mPhoneNumber;//手机号码
	private String mAuthCode;//验证码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setIsBindHttpRequestService(true);
		setHasTop(true);
		setContentView(R.layout.retrieve_pwd_password);
		// getIntentData returns true, and the screen closes, when either the phone number or the
		// code extra is missing or badly formed.
		if(getIntentData()){
			finish();
		}
		initView();
		// Because RESULT_OK is set this early, the code screen also closes when this screen is
		// left without a successful change.
		Intent resultIntent=new Intent();
		setResult(RESULT_OK, resultIntent);
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mRetrievePwdHttpRequest!=null){
			mRetrievePwdHttpRequest.stopRequest();
			mRetrievePwdHttpRequest = null;
		}
	}



	private boolean getIntentData(){
		mPhoneNumber = getIntent().getStringExtra("phoneNumber");
		if(mPhoneNumber==null || !FormatCheck.isPhoneNumber(mPhoneNumber)){
			return true;
		}else{
			// The code is read only once the phone number has passed its check, and it must also
			// pass FormatCheck.isAuthCode.
			mAuthCode = getIntent().getStringExtra("AuthCode");
			return mAuthCode==null || !FormatCheck.isAuthCode(mAuthCode);
		}
	}
	
	private void initView(){
		mConfirmBtn  = (Button)findViewById(R.id.retrievePwdPassword_btn_confirm);
		mConfirmBtn.setOnClickListener(mOnClickListener);
		
		mPasswordEt = (EditText)findViewById(R.id.retrievePwdPassword_et_password);
		
		setTitleBar(getString(R.string.inputNewPasswrod), mOperationListener);
	
		// The left title button is hidden, and the right one is shown labelled as cancel;
		// mOperationListener handles it.
		setTitleBarLeftBtnHide(true);
		setTitleBarRightBtnHide(false, getString(R.string.cancel));
	}
	
	
	/**
	 * 确定按钮点击事件处理
	 */
	private void confirmBtnOnClick(){
		String password = mPasswordEt.getText().toString();
		// An empty field and a password that fails FormatCheck.isLoginPwd each get their own
		// toast; only a valid password is sent.
		if(Util.isEmpty(password)){
			showToast(getString(R.string.password_null_prompt));
		}else if(!FormatCheck.isLoginPwd(password)){
			showToast(getString(R.string.password_format_prompt));
		}else{
			retrievePwdHttpRequest(mPhoneNumber, password, mAuthCode);
		}
	}
	
	
	/**
	 * 根据一些参数，给后台发送修改密码请求
	 */
	private void retrievePwdHttpRequest(String phoneNumber,String passwrod,String authCode){
		// Nothing is sent if any of the three values is empty; the request is only logged.
		if(Util.isEmpty(phoneNumber) || Util.isEmpty(passwrod) || Util.isEmpty(authCode)){
			log("retrievePwdHttpRequest : phoneNumber、passwrod、authCode is null!");
			return;
		}
		String api = "/user/refreshpwd";
		log("retrievePwdHttpRequest : api = " + api + ", phone = " + phoneNumber);
		if(mRetrievePwdHttpRequest!=null){
			mRetrievePwdHttpRequest.stopRequest();
			mRetrievePwdHttpRequest = null;
		}
		// The password is passed through Util.ToMD5 before it is sent, and the code checked on the
		// previous screen goes along as captcha.
		mRetrievePwdHttpRequest = new HttpRequest(mContext, api,new BasicNameValuePair("phone",phoneNumber), new BasicNameValuePair("pwd",Util.ToMD5(passwrod)),new BasicNameValuePair("captcha",authCode));
		mRetrievePwdHttpRequest.setRequestTag(HTTP_REQUEST_TAG_RETRIEVE_PWD);
		mRetrievePwdHttpRequest.setHttpRequestListeners(mHttpRequestListeners);
		mRetrievePwdHttpRequest.sendRequest();
	}
	
	/**
	 * 解析修改密码请求
	 */
	private void jsonParseRetrievePwd(String resultResponse){
		try {
			JSONObject resultResponseJSONObject = new JSONObject(resultResponse);
			// checkServerResponse is given the fallback failure text and must accept the reply
			// before data.result is read.
			if(checkServerResponse(resultResponseJSONObject, getString(R.string.setNewPasswrodFail), true)){
				String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");
				JSONObject dataJSONObject = new JSONObject(data);
				String result = Util.getStringFromJSONObject(dataJSONObject, "result");
				// Only 101 finishes the screen with RESULT_OK. 103, 104, 105, 110 and 111 map to
				// the phone, empty password, password format, code format and wrong code messages,
				// and any other result gets the generic failure toast.
				if(result.equals("101")){//修改密码成功
					showToast(getString(R.string.setNewPasswrodSuccess));
					Intent resultIntent=new Intent();
					setResult(RESULT_OK, resultIntent);
					finish();
				}else if(result.equals("103")){//修改密码失败---电话号码错误
					showToast(getString(R.string.phoneNumber_format_prompt));
				}else if(result.equals("104")){//修改密码失败---密码为空
					showToast(getString(R.string.password_null_prompt));
				}else if(result.equals("105")){//修改密码失败---密码格式错误
					showToast(getString(R.string.password_format_prompt));
				}else if(result.equals("110")){//修改密码失败---验证码格式错误
					showToast(getString(R.string.authCode_format_prompt));
				}else if(result.equals("111")){//修改密码失败---验证码错误
					showToast(getString(R.string.authCodeIsError));
				}else{
					showToast(getString(R.string.setNewPasswrodFail));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			log(getString(R.string.serverResponseResult));
			showToast(getString(R.string.setNewPasswrodFail));
		}
	}
	
	
	/**
	 * 标题栏按钮
	 */
	private TitleBar.OperationListener mOperationListener = new TitleBar.OperationListener() {
		
		@Override
		public void operationEvent(View v) {//右边按钮，取消
			Intent resultIntent=new Intent();
			setResult(RESULT_OK, resultIntent);
			finish();
		}
		
		@Override
		public void backEvent() {//返回按钮
			
		}
	};
	
	
	/**
	 * 按钮点击监听
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.retrievePwdPassword_btn_confirm://确定设置的密码
				confirmBtnOnClick();
				break;
			}
		}
	};
	
	/**
	 * 访问网络返回监听
	 */
	private HttpRequest.HttpRequestListeners mHttpRequestListeners = new HttpRequest.HttpRequestListeners() {
		
		@Override
		public void receiveResponse(HttpRequest httpRequest, String requestTag,
				String resultResponse) {
			log("receiveResponse() ...");
			if(requestTag.equals(HTTP_REQUEST_TAG_RETRIEVE_PWD)){//访问网络成功！
				closeProgressDialog();
				jsonParseRetrievePwd(resultResponse);
			}
		}
		
		@Override
		public void errorResponse(HttpRequest httpRequest, String requestTag) {
			log("errorResponse() ...");
			if(requestTag.equals(HTTP_REQUEST_TAG_RETRIEVE_PWD)){//访问网络失败！
				closeProgressDialog();
				showToast(getString(R.string.serverConnectError));
			}
		}
		
		@Override
		public void beforeHttpRequest(HttpRequest httpRequest, String requestTag) {
			log("beforeHttpRequest() ...");
			if(requestTag.equals(HTTP_REQUEST_TAG_RETRIEVE_PWD)){//访问网络时展示进度条！
				showProgressDialog();
			}
		}
	};
}
