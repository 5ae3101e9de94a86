/*
 * Shows route orders as list rows with the orderer's head image, name, the route as start and end
 * joined by a dash, and a note. As in the message adapter, a null or empty list yields a single
 * no-data row built from main_no_data, and getView checks the same condition as getCount to pick
 * it. Row widgets are cached in a ViewHolder on the view's tag. Head images come from one
 * AsyncBitmapLoader per adapter, with a default picture as placeholder.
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
import com.torlerix.owner.entity.RouteOrderInfo;
import com.torlerix.owner.util.AsyncBitmapLoader;

import java.util.List;

public class RouteOrderListAdapter extends BaseAdapter {
	
	public static final String					TAG = RouteOrderListAdapter.class.getCanonicalName();

	// 上下文
	private Context 							mContext					= null;

	// 订单列表数据
	private List<RouteOrderInfo> 			mOrderList;

	// 图片异步下载类
	private AsyncBitmapLoader 					mAsyncBitmapLoader 			= null;

	class ViewHolder {
		public ImageView 	mHeadImgIv;
		public TextView 	mNameTv;
		public TextView 	mRouteTv;
		public TextView 	mRemarkTv;
	}

	public RouteOrderListAdapter(Context context, List<RouteOrderInfo> lineInfoList) {
		mContext = context;
		mOrderList = lineInfoList;
		mAsyncBitmapLoader = new AsyncBitmapLoader();
	}

	
	@Override
	public int getCount() {
		// One row for a null or empty list so the no-data layout has a position; otherwise one row
		// per order.
		return (mOrderList == null || mOrderList.size() == 0) ? 1
				: mOrderList.size();
	}

	@Override
	public Object getItem(int position) {
		return (mOrderList == null) ? null : mOrderList.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(mContext);
		if (mOrderList != null && mOrderList.size() > 0) {
			ViewHolder holder;

			final RouteOrderInfo orderInfo = mOrderList.get(position);

			// Views inflated for the no-data row have no ViewHolder tag, so they are not reused
			// for an order row.
			if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
				convertView = inflater.inflate(
						R.layout.route_order_list_item, null);
				holder = new ViewHolder();
				holder.mHeadImgIv = (ImageView) convertView.findViewById(R.id.iv_routeOrderListItem_headPortrait);
				holder.mNameTv = (TextView) convertView.findViewById(R.id.tv_routeOrderListItem_name);
				holder.mRouteTv = (TextView) convertView.findViewById(R.id.tv_routeOrderListItem_route);
				holder.mRemarkTv = (TextView) convertView.findViewById(R.id.tv_routeOrderListItem_remark);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Bitmap bitmap = mAsyncBitmapLoader.loadBitmap(holder.mHeadImgIv,
					orderInfo.getHeadImgUrl(),
					new AsyncBitmapLoader.ImageCallBack() {
						@Override
						public void imageLoad(ImageView imageView, Bitmap bitmap) {
							imageView.setImageBitmap(bitmap);
						}
					});
			// On null the default head image shows until the loader's callback delivers the
			// bitmap.
			if (bitmap == null) {
				holder.mHeadImgIv.setImageResource(R.drawable.default_head_img);
			} else {
				holder.mHeadImgIv.setImageBitmap(bitmap);
			}

			holder.mNameTv.setText(orderInfo.getName());
			// For start "East Gate" and end "Airport" the row reads "East Gate - Airport".
			holder.mRouteTv.setText(orderInfo.getStartStr() + " - " + orderInfo.getEndStr());
			holder.mRemarkTv.setText(orderInfo.getNote());

		} else {
			convertView = inflater.inflate(R.layout.main_no_data, null);
		}
		return convertView;
	}
	
}
