/*
 * Base activity that wraps each inflated layout under an optional title bar, hides the soft
 * keyboard after a tap, and offers shared helpers for toasts, one reused progress dialog, logging
 * and activity launches. onCreate registers the activity with the application and fetches the
 * location helper and input method manager. onResume can start a location request and, when a
 * subclass has set the bind flag beforehand, binds the HTTP request service and registers a
 * receiver whose results reach onReceiveHttpRequestResponse. Server JSON replies go through
 * checkServerResponse, which may raise a re-login dialog that stops services and opens the login
 * screen; onDestroy cancels or releases these resources.
 */
package com.torlerix.owner.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

public class BaseFragmentActivity extends FragmentActivity implements GaoDeSdkLocation.LocationListener{
	/**
	 * Set in onCreate to the runtime class name, so log lines name the concrete subclass rather
	 * than this base class.
	 */
	private String TAG;
	protected static final boolean DEBUG=true;
	protected Context mContext;
	protected TitleBar mFriendTop;
	protected boolean mHasTop;
	private Toast mToast=null;
	private ProgressDialog mProgressDialog=null;
	/**
	 * True from onCreate until onDestroy; createWhetherAfreshLoginDialog checks it so no dialog is
	 * shown on a destroyed activity.
	 */
	private boolean isActivityExist;
	private AskAboutDialog mWhetherAfreshLoginDialog;
	/**
	 * When true, each onResume requests a location fix while mMyLocationPoint is still null.
	 */
	private boolean isResumeStartLocation;
	private GaoDeSdkLocation mGaoDeSdkLocation;
	protected LatLonPoint mMyLocationPoint;
	/**
	 * One-shot flag read and cleared by the next onResume, which then binds the service and
	 * registers the result receiver.
	 */
	private boolean isBindHttpRequestService;
	private HttpRequestServiceOperate mHttpRequestServiceOperate;
	private HttpRequestResultBroadcastReceiver mHttpRequestResultBroadcastReceiver;
	protected InputMethodManager mInputMethodManager;//关闭键盘掌握类
	/**
	 * Set on ACTION_DOWN and cleared on any other action, so only a down followed directly by an
	 * up counts as a tap.
	 */
	protected boolean isClick;

	/**
	 * Used by setTitleBar when no listener is given: back closes the activity and the operation
	 * button does nothing.
	 */
	private TitleBar.OperationListener mDefaultOperationListener=new TitleBar.OperationListener() {
		
		@Override
		public void operationEvent(View v) {

		}
		
		@Override
		public void backEvent() {
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		isActivityExist=true;
		mContext=this;
		TAG=getClass().getName();
		// The cast requires the application class to be MarianaApplication; any other Application
		// type throws ClassCastException here.
		MarianaApplication parent=(MarianaApplication)getApplicationContext();
		parent.onActivityCreate(this);
		isResumeStartLocation = false;
		isClick=false;
		
		mGaoDeSdkLocation = GaoDeSdkLocation.getInstance(mContext);
		mInputMethodManager=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);//实例化键盘管理类
		isBindHttpRequestService = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A re-login dialog left over from before the pause is cancelled on return, so a later
		// server check can raise a fresh one.
		if (mWhetherAfreshLoginDialog!=null) {
			mWhetherAfreshLoginDialog.cancel();
			mWhetherAfreshLoginDialog=null;
		}
		// startActivityLocationTimeLimit returns null, so the point stays null and every resume
		// with the flag set starts location again.
		if (mMyLocationPoint==null&&isResumeStartLocation) {
			mMyLocationPoint=startActivityLocationTimeLimit(false);
		}
		
		if (isBindHttpRequestService) {
			// Cleared before binding so the service is bound once; another bind needs
			// setIsBindHttpRequestService(true) before a later resume.
			isBindHttpRequestService = false;
			
			mHttpRequestServiceOperate = new HttpRequestServiceOperate(mContext);
			mHttpRequestServiceOperate.bindService();
			
			mHttpRequestResultBroadcastReceiver = new HttpRequestResultBroadcastReceiver(mContext, mHttpRequestResultBroadcastReceiverListener);
			mHttpRequestResultBroadcastReceiver.registerHttpRequestResultBroadcastReceiver();
		}
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// setHasTop must be called before this: without it mFriendTop stays null and every title
		// bar setter does nothing.
		LinearLayout li= new LinearLayout(this);
		li.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams la= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (mHasTop) {
			mFriendTop=new TitleBar(this);
			li.addView(mFriendTop,la);
		}
		la= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Inflating with a null parent drops the root's own layout_ parameters; the content always
		// fills the space below the bar through la.
		li.addView(LayoutInflater.from(this).inflate(layoutResID, null),la);
		super.setContentView(li);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isActivityExist=false;
		MarianaApplication parent=(MarianaApplication)getApplicationContext();
		parent.onActivityDestroy(this);
		
		if (mToast!=null) {
			mToast.cancel();
			mToast=null;
		}
		
		// Only a showing dialog is dismissed and released.
		closeProgressDialog();
		
		// stopActivityLocation checks mGaoDeSdkLocation, so it must run before the field is
		// nulled.
		if (mGaoDeSdkLocation!=null) {
			stopActivityLocation();
			mGaoDeSdkLocation=null;
		}
		if (mWhetherAfreshLoginDialog!=null) {
			mWhetherAfreshLoginDialog.cancel();
			mWhetherAfreshLoginDialog=null;
		}
		
		if (mHttpRequestServiceOperate!=null) {
			mHttpRequestServiceOperate.unbindService();
			mHttpRequestServiceOperate=null;
		}
		
		if (mHttpRequestResultBroadcastReceiver!=null) {
			mHttpRequestResultBroadcastReceiver.unregisterHttpRequestResultBroadcastReceiver();
			mHttpRequestResultBroadcastReceiver=null;
		}
	}
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {//点击空白区域隐藏键盘
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			isClick=true;
		}else if(event.getAction()==MotionEvent.ACTION_UP && isClick){
			// Without a focused view, or with one that has no window token, there is nothing to
			// hide the keyboard from.
			if(getCurrentFocus()!=null&&getCurrentFocus().getWindowToken()!=null){
				mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		// Any non-down action ends the tap, e.g. DOWN, MOVE, UP: the MOVE clears isClick, so the
		// UP leaves the keyboard open.
		if(event.getAction()!=MotionEvent.ACTION_DOWN){
			isClick=false;
		}
		return super.onTouchEvent(event);
	}
	
	public void setHasTop(boolean hasTop){
		mHasTop=hasTop;
	}
	
	/**
	 * 显示主界面，隐藏等待界面
	 * @param viewWait 
	 */
	public void showViewWaitBrother(View brotherView,ViewWait viewWait){
		brotherView.setVisibility(View.VISIBLE);
		viewWait.setVisibility(View.GONE);
	}
	
	/**
	 * 隐藏主界面，显示等待界面
	 * @param viewWait 
	 * @param needRefresh 如果网络异常，则需要显示刷新界面
	 */
	public void showViewWait(View brotherView,ViewWait viewWait,boolean needRefresh){
		brotherView.setVisibility(View.GONE);
		viewWait.setVisibility(View.VISIBLE);
		if (needRefresh) {
			LogUtil.log("tag", "viewWait showRefreshData  resh: "+viewWait.mRefreshData);
			viewWait.showRefreshData();
		}else{
			viewWait.showProgressBar();
			LogUtil.log("tag", "viewWait showProgressBar ");
		}
	}
	
	/*********************Activity tranfer begin**************************************/
	/**
	 * Activity Transfer
	 * @param toActivity
	 */
	protected void transfer(Class<? extends Activity> toActivity){	
		// A null target is logged and ignored rather than throwing.
		if(toActivity == null){
			log("transfer : toActivity == null");
			return;
		}else{
			Intent intent = new Intent(mContext,toActivity);
			startActivity(intent);
		}
	}
	
	/**
	 * Activity Transfer With ForResult
	 * @param toActivity
	 * @param requestCode
	 */
	protected void transferForResult(Class<? extends Activity> toActivity,int requestCode){
	
		// A negative request code is checked first; it is logged and nothing starts, even when the
		// class is valid.
		if(requestCode<0){
			log("transferForResult : requestCode < 0  is error!");

		}else if (toActivity == null) {
			log("transferForResult : toActivity == null");

		}else{
				Intent intent = new Intent(mContext,toActivity);
				startActivityForResult(intent,requestCode);
		}
	}
	
	/*********************Activity tranfer end**************************************/
	
	/**
	 * 显示吐土
	 * @param msg needShow info
	 */
	public void showToast(String msg){
		// One Toast is reused and later calls only replace its text, so rapid messages update the
		// same toast instead of queuing.
		if (mToast==null) {
			mToast=Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
		}else{
			mToast.setText(msg);
		}
		mToast.show();
	}
	
	/*********************Log begin**************************************/
	/**
	 * DEBUG log
	 * @param msg
	 */
	protected void log(String msg){
		log(msg, null);
	}
	
	/**
	 * DEBUG log
	 * @param msg
	 * @param e
	 */
	protected void log(String msg,Throwable e){
		
		// With a throwable the message goes out at error level with its stack trace, otherwise at
		// info level; DEBUG is not consulted.
		if (e!=null) {
			Log.e(TAG, msg,e);
		}else{
			
			Log.i(TAG, msg);
		}
	}
	
	/*****************************ProgressDialog begin***********************************************/
	/*
	 * 显示进度条
	 * @param msg
	 * @param l 按键监听
	 */
	protected void showProgressDialog(String msg,DialogInterface.OnKeyListener l){
		// The dialog is created lazily and shared by all four overloads; a null listener leaves an
		// earlier listener on the reused dialog.
		if (mProgressDialog==null) {
			mProgressDialog=new ProgressDialog(this);
		}
		mProgressDialog.setMessage(msg);
		if (l!=null) {
			mProgressDialog.setOnKeyListener(l);
		}
		mProgressDialog.show();
	}
	
	/**
	 * 显示进度条
	 * @param l 按键监听
	 */
	protected void showProgressDialog(DialogInterface.OnKeyListener l){
		if (mProgressDialog==null) {
			mProgressDialog=new ProgressDialog(this);
		}
		mProgressDialog.setMessage(getString(R.string.defaultActivityProgressDialogPrompt));
		if (l!=null) {
			mProgressDialog.setOnKeyListener(l);
		}
		mProgressDialog.show();
	}
	
	/**
	 * 显示进度条
	 * @param msg
	 */
	protected void showProgressDialog(String msg){
		if (mProgressDialog==null) {
			mProgressDialog=new ProgressDialog(this);
		}
		mProgressDialog.setMessage(msg);
		// Clears any key listener left on the reused dialog by an earlier call.
		mProgressDialog.setOnKeyListener(null);
		mProgressDialog.show();
	}
	
	/**
	 * 显示进度条
	 */
	protected void showProgressDialog(){
		if (mProgressDialog==null) {
			mProgressDialog=new ProgressDialog(this);
		}
		mProgressDialog.setMessage(getString(R.string.defaultActivityProgressDialogPrompt));
		mProgressDialog.setOnKeyListener(null);
		mProgressDialog.show();
	}
	
	/**
	 * 隐藏进度条
	 */
	protected void closeProgressDialog(){
		// The field is nulled only when the dialog was showing; a created but hidden dialog is
		// kept for reuse.
		if (mProgressDialog!=null&&mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog=null;
		}
	}
	
	/**
	 * 检查服务器返回值code，若有登录失效或其他异常，弹出相应的提示框或者下线
	 * @param resultResponseJSONObject 服务器返回值
	 * @param toastString 不做任何登录失效提示的tuTu
	 * @param isShowToast 是否显示tuTu
	 * @return if code!="C9999"&&code!="C8888"&&state!="S11"&&state!="S99" return true
	 * @throws JSONException 
	 */
	public boolean checkServerResponse(JSONObject resultResponseJSONObject,String toastString,boolean isShowToast) throws JSONException{
		// Example: code "C9999" shows toastString only if isShowToast; code "C8888" opens the
		// re-login dialog whatever isShowToast says; state "S11" or "S99" shows the low-version
		// prompt; all return false, as does a null object.
		boolean isReturnNormal = false;
		if (resultResponseJSONObject == null) {
			log("checkServerResponse : resultResponseJSONObject is null!");
		}else{
			String code=Util.getStringFromJSONObject(resultResponseJSONObject, "code");
			if ("C9999".equals(code)) {
				if (isShowToast) {
					showToast(toastString);
				}
			}else if ("C8888".equals(code)) {
				createWhetherAfreshLoginDialog();
			}else{
				String state = Util.getStringFromJSONObject(resultResponseJSONObject, "state");
				if ("S11".equals(state)) {//检测到用户版本号低于服务器限定版本号时提醒用户更新应用
					if (isShowToast) {
						showToast(getString(R.string.versionLow_prompt));
					}
				}else if ("S99".equals(state)) {//检测到用户应用版本号已被用完时提醒用户更新应用
					if (isShowToast) {
						showToast(getString(R.string.versionLow_prompt));
					}
				}else{
					isReturnNormal = true;
				}
			}
		}
		return isReturnNormal;
	}
	
	/**
	 * Same classification as checkServerResponse but with no toast or dialog, only the log line
	 * for a null object, so only the boolean comes back.
	 */
	public boolean threadCheckServerResponse(JSONObject resultResponseJSONObject) throws JSONException{
		boolean isReturnNormal = false;
		if (resultResponseJSONObject == null) {
			log("checkServerResponse : resultResponseJSONObject is null!");
		}else{
			String code=Util.getStringFromJSONObject(resultResponseJSONObject, "code");
			if ("C9999".equals(code)) {
			}else if ("C8888".equals(code)) {
			}else{
				String state = Util.getStringFromJSONObject(resultResponseJSONObject, "state");
				if ("S11".equals(state)) {//检测到用户版本号低于服务器限定版本号时提醒用户更新应用
				}else if ("S99".equals(state)) {//检测到用户应用版本号已被用完时提醒用户更新应用
				}else{
					isReturnNormal = true;
				}
			}
		}
		return isReturnNormal;
	}
	
	/**
	 * 从服务器返回值分析剥离出JSONObject类型的data数据
	 * @param resultResponse 服务器返回值
	 * @return JSONObject data数据
	 * @throws JSONException 
	 */
	public JSONObject parseServerData(String resultResponse) throws JSONException{
		// Malformed text throws JSONException here; getJSONObject also throws when "data" is
		// missing or not an object. A failed check returns null after toasting loginError for
		// C9999.
		JSONObject resultResponseJSONObject=new JSONObject(resultResponse);
		if (!checkServerResponse(resultResponseJSONObject, this.getString(R.string.loginError), true)) {
			return null;
		}else{
			return resultResponseJSONObject.getJSONObject("data");
		}
	}
	
	/*****************************ProgressDialog end***********************************************/
	
	public LatLonPoint startActivityLocationTimeLimit(boolean isHightLocation){
		// Starts location and returns null; any fix arrives later through onLocationChanged.
		startActivityLocation(isHightLocation);
		LatLonPoint returnLatLonPoint=null;
		return returnLatLonPoint;
	}
	
	public void startActivityLocation(boolean isHightLocation){
		if (mGaoDeSdkLocation!=null) {
			// The activity is passed both as context and as the listener that receives
			// onLocationChanged.
			mGaoDeSdkLocation.startLocation(this, isHightLocation, this);
		}
	}

	public void stopActivityLocation(){
		if (mGaoDeSdkLocation!=null) {
			mGaoDeSdkLocation.stopLocation(this);
		}
	}
	
	@Override
	public void onLocationChanged(AMapLocation location) {
		// Location stops on the first update, so each start gives one fix; the received location
		// is not stored by this method.
		stopActivityLocation();
	}	
	public void setIsResumeStartLocation(boolean isResumeStartLocation) {
		this.isResumeStartLocation = isResumeStartLocation;
	}
	
	/**
	 * 设置标题内容和按键点击事件
	 * @param text 显示文字
	 * @param l 按键点击事件,空则为默认点击事件
	 */
	public void setTitleBar(String text,TitleBar.OperationListener l){
		// Does nothing without a title bar; a null listener installs mDefaultOperationListener,
		// whose back event finishes the activity.
		if (mFriendTop!=null) {
			mFriendTop.setTextTheme(text);
			if (l!=null) {
				mFriendTop.setOperationListener(l);
			}else{
				mFriendTop.setOperationListener(mDefaultOperationListener);
			}
		}
	}
	
	public void setTitleBarLeftBtnHide(boolean isHide){
		if (mFriendTop!=null) {
			if (isHide) {
				mFriendTop.setLeftBtnIsHide(View.GONE);
			}else{
				mFriendTop.setLeftBtnIsHide(View.VISIBLE);
			}
		}
	}
	
	public void setTitleBarRightBtnHide(boolean isHide,String rightButtonText){
		if (mFriendTop!=null) {
			if (isHide) {
				mFriendTop.setRightBtnIsHide(View.GONE);
			}else{
				mFriendTop.setRightBtnIsHide(View.VISIBLE);
				mFriendTop.setRightText(rightButtonText);
			}
		}
	}
	
	private void createWhetherAfreshLoginDialog(){
		// Repeated expired-login replies do not stack dialogs: a new one is built only when none
		// is showing, replacing any hidden one.
		if (isActivityExist&&(mWhetherAfreshLoginDialog==null||!mWhetherAfreshLoginDialog.isShowing())) {
			if (mWhetherAfreshLoginDialog!=null) {
				mWhetherAfreshLoginDialog.cancel();
				mWhetherAfreshLoginDialog=null;
			}
			mWhetherAfreshLoginDialog=new AskAboutDialog(mContext, R.style.CustomDialogTheme);
			mWhetherAfreshLoginDialog.setDescribe(getString(R.string.whetherRemount_prompt));
			mWhetherAfreshLoginDialog.setYesBtn(getString(R.string.yes), new AskAboutDialog.AskAboutDialogOnClickListener() {
				
				@Override
				public void onClick(int viewFlag) {
					switch (viewFlag) {
					// Only viewFlag 2 starts the re-login; other flags do nothing.
					case 2:
						afreshLogin();
						break;
					default:
						break;
					}
				}
			});
			
			mWhetherAfreshLoginDialog.show();
		}
	}
	
	private void afreshLogin(){
		// Both application services are stopped and the application exited before LoginActivity is
		// launched from this activity.
		MarianaApplication marianaApplication=(MarianaApplication) getApplicationContext();
		marianaApplication.stopGuardService();
		marianaApplication.stopLocationService();
		marianaApplication.exitApplication();
		transfer(LoginActivity.class);
	}
	
	/**
	 * Returns the display's densityDpi, e.g. 320 or 480 dots per inch.
	 */
	public int getScreenDp() {
		DisplayMetrics metric = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		final int dpiString = metric.densityDpi;
		return dpiString;
	} 
	
	/**
	 * Takes effect only if called before the next onResume, such as in a subclass's onCreate.
	 */
	public void setIsBindHttpRequestService(boolean isBindHttpRequestService) {
		this.isBindHttpRequestService = isBindHttpRequestService;
	}
	
	/**
	 * Forwards each broadcast result to the overridable onReceiveHttpRequestResponse hook.
	 */
	private HttpRequestResultBroadcastReceiver.HttpRequestResultBroadcastReceiverListener mHttpRequestResultBroadcastReceiverListener=new HttpRequestResultBroadcastReceiver.HttpRequestResultBroadcastReceiverListener() {
		
		@Override
		public void onReceive(String httpTag,long requestId,String httpResult,Parcelable params) {
			onReceiveHttpRequestResponse(httpTag, requestId,httpResult,params);
		}
	};
	
	//子类重写
	protected void onReceiveHttpRequestResponse(String httpTag,long requestId,String httpResult,Parcelable params){
	}

	/**
	 * Null until a resume has bound the service, and null again after onDestroy.
	 */
	public HttpRequestServiceOperate getHttpRequestServiceOperate() {
		return mHttpRequestServiceOperate;
	}
}
