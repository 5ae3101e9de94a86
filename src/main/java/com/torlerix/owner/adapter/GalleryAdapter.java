/*
 * Supplies bitmaps to a Gallery, one full-size MyImageView per bitmap. The constructor seeds the
 * list with the default head image, so one item shows until setData replaces the list.
 */
package com.torlerix.owner.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.torlerix.owner.R;
import com.torlerix.owner.widget.MyImageView;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends BaseAdapter {
	private ArrayList<MyImageView> imageViews = new ArrayList<MyImageView>();
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	private Context context;

	public GalleryAdapter(Context context) {
		super();
		this.context = context;
		bitmaps.add(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.default_head_img));
	}

	/**
	 * Takes the caller's list as it is; a null list makes getCount return 0.
	 */
	public void setData(List<Bitmap> list) {
		bitmaps = list;
	}

	public int getCount() {

		return bitmaps != null ? bitmaps.size() : 0;
	}

	public Object getItem(int position) {

		return bitmaps.get(position);
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new image view is built on every call, and convertView is not reused.
		MyImageView imageView = new MyImageView(context);
		imageView
				.setLayoutParams(new Gallery.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setImageBitmap(bitmaps.get(position));
		return imageView;
	}

}
