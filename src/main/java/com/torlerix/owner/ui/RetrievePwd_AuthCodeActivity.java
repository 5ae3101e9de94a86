/*
 * Second step of password recovery: it takes a phone number from the launching Intent, makes the
 * user wait out a countdown before asking for a new SMS code, checks the typed code with the
 * server, and on success opens RetrievePwd_PasswordActivity. Both network calls share one
 * listener, which tells them apart by request tag, shows and closes the progress dialog, and hands
 * the body to the matching parser. The countdown value mEnableSendAuthCodeTime is written on the
 * Timer thread and read on the UI thread, which it reaches through mHandler; a resend click acts
 * only when that value is 0. When the password screen returns RESULT_OK, this screen passes
 * RESULT_OK on and finishes.
 */
package com.torlerix.owner.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torlerix.owner.R;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.FormatCheck;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.Util;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePwd_AuthCodeActivity extends BaseActivity {

	private final static String HTTP_REQUEST_TAG_SEND_AUTH_CODE = "sendAuthCode";
	private final static String HTTP_REQUEST_TAG_VERIFY_AUTH_CODE = "verifyAuthCode";
	
	/**
	 * 请求AuthCodeActivity结束
	 */
	private static final int REQUESTCODE_FINISH = 2;
	
	
	private Timer mTimer;//设置发送验证码按钮不可用定时器
	private TextView mPhoneNumberTv;//电话号码
	private EditText mAuthCodeEt;//验证码
	private TextView mNoReceiveAuthCodeTv;//收不到验证码按钮
	private Button mVerifyBtn;//验证按钮
	
	private HttpRequest mSendAuthCodeHttpRequest;
	private HttpRequest mVerifyAuthCodeHttpRequest;
	
	/**
	 * Created while the activity is built on the UI thread, so Runnables posted to it from the
	 * Timer thread run on the UI thread and may touch views.
	 */
	private Handler mHandler = new Handler();
	private String mPhoneNumber;//手机号码
	private String mAuthCode;//验证码
	private SendAuthCodeUnableTimerTask mSendAuthCodeUnableTimerTask;
	
	/**
	 * Length of the lockout in timer ticks; each tick is 1000 ms, so 60 gives one minute.
	 */
	private long BUTTON_NOTENABLE_TIME = 60;//设置发送验证码按钮不可用时间，单位：秒
	/**
	 * Seconds left before a resend is allowed; 0 means allowed, and any other value makes resend
	 * clicks do nothing.
	 */
	private long mEnableSendAuthCodeTime;//发送验证码按钮可用时间
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasTop(true);
		setContentView(R.layout.retrieve_pwd_auth_code);
		
		// getIntentData returns true when the phoneNumber extra is missing or fails
		// FormatCheck.isPhoneNumber, and then the screen is closed.
		if(getIntentData()){
			finish();
		}
		initView();
		// The lockout starts as soon as the screen opens, because a code has just been sent to
		// reach this step.
		startSendAuthCodeUnableTimerTask();
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the Timer also drops the countdown task, so no further ticks run after
		// destroy.
		if(mTimer!=null){
			mTimer.cancel();
			mTimer = null;
		}
		// Any request still in flight is stopped and released so its listener no longer acts on
		// this activity.
		if(mSendAuthCodeHttpRequest!=null){
			mSendAuthCodeHttpRequest.stopRequest();
			mSendAuthCodeHttpRequest = null;
		}
		
		if(mVerifyAuthCodeHttpRequest!=null){
			mVerifyAuthCodeHttpRequest.stopRequest();
			mVerifyAuthCodeHttpRequest = null;
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		log("onActivityResult : requestCode = " + requestCode + ",resultCode = " + resultCode + ",data = " + data);
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the password screen started with REQUESTCODE_FINISH closes this
		// screen, and it passes RESULT_OK back to whoever started it.
		if(REQUESTCODE_FINISH==requestCode && RESULT_OK==resultCode){
			Intent resultIntent=new Intent();
			setResult(RESULT_OK, resultIntent);
			finish();
		}
	}
	
	private boolean getIntentData(){
		mPhoneNumber = getIntent().getStringExtra("phoneNumber");
		if(mPhoneNumber==null || !FormatCheck.isPhoneNumber(mPhoneNumber)){
			return true;
		}
		return false;
	}
	
	/**
	 * 初始化界面
	 */
	private void initView(){
		// The 0 set here is replaced by BUTTON_NOTENABLE_TIME once onCreate calls
		// startSendAuthCodeUnableTimerTask after initView.
		mEnableSendAuthCodeTime = 0;//设置发送验证码时间为0，时间为0才可以发送验证码
		
		mVerifyBtn = (Button)findViewById(R.id.retrievePwdAuthCode_btn_verify);
		mVerifyBtn.setOnClickListener(mOnClickListener);
		
		mNoReceiveAuthCodeTv = (TextView)findViewById(R.id.retrievePwdAuthCode_tv_noReceiveAuthCode);
		mNoReceiveAuthCodeTv.setOnClickListener(mOnClickListener);
		
		mAuthCodeEt = (EditText)findViewById(R.id.retrievePwdAuthCode_et_authCode);
		
		mPhoneNumberTv = (TextView)findViewById(R.id.retrievePwdAuthCode_tv_phoneNumber);
		String phoneNumberFormat = FormatCheck.formatPhoneNumber(mPhoneNumber);
		// The phone number from FormatCheck.formatPhoneNumber is placed into the
		// register_authCode_phoneNumber format string.
		mPhoneNumberTv.setText(String.format(getString(R.string.register_authCode_phoneNumber), phoneNumberFormat));
		
		setTitleBar(getString(R.string.authCode), null);
	}
	
	/**
	 * 发送请求获取验证码
	 */
	private void sendAuthCodeHttpRequest(String phoneNumber){
		if(Util.isEmpty(phoneNumber)){
			log("sendAuthCodeHttpRequest : phoneNumber is null!");
			return;
		}
		String api = "/sms/send";
		log("sendAuthCodeHttpRequest : api = " + api + ", phone = " + mPhoneNumber + ", smstype = refreshpwd");
		// Only one send request lives at a time; an earlier one is stopped before the new one
		// replaces it.
		if(mSendAuthCodeHttpRequest!=null){
			mSendAuthCodeHttpRequest.stopRequest();
			mSendAuthCodeHttpRequest = null;
		}
		// Posts mPhoneNumber with smstype refreshpwd to /sms/send; the tag set next is how the
		// shared listener routes the reply.
		mSendAuthCodeHttpRequest = new HttpRequest(mContext, api, new BasicNameValuePair("phone",mPhoneNumber),new BasicNameValuePair("smstype","refreshpwd"));
		mSendAuthCodeHttpRequest.setRequestTag(HTTP_REQUEST_TAG_SEND_AUTH_CODE);
		mSendAuthCodeHttpRequest.setHttpRequestListeners(mHttpRequestListeners);
		mSendAuthCodeHttpRequest.sendRequest();
	}
	
	/**
	 * 验证短信验证码
	 */
	private void verifyAuthCode(){
		String authCode = mAuthCodeEt.getText().toString();
		// An empty field and a badly formed code each get their own toast; only a code that passes
		// FormatCheck.isAuthCode is stored in mAuthCode, which is later handed to the password
		// screen.
		if(authCode == null || authCode.equals("")){
			showToast(getString(R.string.authCode_null_prompt));
		}else if(!FormatCheck.isAuthCode(authCode)){
			showToast(getString(R.string.authCode_format_prompt));
		}else {
			mAuthCode = authCode;
			verifyAuthCodeHttpRequest(mPhoneNumber, mAuthCode);
		}
	}
	
	/**
	 * 发送请求用手机号和验证码校验验证码
	 */
	private void verifyAuthCodeHttpRequest(String phoneNumber,String authCode){
		if(Util.isEmpty(phoneNumber) || Util.isEmpty(authCode)){//电话或验证码为空直接不提交
			log("verifyAuthCodeHttpRequest : phoneNumber or authCode is null!");
			return;
		}
		String api = "/sms/check";
		log("verifyAuthCodeHttpRequest : api = " + api + ", phone = " + phoneNumber + ", smstype = refreshpwd");
		if(mVerifyAuthCodeHttpRequest!=null){
			mVerifyAuthCodeHttpRequest.stopRequest();
			mVerifyAuthCodeHttpRequest = null;
		}
		// The typed code goes out as captcha, next to the phone number and the same smstype as the
		// send request.
		mVerifyAuthCodeHttpRequest = new HttpRequest(mContext, api,new BasicNameValuePair("phone",phoneNumber), new BasicNameValuePair("captcha", authCode),new BasicNameValuePair("smstype","refreshpwd"));
		mVerifyAuthCodeHttpRequest.setRequestTag(HTTP_REQUEST_TAG_VERIFY_AUTH_CODE);
		mVerifyAuthCodeHttpRequest.setHttpRequestListeners(mHttpRequestListeners);
		mVerifyAuthCodeHttpRequest.sendRequest();
	}
	
	/**
	 * 解析获取验证码
	 */
	private void jsonParseSendAuthCode(String resultResponse){
		try {
			JSONObject resultResponseJSONObject = new JSONObject(resultResponse);
			// checkServerResponse decides whether the reply can be used and is given the fallback
			// failure text; only then is the nested data string parsed and its result field read.
			if(checkServerResponse(resultResponseJSONObject, getString(R.string.sendAuthCodeFail), true)){
				String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");
				JSONObject dataJSONObject = new JSONObject(data);
				String result = Util.getStringFromJSONObject(dataJSONObject, "result");
				// 101 restarts the 60-second lockout, 103 and 116 get phone-specific messages, and
				// any other result gets the generic failure toast.
				if(result.equals("101")){//获取验证码成功
					showToast(getString(R.string.authCodeSendSuccess));
					startSendAuthCodeUnableTimerTask();//从新开始设置发送验证码按钮不可用
				}else if(result.equals("103")){//获取验证码失败---电话号码错误
					showToast(getString(R.string.phoneNumber_format_prompt));
				}else if(result.equals("116")){//获取验证码失败---电话号码不存在
					showToast(getString(R.string.phoneNumIsNotExist));
				}else{
					showToast(getString(R.string.sendAuthCodeFail));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			log(getString(R.string.serverResponseResult));
			showToast(getString(R.string.sendAuthCodeFail));
		}
	}
	
	/**
	 * 解析校验验证码
	 */
	private void jsonParseVerifyAuthCode(String resultResponse){
		try {
			JSONObject resultResponseJSONObject = new JSONObject(resultResponse);
			if(checkServerResponse(resultResponseJSONObject, getString(R.string.authCodeIsError), true)){
				String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");
				JSONObject dataJSONObject = new JSONObject(data);
				String result = Util.getStringFromJSONObject(dataJSONObject, "result");
				// Only 101 moves on. The phone number and the checked code go to the password
				// screen under the extra keys it reads back, and that screen's result returns
				// through onActivityResult.
				if(result.equals("101")){//验证码检验成功
					Intent intent = new Intent(mContext,RetrievePwd_PasswordActivity.class);
					intent.putExtra("phoneNumber", mPhoneNumber);
					intent.putExtra("AuthCode", mAuthCode);
					startActivityForResult(intent, REQUESTCODE_FINISH);//跳转到新密码界面
				}else{//验证码检验失败
					showToast(getString(R.string.authCodeIsError));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			log(getString(R.string.serverResponseResult));
			showToast(getString(R.string.authCodeIsError));
		}
	}
	
	/**
	 * 开始设置发送验证码按钮不可用
	 */
	private void startSendAuthCodeUnableTimerTask(){
		// One Timer is made lazily and reused by every countdown until onDestroy cancels it.
		if(mTimer == null){
			mTimer = new Timer();
		}
		// A running countdown is cancelled first, so two tasks never decrement the same counter.
		if(mSendAuthCodeUnableTimerTask!=null){
			mSendAuthCodeUnableTimerTask.cancel();
			mSendAuthCodeUnableTimerTask = null;
		}
		mEnableSendAuthCodeTime = BUTTON_NOTENABLE_TIME;
		
		mSendAuthCodeUnableTimerTask = new SendAuthCodeUnableTimerTask();
		// The first run has no delay and decrements before it displays, so the label starts at 59
		// and after 60 ticks shows the plain prompt again.
		mTimer.scheduleAtFixedRate(mSendAuthCodeUnableTimerTask, 0, 1000);
	}
	
	/**
	 * 设置发送验证码按钮不可用任务（秒消耗）
	 */
	class SendAuthCodeUnableTimerTask extends TimerTask{
		@Override
		public void run() {
			log("SendAuthCodeUnableTimerTask run : mEnableSendAuthCodeTime = " + mEnableSendAuthCodeTime);
			mEnableSendAuthCodeTime--;//按钮不可用时间减1
			// Views may only change on the UI thread, so the label update is posted through
			// mHandler.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(mEnableSendAuthCodeTime>0){//不可用时间
						mNoReceiveAuthCodeTv.setText(String.format(getString(R.string.noReceiveAuthCode_countDown), mEnableSendAuthCodeTime));
						mNoReceiveAuthCodeTv.setTextColor(getResources().getColor(R.color.noReceiveAuthCode_unableSend));
					}else{//按钮可用
						mNoReceiveAuthCodeTv.setText(getString(R.string.noReceiveAuthCode));
						mNoReceiveAuthCodeTv.setTextColor(getResources().getColor(R.color.noReceiveAuthCode_ableSend));
					}
				}
			});
			// At 0 the task cancels itself and clears the field; the Timer stays alive for the
			// next countdown.
			if(mEnableSendAuthCodeTime==0){//按钮设置可用
				mSendAuthCodeUnableTimerTask.cancel();
				mSendAuthCodeUnableTimerTask = null;
			}
		}
		
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.retrievePwdAuthCode_btn_verify:
				verifyAuthCode();
				break;
			case R.id.retrievePwdAuthCode_tv_noReceiveAuthCode:
				// Clicks during the countdown are ignored.
				if(mEnableSendAuthCodeTime == 0){//当设置发送验证码按钮可用时，发送请求获取验证码
					sendAuthCodeHttpRequest(mPhoneNumber);
				}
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
			// The tag set when the request was built decides which parser gets the body; the
			// progress dialog opened in beforeHttpRequest is closed first.
			if(requestTag.equals(HTTP_REQUEST_TAG_SEND_AUTH_CODE)){//获取短信验证码请求成功！
				closeProgressDialog();
				jsonParseSendAuthCode(resultResponse);
			}else if(requestTag.equals(HTTP_REQUEST_TAG_VERIFY_AUTH_CODE)){//校验短信验证码请求成功！
				closeProgressDialog();
				jsonParseVerifyAuthCode(resultResponse);
			}
		}
		
		@Override
		public void errorResponse(HttpRequest httpRequest, String requestTag) {
			log("errorResponse() ...");
			// A network failure on either request gets the same connection-error toast.
			if(requestTag.equals(HTTP_REQUEST_TAG_SEND_AUTH_CODE) || requestTag.equals(HTTP_REQUEST_TAG_VERIFY_AUTH_CODE)){//访问网络失败！
				closeProgressDialog();
				showToast(getString(R.string.serverConnectError));
			}
		}
		
		@Override
		public void beforeHttpRequest(HttpRequest httpRequest, String requestTag) {
			log("beforeHttpRequest() ...");
			if(requestTag.equals(HTTP_REQUEST_TAG_SEND_AUTH_CODE) ||requestTag.equals(HTTP_REQUEST_TAG_VERIFY_AUTH_CODE)){//访问网络时展示进度条！
				showProgressDialog();
			}
		}
	};
}
