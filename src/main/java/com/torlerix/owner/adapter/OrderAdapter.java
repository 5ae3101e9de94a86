/*
 * Fills the rows of an order list from a list of RouteOrderInfo, reusing inflated rows through a
 * ViewHolder kept in the row's tag. getView reads one entry per position and binds its start, end,
 * start time, formatted money and state description. It also toggles the unread marker from the
 * read flag and alternates the background between two selectors by position. The two show flags
 * control the head image and the right panel. Head images go through loadHeadImg and an
 * AsyncBitmapLoader shared by all rows.
 */
package com.torlerix.owner.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlerix.owner.R;
import com.torlerix.owner.entity.RouteOrderInfo;
import com.torlerix.owner.util.AsyncBitmapLoader;
import com.torlerix.owner.util.LogUtil;
import com.torlerix.owner.util.UIHelper;
import com.torlerix.owner.util.Util;

import java.util.List;

/**
 * 订单列表Adapter
 */
public class OrderAdapter extends BaseAdapter{
	private Context mContext = null;
	/**
	 * The caller's list, stored by reference through the constructor or setData, with no copy
	 * made.
	 */
	private List<RouteOrderInfo> mRouteOrderInfoList = null;
	private boolean mShowRightContent = true;
	private boolean mShowLeftImg = true;
	private AsyncBitmapLoader mBitmapLoader;
	private String tag="MyRouteOrderInfoListAdapter";
	
	public OrderAdapter(Context context) {
		mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		mBitmapLoader=new AsyncBitmapLoader();
	}
	public OrderAdapter(Context context, List<RouteOrderInfo> list) {
		mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		mBitmapLoader=new AsyncBitmapLoader();
		mRouteOrderInfoList = list;
	}
	public boolean isShowRightContent() {
		return mShowRightContent;
	}
	public void setShowRightContent(boolean mShowRightContent) {
		this.mShowRightContent = mShowRightContent;
	}
	public boolean isShowLeftImg() {
		return mShowLeftImg;
	}
	public void setShowLeftImg(boolean mShowLeftImg) {
		this.mShowLeftImg = mShowLeftImg;
	}
	public void setData(List<RouteOrderInfo> list){
		mRouteOrderInfoList = list;
	}
	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView is only called when the list is set.
		return mRouteOrderInfoList != null ? mRouteOrderInfoList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Always null, so callers must read the RouteOrderInfo from their own list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	LayoutInflater inflater;
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		// The position always lies below getCount, so the list is non-null here.
		final  RouteOrderInfo routeOrderInfo=mRouteOrderInfoList.get(position);
		final ViewHolder viewHolder;
		// A new row is inflated with no parent and its child views are found once. Reused rows
		// read the holder back from the tag.
		if (convertView==null) {
			convertView=inflater.inflate(R.layout.route_order_manager_list_item,null);
		
			viewHolder=new ViewHolder();
			viewHolder.mStartTv = (TextView)convertView.findViewById(R.id.tv_routeManagerlist_start);
		
			viewHolder.mEndTv= (TextView)convertView.findViewById(R.id.tv_routeManagerlist_end);

			viewHolder.mTimeTv = (TextView)convertView.findViewById(R.id.tv_routeManagerlist_departTime);
			viewHolder.userLi=(RelativeLayout)convertView.findViewById(R.id.li_imagephoto);
			viewHolder.userPhoto=(ImageView)convertView.findViewById(R.id.imageview);
			viewHolder.mRightContent = (LinearLayout)convertView.findViewById(R.id.li_rightContent);
			viewHolder.mMoneyTv = (TextView)convertView.findViewById(R.id.tv_routeManagerlist_money);
			viewHolder.mOrderStateTv = (TextView)convertView.findViewById(R.id.tv_routeManagerlist_orderState);
			viewHolder.mUnread=(ImageView)convertView.findViewById(R.id.unread);
			convertView.setTag(viewHolder);
		}
		else {viewHolder=(ViewHolder) convertView.getTag();}
		
		// The URL is stored as the image's tag before loading, so the callback can compare it
		// against the URL it was started with.
		if (mShowLeftImg) {
			viewHolder.userPhoto.setTag(routeOrderInfo.getHeadImgUrl());
			loadHeadImg(viewHolder.userPhoto, routeOrderInfo.getHeadImgUrl());
		}
		else {viewHolder.userLi.setVisibility(View.GONE);}
		
		if (mShowRightContent) 
		{
			viewHolder.mRightContent.setVisibility(View.VISIBLE);
		}
		else {viewHolder.mRightContent.setVisibility(View.GONE);}
		LogUtil.log(tag,"time:"+routeOrderInfo.getStartTime());
		viewHolder.mStartTv.setText(routeOrderInfo.getStartStr());
		viewHolder.mEndTv.setText(routeOrderInfo.getEndStr());
		viewHolder.mTimeTv.setText(routeOrderInfo.getFormatStartTime(mContext));
		// The money value fills the order_format_money string resource through String.format.
		viewHolder.mMoneyTv.setText(String.format(mContext.getString(R.string.order_format_money),routeOrderInfo.getMoney()));
		viewHolder.mOrderStateTv.setText(routeOrderInfo.getStateDescribe());
		// A read value of 1 hides the unread marker, and any other value shows it.
		if(1==routeOrderInfo.getRead()){
			UIHelper.hideView(viewHolder.mUnread);
		}else{
			UIHelper.showView(viewHolder.mUnread);
		}
		
		// Even positions use the first selector and odd positions the second. For example, rows 0
		// and 2 get the first and row 1 gets the second, whichever recycled view they land in.
		if (position%2==0) {
			
			convertView.setBackgroundResource(R.drawable.order_item_first_selector);
		}else{
			convertView.setBackgroundResource(R.drawable.order_item_second_selector);
		}
		return convertView;
	}
	
	
	//异步加载图片
	public void loadHeadImg(ImageView img, final String imgStr) {
		Bitmap bit=mBitmapLoader.loadBitmap(img, imgStr, new AsyncBitmapLoader.ImageCallBack() {
			
			@Override
			public void imageLoad(ImageView view, Bitmap bitmap) {
				// Draws the delivered bitmap only when Util.isCurImage accepts the view with this
				// call's URL.
				if(Util.isCurImage(view, imgStr))// 若当前la还是原来那位;
				{
					view.setImageBitmap(bitmap);
				}
			}
		});
		// Shows the default picture until the loader's callback supplies the real image.
		if (bit==null) {
			img.setImageResource(R.drawable.friend_list_item_image_default);
		}
		else {img.setImageBitmap(bit);
		}
	  		
	}
	/**
	 * Holds each order row's child views, filled once when the row is inflated.
	 */
	class ViewHolder 
	{
		/** 路线起点*/
		public TextView mStartTv;
		/** 路线终点*/
		public TextView mEndTv;
		/** 路线出发时间*/
		public TextView mTimeTv;
		/** 用户头像lin；*/
		public RelativeLayout userLi;
		/** 用户头像*/
		public ImageView userPhoto;
		/**路线状态**/
		public TextView mStateTv;
		/**右侧内容**/
		public LinearLayout mRightContent;
		/**订单金额**/
		public TextView mMoneyTv;
		/**订单状态**/
		public TextView mOrderStateTv;
		
		/** 表示已读*/
		public ImageView mUnread;
		
		
	}
	
	public void showRouteOrderInfoState(ViewHolder holder, int routeState) {
	}
}
