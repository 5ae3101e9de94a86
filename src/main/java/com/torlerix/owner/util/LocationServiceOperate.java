/*
 * Binds to the location service only when that service is already running, and once the binder
 * arrives asks it through the remote interface to start locating. The connection callback and both
 * unbind methods share mLoctionService and isBindLoctionService. The flag gates both unbind
 * methods, so unbindService runs only after a bind request was made.
 * unbindLocationServiceStopLocation tells the service to stop locating before unbinding, while
 * unbindLocationService just drops the proxy.
 */
package com.torlerix.owner.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.torlerix.owner.ui.ILoctionService;
import com.torlerix.owner.ui.LocationService;

public class LocationServiceOperate extends BaseClass {

	private Context mContext;

	private boolean isBindLoctionService;
	private ILoctionService mLoctionService = null;
	/**
	 * ServiceConnection callbacks arrive on the main thread; onServiceConnected turns the binder
	 * into the proxy and starts location at once, so binding alone is enough to begin locating.
	 */
	private ServiceConnection mLocationServiceConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			log("onServiceDisconnected......");
			if (mLoctionService != null) {
				mLoctionService = null;
			}
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			log("onServiceConnected......");
			mLoctionService = ILoctionService.Stub.asInterface(service);
			try {
				mLoctionService.startLocation();
			} catch (RemoteException e) {
				e.printStackTrace();
				log("RemoteException e = ", e);
			}
		}
	};

	public LocationServiceOperate(Context context) {
		super();
		mContext = context;
		isBindLoctionService = false;
	}

	public void bindLocationService() {
		if (Util.isServiceRunning(mContext, LocationService.class
				.getCanonicalName())) {
			Intent intent = new Intent(mContext, LocationService.class);
			mContext.bindService(intent, mLocationServiceConnection,
					Context.BIND_AUTO_CREATE);
			// Set as soon as the request is made, before onServiceConnected fills mLoctionService,
			// so an unbind can still follow a bind that has not connected yet.
			isBindLoctionService = true;
		}
	}

	public void unbindLocationServiceStopLocation() {
		if (isBindLoctionService) {
			if (mLoctionService != null) {
				try {
					mLoctionService.stopLocation();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				mLoctionService = null;
			}
			mContext.unbindService(mLocationServiceConnection);
			isBindLoctionService = false;
		}
	}
	
	public void unbindLocationService() {
		if (isBindLoctionService) {
			mLoctionService = null;
			mContext.unbindService(mLocationServiceConnection);
			isBindLoctionService = false;
		}
	}
}
