/*
 * Lists routes published by a friend, showing start, end, formatted line time and a user id on
 * each row. The route list is given at construction or through setData, and setIsHasData switches
 * the adapter between normal rows and a single no-data row. getCount and getView both read mFlag,
 * so callers set the flag and the data before the list is refreshed.
 */
package com.torlerix.owner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlerix.owner.R;
import com.torlerix.owner.entity.RouteInfo;
import com.torlerix.owner.util.DateUtils;
import com.torlerix.owner.util.LogUtil;

import java.util.List;

/** 
 * 类说明     好友发布的路线adapter
 */
public class FriendPublishRouteListAdapter extends BaseAdapter
{
	private Context mContext = null;
	private List<RouteInfo> mRouteList = null;
	/**
	 * When false, getCount reports exactly one item and getView inflates the main_no_data layout
	 * for it.
	 */
	private boolean mFlag = true;// 标识是否有数据

	public FriendPublishRouteListAdapter(Context context)
	{
		mContext = context;
	}

	public FriendPublishRouteListAdapter(Context context,
			List<RouteInfo> orderList)
	{
		mContext = context;
		mRouteList = orderList;
	}

	public void setData(List<RouteInfo> lists)
	{
		mRouteList = lists;
	}
	
	public void setIsHasData(boolean flag){
		mFlag = flag;
	}

	@Override
	public int getCount()
	{

		// With mFlag true and no list, the count is 0. With mFlag false it is always 1, whatever
		// the list holds.
		if (mFlag)
		{
			return mRouteList != null ? mRouteList.size() : 0;
		}else{
			return 1;
		}
	}

	@Override
	public Object getItem(int position)
	{
		return mRouteList != null ? mRouteList.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		LayoutInflater inflater = LayoutInflater.from(mContext);

		// An empty list also lands in the no-data branch below.
		if (mFlag && mRouteList.size() > 0)
		{
			RouteInfo route = mRouteList.get(position);
			ViewHolder holder = null;
			// The no-data view carries no tag, so a recycled one is inflated again here instead of
			// being cast to a ViewHolder.
			if (convertView == null || convertView.getTag() == null)
			{
				convertView = inflater.inflate(R.layout.my_route_list_item,
						null);
				holder = new ViewHolder();
				holder.mStartTv = (TextView) convertView
						.findViewById(R.id.tv_myRouteListItem_start);
				holder.mEndTv = (TextView) convertView
						.findViewById(R.id.tv_myRouteListItem_end);
				holder.mTimeTv = (TextView) convertView
						.findViewById(R.id.tv_myRouteListItem_time);
				holder.mStateTv = (TextView) convertView
						.findViewById(R.id.tv_myRouteListItem_state);
				holder.userPhoto = (ImageView) convertView
						.findViewById(R.id.img_myRouteListItem_photo);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.mStartTv.setText(route.getOriginal());
			holder.mEndTv.setText(route.getDestination());
			LogUtil.log("tag", "time:"+route.getLineTime());
			// The raw line time is logged and then formatted through DateUtils.formateString for
			// display.
			holder.mTimeTv.setText(DateUtils.formateString(route.getLineTime()));
			holder.mStateTv.setText(route.getUserId());

		}
		else
		{
			convertView = inflater.inflate(R.layout.main_no_data,
					null);
		}

		return convertView;
	}

	class ViewHolder
	{
		public TextView mStartTv;
		public TextView mEndTv;
		public TextView mTimeTv;
		public TextView mStateTv;
		public ImageView userPhoto;
	}
}
