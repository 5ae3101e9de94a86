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

import com.amap.api.services.core.PoiItem;
import com.torlerix.owner.R;

import java.util.List;

/**
 * POI选择框: lists POIs by name and address. A click hands the POI to the listener and closes
 * the dialog.
 */
public class RouteSearchPoiDialog extends Dialog {
	private final Context mContext;
	private final List<PoiItem> mPoiItems;
	private OnListItemClick mOnListItemClick;

	public RouteSearchPoiDialog(Context context, List<PoiItem> poiItems) {
		super(context);
		mContext = context;
		mPoiItems = poiItems;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_poi_result_list);
		ListView listView = (ListView) findViewById(R.id.ListView_nav_search_list_poi);
		listView.setAdapter(new PoiAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener is read at click time, because the caller sets it after show().
				if (mOnListItemClick != null) {
					mOnListItemClick.onListItemClick(RouteSearchPoiDialog.this, mPoiItems.get(position));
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
		void onListItemClick(RouteSearchPoiDialog dialog, PoiItem item);
	}

	private class PoiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPoiItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mPoiItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.map_navsearch_list_poi, parent, false);
			}
			PoiItem poiItem = mPoiItems.get(position);
			((TextView) convertView.findViewById(R.id.poiName)).setText(poiItem.getTitle());
			((TextView) convertView.findViewById(R.id.poiAddress)).setText(poiItem.getSnippet());
			return convertView;
		}
	}
}
