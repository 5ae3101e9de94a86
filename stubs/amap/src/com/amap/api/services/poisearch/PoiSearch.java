/*
 * A stand-in for AMap's com.amap.api.services.poisearch.PoiSearch (old API), written from the
 * app's calls. It pages through the matching places of the stand-in's place table (PlaceTable)
 * and calls back on the main thread with rCode 0; the category is not used.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceTable;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Query mQuery;
	private OnPoiSearchListener mListener;

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public static class Query {
		final String mKeyword;
		final String mCategory;
		final String mCity;
		int mPageSize = 20;
		int mPageNum = 0;

		public Query(String keyword, String category, String city) {
			mKeyword = keyword;
			mCategory = category;
			mCity = city;
		}

		public void setPageSize(int pageSize) {
			mPageSize = pageSize;
		}

		/**
		 * @param pageNum counted from 0
		 */
		public void setPageNum(int pageNum) {
			mPageNum = pageNum;
		}
	}

	public PoiSearch(Context context, Query query) {
		// The context is ignored because no request goes out, unlike AMap's PoiSearch, which sends
		// the query to AMap's web service.
		mQuery = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		mListener = listener;
	}

	public void searchPOIAsyn() {
		List<PlaceTable.Place> places = PlaceTable.search(mQuery.mKeyword, mQuery.mCity);
		ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
		int from = mQuery.mPageNum * mQuery.mPageSize;
		for (int i = from; i < places.size() && i < from + mQuery.mPageSize; i++) {
			pois.add(places.get(i).toPoiItem());
		}
		final PoiResult result = new PoiResult(mQuery, pois);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onPoiSearched(result, 0);
				}
			}
		});
	}
}
