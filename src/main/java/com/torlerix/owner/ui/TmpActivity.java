/*
 * Runs a login from a single button and applies the server's reply. The click reads or creates a
 * device token and sends a login request through a LoginHttpRequest built on the base activity's
 * HTTP request service. It then shows a progress dialog. The reply comes back through
 * onReceiveHttpRequestResponse, which accepts it only when its tag is "Login" and its time matches
 * the pending request, and hands the JSON to jsonParseLogin. On success the parser writes session,
 * profile flags and certification status to shared preferences, starts the application's services
 * and moves to MainActivity.
 */
package com.torlerix.owner.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;

import com.torlerix.owner.R;
import com.torlerix.owner.api.LoginHttpRequest;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.CommonSharedPreferences;
import com.torlerix.owner.util.HttpRequestServiceOperate;
import com.torlerix.owner.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @func 临时测试页面
 */
public class TmpActivity extends BaseActivity {
	/**
	 * Created lazily on the first login once the request service is available, then reused for
	 * later clicks; its getTime value identifies which response belongs to the latest request.
	 */
	private LoginHttpRequest mLoginHttpRequest;
	private Button mButton01Btn;
    
	/**
	 * Dispatches clicks by view id; only button01 is handled, and it starts login.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch( v.getId() ){
                case R.id.button01:
                	login();
                	break;
			}
		}
	};
    
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		// Asks the base activity to bind the HTTP request service; login can build its request
		// only when getHttpRequestServiceOperate then returns non-null.
		setIsBindHttpRequestService(true);
		setContentView(R.layout.test_activity);
		initData();
		// initView must run after setContentView, because findViewById searches the layout that
		// setContentView installed.
		initView(); 
	}

	@Override
	protected void onResume() { 
		super.onResume(); 
	}
 
	@Override 
	protected void onDestroy() { 
		super.onDestroy(); 
	}
	
	private void initData(){
	}
	
	private void initView(){
		mButton01Btn = (Button) findViewById(R.id.button01);
		mButton01Btn.setOnClickListener(mOnClickListener);
	}
	
	/**
	 * Sends the login with fixed phone number and password strings plus the device token; every
	 * failure path ends in a loginError toast rather than an exception.
	 */
	private void login(){
		String phoneNumber = "13800000000";
		String password = "PASSWORD_PLACEHOLDER";

		String token = getToken();
		// An empty token aborts before any request object is created.
		if( Util.isEmpty(token) ){
			showToast(getString(R.string.loginError));
        	return;
		}
		// The request object is built once; if the service is not yet available it stays null,
		// this click shows loginError, and the next click tries again.
		if( mLoginHttpRequest==null ){
			HttpRequestServiceOperate httpRequestServiceOperate = getHttpRequestServiceOperate();
	    	if( httpRequestServiceOperate!=null ){
	    		mLoginHttpRequest = new LoginHttpRequest( mContext, 
						getHttpRequestServiceOperate() );
	    	}
		}
    	if( mLoginHttpRequest==null ){
    		showToast(getString(R.string.loginError));
    	}else{
    		// The progress dialog is shown only when the request was accepted, because it is
    		// closed only when a matching response arrives.
    		if( mLoginHttpRequest.sendHttpRequest(phoneNumber, password, token) ){
            	showProgressDialog();
            }else{
            	showToast(getString(R.string.loginError));
            }
    	}
	}
	/**
	 * Prefers the token cached under USERSETTING/Token and generates one only when that is empty,
	 * so the same token is reused across logins.
	 */
	private String getToken(){
    	String token = CommonSharedPreferences.getPreferenceString(mContext, "USERSETTING", "Token", "");
		if( Util.isEmpty(token) )
			token = generateToken();
		return token;
    }
    
    private String generateToken(){
    	TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	// The token is the device id text with "1" appended; a device id of "123" gives the token
    	// "1231".
    	String token = new StringBuilder(String.valueOf(tm.getDeviceId())).append("1").toString();
    	log("generateToken : DeviceId token generated");
    	
    	// Only a non-empty token is cached, so a later getToken call regenerates rather than
    	// reuses an empty value.
    	if( !Util.isEmpty(token) )
        	CommonSharedPreferences.setPreferenceString(mContext, "USERSETTING", "Token", token);
    	
    	return token;
    }
    
	@Override
	protected void onReceiveHttpRequestResponse(String httpTag, long time, String responseResult, Parcelable extendParam) {
		super.onReceiveHttpRequestResponse(httpTag, time, responseResult, extendParam);
		// Filters by tag and by the send time of the current request, so replies to other requests
		// or to an older login are ignored without closing the dialog.
		if( "Login".equals(httpTag) && mLoginHttpRequest!=null 
				&& time == mLoginHttpRequest.getTime() ){
			closeProgressDialog();
			// The "HttpRequestConnectError" string marks a transport failure and is shown as a
			// connection error instead of being parsed as JSON.
			if( "HttpRequestConnectError".equals(responseResult) ){
				showToast(getString(R.string.serverConnectError));
			}else{
				jsonParseLogin(responseResult);
			}
		}
	}
	/**
	 * 登录数据解析
	 * @param resultResponse
	 */
	private void jsonParseLogin(final String resultResponse){
		try {
			JSONObject resultResponseJSONObject = new JSONObject(resultResponse);
	        // checkServerResponse validates the outer reply first; only when it passes is the
	        // nested data object parsed.
	        if( checkServerResponse(resultResponseJSONObject, getString(R.string.loginError), true) ){
	        	String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");
	        	JSONObject dataJSONObject = new JSONObject(data);
	        	
	        	// Only result "101" stores the account and continues to MainActivity; the other
	        	// listed codes each pick their own toast, and any unlisted code falls back to
	        	// loginError.
	        	String result = Util.getStringFromJSONObject(dataJSONObject, "result");
	        	if( result.equals("101") ){
	        		String user = Util.getStringFromJSONObject(dataJSONObject, "user");
	        		JSONObject userJSONObject = new JSONObject(user);
	        		String sessionValue = "", userIdValue = "", headImgUrlValue="", nicknameValue="";
	        		boolean friendValidateValue = false, gpsLocationValue = false, linePromptValue = false, 
	        				allowGetMyLocationValue = false;
	        		// The session comes from the data object, while all profile fields come from
	        		// the nested user object.
	        		sessionValue = Util.getStringFromJSONObject(dataJSONObject, "session");
	        		userIdValue = Util.getStringFromJSONObject(userJSONObject, "user_id");
	        		headImgUrlValue = Util.getStringFromJSONObject(userJSONObject, "user_face");
	        		nicknameValue = Util.getStringFromJSONObject(userJSONObject, "user_nickname");
	        		
	        		// Each setting flag becomes true only for the exact string "1"; a missing
	        		// field, "0" or any other value leaves it false.
	        		String friendValidate = Util.getStringFromJSONObject(userJSONObject, "is_validate_add_friend");
		        	if( friendValidate!=null && friendValidate.equals("1") )
		        		friendValidateValue = true;
	        		String gpsLocation = Util.getStringFromJSONObject(userJSONObject, "is_track_gps_location");
		        	if( gpsLocation!=null && gpsLocation.equals("1") )
		        		gpsLocationValue = true;
	        		String linePrompt = Util.getStringFromJSONObject(userJSONObject, "is_notify_start_task");
		        	if( linePrompt!=null && linePrompt.equals("1") )
		        		linePromptValue = true;
	        		String allowGetMyLocation = Util.getStringFromJSONObject(userJSONObject, "is_show_my_location");
		        	if( allowGetMyLocation!=null && allowGetMyLocation.equals("1") )
		        		allowGetMyLocationValue = true;
		        	
		        	// Stores the same fixed credentials used for the request, with AutoLogin
		        	// false, then the certification data; all preferences are written before the
		        	// services start and before MainActivity opens.
		        	saveUserSharedPreferences("13800000000", "PASSWORD_PLACEHOLDER", 
		        			false, sessionValue, userIdValue, friendValidateValue, gpsLocationValue, linePromptValue,
		        			allowGetMyLocationValue, headImgUrlValue, nicknameValue);
		        	saveUserAuthInfo(userJSONObject);
		        	
		        	// Marks login initialisation on the application object and starts its guard
		        	// and location services, then opens MainActivity and finishes this screen so
		        	// Back does not return to it.
		        	MarianaApplication marianaApplication = (MarianaApplication) getApplication();
		    		marianaApplication.setIsRunLoginInit(true);
		    		marianaApplication.startGuardService();
		            marianaApplication.startLocationService();
		    		
		    		transfer(MainActivity.class);
		    		finish();
	        	}else if( result.equals("113") ){
		        	showToast(getString(R.string.phoneNumIsError));
	        	}else if( result.equals("103") ){
	        		showToast(getString(R.string.phoneNumber_format_prompt));
	        	}else if( result.equals("104") ){
	        		showToast(getString(R.string.password_null_prompt));
	        	}else if( result.equals("105") ){
	        		showToast(getString(R.string.password_format_prompt));
	        	}else if( result.equals("114") ){
	        		showToast(getString(R.string.memberTypeError));
	        	}else if( result.equals("115") ){
	        		showToast(getString(R.string.phoneNumIsNotExist));
	        	}else{
	        		showToast(getString(R.string.loginError));
	        	}
	        }
		} catch (JSONException e) {
			// Malformed JSON at the outer, data or user level, or a failing getJSONObject in
			// saveUserAuthInfo, ends here with a loginError toast; preferences already written
			// before the failure are kept.
			e.printStackTrace();
			log(getString(R.string.serverResponseResult));
			showToast(getString(R.string.loginError));
		}
	}
	
	/**
	 * Writes eleven values across three preference files: session and profile data to USERINFO,
	 * AutoLogin to USERSETTING, and phone number and password to LOGIN, which
	 * UpdateUserPassActivity reads back under LoginPassword.
	 */
	private void saveUserSharedPreferences(String phoneNumber, String password, 
			boolean isAutoLogin, String session, String userId, boolean friendValidate, 
			boolean gpsLocation, boolean linePrompt, boolean allowGetMyLocation, String headImgUrl, 
			String nickName){
		//session
        CommonSharedPreferences.setPreferenceString(mContext, "USERINFO", 
        		"Session", session);
        
        //自动登录
        CommonSharedPreferences.setPreferenceBoolean(mContext, "USERSETTING", "AutoLogin", isAutoLogin);
        
        //手机号
        CommonSharedPreferences.setPreferenceString(mContext, "LOGIN", 
        		"PhoneNumber", phoneNumber);
        
        //密码
        CommonSharedPreferences.setPreferenceString(mContext, "LOGIN", 
        		"LoginPassword", password);
        
        //用户Id
        CommonSharedPreferences.setPreferenceString(mContext, "USERINFO", 
        		"UserId", userId);
        
        //用户头像
        CommonSharedPreferences.setPreferenceString(mContext, "USERINFO", 
        		"HeadImg", headImgUrl);
        
        //用户昵称
        CommonSharedPreferences.setPreferenceString(mContext, "USERINFO", 
        		"Nickname", nickName);
        
        //添加好友是否需要验证
        CommonSharedPreferences.setPreferenceBoolean(mContext, "USERINFO", 
        		"FriendValidate", friendValidate);
        
        //是否允许获取GPS定位
        CommonSharedPreferences.setPreferenceBoolean(mContext, "USERINFO", 
        		"GpsLocation", gpsLocation);
        
        //线路提示是否开启
        CommonSharedPreferences.setPreferenceBoolean(mContext, "USERINFO", 
        		"LinePrompt", linePrompt);
        
        //是否允许获取我的位置信息
        CommonSharedPreferences.setPreferenceBoolean(mContext, "USERINFO", 
        		"AllowGetMyLocation", allowGetMyLocation);
	}
	/**
	 * 保存用户认证信息
	 * @param userJSONObject 数据源信息
	 */
	private void saveUserAuthInfo(JSONObject userJSONObject) throws JSONException{
		//司机车辆认证
		int carAuthStatus = Util.getIntFromJSONObject(userJSONObject, "user_certed_car");
    	// Car certification is copied as received, with no check of its value and no detail
    	// object.
    	CommonSharedPreferences.setPreferenceInt(mContext, "USERINFO", 
    			"CarAuthStatus", carAuthStatus);
    	
    	//身份认证
    	int identityAuthStatus = Util.getIntFromJSONObject(userJSONObject, "user_certed_idcard");
    	// The identity detail object is read only when the field is present and not JSON null;
    	// getJSONObject throws JSONException if the field holds a non-object value.
    	JSONObject identityAuthObj = null;
		if( !userJSONObject.isNull("certed_idcard") )
			identityAuthObj = userJSONObject.getJSONObject("certed_idcard");
    	// Status 1 with a detail object stores 1 and the cert_title value; every other case
    	// rewrites the stored status as 2 or 0.
    	if( identityAuthStatus==1 && identityAuthObj!=null ){
    		CommonSharedPreferences.setPreferenceInt(mContext, "USERINFO", 
        			"IdentityAuthStatus", identityAuthStatus);
        	//身份证号
    		String identityNo = Util.getStringFromJSONObject(identityAuthObj, "cert_title");
    		CommonSharedPreferences.setPreferenceString(mContext, "USERINFO", 
        			"IdentityAuthIdentityNo", identityNo);
    	}else{
    		if( identityAuthObj!=null ){
    			String recordStatus = Util.getStringFromJSONObject(identityAuthObj, "cert_status");
    			String recordId = Util.getStringFromJSONObject(identityAuthObj, "cert_id");
    			// A record with a non-empty cert_id and cert_status "1" or "3" stores status 2
    			// plus its id; for example user_certed_idcard 0 with cert_status "3" and cert_id
    			// "42" stores 2 and "42", while cert_status "2" stores 0.
    			if( !Util.isEmpty(recordId) 
    					&& recordStatus!=null 
    					&& ( recordStatus.equals("1") || recordStatus.equals("3") ) ){
    				identityAuthStatus = 2;
    				CommonSharedPreferences.setPreferenceInt(mContext, "USERINFO", 
    		    			"IdentityAuthStatus", identityAuthStatus);
    				CommonSharedPreferences.setPreferenceString(mContext, "USERINFO", 
    						"IdentityAuthRecordId", recordId);
    			}else{
    				identityAuthStatus = 0;
    				CommonSharedPreferences.setPreferenceInt(mContext, "USERINFO", 
    		    			"IdentityAuthStatus", identityAuthStatus);
    			}
    		}else{
    			// Status 1 without a detail object also lands here and is stored as 0.
    			identityAuthStatus = 0;
    			CommonSharedPreferences.setPreferenceInt(mContext, "USERINFO", 
		    			"IdentityAuthStatus", identityAuthStatus);
    		}
    	}
    	
    	//驾照认证
    	int drivingAuthStatus = Util.getIntFromJSONObject(userJSONObject, "user_certed_driving");
    	JSONObject drivingAuthObj = null;
    	if( !userJSONObject.isNull("certed_driving") )
        	drivingAuthObj = userJSONObject.getJSONObject("certed_driving");
    	// Driving certification follows the identity rules exactly, storing cert_expire instead of
    	// cert_title on status 1 and DrivingAuthRecordId on status 2.
    	if( drivingAuthStatus==1 && drivingAuthObj!=null ){
    		CommonSharedPreferences.setPreferenceInt(mContext, "USERINFO", 
        			"DrivingAuthStatus", drivingAuthStatus);
    		//驾照有效期
    		String validity = Util.getStringFromJSONObject(drivingAuthObj, "cert_expire");
    		CommonSharedPreferences.setPreferenceString(mContext, "USERINFO", 
        			"DrivingAuthValidity", validity);
    	}else{
    		if( drivingAuthObj!=null ){
    			String recordStatus = Util.getStringFromJSONObject(drivingAuthObj, "cert_status");
    			String recordId = Util.getStringFromJSONObject(drivingAuthObj, "cert_id");
    			if( !Util.isEmpty(recordId) 
    					&& recordStatus!=null 
    					&& ( recordStatus.equals("1") || recordStatus.equals("3") ) ){
    				drivingAuthStatus = 2;
    				CommonSharedPreferences.setPreferenceInt(mContext, "USERINFO", 
    		    			"DrivingAuthStatus", drivingAuthStatus);
    				CommonSharedPreferences.setPreferenceString(mContext, "USERINFO", 
    						"DrivingAuthRecordId", recordId);
    			}else{
    				drivingAuthStatus = 0;
    				CommonSharedPreferences.setPreferenceInt(mContext, "USERINFO", 
    		    			"DrivingAuthStatus", drivingAuthStatus);
    			}
    		}else{
    			drivingAuthStatus = 0;
    			CommonSharedPreferences.setPreferenceInt(mContext, "USERINFO", 
		    			"DrivingAuthStatus", drivingAuthStatus);
    		}
    	}
	}

}
