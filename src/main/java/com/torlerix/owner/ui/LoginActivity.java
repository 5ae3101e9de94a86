/*
 * Runs the login screen: it checks the typed phone number and password, gets a device token, sends
 * the login through a LoginHttpRequest built on the bound request service, and handles the reply
 * that comes back through onReceiveHttpRequestResponse. jsonParseLogin maps the server result code
 * either to a toast or, on success, to saved preferences, application flags, started services and
 * a switch to MainActivity. initView reads the saved credentials and may set isAutoLoginPending,
 * which onResume then consumes. A second path, loginHttpRequest, sends a direct HttpRequest whose
 * listener feeds the same parser. The phone field is reformatted as the user types.
 */
package com.torlerix.owner.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlerix.owner.R;
import com.torlerix.owner.api.LoginHttpRequest;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.CommonSharedPreferences;
import com.torlerix.owner.util.FormatCheck;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.HttpRequestServiceOperate;
import com.torlerix.owner.util.UIHelper;
import com.torlerix.owner.util.Util;
import com.torlerix.owner.widget.AskAboutDialog;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity
{
	/**
	 * Tag for the direct HttpRequest path only; the service path is matched on the string "Login"
	 * in onReceiveHttpRequestResponse instead.
	 */
	private static final String HTTP_REQUEST_TAG_LOGIN = "login";
	
	/**
	 * Credentials captured when a request is sent; jsonParseLogin saves these rather than the
	 * current field text, and the register dialog reuses mPhoneNumber.
	 */
	private String mPhoneNumber, mPassword;
	private ImageView mLogoIv,mRetrievePwdIv;
	private EditText mPhoneNumberEt, mPasswordEt;
	private CheckBox mAutoLoginCb;
	private Button mLoginBtn, mRegisterBtn;
	private TextView mForgetPasswordTv;
	private HttpRequest mLoginHttpRequest;
	private AskAboutDialog mAskAboutRegisterDialog;
	/**
	 * Created lazily once the request service operate is available, then reused; its getTime()
	 * identifies the latest send so older replies can be ignored.
	 */
	private LoginHttpRequest mmLoginHttpRequest;
	private MarianaApplication marianaApplication;
	/**
	 * Set in initView and cleared on first use in onResume, so a saved auto-login fires at most
	 * once per activity instance.
	 */
	private boolean isAutoLoginPending;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Requests the service binding; auto-login is deferred to onResume because the request
		// needs that service.
		setIsBindHttpRequestService(true);
		setHasTop(true);
		setContentView(R.layout.login);
		initView();
	}
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		marianaApplication = (MarianaApplication) getApplication();
		// Holds the number from registration, or the number login() last stored, and overwrites
		// the field on every resume when non-empty.
		String phoneNumber = marianaApplication.getmRegisterSuccessPhoneNumber();	
		if(!Util.isEmpty(phoneNumber))
		{
		mPhoneNumberEt.setText(phoneNumber);
		}
		if(isAutoLoginPending)
		{
			// Cleared before login() so that a later resume, for example after an error toast,
			// does not retry on its own.
			isAutoLoginPending = false;
			login();
		}
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Stops any direct request still in flight and cancels the register dialog, so neither
		// outlives the activity.
		if(mLoginHttpRequest != null)
		{
			mLoginHttpRequest.stopRequest();
			mLoginHttpRequest = null;
		}
		if(mAskAboutRegisterDialog != null)
		{
			mAskAboutRegisterDialog.cancel();
			mAskAboutRegisterDialog = null;
		}
	}
	
	private void initView()
	{
		mLoginBtn = (Button) findViewById(R.id.login_btn_login);
		mLoginBtn.setOnClickListener(mOnClickListener);
		
		mRegisterBtn = (Button) findViewById(R.id.login_btn_regist);
		mRegisterBtn.setOnClickListener(mOnClickListener);
		
		mForgetPasswordTv = (TextView) findViewById(R.id.login_tv_forgetPassword);
		mForgetPasswordTv.setOnClickListener(mOnClickListener);
		//监听输入过程，当出现符合条件的手机号时，输入框会自动分隔
		mPhoneNumberEt = (EditText) findViewById(R.id.login_et_phoneNumber);
		mPhoneNumberEt.addTextChangedListener(new TextViewTextWatcher(mPhoneNumberEt));
		
		mPasswordEt = (EditText) findViewById(R.id.login_et_password);
		
		mAutoLoginCb = (CheckBox) findViewById(R.id.login_cb_autoLogin);

		setTitleBar(getString(R.string.login), null);
		setTitleBarLeftBtnHide(true);

		// Defaults to false, so a fresh install never auto-logs in.
		boolean isAutoLogin = CommonSharedPreferences.getPreferenceBoolean(mContext,
				"USERSETTING",
				"AutoLogin", false);
		if(isAutoLogin)
		{
			String phoneNumber = CommonSharedPreferences.getPreferenceString(mContext,
					"LOGIN",
					"PhoneNumber");
			String password = CommonSharedPreferences.getPreferenceString(mContext,
					"LOGIN",
					"LoginPassword");
			mPhoneNumberEt.setText(phoneNumber);
			mPasswordEt.setText(password);
			mAutoLoginCb.setChecked(true);
			
			// 自动登录在 onResume() 绑定网络请求服务之后进行
			isAutoLoginPending = !Util.isEmpty(phoneNumber) && !Util.isEmpty(password);
		}
		else
		{
			// Without auto-login only the phone number is restored, and the password must be typed
			// again.
			String phoneNumber = CommonSharedPreferences.getPreferenceString(mContext,
					"LOGIN",
					"PhoneNumber");
			mPhoneNumberEt.setText(phoneNumber);
		}
		mRetrievePwdIv = (ImageView) findViewById(R.id.login_iv_retrievePwd);
		mRetrievePwdIv.setOnClickListener(mOnClickListener);
		mLogoIv = (ImageView) findViewById(R.id.login_iv_logo);
		initHeadImg();
	}
	
	private void login()
	{
		Util.UpdateV = true;

		// Strips the '-' separators the formatting watcher inserts, so a displayed "a-b-c" is
		// validated and sent as "abc".
		String phoneNumber = mPhoneNumberEt.getText().toString().replace("-", "");
		String password = mPasswordEt.getText().toString();
		if(marianaApplication == null)
		{
			marianaApplication = (MarianaApplication) getApplication();
		}
		// Stored before validation, so the number the user typed reappears after the screen
		// resumes, even if it was rejected.
		marianaApplication.setmRegisterSuccessPhoneNumber(phoneNumber);
		// Checks run in a fixed order (empty phone, empty password, phone format, password
		// format); the first failure shows its toast and nothing is sent.
		if(Util.isEmpty(phoneNumber))
		{
			showToast(getString(R.string.phoneNumber_null_prompt));
		}
		else if(Util.isEmpty(password))
		{
			showToast(getString(R.string.password_null_prompt));
		}
		else if(!FormatCheck.isPhoneNumber(phoneNumber))
		{
			showToast(getString(R.string.phoneNumber_format_prompt));
		}
		else if(!FormatCheck.isLoginPwd(password))
		{
			showToast(getString(R.string.password_format_prompt));
		}
		else
		{
			String token = getToken();
			if(Util.isEmpty(token))
			{
				showToast(getString(R.string.loginError));
			}
			else
			{
				// 登录成功后保存到偏好设置
				mPhoneNumber = phoneNumber;
				mPassword = password;

				// If the service is not bound yet, the request stays null and this attempt fails
				// with loginError; the next tap tries to build it again.
				if (mmLoginHttpRequest == null) {
					HttpRequestServiceOperate httpRequestServiceOperate = getHttpRequestServiceOperate();
					if (httpRequestServiceOperate != null) {
						mmLoginHttpRequest = new LoginHttpRequest(mContext, getHttpRequestServiceOperate());
					}
				}

				if (mmLoginHttpRequest == null) {
					showToast(getString(R.string.loginError));
				} else if (mmLoginHttpRequest.sendHttpRequest(phoneNumber, password, token)) {
					showProgressDialog();
				} else {
					showToast(getString(R.string.loginError));
				}
			}
		}
	}

	@Override
	protected void onReceiveHttpRequestResponse(String httpTag, long time,
			String responseResult, Parcelable extendParam) {
		super.onReceiveHttpRequestResponse(httpTag, time, responseResult, extendParam);

		// Responses with other tags only reach the superclass; a time that differs from the latest
		// send means a stale reply, which is dropped without touching the dialog.
		if( "Login".equals(httpTag) ){
			if(mmLoginHttpRequest != null && time == mmLoginHttpRequest.getTime()){
				closeProgressDialog();
				// This sentinel string marks a connection failure instead of a JSON body.
				if("HttpRequestConnectError".equals(responseResult)){
					showToast(getString(R.string.serverConnectError));
				}else {
					jsonParseLogin(responseResult);
				}
			}
		}
	}

	private void jsonParseLogin(String resultResponse)
	{
		try
		{
			//jsonParse
			JSONObject resultResponseJSONObject = new JSONObject(resultResponse);
			//验证结果信息
			if(!checkServerResponse(resultResponseJSONObject, getString(R.string.loginError), true)){
				return ;
			}
			// "data" holds JSON text that is parsed a second time; its "result" code picks the
			// branch below.
			String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");
			JSONObject dataJSONObject = new JSONObject(data);
			String result = Util.getStringFromJSONObject(dataJSONObject, "result");
		
			// "101" is the only success code; every other known code maps to a prompt, and unknown
			// codes map to loginError.
			if(result.equals("101"))
			{
			
				String user = Util.getStringFromJSONObject(dataJSONObject, "user");
				JSONObject userJSONObject = new JSONObject(user);

				String session = Util.getStringFromJSONObject(dataJSONObject, "session");
				
				String userId = Util.getStringFromJSONObject(userJSONObject, "user_id");
				String headImgUrl = Util.getStringFromJSONObject(userJSONObject, "user_face");
				
				String nickName = Util.getStringFromJSONObject(userJSONObject, "user_nickname");
				
				// Each of these four flags is true only when the field is exactly "1"; a missing
				// field or any other value gives false.
				boolean friendValidate = false;
				String friendValidateStr = Util.getStringFromJSONObject(userJSONObject, "is_validate_add_friend");
				if(friendValidateStr != null && friendValidateStr.equals("1")){
					friendValidate = true;
				}
				
				boolean gpsLocation = false;
				String gpsLocationStr = Util.getStringFromJSONObject(userJSONObject, "is_track_gps_location");
				if(gpsLocationStr != null && gpsLocationStr.equals("1")){
					gpsLocation = true;
				}
				
				boolean linePrompt = false;
				String linePromptStr = Util.getStringFromJSONObject(userJSONObject, "is_notify_start_task");
				if(linePromptStr != null && linePromptStr.equals("1")){
					linePrompt = true;
				}
				
				boolean allowGetMyLocation = false;
				String allowGetMyLocationStr = Util.getStringFromJSONObject(userJSONObject, "is_show_my_location");
				if( allowGetMyLocationStr != null && allowGetMyLocationStr.equals("1")){
					allowGetMyLocation = true;
				}
				
				// Uses the checkbox state at response time, so unticking it while the request is
				// pending saves AutoLogin as false.
				saveUserSharedPreferences(mPhoneNumber, mPassword, mAutoLoginCb.isChecked(), session,
						userId, friendValidate, gpsLocation, linePrompt, allowGetMyLocation,headImgUrl,nickName);

				//认证信息
				saveUserAuthInfo(userJSONObject);
				
				// 标记登录初始化并启动服务
				MarianaApplication marianaApplication = (MarianaApplication)getApplication();
				// The flag is set before the services start. finish() removes this screen from the
				// back stack once MainActivity opens.
				marianaApplication.setIsRunLoginInit(true);
				// 启动守护服务
				marianaApplication.startGuardService();
				// 启动定位
				marianaApplication.startLocationService();
				transfer(MainActivity.class);
				finish();
			}
			else if(result.equals("113"))
			{
				showToast(getString(R.string.phoneNumIsError));
			}
			else if(result.equals("103"))
			{
				showToast(getString(R.string.phoneNumber_format_prompt));
			}
			else if(result.equals("104"))
			{
				showToast(getString(R.string.password_null_prompt));
			}
			else if(result.equals("105"))
			{
				showToast(getString(R.string.password_format_prompt));
			}
			else if(result.equals("114"))
			{
				showToast(getString(R.string.memberTypeError));
			}	
			else if(result.equals("115"))
			{
				// Code "115" offers registration instead of a toast.
				showAskAboutRegisterDialog();
			}
			else
			{
				showToast(getString(R.string.loginError));
			}
		}
		catch(JSONException e)
		{
			// Any malformed level of the reply ends here. A JSONException from saveUserAuthInfo
			// also lands here, after the basic user preferences have already been written, and the
			// screen stays open.
			e.printStackTrace();
			log(getString(R.string.serverResponseResult));
			showToast(getString(R.string.loginError));
		}
	}
	
	/**
	 * Needs a non-empty phone, password and token, or it only logs. It replaces any earlier direct
	 * request, sends the MD5 of the password with device "1", and routes the outcome through
	 * mHttpRequestListeners.
	 */
	private void loginHttpRequest(String phoneNumber, String password, String token)
	{
		if(!Util.isEmpty(phoneNumber) && !Util.isEmpty(password) && !Util.isEmpty(token))
		{
			mPhoneNumber = phoneNumber;
			mPassword = password;
			
			String api = "/user/login";
			log("loginHttpRequest : api = " + api + ", phone = " + mPhoneNumber + ", device = 1, token = " + token);
			
			// The previous request is stopped before the field is replaced, so at most one direct
			// login request is held.
			if(mLoginHttpRequest != null)
			{
				mLoginHttpRequest.stopRequest();
				mLoginHttpRequest = null;
			}
			mLoginHttpRequest = new HttpRequest(mContext,api,
					new BasicNameValuePair("phone", mPhoneNumber),
					new BasicNameValuePair("pwd", Util.ToMD5(mPassword)),
					new BasicNameValuePair("device", "1"),
					new BasicNameValuePair("token", token));
			mLoginHttpRequest.setRequestTag(HTTP_REQUEST_TAG_LOGIN);
			mLoginHttpRequest.setHttpRequestListeners(mHttpRequestListeners);
			mLoginHttpRequest.sendRequest();
		}
		else
		{
			log("loginHttpRequest : phoneNumber or password, token is null!");
		}
	}
	
	private String getToken()
	{
		// The token is cached under USERSETTING/Token, with "" as the default when nothing is
		// stored.
		String token = CommonSharedPreferences.getPreferenceString(mContext, "USERSETTING", "Token", "");
		if(Util.isEmpty(token))
		{
			// Generated only when nothing is cached; generateToken stores the result, so later
			// logins reuse the same token.
			token = generateToken();
		}
		return token;
	}
	
	private String generateToken()
	{
		// 设备 id 后接 "1"
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		String token = telephonyManager.getDeviceId() + "1";
		log("generateToken : DeviceId token = " + token);
		
		if(!Util.isEmpty(token))
		{
			// Only a non-empty token is persisted.
			CommonSharedPreferences.setPreferenceString(mContext, "USERSETTING", "Token", token);
		}
		return token;
	}
	
	/**
	 * Each callback acts only on the login tag; before shows the progress dialog, and both the
	 * response and error callbacks close it.
	 */
	private HttpRequest.HttpRequestListeners mHttpRequestListeners = new HttpRequest.HttpRequestListeners()
	{
		@Override
		public void beforeHttpRequest(HttpRequest httpRequest, String requestTag)
		{
			log("beforeHttpRequest() ...");
			if(requestTag.equals(HTTP_REQUEST_TAG_LOGIN))
			{
				showProgressDialog();
			}
		}
		
		@Override
		public void receiveResponse(HttpRequest httpRequest, String requestTag,
				String resultResponse)
		{
			log("receiveResponse() ...");
			if(requestTag.equals(HTTP_REQUEST_TAG_LOGIN))
			{
				closeProgressDialog();		
				jsonParseLogin(resultResponse);
			}
		}
		
		@Override
		public void errorResponse(HttpRequest httpRequest,
				String requestTag)
		{
			log("errorResponse() ...");
			if(requestTag.equals(HTTP_REQUEST_TAG_LOGIN))
			{
				closeProgressDialog();
				showToast(getString(R.string.serverConnectError));
			}
		}
	};
	
	/**
	 * Writes to three preference groups; the LOGIN phone and password and the USERSETTING
	 * AutoLogin flag are what initView reads on the next launch.
	 */
	private void saveUserSharedPreferences(String phoneNumber, String password, boolean isAutoLogin,
										   String session, String userId, boolean friendValidate,
										   boolean gpsLocation, boolean linePrompt, boolean AllowGetMyLocation,String headImg,String nickname)
	{
		CommonSharedPreferences.setPreferenceString(mContext,
				"USERINFO",
				"Session", session);
		
		CommonSharedPreferences.setPreferenceBoolean(mContext,
				"USERSETTING",
				"AutoLogin", isAutoLogin);
		
		CommonSharedPreferences.setPreferenceString(mContext,
				"LOGIN",
				"PhoneNumber", phoneNumber);
		
		CommonSharedPreferences.setPreferenceString(mContext,
				"LOGIN",
				"LoginPassword", password);
		
		CommonSharedPreferences.setPreferenceString(mContext,
				"USERINFO",
				"UserId", userId);
		
		CommonSharedPreferences.setPreferenceString(mContext,
				"USERINFO",
				"HeadImg", headImg);
		
		CommonSharedPreferences.setPreferenceString(mContext,
				"USERINFO",
				"Nickname", nickname);
		
		CommonSharedPreferences.setPreferenceBoolean(mContext,
				"USERINFO",
				"FriendValidate", friendValidate);
		
		CommonSharedPreferences.setPreferenceBoolean(mContext,
				"USERINFO",
				"GpsLocation", gpsLocation);
		
		CommonSharedPreferences.setPreferenceBoolean(mContext,
				"USERINFO",
				"LinePrompt", linePrompt);
		
		CommonSharedPreferences.setPreferenceBoolean(mContext,
				"USERINFO",
				"AllowGetMyLocation", AllowGetMyLocation);
	}

	/** 保存用户认证信息 */
	private void saveUserAuthInfo(JSONObject userJSONObject)throws JSONException
	{
		// 保存车辆认证信息
		int carAuthStatus = Util.getIntFromJSONObject(userJSONObject, "user_certed_car");
		// The car status is stored exactly as received. The identity and driving statuses below
		// are derived: 1 with a detail object stays 1 and saves a detail field. An object with a
		// non-empty cert_id and cert_status "1" or "3" becomes 2 and saves the record id. Any
		// other case becomes 0.
		CommonSharedPreferences.setPreferenceInt(mContext,
				"USERINFO",
				"CarAuthStatus", carAuthStatus);

		int identityAuthStatus = Util.getIntFromJSONObject(userJSONObject, "user_certed_idcard");

		JSONObject identityAuthObj = null;
		// isNull is true for an absent key or a JSON null; a non-object value makes getJSONObject
		// throw, and that exception reaches jsonParseLogin's catch.
		if (!userJSONObject.isNull("certed_idcard")){
			identityAuthObj = userJSONObject.getJSONObject("certed_idcard");
		}

		// Example: user_certed_idcard 0 with certed_idcard {cert_status:"3", cert_id:"7"} stores
		// IdentityAuthStatus 2 and IdentityAuthRecordId "7". Status 1 with certed_idcard null
		// falls to the last branch and stores 0.
		if(identityAuthStatus == 1 && identityAuthObj != null){ // 认证已经通过，保存用户认证信息和证件号码
			CommonSharedPreferences.setPreferenceInt(mContext,
					"USERINFO",
					"IdentityAuthStatus", identityAuthStatus);

			String identityNo = Util.getStringFromJSONObject(identityAuthObj, "cert_title");
			CommonSharedPreferences.setPreferenceString(mContext,
					"USERINFO",
					"IdentityAuthIdentityNo", identityNo);
		}else if(identityAuthObj != null){ // 认证没有通过，保存用户认证状态 && 记录信息
			String recordStatus = Util.getStringFromJSONObject(identityAuthObj, "cert_status");
			String recordId = Util.getStringFromJSONObject(identityAuthObj, "cert_id");

			if(!Util.isEmpty(recordId) && recordStatus != null && (recordStatus.equals("1") || recordStatus.equals("3"))){
				// 审核中 更新状态为2 和 记录
				identityAuthStatus = 2;

				CommonSharedPreferences.setPreferenceInt(mContext,
						"USERINFO",
						"IdentityAuthStatus", identityAuthStatus);

				CommonSharedPreferences.setPreferenceString(mContext,
						"USERINFO",
						"IdentityAuthRecordId", recordId);
			}else{
				// 审核失败  更新状态为 0
				identityAuthStatus = 0;

				// In the 0 cases only the status key is rewritten; an identity number or record id
				// saved earlier is left in place.
				CommonSharedPreferences.setPreferenceInt(mContext,
						"USERINFO",
						"IdentityAuthStatus", identityAuthStatus);
			}
		}else{
			// 未提交过认证申请   更新状态为 0
			identityAuthStatus = 0;

			CommonSharedPreferences.setPreferenceInt(mContext,
					"USERINFO",
					"IdentityAuthStatus", identityAuthStatus);
		}

		int drivingAuthStatus = Util.getIntFromJSONObject(userJSONObject, "user_certed_driving");

		JSONObject drivingAuthObj = null;
		if (!userJSONObject.isNull("certed_driving")){
			drivingAuthObj = userJSONObject.getJSONObject("certed_driving");
		}

		// Follows the same three-way rule as the identity block, but the detail field saved for
		// status 1 is cert_expire.
		if(drivingAuthStatus == 1 && drivingAuthObj != null){ // 认证已经通过，保存用户状态和截至日期
			CommonSharedPreferences.setPreferenceInt(mContext,
					"USERINFO",
					"DrivingAuthStatus", drivingAuthStatus);

			String validity = Util.getStringFromJSONObject(drivingAuthObj, "cert_expire");
			CommonSharedPreferences.setPreferenceString(mContext,
					"USERINFO",
					"DrivingAuthValidity", validity);
		}else{
			if(drivingAuthObj != null){ // 审核未通过 保存认证状态 && 记录信息
				String recordStatus = Util.getStringFromJSONObject(drivingAuthObj, "cert_status");
				String recordId = Util.getStringFromJSONObject(drivingAuthObj, "cert_id");

				if(!Util.isEmpty(recordId) && recordStatus != null && (recordStatus.equals("1") || recordStatus.equals("3"))){
					// 审核中  更新状态为 2 和  记录
					drivingAuthStatus = 2;

					CommonSharedPreferences.setPreferenceInt(mContext,
							"USERINFO",
							"DrivingAuthStatus",drivingAuthStatus);

					CommonSharedPreferences.setPreferenceString(mContext,
							"USERINFO",
							"DrivingAuthRecordId",recordId);
				}else{
					// 审核失败
					drivingAuthStatus = 0;

					CommonSharedPreferences.setPreferenceInt(mContext,
							"USERINFO",
							"DrivingAuthStatus",drivingAuthStatus);
				}
			}else{ // 未提交过认证申请
				drivingAuthStatus = 0;

				CommonSharedPreferences.setPreferenceInt(mContext,
						"USERINFO",
						"DrivingAuthStatus",drivingAuthStatus);
			}
		}
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The forgot-password text and the retrieve icon both open the same screen.
			switch(v.getId())
			{
			case R.id.login_btn_login:
				login();
				break;
				
			case R.id.login_btn_regist:					
				UIHelper.showRegister_PhoneNumActivtiy(mContext);
				break;

			case R.id.login_tv_forgetPassword:
				transfer(RetrievePwd_PhoneNumActivity.class);
				break;

				case R.id.login_iv_retrievePwd:
					 transfer(RetrievePwd_PhoneNumActivity.class);
					break;
			}
		}
	};
	
	/**
	 * Keeps the phone field formatted. beforeTextChanged records whether the text was not already
	 * in formatted form, and onTextChanged reformats only in that case.
	 */
	private class TextViewTextWatcher implements TextWatcher
	{
		private View mView;
		private boolean isFormatStr;
		
		public TextViewTextWatcher(View view)
		{
			mView = view;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{	
			if(mView.getId() == R.id.login_et_phoneNumber)
			{
				String etText = s.toString();
				isFormatStr = !FormatCheck.isFormatPhoneNumber(etText);
			}
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{		
			if(mView.getId() == R.id.login_et_phoneNumber && isFormatStr)
			{	
				EditText view = (EditText)mView;
				String etText = s.toString();
				//对输入字符串进行格式化
				String newText = FormatCheck.formatPhoneNumber(etText);
				// setText re-enters this watcher; the equality check ends the recursion once
				// formatting leaves the text unchanged.
				if(newText != null && !newText.equals(etText))
				{
					view.setText(newText);
					CharSequence text = view.getText();
					if(text instanceof Spannable)
					{
						Spannable spanText = (Spannable)text;
						// setText moves the cursor back to the start, so it is placed at the end
						// for continued typing.
						Selection.setSelection(spanText, text.length());
					}
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {}
	}

	private void initHeadImg()
	{
		Bitmap logoImg = BitmapFactory.decodeResource(getResources(),R.drawable.login_logo);
		mLogoIv.setImageBitmap(logoImg);
	}
	
	  /** 显示询问询问是否注册提示框 */
  private void showAskAboutRegisterDialog(){    
      // A new dialog is built on each "115" reply; the field keeps only the latest one, which
      // onDestroy and the click listener cancel.
      mAskAboutRegisterDialog = new AskAboutDialog(mContext,R.style.CustomDialogTheme);
      mAskAboutRegisterDialog.setDescribe(getString(R.string.askAboutRegister_prompt));
      mAskAboutRegisterDialog.setYesBtn(getString(R.string.register), mAskAboutDialogOnClickListener);
      mAskAboutRegisterDialog.show();
  }
  
  private AskAboutDialog.AskAboutDialogOnClickListener mAskAboutDialogOnClickListener = new AskAboutDialog.AskAboutDialogOnClickListener()
  {
      @Override
      public void onClick(int viewFlag)
      {
          // Only flag 2 acts: it opens registration prefilled with the number sent in the failed
          // login, then closes the dialog. Other flags are ignored here.
          switch(viewFlag)
          {
          case 2:
              UIHelper.showRegister_PhoneNumActivtiy(mContext,mPhoneNumber);
              mAskAboutRegisterDialog.cancel();
              break;
          default:
              break;
          }
      }
  };


}
