/*
 * Bound service that takes location fixes from the AMap location library and writes them to a
 * per-user database. Clients call startLocation and stopLocation through the ILoctionService
 * binder. Both calls only post a message to ServiceHandler, so requesting and removing updates run
 * on the thread that created the service. When a fix arrives, it is saved under the user id read
 * from shared preferences and updates are then stopped, so each start produces one save attempt.
 */
package com.torlerix.owner.ui;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.torlerix.owner.db.LocationInfoDB;
import com.torlerix.owner.util.CommonSharedPreferences;
import com.torlerix.owner.util.DateUtils;
import com.torlerix.owner.util.Util;

import java.lang.ref.WeakReference;

public class LocationService extends Service
{
    public static final String TAG = LocationService.class.getCanonicalName();
    private static final boolean DEBUG = true;
    private static final int MSG_START_LOCATION = 1;
    private static final int MSG_STOP_LOCATION = 2;
    /**
     * Default update interval in milliseconds, used whenever mIntervalTime is not positive;
     * distance 0 means updates are not filtered by movement.
     */
    private static final long LOCATION_INTERVAL_TIME = 2000;
    private static final float LOCATION_INTERVAL_DISTANCE = 0;
    private long mIntervalTime;
    private Context mContext;
    private String mUserId;
    private LocationInfoDB mLocationInfoDB;

    @Override
    public IBinder onBind(Intent intent)
    {
        log("onBind");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        log("onUnbind..");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        log("onCreate..");
        // -1 marks that no custom interval is set.
        mIntervalTime = -1;
        mContext = getApplicationContext();
        isLocating = false;
        mServiceHandler = new ServiceHandler(this);
    }

    @Override
    public void onRebind(Intent intent)
    {
        super.onRebind(intent);
        log("onRebind..");
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
        log("onStart..");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        log("onStartCommand..");
        // Refreshed on every start command; saveLocationToDB rereads it if it is still empty when
        // a fix arrives, because a bound-only service never gets this call.
        mUserId = CommonSharedPreferences.getPreferenceString(mContext, "USERINFO", "UserId", "");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy()
    {
        log("onDestroy..");
        super.onDestroy();
        stopLocation();
    }
    
    private void log(String msg)
    {
        if (DEBUG)
        {
            Log.i(TAG, msg);
        }
    }

    public void setLocationIntervalTime(long time)
    {
        // Negative values are ignored, but 0 is stored and still acts as unset: startLocation only
        // uses values above 0, so 0 gives the 2000 ms default.
        if (time >= 0)
        {
            mIntervalTime = time;
        }
    }

    private AMapLocationListener mAMapLocationListener = new AMapLocationListener()
    {

        @Override
        public void onLocationChanged(AMapLocation arg0)
        {
             log("onLocationChanged(AMapLocation location) ... time = " + DateUtils.formateDateLog(System.currentTimeMillis()));
             if(arg0 != null)
             {
                 saveLocationToDB(arg0);
             }
        }

        @Override
        public void onLocationChanged(Location location)
        {
        }

        @Override
        public void onProviderDisabled(String provider)
        {
        }

        @Override
        public void onProviderEnabled(String provider)
        {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }
    };

    private LocationManagerProxy mLocationManager;
    private boolean isLocating = false;

    public void startLocation()
    {
        log("startLocation ... isLocating = " + isLocating);
        // Repeated start requests are ignored while a request is active.
        if (!isLocating)
        {
            if (mLocationManager == null)
            {
                mLocationManager = LocationManagerProxy.getInstance(mContext);
            }
            long time = LOCATION_INTERVAL_TIME;
            if (mIntervalTime > 0)
            {
                time = mIntervalTime;
            }
            mLocationManager.requestLocationUpdates("lbs", time, LOCATION_INTERVAL_DISTANCE, mAMapLocationListener);
            isLocating = true;
        }
    }

    private void stopLocation()
    {
        log("stopLocation ...");
        if (mLocationManager != null)
        {
            mLocationManager.removeUpdates(mAMapLocationListener);
            // The manager is destroyed, not just unregistered, and the field is cleared, so the
            // next startLocation obtains a fresh instance through getInstance.
            mLocationManager.destory();
        }
        mLocationManager = null;
        isLocating = false;
    }
    
    public static class ServiceHandler extends Handler
    {
        public ServiceHandler(LocationService service)
        {
            // A weak reference lets the service be collected while messages are still queued;
            // messages handled after that are dropped.
            mWeakReference = new WeakReference<LocationService>(service);
        }
        WeakReference<LocationService> mWeakReference;

        @Override
        public void handleMessage(Message msg)
        {
            LocationService service = mWeakReference.get();
            if (service != null)
            {
                if(msg.what == MSG_START_LOCATION)
                    service.startLocation();
                else if(msg.what == MSG_STOP_LOCATION)
                    service.stopLocation();
            }
        }
    }

    private ServiceHandler mServiceHandler;
    private final ILoctionService.Stub mBinder = new ILoctionService.Stub()
    {
        @Override
        public void startLocation() throws RemoteException
        {
            // Binder calls arrive on binder threads, so they are handed to the handler instead of
            // touching location state directly.
            mServiceHandler.sendEmptyMessage(MSG_START_LOCATION);
        }

        @Override
        public void stopLocation() throws RemoteException
        {
            mServiceHandler.sendEmptyMessage(MSG_STOP_LOCATION);
        }
    };

    private void saveLocationToDB(AMapLocation arg0)
    {
        if(arg0 != null)
        {
            log("saveLocationToDB : " + arg0.getLatitude() + "," + arg0.getLongitude());
            // An empty id is retried from preferences. If it is still empty, nothing is saved, but
            // updates are stopped all the same.
            if(Util.isEmpty(mUserId))
            {
                mUserId = CommonSharedPreferences.getPreferenceString(mContext, "USERINFO", "UserId", "");
            }
            if(!Util.isEmpty(mUserId))
            {
                if(mLocationInfoDB == null)
                    mLocationInfoDB = new LocationInfoDB(mContext, mUserId);
                mLocationInfoDB.update(arg0, mUserId);
            }
            stopLocation();
        }
    }
}
