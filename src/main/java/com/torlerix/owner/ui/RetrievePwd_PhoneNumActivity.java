/*
 * Collects the phone number for password retrieval, asks the server to text an auth code to it,
 * and moves on to the auth code screen when the server accepts. As the user types,
 * TextViewTextWatcher rewrites the field into the formatted form from FormatCheck. A click strips
 * the dashes, validates the number and sends it through SendAuthCodeHttpRequest over the bound
 * request service. The reply arrives in onReceiveHttpRequestResponse, is matched by tag and
 * request time, and is decoded by jsonParseSendAuthCode. When the auth code screen later returns
 * RESULT_OK under REQUESTCODE_FINISH, this screen finishes too.
 */
package com.torlerix.owner.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torlerix.owner.R;
import com.torlerix.owner.api.SendAuthCodeHttpRequest;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.FormatCheck;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.HttpRequestServiceOperate;
import com.torlerix.owner.util.Util;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePwd_PhoneNumActivity extends BaseActivity {

	/**
	 * Tag compared in both response paths to pick out replies to the auth code request.
	 */
	private static final String HTTP_REQUEST_TAG_SEND_AUTH_CODE = "sendAuthCode";
	/**
	 * Request code for the auth code screen; onActivityResult finishes this screen only when that
	 * screen comes back with RESULT_OK under this code.
	 */
	private static final int REQUESTCODE_FINISH = 2;

	private EditText mPhoneNumEt;
	private Button mSendAuthCodeBtn;
	
	/**
	 * Busy flag for the send button: while true, a click only shows a prompt. It is cleared in
	 * both response paths and set true by beforeHttpRequest in mHttpRequestListeners.
	 */
	private boolean isSendingAuth;
	
	/**
	 * Dash-free number kept from the last accepted send and handed to the auth code screen.
	 */
	private String mPhoneNumber;

	/**
	 * Two senders: mSendAuthCodeHttpRequest is the plain HttpRequest built by
	 * sendAuthCodeHttpRequest and stopped in onDestroy, while mmSendAuthCodeHttpRequest goes
	 * through the bound service and is the one sendAuthCode uses.
	 */
	private HttpRequest mSendAuthCodeHttpRequest;
	private SendAuthCodeHttpRequest mmSendAuthCodeHttpRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// sendAuthCode depends on the service bound here: when getHttpRequestServiceOperate
		// returns null it shows the failure toast instead of sending.
		setIsBindHttpRequestService(true);
		setHasTop(true);
		setContentView(R.layout.retrieve_pwd_phone_num);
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
		log("onActivityResult : requestCode = " + requestCode + ","
				+ "resultCode = " + resultCode + "," + "data = " + data);
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUESTCODE_FINISH == requestCode && RESULT_OK == resultCode) {
			finish();
		}
	}
	
	private void initData() {
		isSendingAuth = false;
	}
	
	private void initView() {
		mPhoneNumEt = (EditText) findViewById(R.id.retrievePwdPhoneNum_et_phoneNum);
		mPhoneNumEt
				.addTextChangedListener(new TextViewTextWatcher(mPhoneNumEt));
		mSendAuthCodeBtn = (Button) findViewById(R.id.retrievePwdPhoneNum_btn_sendAuthCode);
		mSendAuthCodeBtn.setOnClickListener(mOnClickListener);
		setTitleBar(getString(R.string.retrievePassword), null);
	}
	
	private void sendAuthCode() {
		// The watcher inserts dashes for display, so they are removed before validation; for
		// example "123-4567-8901" becomes "12345678901".
		String phoneNum = mPhoneNumEt.getText().toString()
				.replace("-", "");
		if (Util.isEmpty(phoneNum)) {
			showToast(getString(R.string.phoneNumber_null_prompt));
		} else if (!FormatCheck.isPhoneNumber(phoneNum)) {
			showToast(getString(R.string.phoneNumber_format_prompt));
		} else {
			// The service-backed request is built once and reused for later sends; if no service
			// is available it stays null and the next check reports failure.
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
				String api = "/sms/send";
				mmSendAuthCodeHttpRequest.SetApi(api);
				mmSendAuthCodeHttpRequest.SetSmstype("refreshpwd");
				// mPhoneNumber changes only when the request is accepted, so a rejected send
				// leaves the previously accepted number for the next screen.
				if (mmSendAuthCodeHttpRequest.sendHttpRequest(phoneNum)) {
					mPhoneNumber = phoneNum;
					showProgressDialog();
				} else {
					showToast(getString(R.string.sendAuthCodeFail));
				}
			}
		}
	}
	
	@Override
	protected void onReceiveHttpRequestResponse(String httpTag, long time,
			String responseResult, Parcelable extendParam) {
		super.onReceiveHttpRequestResponse(httpTag, time, responseResult,
				extendParam);
		if (HTTP_REQUEST_TAG_SEND_AUTH_CODE.equals(httpTag)) {
			// Only a reply whose time equals this request's getTime is handled; any other reply
			// under the same tag is ignored and cannot close the dialog or open the next screen.
			if (mmSendAuthCodeHttpRequest != null
					&& time == mmSendAuthCodeHttpRequest.getTime()) {
				isSendingAuth = false;
				closeProgressDialog();

				// A connection failure arrives as this marker string instead of JSON, so it is
				// checked before parsing.
				if ("HttpRequestConnectError"
						.equals(responseResult)) {
					showToast(getString(R.string.serverConnectError));
				} else {
					jsonParseSendAuthCode(responseResult);
				}
			}
		}
	}

	/**
	 * Keeps the phone field formatted: beforeTextChanged notes whether the old text was not yet in
	 * formatted form, and onTextChanged rewrites the new text only in that case.
	 */
	private class TextViewTextWatcher implements TextWatcher {
		private boolean isFormatStr;
		private View mView;

		public TextViewTextWatcher(View view) {
			mView = view;
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			if (mView.getId() == R.id.retrievePwdPhoneNum_et_phoneNum) {
				String etText = s.toString();
				isFormatStr = !FormatCheck.isFormatPhoneNumber(etText);
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (mView.getId() == R.id.retrievePwdPhoneNum_et_phoneNum) {
				if (isFormatStr) {
					EditText view = (EditText) mView;
					String etText = s.toString();
					String newText = FormatCheck.formatPhoneNumber(etText);
					// setText calls this watcher again with the new text; the inequality check
					// lets that nested pass end without another setText once formatting leaves the
					// text unchanged.
					if (newText != null && !newText.equals(etText)) {
						view.setText(newText);
						Editable ea = view.getText();
						if (ea instanceof Spannable) {
							Spannable spanText = (Spannable) ea;
							// Places the caret after the last character once the text has been
							// replaced, so typing continues at the end.
							Selection.setSelection(spanText, ea.length());
						}
					}
				}
			}
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.retrievePwdPhoneNum_btn_sendAuthCode:
				// A second click while a send is marked in progress only shows a prompt, so no
				// duplicate code is requested.
				if (isSendingAuth) {
					showToast(getString(R.string.sendingAuth));
				} else {
					sendAuthCode();
				}
				break;
			}
		}
	};
	
	/**
	 * Separate send path: it cancels any earlier HttpRequest before building a new one with phone
	 * and smstype parameters, so at most one such request is outstanding, and its replies go to
	 * mHttpRequestListeners.
	 */
	private void sendAuthCodeHttpRequest(String phoneNumber) {
		if (Util.isEmpty(phoneNumber)) {
			log("sendAuthCodeHttpRequest : phoneNumber is null!");
		} else {
			mPhoneNumber = phoneNumber;
			String api = "/sms/send";
			String smsType = "refreshpwd";
			log("sendAuthCodeHttpRequest : api = " + api + ", phone = "
					+ mPhoneNumber + ", smstype = " + smsType);
			if (mSendAuthCodeHttpRequest != null) {
				mSendAuthCodeHttpRequest.stopRequest();
				mSendAuthCodeHttpRequest = null;
			}
			mSendAuthCodeHttpRequest = new HttpRequest(mContext, api,
					new BasicNameValuePair("phone", mPhoneNumber),
					new BasicNameValuePair("smstype", smsType));
			mSendAuthCodeHttpRequest.setRequestTag(HTTP_REQUEST_TAG_SEND_AUTH_CODE);
			mSendAuthCodeHttpRequest.setHttpRequestListeners(mHttpRequestListeners);
			mSendAuthCodeHttpRequest.sendRequest();
		}
	}
	
	/**
	 * Callbacks for the HttpRequest path: beforeHttpRequest sets the busy flag and shows the
	 * dialog, and both outcomes clear the flag and close the dialog before handling the result.
	 */
	private HttpRequest.HttpRequestListeners mHttpRequestListeners = new HttpRequest.HttpRequestListeners() {
		@Override
		public void receiveResponse(HttpRequest httpRequest,
				String requestTag, String resultResponse) {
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
		public void beforeHttpRequest(HttpRequest httpRequest,
				String requestTag) {
			log("beforeHttpRequest() ...");
			if (requestTag.equals(HTTP_REQUEST_TAG_SEND_AUTH_CODE)) {
				isSendingAuth = true;
				showProgressDialog();
			}
		}
	};
	
	// 解析发送验证码的json数据
	private void jsonParseSendAuthCode(String resultResponse) {
		try {
			JSONObject resultResponseJSONObject = new JSONObject(resultResponse);
			// checkServerResponse receives the failure text and decides whether the body is
			// usable; only then is the nested data string parsed as its own JSON object.
			if (checkServerResponse(resultResponseJSONObject,
					getString(R.string.sendAuthCodeFail), true)) {
				String data = Util.getStringFromJSONObject(
						resultResponseJSONObject, "data");
				JSONObject dataJSONObject = new JSONObject(data);
				String result = Util.getStringFromJSONObject(dataJSONObject,
						"result");
				// Result "101" opens the auth code screen with the number, "103" repeats the
				// number format prompt, "116" shows the phoneNumIsNotExist prompt, and any other
				// value shows the generic failure.
				if (result.equals("101")) {
					// 验证码发送成功
					Intent intent = new Intent(mContext,
							RetrievePwd_AuthCodeActivity.class);
					intent.putExtra("phoneNumber", mPhoneNumber);
					// Started for a result so that RESULT_OK under REQUESTCODE_FINISH also closes
					// this screen.
					startActivityForResult(intent, REQUESTCODE_FINISH);
				} else if (result.equals("103")) {
					showToast(getString(R.string.phoneNumber_format_prompt));
				} else if (result.equals("116")) {
					showToast(getString(R.string.phoneNumIsNotExist));
				} else {
					showToast(getString(R.string.sendAuthCodeFail));
				}
			}
		} catch (JSONException e) {
			// Malformed JSON at either level lands here and is reported as a failed send.
			e.printStackTrace();
			log(getString(R.string.serverResponseResult));
			showToast(getString(R.string.sendAuthCodeFail));
		}
	}
}
