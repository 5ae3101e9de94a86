/*
 * Drives the registration step where the user enters the SMS code sent to the phone number passed
 * in the intent. A one-second Timer task counts down from 60 on a background thread and posts
 * label updates through mHandler; while the count is above zero, taps on the resend label do
 * nothing. Resend and verify taps go through service-backed request helpers, whose replies arrive
 * in onReceiveHttpRequestResponse and are matched by tag and request time before being parsed. A
 * verified code opens Register_PasswordActivity for a result, and an OK result from it is passed
 * back before this screen finishes.
 */
package com.torlerix.owner.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torlerix.owner.R;
import com.torlerix.owner.api.RegisterAuthCodeHttpRequest;
import com.torlerix.owner.api.SendAuthCodeHttpRequest;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.FormatCheck;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.HttpRequestServiceOperate;
import com.torlerix.owner.util.Util;
import com.torlerix.owner.widget.TitleBar;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册输入验证码
 */
public class Register_AuthCodeActivity extends BaseActivity {

	/**
	 * Tags given to the direct HttpRequest objects; mHttpRequestListeners compares a reply's tag
	 * with these to choose the parser.
	 */
	private static final String HTTP_REQUEST_TAG_SEND_AUTH_CODE = "sendAuthCode";
	private static final String HTTP_REQUEST_TAG_VERIFY_AUTH_CODE = "verifyAuthCode";
	
	/**
	 * Request code for Register_PasswordActivity; onActivityResult reacts only to this code
	 * combined with RESULT_OK.
	 */
	private static final int REQUESTCODE_FINISH = 2;

	/**
	 * Phone number from the intent, sent with every request and forwarded to the password screen.
	 */
	private String mPhoneNumber;
	/**
	 * Captured when verification is sent, so the code forwarded to the password screen is the one
	 * that was checked, even if the field changes afterwards.
	 */
	private String mAuthCode;

	/**
	 * Created during field initialisation on the UI thread, so posted runnables run on the main
	 * looper and may touch views.
	 */
	private Handler mHandler = new Handler();
	private Button mVerifyBtn;
	private EditText mAuthCodeEt;
	private TextView mNoReceiveAuthCodeTv;
	private TextView mPhoneNumberTv;

	private HttpRequest mSendAuthCodeHttpRequest;
	private HttpRequest mVerifyAuthCodeHttpRequest;
	private RegisterAuthCodeHttpRequest mRegisterAuthCodeHttpRequest;
	private SendAuthCodeHttpRequest mmSendAuthCodeHttpRequest;

	// 定时任务与时间记录
	private Timer mTimer;
	/**
	 * Seconds left before a resend is allowed; 0 means a tap on the resend label sends a new
	 * request.
	 */
	private long mEnableSendAuthCodeTime;
	/**
	 * Start value of the countdown, in seconds.
	 */
	private long BUTTON_NOTENABLE_TIME = 60;
	/**
	 * Current countdown task, kept so a restart can cancel it and the task can cancel itself at
	 * zero.
	 */
	private SendAuthCodeUnableTimerTask mSendAuthCodeUnableTimerTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Asks the base class to bind the request service; getHttpRequestServiceOperate may still
		// return null, which both click paths handle.
		setIsBindHttpRequestService(true);
		setHasTop(true);
		setContentView(R.layout.register_auth_code);
		// getIntentData returns true when the number is missing or malformed, so the screen closes
		// in that case.
		if (getIntentData()) {
			finish();
		}
		initView();
		// The countdown starts as soon as the screen opens, so the resend label begins disabled.
		startSendAuthCodeUnableTimerTask();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the Timer stops further task runs, so nothing decrements the counter or posts
		// label updates after destruction.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		// Any direct request still in flight is stopped and released.
		if (mSendAuthCodeHttpRequest != null) {
			mSendAuthCodeHttpRequest.stopRequest();
			mSendAuthCodeHttpRequest = null;
		}
		if (mVerifyAuthCodeHttpRequest != null) {
			mVerifyAuthCodeHttpRequest.stopRequest();
			mVerifyAuthCodeHttpRequest = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		log("onActivityResult : requestCode = " + requestCode
				+ ",resultCode = " + resultCode + ",data = " + data);
		super.onActivityResult(requestCode, resultCode, data);
		// The password step reported success, so OK is passed to whichever screen started this one
		// and this screen closes, unwinding the registration flow.
		if (REQUESTCODE_FINISH == requestCode && RESULT_OK == resultCode) {
			Intent resultIntent = new Intent();
			setResult(RESULT_OK, resultIntent);
			finish();
		}
	}

	/** 获取加载该页面带来的参数并检查 */
	private boolean getIntentData() {
		mPhoneNumber = getIntent().getStringExtra("phoneNumber");
		// Returns true on failure: a missing extra gives null and so true, and a number rejected
		// by FormatCheck.isPhoneNumber also gives true.
		return (mPhoneNumber == null || !FormatCheck.isPhoneNumber(mPhoneNumber));
	}

	/** 初始化视图 */
	private void initView() {
		// Starts at 0; startSendAuthCodeUnableTimerTask sets it to 60 right after initView
		// returns.
		mEnableSendAuthCodeTime = 0;
		mVerifyBtn = (Button) findViewById(R.id.registerAuthCode_btn_verify);
		mVerifyBtn.setOnClickListener(mOnClickListener);
		mNoReceiveAuthCodeTv = (TextView) findViewById(R.id.registerAuthCode_tv_noReceiveAuthCode);
		mNoReceiveAuthCodeTv.setOnClickListener(mOnClickListener);
		mAuthCodeEt = (EditText) findViewById(R.id.registerAuthCode_et_authCode);
		mPhoneNumberTv = (TextView) findViewById(R.id.registerAuthCode_tv_phoneNumber);
		// The formatted number fills the register_authCode_phoneNumber format string for the
		// label.
		String phoneNumberFormat = FormatCheck.formatPhoneNumber(mPhoneNumber);
		mPhoneNumberTv.setText(String.format(
				getString(R.string.register_authCode_phoneNumber),
				phoneNumberFormat));
		setTitleBar(getString(R.string.authCode), mOperationListener);
	}

	/** 发送获取验证码请求 */
	private void sendAuthCodeHttpRequest(String phoneNumber) {
		// The argument only gates the call; the request itself carries mPhoneNumber.
		if (phoneNumber != null && !phoneNumber.equals("")) {
			String api = "/sms/send";
			log("sendAuthCodeHttpRequest : api = " + api + ", phone = "
					+ mPhoneNumber + ", smstype = regist");

			// Stops any earlier send so only one is in flight and the field always refers to the
			// latest request.
			if (mSendAuthCodeHttpRequest != null) {
				mSendAuthCodeHttpRequest.stopRequest();
				mSendAuthCodeHttpRequest = null;
			}
			// Posts phone and smstype=regist to /sms/send; the reply reaches mHttpRequestListeners
			// under the send tag.
			mSendAuthCodeHttpRequest = new HttpRequest(mContext, api,
					new BasicNameValuePair("phone", mPhoneNumber),
					new BasicNameValuePair("smstype", "regist"));
			mSendAuthCodeHttpRequest
					.setRequestTag(HTTP_REQUEST_TAG_SEND_AUTH_CODE);
			mSendAuthCodeHttpRequest
					.setHttpRequestListeners(mHttpRequestListeners);
			mSendAuthCodeHttpRequest.sendRequest();
		} else {
			log("sendAuthCodeHttpRequest : phoneNumber is null!");
		}
	}

	/** HttpRequest请求监听 */
	private HttpRequest.HttpRequestListeners mHttpRequestListeners = new HttpRequest.HttpRequestListeners() {

		@Override
		public void receiveResponse(HttpRequest httpRequest, String requestTag,
				String resultResponse) {
			log("receiveResponse() ...");
			// The tag picks the parser; the progress dialog opened in beforeHttpRequest is closed
			// first.
			if (requestTag.equals(HTTP_REQUEST_TAG_SEND_AUTH_CODE)) {
				closeProgressDialog();
				jsonParseSendAuthCode(resultResponse);
			} else if (requestTag.equals(HTTP_REQUEST_TAG_VERIFY_AUTH_CODE)) {
				closeProgressDialog();
				jsonParseVerifyAuthCode(resultResponse);
			}
		}

		@Override
		public void errorResponse(HttpRequest httpRequest, String requestTag) {
			log("errorResponse() ...");
			// A failure of either request gives the same connection-error toast; other tags are
			// ignored.
			if (requestTag.equals(HTTP_REQUEST_TAG_SEND_AUTH_CODE)
					|| requestTag.equals(HTTP_REQUEST_TAG_VERIFY_AUTH_CODE)) {
				closeProgressDialog();
				showToast(getString(R.string.serverConnectError));
			}
		}

		@Override
		public void beforeHttpRequest(HttpRequest httpRequest, String requestTag) {
			log("beforeHttpRequest() ...");
			if (requestTag.equals(HTTP_REQUEST_TAG_SEND_AUTH_CODE)
					|| requestTag.equals(HTTP_REQUEST_TAG_VERIFY_AUTH_CODE)) {
				showProgressDialog();
			}
		}
	};

	/** 解析获取验证码结果 */
	private void jsonParseSendAuthCode(String resultResponse) {
		try {
			JSONObject resultResponseJSONObject = new JSONObject(
					resultResponse);
			// checkServerResponse handles the outer envelope with the given fallback message; only
			// when it returns true is the nested data read.
			if (checkServerResponse(resultResponseJSONObject,
					getString(R.string.sendAuthCodeFail), true)) {
				// The data field holds a JSON string that is parsed a second time to read result.
				String data = Util.getStringFromJSONObject(
						resultResponseJSONObject, "data");
				JSONObject dataJSONObject = new JSONObject(data);
				String result = Util.getStringFromJSONObject(dataJSONObject,
						"result");
				// Result "101" restarts the countdown, disabling resend for another 60 seconds;
				// "103" and "106" show specific toasts; any other value shows the general failure.
				if (result.equals("101")) {// 获取验证码成功
					showToast(getString(R.string.authCodeSendSuccess));
					startSendAuthCodeUnableTimerTask();
				} else if (result.equals("103")) {// 手机号码格式有误
					showToast(getString(R.string.phoneNumber_format_prompt));
				} else if (result.equals("106")) {// 手机已存在
					showToast(getString(R.string.phoneNumIsExist));
				} else {// 其他错误
					showToast(getString(R.string.sendAuthCodeFail));
				}
			}
		} catch (JSONException e) {
			// Malformed JSON, including an unparsable data string, ends in the send-failure toast.
			e.printStackTrace();
			log(getString(R.string.serverResponseResult));
			showToast(getString(R.string.sendAuthCodeFail));
		}
	}

	/** 解析校验验证码结果 */
	private void jsonParseVerifyAuthCode(String resultResponse) {
		try {
			JSONObject resultResponseJSONObject = new JSONObject(
					resultResponse);
			if (checkServerResponse(resultResponseJSONObject,
					getString(R.string.authCodeIsError), true)) {
				String data = Util.getStringFromJSONObject(
						resultResponseJSONObject, "data");
				JSONObject dataJSONObject = new JSONObject(data);
				String result = Util.getStringFromJSONObject(dataJSONObject,
						"result");
				// Only "101" moves on; any other result shows authCodeIsError.
				if (result.equals("101")) {// 验证码校验成功
					// 跳转到设置密码页面
					Intent intent = new Intent(mContext,
							Register_PasswordActivity.class);
					intent.putExtra("phoneNumber", mPhoneNumber);
					intent.putExtra("AuthCode", mAuthCode);
					// Started for a result so onActivityResult can close this screen once the
					// password step reports OK.
					startActivityForResult(intent, REQUESTCODE_FINISH);
				} else {// 验证码校验失败
					showToast(getString(R.string.authCodeIsError));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			log(getString(R.string.serverResponseResult));
			showToast(getString(R.string.authCodeIsError));
		}
	}

	/** 校验输入的验证码 */
	private void verifyAuthCode() {
		String authCode = mAuthCodeEt.getText().toString();
		// Empty input and input rejected by FormatCheck.isAuthCode each get their own prompt, and
		// no request is sent.
		if (authCode == null || authCode.equals("")) {
			showToast(getString(R.string.authCode_null_prompt));
		} else if (!FormatCheck.isAuthCode(authCode)) {
			showToast(getString(R.string.authCode_format_prompt));
		} else {
			mAuthCode = authCode;
			// The helper is created once and reused; if the service is not yet available it stays
			// null and the next tap tries again.
			if (mRegisterAuthCodeHttpRequest == null) {
				HttpRequestServiceOperate httpRequestServiceOperate = getHttpRequestServiceOperate();
				if (httpRequestServiceOperate != null) {
					mRegisterAuthCodeHttpRequest = new RegisterAuthCodeHttpRequest(
							mContext, getHttpRequestServiceOperate());
				}
			}
			if (mRegisterAuthCodeHttpRequest == null) {
				showToast(getString(R.string.loginError));
			} else {
				// sendHttpRequest returns false when nothing was dispatched; the dialog is shown
				// only on dispatch and closed in onReceiveHttpRequestResponse.
				if (mRegisterAuthCodeHttpRequest.sendHttpRequest(mPhoneNumber,
						mAuthCode)) {
					showProgressDialog();
				} else {
					showToast(getString(R.string.loginError));
				}
			}
		}

	}

	/** OnClickListener点击监听 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.registerAuthCode_btn_verify:
				verifyAuthCode();
				break;
			case R.id.registerAuthCode_tv_noReceiveAuthCode:
				// Taps during the countdown are ignored; a resend is possible only after
				// mEnableSendAuthCodeTime reaches 0.
				if (mEnableSendAuthCodeTime == 0) {
					if (mmSendAuthCodeHttpRequest == null) {
						HttpRequestServiceOperate httpRequestServiceOperate = getHttpRequestServiceOperate();
						if (httpRequestServiceOperate != null) {
							mmSendAuthCodeHttpRequest = new SendAuthCodeHttpRequest(
									mContext, getHttpRequestServiceOperate());
						}
					}
					if (mmSendAuthCodeHttpRequest == null) {
						showToast(getString(R.string.sendAuthCodeFail));
					} else {
						if (mmSendAuthCodeHttpRequest
								.sendHttpRequest(mPhoneNumber)) {
							showProgressDialog();
						} else {
							showToast(getString(R.string.sendAuthCodeFail));
						}
					}
				}
				break;

			default:
				break;
			}
		}
	};

	/** 标题栏点击监听 */
	private TitleBar.OperationListener mOperationListener = new TitleBar.OperationListener() {

		@Override
		public void operationEvent(View v) {

		}

		@Override
		public void backEvent() {
			Register_AuthCodeActivity.this.finish();
		}

	};

	@Override
	protected void onReceiveHttpRequestResponse(String httpTag, long time,
			String responseResult, Parcelable extendParam) {
		super.onReceiveHttpRequestResponse(httpTag, time, responseResult,
				extendParam);
		// Comparing time with the helper's last request drops stale replies, so only the reply to
		// the latest verification is handled.
		if ("RegisterAuthCode".equals(httpTag)
				&& mRegisterAuthCodeHttpRequest != null
				&& time == mRegisterAuthCodeHttpRequest.getTime()) {
			closeProgressDialog();
			// This sentinel string marks a connection failure in place of a JSON body.
			if ("HttpRequestConnectError".equals(responseResult)) {
				showToast(getString(R.string.serverConnectError));
			} else {
				jsonParseVerifyAuthCode(responseResult);
			}
		}
		if ("sendAuthCode".equals(httpTag)
				&& mmSendAuthCodeHttpRequest != null
				&& time == mmSendAuthCodeHttpRequest.getTime()) {
			closeProgressDialog();
			if ("HttpRequestConnectError".equals(responseResult)) {
				showToast(getString(R.string.serverConnectError));
			} else {
				jsonParseSendAuthCode(responseResult);
			}
		}
	}

	/** 发送注册验证码结果验证HttpRequest请求 */
	private void verifyAuthCodeHttpRequest(String phoneNumber, String authCode) {
		// Either value empty means nothing is sent; only a log line records it.
		if (Util.isEmpty(phoneNumber) || Util.isEmpty(authCode)) {
			log("verifyAuthCodeHttpRequest : phoneNumber or authCode is null!");
			return;
		}

		String api = "/sms/check";
		log("verifyAuthCodeHttpRequest : api = " + api + ", phone = "
				+ phoneNumber + ", smstype = regist");

		if (mVerifyAuthCodeHttpRequest != null) {
			mVerifyAuthCodeHttpRequest.stopRequest();
			mVerifyAuthCodeHttpRequest = null;
		}
		// Posts phone, captcha and smstype=regist to /sms/check; the reply arrives under the
		// verify tag.
		mVerifyAuthCodeHttpRequest = new HttpRequest(mContext, api,
				new BasicNameValuePair("phone", phoneNumber),
				new BasicNameValuePair("captcha", authCode),
				new BasicNameValuePair("smstype", "regist"));
		mVerifyAuthCodeHttpRequest
				.setRequestTag(HTTP_REQUEST_TAG_VERIFY_AUTH_CODE);
		mVerifyAuthCodeHttpRequest
				.setHttpRequestListeners(mHttpRequestListeners);
		mVerifyAuthCodeHttpRequest.sendRequest();
	}

	/** 设置发送验证码倒计时定时任务 */
	private void startSendAuthCodeUnableTimerTask() {
		// One Timer is reused across restarts and created only once.
		if (mTimer == null) {
			mTimer = new Timer();
		}
		// A TimerTask cannot be scheduled again after being scheduled or cancelled, so the old
		// task is cancelled and a new one built on every restart.
		if (mSendAuthCodeUnableTimerTask != null) {
			mSendAuthCodeUnableTimerTask.cancel();
			mSendAuthCodeUnableTimerTask = null;
		}
		mEnableSendAuthCodeTime = BUTTON_NOTENABLE_TIME;
		mSendAuthCodeUnableTimerTask = new SendAuthCodeUnableTimerTask();
		// Delay 0 makes the first run immediate, then one run per second.
		mTimer.scheduleAtFixedRate(mSendAuthCodeUnableTimerTask, 0, 1000);
	}

	/** 发送验证码倒计时定时任务 */
	class SendAuthCodeUnableTimerTask extends TimerTask {

		@Override
		public void run() {
			log("SendAuthCodeUnableTimerTask run : mEnableSendAuthCodeTime = "
					+ mEnableSendAuthCodeTime);
			// Runs on the Timer thread; only the decrement happens here, and the view work is
			// posted to the UI thread.
			mEnableSendAuthCodeTime--;
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// Reads the counter when the posted runnable runs, showing the countdown text
					// and colour while above zero and the plain label otherwise.
					if (mEnableSendAuthCodeTime > 0) {
						mNoReceiveAuthCodeTv.setText(String.format(
								getString(R.string.noReceiveAuthCode_countDown),
								mEnableSendAuthCodeTime));
						mNoReceiveAuthCodeTv
								.setTextColor(getResources()
										.getColor(
												R.color.noReceiveAuthCode_unableSend));
					} else {
						mNoReceiveAuthCodeTv
								.setText(getString(R.string.noReceiveAuthCode));
						mNoReceiveAuthCodeTv
								.setTextColor(getResources()
										.getColor(
												R.color.noReceiveAuthCode_ableSend));
					}
				}
			});
			// Worked count from 60: the run at 0s gives 59, and the 60th run, about 59 seconds in,
			// reaches 0, resets the label and cancels the task, after which taps send again.
			if (mEnableSendAuthCodeTime == 0) {
				mSendAuthCodeUnableTimerTask.cancel();
				mSendAuthCodeUnableTimerTask = null;
			}
		}
	}
}
