/*
 * First step of changing the account phone number: the user types a new number, which is checked
 * for emptiness and format and then sent to /sms/send with smstype "regist". One listener, keyed
 * by request tag, shows and hides the progress dialog and hands the reply to
 * jsonParseSendAuthCode. Only a result of 101 opens Contact_AuthCodeActivity with the number. When
 * that screen returns RESULT_OK, this one also returns RESULT_OK and finishes. The stored number
 * from shared preferences is shown as the input hint.
 */
package com.torlerix.owner.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torlerix.owner.R;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.CommonSharedPreferences;
import com.torlerix.owner.util.FormatCheck;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.Util;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：重设手机号界面
 */
public class Contact_PhoneNumActivity extends BaseActivity {
    private EditText mPhoneNumEt;
    private Button mSendAuthCodeBtn;
    /**
     * The number the last send request used. It is forwarded to the code screen instead of being
     * read from the field again.
     */
    private String mPhoneNumber;
    private HttpRequest mSendAuthCodeHttpRequest;
    private static final String HTTP_REQUEST_TAG_SEND_AUTH_CODE = "sendAuthCode";
    /**
     * Request code for Contact_AuthCodeActivity; a RESULT_OK returned under it closes this screen
     * as well.
     */
    private static final int REQUESTCODE_FINISH = 2;//结束当前Activity的requestCode


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_contactPhoneNum_sendAuthCode://发送验证码
                    sendAuthCode();
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasTop(true);
        setContentView(R.layout.contact_phone_num);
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
        log("onActivityResult : requestCode = "
                + requestCode + ",resultCode = "
                + resultCode + ",data = "
                + data);
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the success on to this activity's own caller, so both steps close together once
        // the number has changed.
        switch (requestCode) {
            case REQUESTCODE_FINISH:
                if (RESULT_OK == resultCode) {
                    Intent resultIntent = new Intent();
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
                break;

            default:
                break;
        }
    }

    private void initView() {
        mPhoneNumEt = (EditText) findViewById(R.id.et_contactPhoneNum_phoneNum);
        mSendAuthCodeBtn = (Button) findViewById(R.id.btn_contactPhoneNum_sendAuthCode);
        mSendAuthCodeBtn.setOnClickListener(mOnClickListener);

        // The stored number appears only as a hint and the field starts empty, so the user must
        // type the new number.
        String phoneNumber = CommonSharedPreferences.getPreferenceString(mContext,
                "LOGIN", "PhoneNumber");
        mPhoneNumEt.setHint(phoneNumber);
        setTitleBar(getString(R.string.changePhoneNumber), null);
    }

    /**
     * 功能描述：发送验证码
     */
    private void sendAuthCode() {
        String phoneNum = mPhoneNumEt.getText().toString();
        // Empty and malformed numbers get separate prompts, and nothing is sent for either.
        if (Util.isEmpty(phoneNum)) {
            showToast(getString(R.string.phoneNumber_null_prompt));
            return;
        }

        if (!FormatCheck.isPhoneNumber(phoneNum)) {
            showToast(getString(R.string.phoneNumber_format_prompt));
            return;
        }

        sendAuthCodeHttpRequest(phoneNum);
    }

    /**
     * @param phoneNumber 功能描述：请求发送验证码
     */
    private void sendAuthCodeHttpRequest(String phoneNumber) {
        if (Util.isEmpty(phoneNumber)) {
            log("sendAuthCodeHttpRequest : phoneNumber is null!");
            return;
        }
        // Saved before the request so jsonParseSendAuthCode can pass the same number to the next
        // screen.
        mPhoneNumber = phoneNumber;

        String api = "/sms/send";

        log("sendAuthCodeHttpRequest : api = " + api + ", phone = " + mPhoneNumber + ", smstype = regist");

        // Any previous request is stopped and replaced, so repeated taps leave only one request in
        // the field.
        if (mSendAuthCodeHttpRequest != null) {
            mSendAuthCodeHttpRequest.stopRequest();
            mSendAuthCodeHttpRequest = null;
        }

        mSendAuthCodeHttpRequest = new HttpRequest(mContext, api,
                new BasicNameValuePair("phone", mPhoneNumber),
                new BasicNameValuePair("smstype", "regist"));
        mSendAuthCodeHttpRequest.setRequestTag(HTTP_REQUEST_TAG_SEND_AUTH_CODE);
        mSendAuthCodeHttpRequest.setHttpRequestListeners(mHttpRequestListeners);
        mSendAuthCodeHttpRequest.sendRequest();

    }

    private HttpRequest.HttpRequestListeners mHttpRequestListeners = new HttpRequest.HttpRequestListeners() {

        @Override
        public void receiveResponse(HttpRequest httpRequest, String requestTag, String resultResponse) {
            log("receiveResponse() ...");
            if (requestTag.equals(HTTP_REQUEST_TAG_SEND_AUTH_CODE)) {
                closeProgressDialog();
                jsonParseSendAuthCode(resultResponse);
            }
        }

        @Override
        public void errorResponse(HttpRequest httpRequest, String requestTag) {
            log("errorResponse() ...");
            if (requestTag.equals(HTTP_REQUEST_TAG_SEND_AUTH_CODE)) {
                closeProgressDialog();
                showToast(getString(R.string.serverConnectError));
            }
        }

        @Override
        public void beforeHttpRequest(HttpRequest httpRequest, String requestTag) {
            log("beforeHttpRequest() ...");
            if (requestTag.equals(HTTP_REQUEST_TAG_SEND_AUTH_CODE)) {
                showProgressDialog();
            }
        }
    };

    /**
     * @param resultResponse 功能描述：解析服务返回请求验证码结果
     */
    private void jsonParseSendAuthCode(String resultResponse) {
        try {
            JSONObject resultResponseJSONObject = new JSONObject(resultResponse);
            // When checkServerResponse returns false, nothing else happens here.
            if (!checkServerResponse(resultResponseJSONObject, getString(R.string.sendAuthCodeFail), true)) {
                return;
            }

            // "data" holds a JSON string that is parsed in a second step; malformed content throws
            // JSONException and reaches the catch.
            String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");
            JSONObject dataJSONObject = new JSONObject(data);
            String result = Util.getStringFromJSONObject(dataJSONObject, "result");
            // On 101 the code screen opens and starts its resend countdown at once, since a code
            // was just sent. Every other code only shows a prompt and leaves this screen open.
            if(result.equals("101")) {
                //101 验证码发送成功
                Intent intent = new Intent(mContext, Contact_AuthCodeActivity.class);
                intent.putExtra("phoneNumber", mPhoneNumber);
                startActivityForResult(intent, REQUESTCODE_FINISH);

            } else if (result.equals("103")) {
                //103 手机号码格式错误
                showToast(getString(R.string.phoneNumber_format_prompt));

            } else if ( result.equals("106")) {
                //106 手机号码已存在
                showToast(getString(R.string.phoneNumIsExist));
            } else {
                // 其他错误
                showToast(getString(R.string.sendAuthCodeFail));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            log(getString(R.string.serverResponseResult));
            showToast(getString(R.string.sendAuthCodeFail));
        }
    }
}
