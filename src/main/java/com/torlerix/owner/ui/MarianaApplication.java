/*
 * Holds process-wide state that activities share: the phone number passed between registration and
 * login, the login-init flag, a list of live activities used to close them all, and an
 * OrderManager that keeps a single unread-order observer. onCreate starts the HTTP request service
 * and onTerminate stops it. The start and stop wrappers delegate to Util with the application
 * context.
 */
package com.torlerix.owner.ui;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.torlerix.owner.api.ObserverImpl;
import com.torlerix.owner.api.OrderManager;
import com.torlerix.owner.util.Util;

import java.util.ArrayList;
import java.util.List;

public class MarianaApplication extends Application implements ObserverImpl {      
	private static final String TAG = MarianaApplication.class.getCanonicalName();
	private static final boolean DEBUG = true;


    private boolean isRunLoginInit;     

    /**
     * Holds strong references; activities must call onActivityCreate and onActivityDestroy in
     * pairs, or finished activities stay listed.
     */
    private List<Activity> mActivityRecord = new ArrayList<Activity>();

    /**
     * Public and also read through the accessor; LoginActivity writes the typed number here and
     * reads it back on resume.
     */
    public String mRegisterSuccessPhoneNumber;
	public static String choosecity;
	public static String localcity;
     public OrderManager mOrderManager = new OrderManager();
     
    
     public String getmRegisterSuccessPhoneNumber() {
		return mRegisterSuccessPhoneNumber;
	 }

	public void setmRegisterSuccessPhoneNumber(String mRegisterSuccessPhoneNumber) {
		this.mRegisterSuccessPhoneNumber = mRegisterSuccessPhoneNumber;
	 }

	
    @Override   
    public void onCreate()
    {     
        super.onCreate();
        log("onCreate() ...");
        // 启动http请求服务
        Util.startHttpRequestService(getApplicationContext());

    }     
    
    @Override   
    public void onTerminate()
    {        
        super.onTerminate();
        log("onTerminate() ...");
        // 关闭HTTPEQUEST服务
        Util.stopHttpRequestService(getApplicationContext());                         
    }     

    //日志
    private void log(String msg)
    {
    	// DEBUG is a constant true, so every message is logged.
    	if(DEBUG)
        Log.i(TAG, msg);
    }
    
    // 设置登录初始化标记
    public void setIsRunLoginInit(boolean b)
    {    	
        // LoginActivity sets this to true after a successful login and before it starts the guard
        // and location services.
        isRunLoginInit = b;
    }
    
    // 获取登录初始化标记
    public boolean getIsRunLoginInit()
    {
        return isRunLoginInit;
    }

    // 开启守护service
    public void startGuardService()
    {
        Util.startGuardService(getApplicationContext());
    }
    
    // 关闭
    public void stopGuardService()
    {
        Util.stopGuardService(getApplicationContext());
    }
    
    // 启动定位service
    public void startLocationService()
    {
        Util.startLocationService(getApplicationContext());
    }
    
    // 关闭
    public void stopLocationService()
    {
        Util.stopLocationService(getApplicationContext());
    }
    
    // 当Activity创建时，添加到活动记录表中
    public void onActivityCreate(Activity activity)
    {
        mActivityRecord.add(activity);
    }
    
    // 当Activity销毁时，从记录表中删除
    public void onActivityDestroy(Activity activity)
    {
        if (mActivityRecord != null)
        {
            mActivityRecord.remove(activity);
        }
    }
    
    // 退出应用
    public void exitApplication()
    {
        // The list is not cleared here; entries leave only through onActivityDestroy. Because
        // finish() does not destroy an activity synchronously, the index loop sees a stable list.
        if((mActivityRecord != null) && (mActivityRecord.size() > 0))
        {
            for (int i = 0; i < mActivityRecord.size(); ++i)
            {
                mActivityRecord.get(i).finish();
            }
        }
    }

	@Override
	public void registerOrderReadObserver(
			OrderManager.OrderUnReadObserver orderObserver) {
		// Only one observer is kept; registering replaces the previous one.
		mOrderManager.setObserVer(orderObserver);
	}


	@Override
	public void unregisterOrderReadObserver(
			OrderManager.OrderUnReadObserver orderObserver) {
		// Clears the observer whatever is passed, so unregistering an old observer also removes a
		// newer one.
		mOrderManager.setObserVer(null);
	}
    
    public OrderManager getOrderManager(){return mOrderManager;}
}
