package com.torlerix.owner.map;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.torlerix.owner.R;

import java.util.List;

/**
 * geocode选择框: lists geocoding results by formatted address. A click hands the result to the
 * listener and closes the dialog.
 */
public class RouteGeocodeResultDialog extends Dialog {
	private final Context mContext;
	private final List<GeocodeAddress> mGeocodeAddressList;
	private OnListItemClick mOnListItemClick;

	public RouteGeocodeResultDialog(Context context, List<GeocodeAddress> geocodeAddressList) {
		super(context);
		mContext = context;
		mGeocodeAddressList = geocodeAddressList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_geocode_result_dialog);
		ListView listView = (ListView) findViewById(R.id.ListView_nav_search_list_poi);
		listView.setAdapter(new GeocodeAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener is read at click time, because the caller sets it after show().
				if (mOnListItemClick != null) {
					mOnListItemClick.onListItemClick(RouteGeocodeResultDialog.this, mGeocodeAddressList.get(position));
				}
				dismiss();
			}
		});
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

	private class GeocodeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mGeocodeAddressList.size();
		}

		@Override
		public Object getItem(int position) {
			return mGeocodeAddressList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.map_geocode_result_list_item, parent, false);
			}
			GeocodeAddress geocodeAddress = mGeocodeAddressList.get(position);
			((TextView) convertView.findViewById(R.id.address)).setText(geocodeAddress.getFormatAddress());
			return convertView;
		}
	}
}
