/*
 * Binds route records to list rows that show a head image plus the route id, departure time, seats
 * and fee. Unlike the message and order adapters, it has no empty-state row: getCount is the list
 * size, so an empty list shows nothing, and the list must be non-null whenever the view asks for
 * counts or items. Each row's widgets are found once and kept in a ViewHolder attached as the
 * view's tag. One AsyncBitmapLoader per adapter fetches the head images.
 */
package com.torlerix.owner.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlerix.owner.R;
import com.torlerix.owner.entity.RouteInfo;
import com.torlerix.owner.util.AsyncBitmapLoader;

import java.util.List;

public class RouteListLoadImageAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<RouteInfo> mRouteList = null;
	private AsyncBitmapLoader asyncLoader = null;
	
	/**
	 * Filled once through its constructor when a row is inflated, then read back from the tag
	 * every time the row is reused.
	 */
	class ViewHolder {
		public ImageView			mHeadPortraitIv;
		public TextView				mRouteInfoTv;
		public TextView				mStartTimeTv;
		public TextView				mSeatTv;
		public TextView				mCostTv;

		public ViewHolder(ImageView mHeadPortraitIv, TextView mRouteInfoTv,
				TextView mStartTimeTv, TextView mSeatTv, TextView mCostTv) {
			this.mHeadPortraitIv = mHeadPortraitIv;
			this.mRouteInfoTv = mRouteInfoTv;
			this.mStartTimeTv = mStartTimeTv;
			this.mSeatTv = mSeatTv;
			this.mCostTv = mCostTv;
		}
		
	}

	public RouteListLoadImageAdapter(Context context, List<RouteInfo> routeList) {
		mContext = context;
		mRouteList = routeList;
		asyncLoader = new AsyncBitmapLoader();
	}
	
	@Override
	public int getCount() {
		return mRouteList.size();
	}

	@Override
	public Object getItem(int position) {
		return mRouteList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		final RouteInfo routeInfo = mRouteList.get(position);
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.route_imge_list_item,null);
			holder = new ViewHolder(
					(ImageView) convertView.findViewById(R.id.iv_routeListItem_headPortrait), 
					(TextView) convertView.findViewById(R.id.tv_routeListItem_routeInfo), 
					(TextView) convertView.findViewById(R.id.tv_routeListItem_time),
					(TextView) convertView.findViewById(R.id.tv_routeListItem_seat),
					(TextView) convertView.findViewById(R.id.tv_routeListItem_cost));
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageView mHeadImgIv = holder.mHeadPortraitIv;
		//先清空复用视图中的旧图片
		mHeadImgIv.setImageBitmap(null);
		// If the loader returns a bitmap it is shown now; on null the launcher icon stands in
		// until the callback sets the loaded image on the same view.
		Bitmap bitmap = asyncLoader.loadBitmap(mHeadImgIv,
				routeInfo.getHeadImgUrl(),
				new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
					}
				});
		if (bitmap == null) {
			mHeadImgIv.setImageResource(R.drawable.ic_launcher);
		} else {
			mHeadImgIv.setImageBitmap(bitmap);
		}
		
		// Text comes straight from the route's line fields with no formatting.
		holder.mRouteInfoTv.setText(routeInfo.getLineId());
		holder.mStartTimeTv.setText(routeInfo.getLineTime());
		holder.mSeatTv.setText(routeInfo.getLineSeats());
		holder.mCostTv.setText(routeInfo.getLineFee());
		
		
		
		return convertView;
	}

	

}
