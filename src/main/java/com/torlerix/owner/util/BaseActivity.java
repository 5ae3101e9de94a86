/*
 * Base activity supplying shared plumbing: it registers with the application on create and destroy
 * and wraps each layout under an optional TitleBar. It hides the soft keyboard on taps, reuses one
 * Toast and one ProgressDialog, and starts and stops AMap location. On request, it binds the HTTP
 * request service and result receiver, routing results to onReceiveHttpRequestResponse. Subclasses
 * must call setHasTop before setContentView, and setIsBindHttpRequestService or
 * setIsResumeStartLocation before onResume. checkServerResponse reads the server's code and state
 * fields, and on C8888 it offers a re-login that stops services and opens LoginActivity. onDestroy
 * releases what the other methods created.
 */
package com.torlerix.owner.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.torlerix.owner.R;
import com.torlerix.owner.map.GaoDeSdkLocation;
import com.torlerix.owner.ui.LoginActivity;
import com.torlerix.owner.ui.MarianaApplication;
import com.torlerix.owner.widget.AskAboutDialog;
import com.torlerix.owner.widget.TitleBar;
import com.torlerix.owner.widget.ViewWait;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有Activity的父类
 */
public class BaseActivity extends Activity implements GaoDeSdkLocation.LocationListener {

    protected static final boolean DEBUG = true;

    private String TAG;//前缀打印标签

    private Toast mToast = null;//显示一般Toast提示
    protected Context mContext;//上下文内容
    private ProgressDialog mProgressDialog = null;

    protected LatLonPoint mMyLocationPoint;//我的坐标点
    private GaoDeSdkLocation mGaoDeSdkLocation;//地图定位控制
    /**
     * Read only in onResume, and only while mMyLocationPoint is still null.
     */
    private boolean isResumeStartLocation;//在onResume中时候开启地图定位

    protected InputMethodManager mInputMethodManager;//输入法管理
    /**
     * Set on ACTION_DOWN and cleared by every other action, so it is true at ACTION_UP only when
     * the up directly follows the down.
     */
    protected boolean isClick;//是否是响应点击事件

    protected TitleBar mFriendTop;//导航栏
    /**
     * Read only inside setContentView, so it must be set before that call.
     */
    protected boolean mHasTop;//是否含有导航栏
    /**
     * Used by setTitleBar when no listener is supplied: back finishes the activity and the
     * operation button does nothing.
     */
    private TitleBar.OperationListener mDefaultOperationListener = new TitleBar.OperationListener() {
        @Override
        public void backEvent() {
            finish();
        }
        @Override
        public void operationEvent(View view) {
        }
    };

    private HttpRequestServiceOperate mHttpRequestServiceOperate;//异步访问网络控制
    private HttpRequestResultBroadcastReceiver mHttpRequestResultBroadcastReceiver;//异步访问网络结果接收控制
    /**
     * Forwards every received result unchanged to the overridable onReceiveHttpRequestResponse
     * hook.
     */
    private HttpRequestResultBroadcastReceiver.HttpRequestResultBroadcastReceiverListener mHttpRequestResultBroadcastReceiverListener
            = new HttpRequestResultBroadcastReceiver.HttpRequestResultBroadcastReceiverListener() {
        @Override
        public void onReceive(String tag, long requestCode, String result, Parcelable extendParcelable) {
		onReceiveHttpRequestResponse(tag, requestCode, result, extendParcelable);
        }
    };
    /**
     * A one-shot request consumed by the next onResume, which resets it so the binding happens
     * once per request.
     */
    private boolean isBindHttpRequestService;//是否绑定网络请求服务和广播


    private AskAboutDialog mWhetherAfreshLoginDialog;//询问是否重新登陆窗口
    /**
     * True from onCreate until onDestroy; createWhetherAfreshLoginDialog checks it before showing
     * a dialog.
     */
    private boolean isActivityExist;//页面是否存在

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActivityExist=true;
        mContext = this;
        TAG = this.getClass().getName();
        MarianaApplication marianaApplication = (MarianaApplication) getApplicationContext();
        // Paired with onActivityDestroy in onDestroy.
        marianaApplication.onActivityCreate(this);

        isResumeStartLocation = false;
        isClick = false;
        // The activity passes itself to this instance on every start and stop call, as both
        // context and listener.
        mGaoDeSdkLocation = GaoDeSdkLocation.getInstance(mContext);

        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        isBindHttpRequestService = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        //销毁询问窗口
        if (mWhetherAfreshLoginDialog != null) {
            mWhetherAfreshLoginDialog.cancel();
            mWhetherAfreshLoginDialog = null;
        }

        // The value assigned here is null, so this check stays true and location restarts on every
        // resume while the flag is set.
        if (mMyLocationPoint == null && isResumeStartLocation)
            mMyLocationPoint = startActivityLocationTimeLimit(false);//启动地图定位

        if (isBindHttpRequestService) {
            isBindHttpRequestService = false;
            // Binding and receiver registration happen together, and onDestroy undoes both.
            mHttpRequestServiceOperate = new HttpRequestServiceOperate(mContext);
            mHttpRequestServiceOperate.bindService();

            mHttpRequestResultBroadcastReceiver = new HttpRequestResultBroadcastReceiver(mContext, mHttpRequestResultBroadcastReceiverListener);
            mHttpRequestResultBroadcastReceiver.registerHttpRequestResultBroadcastReceiver();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Builds a vertical stack: the title bar at wrap_content height when mHasTop is set, then
        // the inflated layout filling the rest.
        LinearLayout allLinearLayout = new LinearLayout(this);
        allLinearLayout.setOrientation(LinearLayout.VERTICAL);

        //导航栏
        LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        if (mHasTop) {
            mFriendTop = new TitleBar(this);
            allLinearLayout.addView(mFriendTop, topLayoutParams);
        }

        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflating with a null parent drops the root's XML layout params; contentLayoutParams
        // replaces them.
        View childView = inflater.inflate(layoutResID, null);
        allLinearLayout.addView(childView, contentLayoutParams);

        super.setContentView(allLinearLayout);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityExist=false;
        MarianaApplication marianaApplication = (MarianaApplication) getApplicationContext();
        marianaApplication.onActivityDestroy(this);

        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }

        closeProgressDialog();

        // stopActivityLocation checks mGaoDeSdkLocation for null, so it must run before the field
        // is cleared.
        if (mGaoDeSdkLocation != null) {
            stopActivityLocation();
            mGaoDeSdkLocation = null;
        }

        if (mWhetherAfreshLoginDialog != null) {
            mWhetherAfreshLoginDialog.cancel();
            mWhetherAfreshLoginDialog = null;
        }

        if (mHttpRequestServiceOperate != null) {
            mHttpRequestServiceOperate.unbindService();
            mHttpRequestServiceOperate = null;
        }

        if (mHttpRequestResultBroadcastReceiver != null) {
            mHttpRequestResultBroadcastReceiver.unregisterHttpRequestResultBroadcastReceiver();
            mHttpRequestResultBroadcastReceiver = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached only for touches that no view consumed, such as taps on empty space.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isClick = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A down followed directly by an up counts as a tap, and it hides the keyboard when a
            // focused view has a window token.
            if (isClick && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
                mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }

        if (event.getAction() != MotionEvent.ACTION_DOWN)
            isClick = false;

        return super.onTouchEvent(event);
    }

    public void setHasTop(boolean hasTop) {
        this.mHasTop = hasTop;
    }

    /**
     * Shows the content view and removes the wait view from layout.
     */
    public void showViewWaitBrother(View showView, ViewWait viewWait) {
        showView.setVisibility(View.VISIBLE);
        viewWait.setVisibility(View.GONE);
    }

    /**
     * When isReshData is true the wait view shows its refresh prompt; otherwise it shows the
     * progress bar.
     */
    public void showViewWait(View showView, ViewWait viewWait, boolean isReshData) {
        showView.setVisibility(View.GONE);
        viewWait.setVisibility(View.VISIBLE);
        if (isReshData) {
            LogUtil.log("tag", "viewWait showRefreshData  resh: " + viewWait.mRefreshData);
            viewWait.showRefreshData();
        } else {
            viewWait.showProgressBar();
            LogUtil.log("tag", "viewWait showProgressBar ");
        }
    }


    /**
     * A null class only logs and returns, so nothing is started.
     */
    protected void transfer(Class<? extends Activity> toActivity) {
        if (toActivity == null) {
            log("transfer : toActivity == null");
            return;
        }
        Intent intent = new Intent(mContext, toActivity);
        startActivity(intent);
    }

    protected void transferForResult(Class<? extends Activity> toActivity, int requestCode) {
        // A negative request code is rejected, since startActivityForResult delivers results only
        // for codes of 0 or more.
        if (requestCode < 0) {
            log("transferForResult : requestCode < 0  is error!");
            return;
        }
        if (toActivity == null) {
            log("transferForResult : toActivity == null");
            return;
        }
        Intent intent = new Intent(mContext, toActivity);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Reuses one Toast, so quick repeated calls replace the text instead of queueing several
     * toasts.
     */
    public void showToast(String text) {
        if (mToast == null) {
            mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
        }
        mToast.show();
    }

    protected void log(String text) {
        log(text, null);
    }

    /**
     * With a Throwable the message is logged at error level with its stack trace; otherwise it is
     * logged at info level.
     */
    protected void log(String text, Throwable tr) {
        if (!DEBUG)
            return;

        if (tr != null) {
            Log.e(TAG, text, tr);
        } else {
            Log.i(TAG, text);
        }
    }

    /**
     * The dialog is created lazily and then reused; a null listener leaves any listener from an
     * earlier call attached.
     */
    protected void showProgressDialog(String text,
                                      DialogInterface.OnKeyListener onKeyListener) {
        if (mProgressDialog == null)
            mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(text);
        if (onKeyListener != null)
            mProgressDialog.setOnKeyListener(onKeyListener);
        mProgressDialog.show();
    }

    /**
     * 显示监听函数，但是文字为默认
     *
     * @param onKeyListener
     */
    protected void showProgressDialog(
            DialogInterface.OnKeyListener onKeyListener) {
        if (mProgressDialog == null)
            mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.defaultActivityProgressDialogPrompt));
        if (onKeyListener != null)
            mProgressDialog.setOnKeyListener(onKeyListener);
        mProgressDialog.show();
    }

    /**
     * 显示文字，但是监听函数为null
     *
     * @param text
     */
    protected void showProgressDialog(String text) {
        if (mProgressDialog == null)
            mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(text);
        // Clears any key listener left by an earlier overload.
        mProgressDialog.setOnKeyListener(null);
        mProgressDialog.show();
    }

    /**
     * 显示默认的文字，监听函数为null
     */
    protected void showProgressDialog() {
        if (mProgressDialog == null)
            mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.defaultActivityProgressDialogPrompt));
        mProgressDialog.setOnKeyListener(null);
        mProgressDialog.show();
    }

    /**
     * Dismisses and drops the dialog only while it is showing; a created but hidden dialog is kept
     * for reuse.
     */
    protected void closeProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }


    /**
     * 基础检测服务器连接处理
     *
     * @param resultResponseJSONObject 返回 JSONObject
     * @param errorStr                 当code=C9999时显示的异常提示。
     * @param isShowToast              是否显示提示。
     * @return
     * @throws JSONException
     */
    public boolean checkServerResponse(JSONObject resultResponseJSONObject,
                                       String errorStr, boolean isShowToast) throws JSONException {
        // Checked in order: a null object returns false; code C9999 shows errorStr; C8888 opens
        // the re-login dialog; otherwise state S11 or S99 shows the low-version prompt; anything
        // else returns true. For example, {"code":"C9999"} with isShowToast false returns false
        // without showing anything.
        boolean result = false;
        if (resultResponseJSONObject == null) {
            log("checkServerResponse : resultResponseJSONObject is null!");
        } else {
            String code = Util.getStringFromJSONObject(resultResponseJSONObject, "code");
            if ("C9999".equals(code)) {
                if (isShowToast)
                    showToast(errorStr);
            } else if ("C8888".equals(code)) {
                createWhetherAfreshLoginDialog();
            } else {
                String status = Util.getStringFromJSONObject(resultResponseJSONObject, "state");
                if ("S11".equals(status)) {//客户端版本过低
                    if (isShowToast)
                        showToast(getString(R.string.versionLow_prompt));
                } else if ("S99".equals(status)) {
                    if (isShowToast)
                        showToast(getString(R.string.versionLow_prompt));
                } else {
                    result = true;
                }
            }
        }
        return result;
    }


    /**
     * 基础检测服务器连接处理 - 在子线程用的
     *
     * @param resultResponseJSONObject 返回 JSONObject
     * @return
     * @throws JSONException
     */
    public boolean threadCheckServerResponse(JSONObject resultResponseJSONObject)
            throws JSONException {
        // Applies the same rejections as checkServerResponse but touches no UI, so it can run off
        // the main thread.
        boolean result = false;
        if (resultResponseJSONObject == null) {
            log("checkServerResponse : resultResponseJSONObject is null!");
        } else {
            String code = Util.getStringFromJSONObject(resultResponseJSONObject, "code");
            if ("C9999".equals(code)
                    || "C8888".equals(code)) {
            } else {
                String status = Util.getStringFromJSONObject(resultResponseJSONObject, "state");
                if ("S11".equals(status)
                        || "S99".equals(status)) {
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 解析服务器返回后的数据 - "data"
     *
     * @param resultResponse
     * @return
     * @throws JSONException
     */
    public JSONObject parseServerData(String resultResponse) throws JSONException {
        // Throws JSONException when the text is not a JSON object, or later when "data" is missing
        // or is not an object. It returns null when the check fails, after showing the loginError
        // text for C9999.
        JSONObject resultResponseJSONObject = new JSONObject(resultResponse);
        if (!checkServerResponse(resultResponseJSONObject, getString(R.string.loginError), true)) {
            return null;
        }
        return resultResponseJSONObject.getJSONObject("data");
    }

    /**
     * 启动地图定位，返回值始终为null
     *
     * @param isContinuous 传给定位控制的启动参数
     */
    public LatLonPoint startActivityLocationTimeLimit(boolean isContinuous) {
        LatLonPoint latLonPoint = null;
        startActivityLocation(isContinuous);
        return latLonPoint;
    }


    /**
     * 启动当前Activity的坐标定位（定位到了，会停止当前定位，如果需要继续定位手动调用启动方法）
     *
     * @param isContinuous 传给定位控制的启动参数
     */
    public void startActivityLocation(boolean isContinuous) {
        // Does nothing once onDestroy has cleared mGaoDeSdkLocation.
        if (mGaoDeSdkLocation != null)
            mGaoDeSdkLocation.startLocation(this, isContinuous, this);
    }

    /**
     * 关闭当前Activity的坐标定位
     */
    public void stopActivityLocation() {
        if (mGaoDeSdkLocation != null)
            mGaoDeSdkLocation.stopLocation(this);
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // An override that skips super leaves location updates running.
        stopActivityLocation();
    }

    /**
     * 设置当前Activity是否需要在onResume中时候开启地图定位
     *
     * @param isResume
     */
    public void setIsResumeStartLocation(boolean isResume) {
        isResumeStartLocation = isResume;
    }

    /**
     * 设置导航栏的显示和效果
     *
     * @param title
     * @param operationListener
     */
    public void setTitleBar(String title, TitleBar.OperationListener operationListener) {
        // No-op when the layout was built without a title bar.
        if (mFriendTop == null)
            return;
        mFriendTop.setTextTheme(title);
        if (operationListener != null)
            mFriendTop.setOperationListener(operationListener);
        else
            mFriendTop.setOperationListener(mDefaultOperationListener);
    }

    public void setTitleBarLeftBtnHide(boolean isHide) {
        if (mFriendTop == null)
            return;
        if (isHide)
            mFriendTop.setLeftBtnIsHide(View.GONE);
        else
            mFriendTop.setLeftBtnIsHide(View.VISIBLE);
    }

    public void setTitleBarRightBtnHide(boolean isHide, String text) {
        if (mFriendTop == null)
            return;
        if (isHide)
            mFriendTop.setRightBtnIsHide(View.GONE);
        else {
            // The text is applied only when the button is being shown.
            mFriendTop.setRightBtnIsHide(View.VISIBLE);
            mFriendTop.setRightText(text);
        }
    }

    /**
     * 重新登陆提示窗口
     */
    private void createWhetherAfreshLoginDialog() {
        // Prevents showing a dialog on an activity that has gone through onDestroy.
        if(!isActivityExist)
            return;
        // At most one re-login dialog is shown at a time; a hidden leftover is cancelled and
        // rebuilt.
        if (mWhetherAfreshLoginDialog != null && mWhetherAfreshLoginDialog.isShowing())
            return;
        if (mWhetherAfreshLoginDialog != null && !mWhetherAfreshLoginDialog.isShowing()) {
            mWhetherAfreshLoginDialog.cancel();
            mWhetherAfreshLoginDialog = null;
        }

        mWhetherAfreshLoginDialog = new AskAboutDialog(BaseActivity.this, R.style.CustomDialogTheme);
        mWhetherAfreshLoginDialog.setDescribe(getString(R.string.whetherRemount_prompt));
        mWhetherAfreshLoginDialog.setYesBtn(getString(R.string.yes),
                new AskAboutDialog.AskAboutDialogOnClickListener() {
                    @Override
                    public void onClick(int viewFlag) {
                        int view = viewFlag;
                        // Only flag 2, the confirm button, triggers re-login; other flags do
                        // nothing here.
                        switch (view) {
                            case 2://确认按钮
                                afreshLogin();
                                break;
                        }
                    }
                });
        mWhetherAfreshLoginDialog.show();
    }


    /**
     * 重新登陆
     */
    private void afreshLogin() {
        // Stops both services and exits the application before starting LoginActivity.
        MarianaApplication marianaApplication = ((MarianaApplication) getApplicationContext());
        marianaApplication.stopGuardService();
        marianaApplication.stopLocationService();
        marianaApplication.exitApplication();
        transfer(LoginActivity.class);
    }


    /**
     * 获取当前手机的屏幕密度（densityDpi）
     *
     * @return
     */
    public int getScreenDp() {
        // Returns dots per inch, not a dp value; for example, 480 on an xxhdpi screen.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.densityDpi;
    }


    /**
     * 异步访问控制
     */
    public void setIsBindHttpRequestService(boolean mIsBindHttpRequestService) {
        isBindHttpRequestService = mIsBindHttpRequestService;
    }

    /**
     * Empty hook; subclasses override it to handle results once the service is bound.
     */
    protected void onReceiveHttpRequestResponse(String tag, long

            requestCode, String result, Parcelable extendParcelable) {
    }

    /**
     * Null until an onResume with binding requested, and again after onDestroy.
     */
    public HttpRequestServiceOperate getHttpRequestServiceOperate() {
        return mHttpRequestServiceOperate;
    }

}
