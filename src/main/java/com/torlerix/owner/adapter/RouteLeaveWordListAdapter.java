/*
 * Feeds a list view with route messages, one row per entry showing the sender's head image, name
 * and message text. getCount and getView agree on a null or empty list: one row is reported and
 * filled with the shared no-data layout instead of a message row. Rows are recycled through a
 * ViewHolder stored in the view's tag. Head images go through one AsyncBitmapLoader owned by the
 * adapter, with a default drawable shown while no bitmap is available.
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
import com.torlerix.owner.entity.RouteLeaveWordInfo;
import com.torlerix.owner.util.AsyncBitmapLoader;

import java.util.List;

public class RouteLeaveWordListAdapter extends BaseAdapter {
	
	public static final String					TAG = RouteLeaveWordListAdapter.class.getCanonicalName();

	// 上下文
	private Context 							mContext					= null;

	// 留言列表数据
	private List<RouteLeaveWordInfo> 			mLeaveWordList;

	// 图片异步下载类
	private AsyncBitmapLoader 					mAsyncBitmapLoader 			= null;

	class ViewHolder {
		public ImageView 	mHeadImgIv;
		public TextView 	mSenderNameTv;
		public TextView 	mLeaveWordTv;
	}

	public RouteLeaveWordListAdapter(Context context, List<RouteLeaveWordInfo> lineInfoList) {
		mContext = context;
		mLeaveWordList = lineInfoList;
		mAsyncBitmapLoader = new AsyncBitmapLoader();
	}

	
	@Override
	public int getCount() {
		// Returns 1 for a null or empty list so the no-data row has a position; a list of 3
		// messages returns 3.
		return (mLeaveWordList == null || mLeaveWordList.size() == 0) ? 1
				: mLeaveWordList.size();
	}

	@Override
	public Object getItem(int position) {
		return (mLeaveWordList == null) ? null : mLeaveWordList.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(mContext);
		if (mLeaveWordList != null && mLeaveWordList.size() > 0) {
			ViewHolder holder;

			final RouteLeaveWordInfo routeLeaveWordInfo = mLeaveWordList.get(position);

			// A recycled no-data view carries no ViewHolder tag, so it is inflated afresh rather
			// than cast.
			if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
				convertView = inflater.inflate(
						R.layout.route_leave_word_list_item, null);
				holder = new ViewHolder();
				holder.mHeadImgIv = (ImageView) convertView.findViewById(R.id.iv_leaveWordListItem_headPortrait);
				holder.mSenderNameTv = (TextView) convertView.findViewById(R.id.tv_leaveWordListItem_sendName);
				holder.mLeaveWordTv = (TextView) convertView.findViewById(R.id.tv_leaveWordListItem_leaveWord);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A non-null result is shown straight away; on null the default head image fills the
			// slot until the loader invokes the callback with the loaded bitmap for the same view.
			Bitmap bitmap = mAsyncBitmapLoader.loadBitmap(holder.mHeadImgIv,
					routeLeaveWordInfo.getHeadImgUrl(),
					new AsyncBitmapLoader.ImageCallBack() {
						@Override
						public void imageLoad(ImageView imageView, Bitmap bitmap) {
							imageView.setImageBitmap(bitmap);
						}
					});
			if (bitmap == null) {
				holder.mHeadImgIv.setImageResource(R.drawable.default_head_img);
			} else {
				holder.mHeadImgIv.setImageBitmap(bitmap);
			}

			holder.mSenderNameTv.setText(routeLeaveWordInfo.getName());
			holder.mLeaveWordTv.setText(routeLeaveWordInfo.getMessageContent());

		} else {
			convertView = inflater.inflate(R.layout.main_no_data, null);
		}
		return convertView;
	}
	
}
