/*
 * Presents a list of POIs for the user to pick one. Through ResultListDialog's hooks, bindItem
 * shows each POI's title and snippet in a row, and onItemChosen forwards the picked POI, with this
 * dialog, to the listener set through setOnListClickListener.
 */
package com.torlerix.owner.map;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.torlerix.owner.R;

import java.util.List;

/**
 * POI选择框: lists POIs by name and address. A click hands the POI to the listener and closes
 * the dialog.
 */
public class RouteSearchPoiDialog extends ResultListDialog<PoiItem> {
	private OnListItemClick mOnListItemClick;

	public RouteSearchPoiDialog(Context context, List<PoiItem> poiItems) {
		super(context, poiItems, R.layout.map_poi_result_list, R.layout.map_navsearch_list_poi);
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

	/**
	 * Each row must hold TextViews with ids poiName and poiAddress.
	 */
	@Override
	protected void bindItem(View row, PoiItem poiItem) {
		((TextView) row.findViewById(R.id.poiName)).setText(poiItem.getTitle());
		((TextView) row.findViewById(R.id.poiAddress)).setText(poiItem.getSnippet());
	}

	@Override
	protected void onItemChosen(PoiItem item) {
		// Without a listener, a pick is simply dropped.
		if (mOnListItemClick != null) {
			mOnListItemClick.onListItemClick(this, item);
		}
	}
}
