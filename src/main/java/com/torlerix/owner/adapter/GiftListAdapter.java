/*
 * Shows a list of gifts, each row with an image, name, description and price. getView binds each
 * GiftInfo to a row and fetches the gift image through an AsyncBitmapLoader, sized by two
 * dimension resources. A default drawable shows until an image is available. The constructor turns
 * a null list into an empty one, so getCount and getView work on a list in every case.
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
import com.torlerix.owner.entity.GiftInfo;
import com.torlerix.owner.util.AsyncBitmapLoader;
import com.torlerix.owner.util.Util;

import java.util.ArrayList;
import java.util.List;

/**礼品列表adapter**/
public class GiftListAdapter extends BaseAdapter {
	
	private final Context mContext;
	private LayoutInflater mInflater;
	private List<GiftInfo> mGiftInfoList;
	/**
	 * One loader per adapter, shared by every row this adapter binds.
	 */
	private AsyncBitmapLoader mAsyncLoader = null; //异步加载类

	public GiftListAdapter(Context context, List<GiftInfo> giftInfoList) {
		this.mContext = context;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null list becomes an empty ArrayList, giving a count of 0 rather than a failure.
		if (giftInfoList != null) {
			this.mGiftInfoList = giftInfoList;
		} else {
			this.mGiftInfoList = new ArrayList<GiftInfo>();
		}

		mAsyncLoader = new AsyncBitmapLoader();
	}

	@Override
	public int getCount() {
		return mGiftInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mGiftInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GiftInfo giftInfo = mGiftInfoList.get(position);
		CellHolder cellHolder;

		// Each recycled row is inflated once and then looked up through the CellHolder stored as
		// its tag.
		if (convertView == null) {
			cellHolder = new CellHolder();
			convertView = mInflater.inflate(R.layout.gift_listview_item, null);
			cellHolder.giftImageIv = (ImageView) convertView
					.findViewById(R.id.iv_giftListViewItem_giftImg);
			cellHolder.nameTv = (TextView) convertView
				.findViewById(R.id.tv_giftListViewItem_name);
			cellHolder.describeTv = (TextView) convertView
				.findViewById(R.id.tv_giftListViewItem_describe);
			cellHolder.moneyTv = (TextView) convertView
					.findViewById(R.id.tv_giftListViewItem_money);
			cellHolder.exchangeTv = (TextView) convertView
					.findViewById(R.id.tv_giftListViewItem_exchange);
			convertView.setTag(cellHolder);
		} else {
			cellHolder = (CellHolder) convertView.getTag();
		}
		
		//加载异步图片
		int width = (int)mContext.getResources().getDimension(R.dimen.giftList_img_width);
		// getDimension returns pixels as a float, and both casts drop the fraction, so 120.6
		// becomes 120.
		int height = (int)mContext.getResources().getDimension(R.dimen.giftList_img_height);
		final String imgUrl = giftInfo.getImageUrl();
		// The row's tag is set to this URL so the callback can tell, through Util.isCurImage,
		// whether the row still shows this gift before applying the bitmap.
		cellHolder.giftImageIv.setTag(imgUrl);
		Bitmap bitmap = mAsyncLoader.loadBitmap(cellHolder.giftImageIv, imgUrl,
				new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						if (Util.isCurImage(imageView, imgUrl)){
							imageView.setImageBitmap(bitmap);
						}
					}
				}, width, height);
		// Setting the default on null also replaces an image left by the row's earlier item.
		if (bitmap == null) {
			cellHolder.giftImageIv.setImageResource(R.drawable.default_img);
		} else {
			cellHolder.giftImageIv.setImageBitmap(bitmap);
		}
		
		cellHolder.nameTv.setText(giftInfo.getGiftName());
		cellHolder.describeTv.setText(giftInfo.getGiftDescribe());
		// The price is concatenated with the R.string.money text, so a price of 50 shows as 50
		// followed by that text.
		cellHolder.moneyTv.setText(giftInfo.getGiftPrice() + mContext.getString(R.string.money));

		return convertView;
	}

	private class CellHolder {
		ImageView giftImageIv;
		TextView nameTv;
		TextView describeTv;
		TextView moneyTv;
		TextView exchangeTv;
	}
}
