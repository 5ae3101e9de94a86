/*
 * Presents a list of geocoding results for the user to pick one. It overrides ResultListDialog's
 * two hooks: bindItem fills a row with the result's formatted address, and onItemChosen forwards
 * the picked result, together with this dialog, to the listener set through
 * setOnListClickListener.
 */
package com.torlerix.owner.map;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.torlerix.owner.R;

import java.util.List;

/**
 * geocode选择框: lists geocoding results by formatted address. A click hands the result to the
 * listener and closes the dialog.
 */
public class RouteGeocodeResultDialog extends ResultListDialog<GeocodeAddress> {
	/**
	 * Null until setOnListClickListener is called; while it is null, a pick reaches no one.
	 */
	private OnListItemClick mOnListItemClick;

	public RouteGeocodeResultDialog(Context context, List<GeocodeAddress> geocodeAddressList) {
		super(context, geocodeAddressList, R.layout.map_geocode_result_dialog, R.layout.map_geocode_result_list_item);
	}

	public void setOnListClickListener(OnListItemClick onListItemClick) {
		mOnListItemClick = onListItemClick;
	}

	/**
	 * 列表项点击监听
	 */
	public interface OnListItemClick {
		void onListItemClick(RouteGeocodeResultDialog dialog, GeocodeAddress item);
	}

	/**
	 * Each row must hold a TextView with id address, or the cast or setText fails.
	 */
	@Override
	protected void bindItem(View row, GeocodeAddress geocodeAddress) {
		((TextView) row.findViewById(R.id.address)).setText(geocodeAddress.getFormatAddress());
	}

	@Override
	protected void onItemChosen(GeocodeAddress item) {
		if (mOnListItemClick != null) {
			mOnListItemClick.onListItemClick(this, item);
		}
	}
}
