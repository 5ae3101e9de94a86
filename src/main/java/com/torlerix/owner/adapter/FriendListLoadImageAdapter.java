/*
 * Backs a friend list in which each row shows a head portrait, a name and, where a new sort group
 * starts, a header with the group's sort text. getView binds the FriendInfo at a position and
 * decides the header by comparing its getSortby value with the previous item's through
 * compareSortName. It then hands the image to loadHeadImg, which asks the adapter's
 * AsyncBitmapLoader for the bitmap and falls back to a default drawable when none comes back at
 * once. The list passed in is held by reference, so getCount and getView read it as it stands.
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
import com.torlerix.owner.entity.FriendInfo;
import com.torlerix.owner.util.AsyncBitmapLoader;
import com.torlerix.owner.util.LogUtil;
import com.torlerix.owner.util.Util;

import java.util.List;

public class FriendListLoadImageAdapter extends BaseAdapter
{
	private Context mContext = null;
	/**
	 * Held as given, not copied; it must be non-null because getCount calls size on it.
	 */
	private List<FriendInfo> mFriendInfoList = null;
	private AsyncBitmapLoader mAsyncBitmapLoader = null;

	public FriendListLoadImageAdapter(Context context,
			List<FriendInfo> friendInfoList)
	{

		mContext = context;
		mFriendInfoList = friendInfoList;
		mAsyncBitmapLoader = new AsyncBitmapLoader();
	}

	@Override
	public int getCount()
	{
		return mFriendInfoList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mFriendInfoList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		FriendInfo friendInfo = mFriendInfoList.get(position);
		ViewHolder holder = null;

		// Each row is inflated once and its child views are cached in a ViewHolder kept as the
		// view's tag, so recycled rows skip findViewById.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.friend_imge_list_item, null);
			holder = new ViewHolder();
			holder.mHeadImgIv = (ImageView) convertView.findViewById(R.id.iv_friendListItem_headPortrait);
			holder.mFriendNameTv = (TextView) convertView.findViewById(R.id.tv_friendListItem_friendName);
			holder.sortLinear = (LinearLayout)convertView.findViewById(R.id.sortLinear);
			holder.sortLetter = (TextView)convertView.findViewById(R.id.tv_friendListItem_sortletter);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The header shows for the first row and wherever the sort text changes. For sort values
		// "A", "A", "B", headers appear at positions 0 and 2 only. Both branches set visibility,
		// which resets a recycled row.
		if(position == 0){
			holder.sortLinear.setVisibility(View.VISIBLE);
			holder.sortLetter.setText(friendInfo.getSortby());
		}else{
			String pre = mFriendInfoList.get(position-1).getSortby();
			String cur = friendInfo.getSortby();
			boolean flag = compareSortName(pre, cur);	
			if(flag){
				holder.sortLinear.setVisibility(View.GONE);
			}else{
				holder.sortLinear.setVisibility(View.VISIBLE);
				holder.sortLetter.setText(friendInfo.getSortby());
			}
		}
		
		// The tag holds this row's URL, which the load callback checks through Util.isCurImage
		// before applying a bitmap that arrives later.
		holder.mHeadImgIv.setTag(friendInfo.getHeadImgUrl());
		loadHeadImg(holder.mHeadImgIv, friendInfo.getHeadImgUrl());
		holder.mFriendNameTv.setText(friendInfo.getName());

		return convertView;
	}
	
	
	/**
	 * 比较两个名字  返回true表示相等 否则false
	 */
	public boolean compareSortName(String pre,String cur){
		// Uses String.equals on cur, so the result is true only when both strings match exactly.
		if(cur.equals(pre)){
			return true;
		}else{
			return false;
		}
	}

	class ViewHolder
	{
		public ImageView mHeadImgIv;
		public TextView mFriendNameTv;
		public TextView sortLetter;
		public LinearLayout sortLinear;
	}
	
	public void loadHeadImg(final ImageView view, final String imgStr)
	{
		
		// A bitmap returned right away is shown directly. Otherwise the callback may set it later,
		// if the bitmap is non-null and is still the row's current image.
		Bitmap bitmap = mAsyncBitmapLoader.loadBitmap(view, imgStr,
				new AsyncBitmapLoader.ImageCallBack()
				{
					public void imageLoad(ImageView imageView, Bitmap bitmap)
					{
						if (bitmap != null&& Util.isCurImage(view, imgStr))
						{

							imageView.setImageBitmap(bitmap);

						}
					}
				});
		if (bitmap == null)
		{
			LogUtil.log("tag", "loadSendImg11112222");
			view.setImageResource(R.drawable.friend_list_item_image_default);
		}
		else
		{
			view.setImageBitmap(bitmap);
		}

	}
}
