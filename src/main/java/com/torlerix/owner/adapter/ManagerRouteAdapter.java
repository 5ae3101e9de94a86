/*
 * Lists routes the user has published, with start and end addresses, a formatted departure time,
 * an optional head portrait and an optional right-hand area holding a repeat icon. Two flags, set
 * through setShowLeftImg and setShowRightContent, decide which parts each row shows. getView reads
 * them on every call, so a change takes effect at the next refresh. Head images come through
 * loadHeadImg and the adapter's AsyncBitmapLoader. The address and time text come from RouteInfo's
 * own formatting methods, which take the context.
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

import java.util.List;

/**
 * 用户发布的路线list列表
 * 
 */
public class ManagerRouteAdapter extends BaseAdapter
{
	/**
	 * Log tag used for the line-time log in getView.
	 */
	private String tag = "MyRouteListAdapter";
	private Context mContext = null;
	private List<RouteInfo> mRouteList = null;
	/**
	 * Read by getView: when true, each row shows its right-hand area.
	 */
	private boolean mShowRightContent = true;
	/**
	 * Read by getView: when true, each row loads and shows the head portrait.
	 */
	private boolean mShowLeftImg = true;
	LayoutInflater inflater;
	// 异步加载类
	private AsyncBitmapLoader mBitmapLoader;

	public ManagerRouteAdapter(Context context)
	{
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		mBitmapLoader = new AsyncBitmapLoader();
	}

	public ManagerRouteAdapter(Context context, List<RouteInfo> orderList)
	{
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		mBitmapLoader = new AsyncBitmapLoader();
		// The list is held by reference, so later changes to it show after the list is refreshed.
		mRouteList = orderList;
	}

	
	

	public boolean isShowRightContent()
	{
		return mShowRightContent;
	}

	public void setShowRightContent(boolean mShowRightContent)
	{
		this.mShowRightContent = mShowRightContent;
	}

	public boolean isShowLeftImg()
	{
		return mShowLeftImg;
	}

	public void setShowLeftImg(boolean mShowLeftImg)
	{
		this.mShowLeftImg = mShowLeftImg;
	}


	public void setData(List<RouteInfo> lists)
	{
		mRouteList = lists;
	}

	@Override
	public int getCount()
	{

		// A null list counts as empty, so getView is not asked for rows before data arrives.
		return mRouteList != null ? mRouteList.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		// Always null; callers that need the RouteInfo must read it from their own reference to
		// the list.
		return null;
	}

	@Override
	public long getItemId(int position)
	{

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		// position must fall within the list given through the constructor or setData.
		RouteInfo route = mRouteList.get(position);

		final ViewHolder holder;
		if (convertView == null)
		{
			convertView = inflater.inflate(
					R.layout.route_manager_list_noimage_item, null);
			holder = new ViewHolder();
			holder.mStartTv = (TextView) convertView
					.findViewById(R.id.tv_routeManagerlist_start);
			holder.mEndTv = (TextView) convertView
					.findViewById(R.id.tv_routeManagerlist_end);

			holder.mTimeTv = (TextView) convertView
					.findViewById(R.id.tv_routeManagerlist_departTime);

			holder.userLi = (LinearLayout) convertView
					.findViewById(R.id.li_imagephoto);
			holder.userPhoto = (ImageView) convertView
					.findViewById(R.id.imageview);
			holder.mRightContent = (LinearLayout) convertView
					.findViewById(R.id.li_rightContent);
			holder.routeLock = (ImageView) convertView
					.findViewById(R.id.iv_Routelock);
			holder.routeReat = (ImageView) convertView
			.findViewById(R.id.iv_RouteRepeat);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		//是否显示头像
		if (mShowLeftImg){
			// The tag is set to the URL so the load callback can match it through Util.isCurImage.
			holder.userPhoto.setTag(route.getHeadImgUrl());
			loadHeadImg(holder.userPhoto, route.getHeadImgUrl());
		}else {
			holder.userLi.setVisibility(View.GONE);
		}
		//是否显示发布路线右侧内容
		if (mShowRightContent){
			holder.mRightContent.setVisibility(View.VISIBLE);
			// A repeat value of 1 shows the repeat icon, and any other value hides it. The lock
			// icon is hidden in every case here.
			if (1 == route.getRepeat()){
				holder.routeReat.setVisibility(View.VISIBLE);
				holder.routeReat.setImageResource(R.drawable.route_repeat);
			}else {
				holder.routeReat.setVisibility(View.GONE);
			}
			
			holder.routeLock.setVisibility(View.GONE);
		}else {
			holder.mRightContent.setVisibility(View.GONE);
		}
		
		
		LogUtil.log(tag, "time:"+route.getLineTime());
		holder.mStartTv.setText(route.getOriginalCircleAndAddress(mContext));
		holder.mEndTv.setText(route.getDestinationCircleAndAddress(mContext));
		holder.mTimeTv.setText(route.getFormatLineTime(mContext));
		
		return convertView;
	}

	class ViewHolder
	{
		public TextView mStartTv;
		public TextView mEndTv;
		public TextView mTimeTv;
		public TextView mStateTv;
		public LinearLayout userLi;
		public ImageView userPhoto;
		//用户右侧内容区域
		public LinearLayout mRightContent;
		//右侧两个图标
		public ImageView routeLock;
		public ImageView routeReat;
	}

	public void loadHeadImg(final ImageView view, final String imgStr)
	{

		Bitmap bitmap = mBitmapLoader.loadBitmap(view, imgStr,
				new AsyncBitmapLoader.ImageCallBack()
				{
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap)
					{
						LogUtil.log("tag", "loadSendImg1111");
						if (Util.isCurImage(imageView, imgStr))
						{
							imageView.setImageBitmap(bitmap);
						}
					}
				});
		// With no bitmap ready, the image is cleared so a recycled row does not keep the previous
		// route's head. The callback may fill it in later.
		if (bitmap == null)
		{
			LogUtil.log("tag", "loadSendImg11112222");
			view.setImageBitmap(null);
		}
		else
		{
			view.setImageBitmap(bitmap);
		}

	}
}
