/*
 * Runs the first registration screen, which takes a phone number, reformats it as it is typed and
 * requests an SMS auth code once the number is valid and the treaty is accepted. sendAuthCode
 * validates the input and hands the number to a lazily built SendAuthCodeHttpRequest that runs
 * through the bound request service. The reply comes back through onReceiveHttpRequestResponse, is
 * matched by tag and time, and is parsed by jsonParseSendAuthCode. On success that method opens
 * Register_AuthCodeActivity for a result. The treaty page and the auth-code page both report back
 * through onActivityResult, which ticks the checkbox or closes this screen.
 */
package com.torlerix.owner.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.torlerix.owner.R;
import com.torlerix.owner.api.SendAuthCodeHttpRequest;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.FormatCheck;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.HttpRequestServiceOperate;
import com.torlerix.owner.util.Util;
import com.torlerix.owner.widget.TitleBar;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description register input phoneNum page
 */
public class Register_PhoneNumActivtiy extends BaseActivity {
	/**
	 * Request codes that onActivityResult uses to tell the two child screens apart: 1 is the
	 * treaty page and 2 is the auth-code page.
	 */
	private static final int REQUESTCODE_AGREE_TREATY = 1;
	private static final int REQUESTCODE_FINISH = 2;
	private static final String HTTP_REQUEST_TAG_SEND_AUTH_CODE = "sendAuthCode";
	private EditText mPhoneNumEt;
	private CheckBox mTreatyCb;
	private TextView mTreatyTv;
	private Button mSendAuthCodeBtn;
	private SendAuthCodeHttpRequest mmSendAuthCodeHttpRequest;
	private boolean isSendingAuth;
	private HttpRequest mSendAuthCodeHttpRequest;

	private String mPhoneNumber;// phone number

	/**
	 * The title bar's back button closes this screen, and its operation button does nothing.
	 */
	private TitleBar.OperationListener mOperationListener = new TitleBar.OperationListener() {

		public void operationEvent(View view) {

		}

		public void backEvent() {
			finish();
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tapping the treaty text opens the treaty page for a result. While isSendingAuth is
			// true, the send button only shows a toast instead of starting another request.
			switch (v.getId()) {
			case R.id.registerPhoneNum_tv_registerTreaty:
				transferForResult(Register_ShowTreaty.class, REQUESTCODE_AGREE_TREATY);
				break;
			case R.id.registerPhoneNum_btn_sendAuthCode:
				if (isSendingAuth) {
					showToast(getString(R.string.sendingAuth));
				} else {
					sendAuthCode();
				}
				break;
			}
		}
	};

	private HttpRequest.HttpRequestListeners mHttpRequestListeners = new HttpRequest.HttpRequestListeners() {

		@Override
		public void receiveResponse(HttpRequest httpRequest, String requestTag, String resultResponse) {
			log("receiveResponse() ...");

			if (requestTag.equals(HTTP_REQUEST_TAG_SEND_AUTH_CODE)) {
				closeProgressDialog();
				isSendingAuth = false;
				jsonParseSendAuthCode(resultResponse);
			}
		}

		@Override
		public void errorResponse(HttpRequest httpRequest, String requestTag) {
			log("errorResponse() ...");

			if (requestTag.equals(HTTP_REQUEST_TAG_SEND_AUTH_CODE)) {
				closeProgressDialog();
				isSendingAuth = false;
				showToast(getString(R.string.serverConnectError));
			}
		}

		@Override
		public void beforeHttpRequest(HttpRequest httpRequest, String requestTag) {
			log("beforeHttpRequest() ...");

			if (requestTag.equals(HTTP_REQUEST_TAG_SEND_AUTH_CODE)) {
				showProgressDialog();
				isSendingAuth = true;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Asks BaseActivity to bind the HTTP request service, which getHttpRequestServiceOperate
		// needs in sendAuthCode; if the service is not available when the user taps send, sending
		// fails with a toast.
		setIsBindHttpRequestService(true);
		setHasTop(true);
		setContentView(R.layout.register_phone_num);

		// initData must run before initView, because initView copies mPhoneNumber from the intent
		// into the input field.
		initData();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mSendAuthCodeHttpRequest != null) {
			mSendAuthCodeHttpRequest.stopRequest();
			mSendAuthCodeHttpRequest = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		log("onActivityResult : requestCode = " + requestCode + ",resultCode = " + resultCode + ",data = " + data);
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result from the treaty page ticks the checkbox for the user. An OK result from the
		// auth-code page closes this screen as well, so the user does not return to it.
		if (REQUESTCODE_AGREE_TREATY == requestCode && Activity.RESULT_OK == resultCode) {
			mTreatyCb.setChecked(true);
		} else if (REQUESTCODE_FINISH == requestCode && Activity.RESULT_OK == resultCode) {
			finish();
		}
	}

	private void initData() {
		// This is null when no extra was passed. sendAuthCode later overwrites it with the number
		// it actually sent.
		mPhoneNumber = getIntent().getStringExtra("phoneNumber");
		isSendingAuth = false;
	}

	private void initView() {
		mPhoneNumEt = (EditText) findViewById(R.id.registerPhoneNum_et_phoneNum);
		// The watcher reformats text as it is typed, and the setText call below passes through it
		// too.
		mPhoneNumEt.addTextChangedListener(new TextViewTextWatcher(mPhoneNumEt));
		if (mPhoneNumber != null) {
			mPhoneNumEt.setText(mPhoneNumber);
		}

		mTreatyCb = (CheckBox) findViewById(R.id.registerPhoneNum_cb_registerTreaty);

		mTreatyTv = (TextView) findViewById(R.id.registerPhoneNum_tv_registerTreaty);
		mTreatyTv.setOnClickListener(mOnClickListener);

		mSendAuthCodeBtn = (Button) findViewById(R.id.registerPhoneNum_btn_sendAuthCode);
		mSendAuthCodeBtn.setOnClickListener(mOnClickListener);
		setTitleBar(getString(R.string.register), mOperationListener);
	}

	/** send auth code */
	private void sendAuthCode() {
		// Removes the dashes that the formatter inserts, so an entry such as 12-34 is validated
		// and sent as 1234.
		String phoneNum = mPhoneNumEt.getText().toString().replace("-", "");
		// The checks run in order: empty, bad format, treaty not accepted. The first one that
		// fails shows its toast and nothing is sent.
		if (Util.isEmpty(phoneNum)) {
			showToast(getString(R.string.phoneNumber_null_prompt));
		} else if (!FormatCheck.isPhoneNumber(phoneNum)) {
			showToast(getString(R.string.phoneNumber_format_prompt));
		} else if (!mTreatyCb.isChecked()) {
			showToast(getString(R.string.pleaseAgreeTreaty));
		} else {
			// The request object is built once, only when the service is bound, and then reused
			// for later sends.
			if (null == mmSendAuthCodeHttpRequest) {
				HttpRequestServiceOperate httpRequestServiceOperate = getHttpRequestServiceOperate();
				if (null != httpRequestServiceOperate) {
					mmSendAuthCodeHttpRequest = new SendAuthCodeHttpRequest(mContext, getHttpRequestServiceOperate());
				}
			}
			if (null == mmSendAuthCodeHttpRequest) {
				showToast(getString(R.string.sendAuthCodeFail));
			} else if (mmSendAuthCodeHttpRequest.sendHttpRequest(phoneNum)) {
				mPhoneNumber = phoneNum;
				showProgressDialog();
			} else {
				showToast(getString(R.string.sendAuthCodeFail));
			}
		}
	}

	@Override
	protected void onReceiveHttpRequestResponse(String httpTag, long time, String responseResult, Parcelable extendParam) {
		super.onReceiveHttpRequestResponse(httpTag, time, responseResult, extendParam);
		// Only a reply that has this tag and whose time equals the current request's getTime() is
		// handled; any other reply is ignored.
		if ("sendAuthCode".equals(httpTag) && null != mmSendAuthCodeHttpRequest && time == mmSendAuthCodeHttpRequest.getTime()) {
			isSendingAuth = false;
			closeProgressDialog();
			// A connection failure arrives as this marker string instead of JSON, so it gets its
			// own toast and skips parsing.
			if ("HttpRequestConnectError".equals(responseResult)) {
				showToast(getString(R.string.serverConnectError));
			} else {
				jsonParseSendAuthCode(responseResult);
			}
		}
	}

	private void sendAuthCodeHttpRequest(String phoneNumber) {
		if (Util.isEmpty(phoneNumber)) {
			log("sendAuthCodeHttpRequest : phoneNumber is null!");
		} else {
			mPhoneNumber = phoneNumber;
			String api = "/sms/send";
			log("sendAuthCodeHttpRequest : api = " + api + ", phone = " + mPhoneNumber + ", smstype = regist");
			if (mSendAuthCodeHttpRequest != null) {
				mSendAuthCodeHttpRequest.stopRequest();
				mSendAuthCodeHttpRequest = null;
			}

			mSendAuthCodeHttpRequest = new HttpRequest(mContext, api, new BasicNameValuePair("phone", mPhoneNumber), new BasicNameValuePair("smstype", "regist"));
			mSendAuthCodeHttpRequest.setRequestTag(HTTP_REQUEST_TAG_SEND_AUTH_CODE);
			mSendAuthCodeHttpRequest.setHttpRequestListeners(mHttpRequestListeners);
			mSendAuthCodeHttpRequest.sendRequest();
		}
	}

	/**
	 * After checkServerResponse passes, the "data" field is read as a string and parsed again to
	 * get "result". "101" opens the auth-code page with mPhoneNumber, "103" and "106" show their
	 * prompts, and any other value shows the generic failure toast. Malformed JSON also ends in
	 * that failure toast.
	 */
	private void jsonParseSendAuthCode(String resultResponse) {
		try {
			JSONObject resultResponseJSONObject = new JSONObject(resultResponse);
			if (checkServerResponse(resultResponseJSONObject, getString(R.string.sendAuthCodeFail), true)) {
				String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");
				String result = Util.getStringFromJSONObject(new JSONObject(data), "result");
				if (result.equals("101")) {
					Intent intent = new Intent(mContext, Register_AuthCodeActivity.class);
					intent.putExtra("phoneNumber", mPhoneNumber);
					startActivityForResult(intent, REQUESTCODE_FINISH);
				} else if (result.equals("103")) {
					showToast(getString(R.string.phoneNumber_format_prompt));
				} else if (result.equals("106")) {
					showToast(getString(R.string.phoneNumIsExist));
				} else {
					showToast(getString(R.string.sendAuthCodeFail));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			log(getString(R.string.serverResponseResult));
			showToast(getString(R.string.sendAuthCodeFail));
		}
	}

	// filter phone number input
	private class TextViewTextWatcher implements TextWatcher {
		private View mView;
		private boolean isFormatStr;

		public TextViewTextWatcher(View view) {
			mView = view;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if (R.id.registerPhoneNum_et_phoneNum == mView.getId()) {
				String etText = s.toString();
				isFormatStr = !FormatCheck.isFormatPhoneNumber(etText);
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (R.id.registerPhoneNum_et_phoneNum == mView.getId() && isFormatStr) {
				EditText view = (EditText) mView;
				String etText = s.toString();
				String newText = FormatCheck.formatPhoneNumber(etText);
				if (newText != null && !newText.equals(etText)) {
					// Replacing the text resets the selection, so the cursor is moved back to the
					// end to keep typing at the end of the number.
					view.setText(newText);
					CharSequence text = view.getText();
					if (text instanceof Spannable) {
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, text.length());
					}
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

}
