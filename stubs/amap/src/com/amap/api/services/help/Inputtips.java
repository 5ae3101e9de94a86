/*
 * A stand-in for AMap's com.amap.api.services.help.Inputtips (old API), written from the app's
 * calls. Tips are the names of matching places in the stand-in's place table (PlaceTable),
 * delivered on the main thread with rCode 0.
 */
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PlaceTable;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final InputtipsListener mListener;

	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tipList, int rCode);
	}

	public Inputtips(Context context, InputtipsListener listener) {
		mListener = listener;
	}

	/**
	 * @param city a city name or city code; null or "" means everywhere
	 */
	public void requestInputtips(String keyword, String city) throws AMapException {
		// Nothing here throws AMapException, since no request goes out; AMap's Inputtips sends the
		// keyword to its web service.
		final List<Tip> tips = new ArrayList<Tip>();
		for (PlaceTable.Place place : PlaceTable.search(keyword, city)) {
			tips.add(new Tip(place.name));
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onGetInputtips(tips, 0);
			}
		});
	}
}
