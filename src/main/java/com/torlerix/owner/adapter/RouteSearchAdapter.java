/*
 * Feeds a ListView from a list of RouteSearchResult held by reference. getCount reads the list's
 * size. getView inflates the history row layout only when no recycled row is offered, then fills
 * its two text views from the result at that position.
 */
package com.torlerix.owner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlerix.owner.R;
import com.torlerix.owner.entity.RouteSearchResult;

import java.util.List;

/**
 * Rows of the place search history: each shows the place's name over its address.
 */
public class RouteSearchAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * The caller's list itself is kept, not a copy, so later changes to it show after
	 * notifyDataSetChanged. A null list makes getCount return 0; getItem and getView read it
	 * without a null check, because the ListView only asks for positions below that count.
	 */
	private List<RouteSearchResult> mRouteSearchResults;

	public RouteSearchAdapter(Context context, List<RouteSearchResult> list) {
		mInflater = LayoutInflater.from(context);
		mRouteSearchResults = list;
	}

	@Override
	public int getCount() {
		return mRouteSearchResults != null ? mRouteSearchResults.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mRouteSearchResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder in its tag, so findViewById runs only when
		// a row is first inflated.
		if (convertView == null) {
			// attachToRoot is false because the ListView adds the row itself; parent is passed
			// only so the root's layout params apply.
			convertView = mInflater.inflate(R.layout.publish_route_history_list_item, parent, false);
			holder = new ViewHolder();
			holder.mDataTv = (TextView) convertView.findViewById(R.id.textView);
			holder.mAddressTv = (TextView) convertView.findViewById(R.id.address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RouteSearchResult result = mRouteSearchResults.get(position);
		holder.mDataTv.setText(result.getData());
		holder.mAddressTv.setText(result.getAddress());
		return convertView;
	}

	private static class ViewHolder {
		TextView mDataTv;
		TextView mAddressTv;
	}
}
