/*
 * Fills the rows of a route list from a list of RouteInfo. Each inflated row keeps a ViewHolder as
 * its tag, so a reused row skips the view lookups. The caller supplies the list through a
 * constructor or setData, and getCount and getView read that same reference. For each position
 * getView binds the start text, end text and formatted departure time. It also shows or hides the
 * head image, the right panel and the repeat and lock icons, based on the two show flags and the
 * entry's repeat and canBook values. Head images go through loadHeadImg and one AsyncBitmapLoader
 * shared by all rows.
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
import android.widget.TextView;

import com.torlerix.owner.R;
import com.torlerix.owner.entity.RouteInfo;
import com.torlerix.owner.util.AsyncBitmapLoader;
import com.torlerix.owner.util.LogUtil;
import com.torlerix.owner.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @类名 : MyRouteListAdapter.java
 * @类功能描述 : 用户发布路线，预约路线  路线列表中Adapter
 */
public class MyRouteListAdapter extends BaseAdapter{
	/**
	 * Used to inflate rows, and passed to RouteInfo so it can build its address and time strings.
	 */
	private Context mContext = null;
	private List<RouteInfo> mRouteList = null;
	private Map<String, Boolean> mCacheMap = new HashMap<String, Boolean>();
	/**
	 * Read on every getView call, so a change applies to rows bound after it.
	 */
	private boolean mShowRightContent = true;
	private boolean mShowLeftImg = true;
	/**
	 * Created in each constructor and shared by every row of this adapter.
	 */
	private AsyncBitmapLoader mBitmapLoader;
	private String tag="MyRouteListAdapter";
	
	public MyRouteListAdapter(Context context) {
		mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		mBitmapLoader=new AsyncBitmapLoader();
	}
	public MyRouteListAdapter(Context context, List<RouteInfo> routeList) {
		mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		mBitmapLoader=new AsyncBitmapLoader();
		mRouteList = routeList;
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
	/**
	 * Stores the caller's list reference without copying it, so later changes to that list show up
	 * on the next redraw.
	 */
	public void setData(List<RouteInfo> list){
		mRouteList = list;
	}
	@Override
	public int getCount() {
		// A missing list counts as zero rows, so getView never reads from a null list.
		return mRouteList != null ? mRouteList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Always null whatever the position, so callers must look up the RouteInfo in their own
		// list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Set by both constructors before any getView call can use it.
	 */
	LayoutInflater inflater;
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		final RouteInfo routeInfo=mRouteList.get(position);
		final ViewHolder viewHolder;
		// A new row is inflated with no parent, and its child views are found once and kept in the
		// holder tag that later reuses read back.
		if (convertView==null) {
			convertView=inflater.inflate(R.layout.route_manager_list_item,null);
		
			viewHolder=new ViewHolder();
			viewHolder.mStartTv = (TextView)convertView.findViewById(R.id.tv_routeManagerlist_start);
		
			viewHolder.mEndTv= (TextView)convertView.findViewById(R.id.tv_routeManagerlist_end);

			viewHolder.mTimeTv = (TextView)convertView.findViewById(R.id.tv_routeManagerlist_departTime);

			viewHolder.userLi=(LinearLayout)convertView.findViewById(R.id.li_imagephoto);
			viewHolder.userPhoto=(ImageView)convertView.findViewById(R.id.imageview);
			
			
			viewHolder.mRightContent = (LinearLayout)convertView.findViewById(R.id.li_rightContent);
			viewHolder.routeLock=(ImageView)convertView.findViewById(R.id.iv_Routelock);
			viewHolder.routeReat=(ImageView)convertView.findViewById(R.id.iv_RouteRepeat);
			viewHolder.routeReat2=(ImageView)convertView.findViewById(R.id.iv_RouteRepeat2);
			convertView.setTag(viewHolder);
		}
		else {viewHolder=(ViewHolder) convertView.getTag();}
		
		// The URL goes into the image's tag before loading starts, and the callback later checks
		// that same URL before it draws.
		if (mShowLeftImg) {
			viewHolder.userPhoto.setTag(routeInfo.getHeadImgUrl());
			loadHeadImg(viewHolder.userPhoto, routeInfo.getHeadImgUrl());
		}
		else {viewHolder.userLi.setVisibility(View.GONE);}
		// Repeat 1 shows the second repeat icon and 0 hides it. Any other value leaves whatever
		// visibility the reused row last had.
		if(routeInfo.getRepeat()==1){viewHolder.routeReat2.setVisibility(View.VISIBLE);}
		else if(routeInfo.getRepeat()==0){viewHolder.routeReat2.setVisibility(View.GONE);}
		
		
		// With the right panel shown, repeat 1 shows the repeat icon and canBook 0 shows the lock
		// icon. For example, repeat 1 with canBook 0 shows both icons, and repeat 0 with canBook 1
		// shows neither.
		if (mShowRightContent) 
		{
			viewHolder.mRightContent.setVisibility(View.VISIBLE);
			if(1==routeInfo.getRepeat()){viewHolder.routeReat.setVisibility(View.VISIBLE);
			viewHolder.routeReat.setImageResource(R.drawable.route_repeat);}
			else{viewHolder.routeReat.setVisibility(View.GONE);}
			
			if (routeInfo.getCanBook()==0) {viewHolder.routeLock.setVisibility(View.VISIBLE);
			viewHolder.routeLock.setImageResource(R.drawable.route_lock);}
			else{viewHolder.routeLock.setVisibility(View.GONE);}
		}
		else {viewHolder.mRightContent.setVisibility(View.GONE);}
		LogUtil.log(tag,"time:"+routeInfo.getLineTime());
		viewHolder.mStartTv.setText(routeInfo.getOriginalCircleAndAddress(mContext));
		viewHolder.mEndTv.setText(routeInfo.getDestinationCircleAndAddress(mContext));
		viewHolder.mTimeTv.setText(routeInfo.getFormatLineTime(mContext));
		return convertView;
	}
	
	
	//异步加载图片
		public void loadHeadImg(ImageView img, final String imgStr) {
			Bitmap bit=mBitmapLoader.loadBitmap(img, imgStr, new AsyncBitmapLoader.ImageCallBack() {
				
				@Override
				public void imageLoad(ImageView view, Bitmap bitmap) {
					// Draws only a non-null bitmap, and only when Util.isCurImage accepts the view
					// with the URL captured for this call.
					if(null!=bitmap&&Util.isCurImage(view, imgStr))// 若当前la还是原来那位;
					{
						view.setImageBitmap(bitmap);
					}
				}
			});
			// A null result means no bitmap yet, so the default picture is shown until the
			// callback supplies one.
			if (bit==null) {LogUtil.log("tag", "loadSendImg11112222");
				img.setImageResource(R.drawable.friend_list_item_image_default);
			}
			else {img.setImageBitmap(bit);
			}
		  		
		}
	/**
	 * Holds each row's child views, found once when the row is inflated and read back from the
	 * row's tag on reuse.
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
		public LinearLayout userLi;
		/** 用户头像*/
		public ImageView userPhoto;
		/**路线状态**/
		public TextView mStateTv;
		/**右侧内容**/
		public LinearLayout mRightContent;
		/**表示是否是重复路线**/
		public ImageView routeReat;
		/**第二个重复路线标识**/
		private ImageView routeReat2;
		/**表示路线是否允许非预订**/
		public ImageView routeLock;
	}
	
	
	
	/**
	 * 设置路线状态
	 * @param holder
	 * @param routeState
	 */
	public void showRouteState(ViewHolder holder, int routeState) {
		// Maps states 1 to 5 onto string resources for the state text. Any other value leaves the
		// text as it was.
		switch (routeState) {
		case 1:
			holder.mStateTv.setText(mContext.getString(R.string.released));
			break;
		case 2:
			holder.mStateTv.setText(mContext.getString(R.string.route_has_pause));
			break;
		case 3:
			holder.mStateTv.setText(mContext.getString(R.string.route_has_lock));
			break;
		case 4:
			holder.mStateTv.setText(mContext.getString(R.string.route_has_done));
			break;
		case 5:
			holder.mStateTv.setText(mContext.getString(R.string.route_has_cance));
			break;
		default:
			break;
		}
	}
}
