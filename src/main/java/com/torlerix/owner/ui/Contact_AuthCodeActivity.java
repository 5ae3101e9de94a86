/*
 * Second step of changing the account phone number: it takes the number from the launching intent,
 * lets the user type the SMS code, and posts the number and code to /user/upphone. On entry, a
 * one-second Timer countdown blocks resending the code, and the "not received" text calls
 * /sms/send again only after the counter reaches 0. Both HTTP requests report to one shared
 * listener, which routes each reply by request tag to a JSON parser. On success the new number is
 * saved to shared preferences and RESULT_OK is returned to the caller; onDestroy cancels the timer
 * and stops both requests.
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
import com.torlerix.owner.util.CommonSharedPreferences;
import com.torlerix.owner.util.FormatCheck;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.Util;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：重设手机号验证码界面
 */
public class Contact_AuthCodeActivity extends BaseActivity {
    private EditText mAuthCodeEt;
    private Button mVerifyBtn;
    private TextView mNoReceiveAuthCodeTv;
    private String mPhoneNumber;
    private String mAuthCode;
    private Timer mTimer;
    private SendAuthCodeUnableTimerTask mSendAuthCodeUnableTimerTask;
    private Handler mHandler = new Handler();
    /**
     * Seconds left before a resend is allowed, where 0 means a resend is allowed. The Timer thread
     * writes it, and the UI thread and the click handler read it.
     */
    private long mEnableSendAuthCodeTime;//可再次发送验证码对应的时间,开始默认为0
    /**
     * Countdown start value that startSendAuthCodeUnableTimerTask loads into
     * mEnableSendAuthCodeTime.
     */
    private long BUTTON_NOTENABLE_TIME = 60;//获取验证码按钮不可用的时间(单位:s)
    private HttpRequest mSendAuthCodeHttpRequest;
    private HttpRequest mModifyPhoneNumberHttpRequest;
    /**
     * The shared listener uses these tags to tell which request a callback belongs to, so the two
     * values must differ.
     */
    private static final String HTTP_REQUEST_TAG_SEND_AUTH_CODE = "sendAuthCode";
    private static final String HTTP_REQUEST_TAG_MODIFY_PHONE_NUMBER = "modifyPhoneNumber";
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_contactAuthCode_verify://修改手机号验证

                    modifyPhoneNumber();
                    break;
                case R.id.tv_contactAuthCode_noReceiveAuthCode://没有收到验证码，重新获取
                    // Taps are ignored while the countdown runs; the counter returns to 0 only
                    // when the timer task counts it down.
                    if (mEnableSendAuthCodeTime == 0) {
                        sendAuthCodeHttpRequest(mPhoneNumber);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasTop(true);
        setContentView(R.layout.contact_auth_code);
        // getIntentData returns true when the extra is missing or fails FormatCheck, and in that
        // case the activity is finished.
        if (getIntentData()) {
            finish();
        }

        initView();

        // The countdown starts at once because the previous screen opens this one only after a
        // code was sent successfully.
        startSendAuthCodeUnableTimerTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling the Timer also discards the scheduled countdown task, so no further ticks run
        // after destroy.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        // Both requests are stopped and dropped so this activity holds no request after destroy.
        if (mSendAuthCodeHttpRequest != null) {
            mSendAuthCodeHttpRequest.stopRequest();
            mSendAuthCodeHttpRequest = null;
        }

        if (mModifyPhoneNumberHttpRequest != null) {
            mModifyPhoneNumberHttpRequest.stopRequest();
            mModifyPhoneNumberHttpRequest = null;
        }
    }

    /**
     * Stores the "phoneNumber" extra in mPhoneNumber. The return value is inverted: true means the
     * number is unusable, for example when the extra is null.
     */
    private boolean getIntentData() {
        mPhoneNumber = getIntent().getStringExtra("phoneNumber");
        if (mPhoneNumber == null || !FormatCheck.isPhoneNumber(mPhoneNumber)) {
            return true;
        }
        return false;
    }

    private void initView() {
        // This reset to 0 is overridden right away, because onCreate starts the countdown after
        // initView.
        mEnableSendAuthCodeTime = 0;

        mVerifyBtn = (Button) findViewById(R.id.btn_contactAuthCode_verify);
        mVerifyBtn.setOnClickListener(mOnClickListener);

        mNoReceiveAuthCodeTv = (TextView) findViewById(R.id.tv_contactAuthCode_noReceiveAuthCode);
        mNoReceiveAuthCodeTv.setOnClickListener(mOnClickListener);

        mAuthCodeEt = (EditText) findViewById(R.id.et_contactAuthCode_authCode);
        setTitleBar(getString(R.string.authCode), null);
    }

    /**
     * @param phoneNumber 功能描述：请求发送验证码
     */
    private void sendAuthCodeHttpRequest(String phoneNumber) {
        if (Util.isEmpty(phoneNumber)) {
            log("sendAuthCodeHttpRequest : phoneNumber is null!");
            return;
        }

        String api = "/sms/send";

        log("sendAuthCodeHttpRequest : api = " + api + ", phone = " + mPhoneNumber + ", smstype = regist");

        // Any earlier send request is stopped and replaced, so this field always refers to the
        // latest one.
        if (mSendAuthCodeHttpRequest != null) {
            mSendAuthCodeHttpRequest.stopRequest();
            mSendAuthCodeHttpRequest = null;
        }

        // Sends mPhoneNumber, the same value onClick passes in, with smstype "regist", which
        // matches the request the previous screen made.
        mSendAuthCodeHttpRequest = new HttpRequest(mContext, api,
                new BasicNameValuePair("phone", mPhoneNumber),
                new BasicNameValuePair("smstype", "regist"));
        mSendAuthCodeHttpRequest.setRequestTag(HTTP_REQUEST_TAG_SEND_AUTH_CODE);
        mSendAuthCodeHttpRequest.setHttpRequestListeners(mHttpRequestListeners);
        mSendAuthCodeHttpRequest.sendRequest();
    }

    private void modifyPhoneNumber() {
        String authCode = mAuthCodeEt.getText().toString();
        // Empty input and badly formatted input get separate prompts. Only a code that passes
        // FormatCheck.isAuthCode is stored in mAuthCode and sent.
        if (authCode == null || authCode.equals("")) {
            showToast(getString(R.string.authCode_null_prompt));
            return;
        }
        if (!FormatCheck.isAuthCode(authCode)) {
            showToast(getString(R.string.authCode_format_prompt));
            return;
        }
        mAuthCode = authCode;
        modifyPhoneNumberHttpRequest(mPhoneNumber, mAuthCode);
    }

    private void modifyPhoneNumberHttpRequest(String phoneNumber, String authCode) {
        if (Util.isEmpty(phoneNumber) || Util.isEmpty(authCode)) {
            log("modifyPhoneNumberHttpRequest : phoneNumber or authCode is null!");
            return;
        }

        String api = "/user/upphone";
        log("modifyPhoneNumberHttpRequest : api = " + api + ", phone = " + phoneNumber);

        if (mModifyPhoneNumberHttpRequest != null) {
            mModifyPhoneNumberHttpRequest.stopRequest();
            mModifyPhoneNumberHttpRequest = null;
        }

        // Pairs the number being switched to with the typed code under the "captcha" key.
        mModifyPhoneNumberHttpRequest = new HttpRequest(mContext, api,
                new BasicNameValuePair("phone", phoneNumber),
                new BasicNameValuePair("captcha", authCode));

        mModifyPhoneNumberHttpRequest.setRequestTag(HTTP_REQUEST_TAG_MODIFY_PHONE_NUMBER);
        mModifyPhoneNumberHttpRequest.setHttpRequestListeners(mHttpRequestListeners);
        mModifyPhoneNumberHttpRequest.sendRequest();
    }

    /**
     * Both requests share this listener. beforeHttpRequest opens the progress dialog, and the
     * response or error branch for the same tag closes it.
     */
    private HttpRequest.HttpRequestListeners mHttpRequestListeners = new HttpRequest.HttpRequestListeners() {

        @Override
        public void receiveResponse(HttpRequest httpRequest, String requestTag, String resultResponse) {
            log("receiveResponse() ...");
            if (requestTag.equals(HTTP_REQUEST_TAG_SEND_AUTH_CODE)) {
                closeProgressDialog();
                jsonParseSendAuthCode(resultResponse);
            } else if (requestTag.equals(HTTP_REQUEST_TAG_MODIFY_PHONE_NUMBER)) {
                closeProgressDialog();
                jsonParseModifyPhoneNumber(resultResponse);
            }
        }

        @Override
        public void errorResponse(HttpRequest httpRequest, String requestTag) {
            log("errorResponse() ...");
            if (requestTag.equals(HTTP_REQUEST_TAG_SEND_AUTH_CODE)
                    || requestTag.equals(HTTP_REQUEST_TAG_MODIFY_PHONE_NUMBER)) {
                closeProgressDialog();
                showToast(getString(R.string.serverConnectError));
            }
        }

        @Override
        public void beforeHttpRequest(HttpRequest httpRequest, String requestTag) {
            log("beforeHttpRequest() ...");
            if (requestTag.equals(HTTP_REQUEST_TAG_SEND_AUTH_CODE)
                    || requestTag.equals(HTTP_REQUEST_TAG_MODIFY_PHONE_NUMBER)) {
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
            // When checkServerResponse returns false, parsing stops here; the send-fail text is
            // passed to it.
            if (!checkServerResponse(resultResponseJSONObject, getString(R.string.sendAuthCodeFail), true)) {
                return;
            }

            // The "data" field is a string that is parsed again as JSON. A malformed value throws
            // JSONException and ends in the catch below.
            String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");
            JSONObject dataJSONObject = new JSONObject(data);
            String result = Util.getStringFromJSONObject(dataJSONObject, "result");

            // Following the inline codes, 101 restarts the 60 s countdown so the resend text is
            // locked again. 103 and 106 get their own prompts, and any other code gets the generic
            // failure text.
            if (result.equals("101")) {
                //101 验证码发送成功
                showToast(getString(R.string.authCodeSendSuccess));
                startSendAuthCodeUnableTimerTask();

            } else if (result.equals("103")) {
                //103 手机号码格式错误
                showToast(getString(R.string.phoneNumber_format_prompt));

            } else if (result.equals("106")) {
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

    /**
     * @param resultResponse 功能描述：解析服务返回更换手机号结果
     */
    private void jsonParseModifyPhoneNumber(String resultResponse) {
        try {
            JSONObject resultResponseJSONObject = new JSONObject(resultResponse);
            // When checkServerResponse returns false, nothing else happens; the wrong-code text is
            // passed to it.
            if (!checkServerResponse(resultResponseJSONObject, getString(R.string.authCodeIsError), true)) {
                return;
            }

            String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");
            JSONObject dataJSONObject = new JSONObject(data);
            String result = Util.getStringFromJSONObject(dataJSONObject, "result");

            // Only 101 counts as success. The number is stored under LOGIN/PhoneNumber, which the
            // phone-number screen shows as its hint, and RESULT_OK lets that screen finish too.
            if (result.equals("101")) {
                showToast(getString(R.string.modifyPhoneNumer_success));
                CommonSharedPreferences.setPreferenceString(mContext,
                        "LOGIN", "PhoneNumber", mPhoneNumber);

                Intent resultIntent = new Intent();
                setResult(RESULT_OK, resultIntent);
                finish();
            } else if (result.equals("106")) {
                showToast(getString(R.string.phoneNumIsExist));
            } else {
                //验证码错误
                showToast(getString(R.string.authCodeIsError));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            log(getString(R.string.serverResponseResult));
            showToast(getString(R.string.authCodeIsError));
        }
    }

    /**
     * Creates the Timer lazily, cancels any running countdown task and schedules a fresh one.
     * Repeated calls therefore restart the count from BUTTON_NOTENABLE_TIME instead of stacking
     * tasks.
     */
    private void startSendAuthCodeUnableTimerTask() {
        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mSendAuthCodeUnableTimerTask != null) {
            mSendAuthCodeUnableTimerTask.cancel();
            mSendAuthCodeUnableTimerTask = null;
        }

        mEnableSendAuthCodeTime = BUTTON_NOTENABLE_TIME;
        mSendAuthCodeUnableTimerTask = new SendAuthCodeUnableTimerTask();
        // With delay 0 and a 1000 ms period, the first tick runs at once. Ticks at 0 through 59 s
        // leave the counter at 59 through 0, so resending unlocks after about 59 seconds.
        mTimer.scheduleAtFixedRate(mSendAuthCodeUnableTimerTask, 0, 1000);
    }

    /**
     * 功能描述：获取验证码不可用倒计时
     */
    class SendAuthCodeUnableTimerTask extends TimerTask {

        @Override
        public void run() {
            log("SendAuthCodeUnableTimerTask run : mEnableSendAuthCodeTime = " + mEnableSendAuthCodeTime);

            // The counter is decremented on the Timer thread; the posted Runnable reads it
            // whenever it runs on the UI thread.
            mEnableSendAuthCodeTime--;

            //TimerTask run方法处于单独新开的线程中，不能在这里直接更新界面
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // A positive value shows the formatted countdown in the unable-send color; 0
                    // restores the plain text and the able-send color.
                    if (mEnableSendAuthCodeTime > 0) {
                        mNoReceiveAuthCodeTv.setText(String.format(getString(R.string.noReceiveAuthCode_countDown),
                                mEnableSendAuthCodeTime));
                        mNoReceiveAuthCodeTv.setTextColor(getResources().getColor(R.color.noReceiveAuthCode_unableSend));
                    } else {
                        mNoReceiveAuthCodeTv.setText(getString(R.string.noReceiveAuthCode));
                        mNoReceiveAuthCodeTv.setTextColor(getResources().getColor(R.color.noReceiveAuthCode_ableSend));
                    }
                }
            });

            // Ticking stops once the counter hits 0, the same value the click handler checks
            // before allowing a resend.
            if (mEnableSendAuthCodeTime == 0) {
                mSendAuthCodeUnableTimerTask.cancel();
                mSendAuthCodeUnableTimerTask = null;
            }
        }
    }
}
