/*
 * Shows friends as a list grouped under sort-key headers, each row with a head image, name and a
 * checkbox for picking friends. Checked friends are tracked twice: mSelectMap holds their ids and
 * decides each checkbox's state when a row is bound, while mSelectList holds the FriendInfo
 * objects returned by getSelectList. One shared checkbox listener updates both, reading the friend
 * from the checkbox tag that getView sets on each bind. setSelectList seeds both from a list
 * picked earlier.
 */
package com.torlerix.owner.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlerix.owner.R;
import com.torlerix.owner.entity.FriendInfo;
import com.torlerix.owner.util.AsyncBitmapLoader;
import com.torlerix.owner.util.LogUtil;
import com.torlerix.owner.util.UIHelper;
import com.torlerix.owner.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectFriendAdapter extends BaseAdapter {

	private String						TAG	= SelectFriendAdapter.class.getCanonicalName();
	// 上下文
	private Context						mContext			= null;
	// 好友列表数据
	private List<FriendInfo>			mFriendInfoList		= null;

	public ArrayList<FriendInfo> getSelectList() {
		return mSelectList;
	}

	public void setSelectList(ArrayList<FriendInfo> mSelectList) {
		// A null list is ignored; otherwise the given list becomes the selection and each of its
		// ids is added to the map, while ids already in the map stay.
		if (mSelectList != null) {
			this.mSelectList = mSelectList;
			for (FriendInfo info : this.mSelectList) {
				mSelectMap.put(info.getFriendId(), true);
			}
		}
	}

	// 异步下载
	private AsyncBitmapLoader			mAsyncBitmapLoader	= null;
	private Map<String, Boolean>		mSelectMap			= new HashMap<String, Boolean>();

	private ArrayList<FriendInfo>		mSelectList			= new ArrayList<FriendInfo>();

	public SelectFriendAdapter(Context context, List<FriendInfo> friendInfoList) {
		mContext = context;
		mFriendInfoList = friendInfoList;
		mAsyncBitmapLoader = new AsyncBitmapLoader();
	}

	class ViewHolder {
		public ImageView	imgRight;
		public LinearLayout	sortLinear;
		public TextView		sortLetter;
		public ImageView	mHeadImgIv;
		public TextView		mFriendNameTv;
		public CheckBox		mCheckSelect;
	}

	@Override
	public int getCount() {
		// Has no empty-state row and expects a non-null list.
		return mFriendInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mFriendInfoList.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final FriendInfo friendInfo = mFriendInfoList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.friend_imge_list_item, null);
			holder = new ViewHolder();
			holder.mHeadImgIv = (ImageView) convertView.findViewById(R.id.iv_friendListItem_headPortrait);
			holder.mFriendNameTv = (TextView) convertView.findViewById(R.id.tv_friendListItem_friendName);
			holder.sortLinear = (LinearLayout) convertView.findViewById(R.id.sortLinear);
			holder.sortLetter = (TextView) convertView.findViewById(R.id.tv_friendListItem_sortletter);
			holder.imgRight = (ImageView) convertView.findViewById(R.id.iv_right);
			holder.mCheckSelect = (CheckBox) convertView.findViewById(R.id.ck_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every bind hides the arrow image and shows the checkbox, so a reused row always looks
		// the same.
		UIHelper.hideView(holder.imgRight);
		UIHelper.showView(holder.mCheckSelect);
		// A header shows on the first row and wherever the sort key differs from the previous
		// row's: keys "A", "A", "B" give headers on rows 0 and 2, so the list must be ordered by
		// key or a key gets several headers.
		if (position == 0) {
			holder.sortLinear.setVisibility(View.VISIBLE);
			holder.sortLetter.setText(friendInfo.getSortby());
		} else {
			String pre = mFriendInfoList.get(position - 1).getSortby();

			String cur = friendInfo.getSortby();
			boolean flag = compareSortName(pre, cur);
			if (flag) {
				holder.sortLinear.setVisibility(View.GONE);
			} else {
				holder.sortLinear.setVisibility(View.VISIBLE);
				holder.sortLetter.setText(friendInfo.getSortby());
			}

		}

		// The row's URL goes into the image view's tag before loading, and the callback passes the
		// same URL to Util.isCurImage before setting the bitmap.
		holder.mHeadImgIv.setTag(friendInfo.getHeadImgUrl());
		LogUtil.log("tag", "position:" + position + ",friendInfo.getHeadImgUrl():" + friendInfo.getHeadImgUrl());
		
		Bitmap bitmap = mAsyncBitmapLoader.loadBitmap(holder.mHeadImgIv, friendInfo.getHeadImgUrl(),new AsyncBitmapLoader.ImageCallBack() {
						@Override
						public void imageLoad(ImageView imageView, Bitmap bitmap) {
							//当图片下载完成之后，再判断一次，防止多次下载的时候发生错位现象
							if(Util.isCurImage(imageView, friendInfo.getHeadImgUrl())) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
		// On null the default friend picture is shown until the callback runs.
		if (bitmap == null) {
			holder.mHeadImgIv.setImageResource(R.drawable.friend_list_item_image_default);
		} else {
			holder.mHeadImgIv.setImageBitmap(bitmap);
		}

		holder.mFriendNameTv.setText(friendInfo.getName());
		// Listener and tag are set before setChecked, because setChecked can fire the listener and
		// it reads the friend from the tag; re-checking a friend already in the map adds nothing.
		holder.mCheckSelect.setOnCheckedChangeListener(mOnCheckChangeListener);
		holder.mCheckSelect.setTag(friendInfo);
		
		if(mSelectMap.containsKey(friendInfo.getFriendId())) {
			holder.mCheckSelect.setChecked(true);
		} else {
			holder.mCheckSelect.setChecked(false);
		}
		return convertView;
	}

	/**
	 * 判断名字的首字母是否为同一个字母
	 */
	public boolean compareSortName(String pre, String cur) {
		// Compares whole sort keys with equals, so cur must not be null; "A" and "A" match, "A"
		// and "a" do not.
		return cur.equals(pre);
	}

	public CompoundButton.OnCheckedChangeListener	mOnCheckChangeListener	= new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			FriendInfo friendInfo = (FriendInfo) buttonView.getTag();
			String friendId = friendInfo.getFriendId();
			LogUtil.log(TAG, "onCheckedChanged checkbox name:" + friendInfo.getName() + ",friendId :" + friendId + ",isChecked:" + isChecked + ",size:" + String.valueOf(mSelectList));
			// Unchecking removes the friend id from the map and, from the list, each entry whose
			// getId matches this friend's getId.
			if (!isChecked) {
				mSelectMap.remove(friendId);
				Iterator iter = mSelectList.iterator();
				FriendInfo userInfo = null;
				while (iter.hasNext()) {
					userInfo = (FriendInfo) iter.next();
					if (userInfo.getId().equals(friendInfo.getId())) {
						iter.remove();
					}
				}
				LogUtil.log(TAG, "onChecksizemSelectList remove:" + friendInfo);
			} else {
				
				// The map check keeps a friend from being added twice when a rebound row checks it
				// again.
				if (!mSelectMap.containsKey(friendId)) {
					mSelectMap.put(friendId, true);
					mSelectList.add(friendInfo);

				}
			}
			LogUtil.log(TAG, "onChecksize after:" + String.valueOf(mSelectList));

		}
	};

}
