/*
 * Feeds a GridView with one image cell per map in a list, reading each cell's picture address from
 * the map's "ImgUrl" entry. getView reuses cells through a CellHolder stored as the view tag, tags
 * the ImageView with the address and asks the adapter's AsyncBitmapLoader for the bitmap. A bitmap
 * returned at once is cropped with BitmapUtil.cutImgRatio to the grid cell dimensions; otherwise
 * the default car picture is shown, and the loader's callback may later draw the cropped result.
 */
package com.torlerix.owner.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torlerix.owner.R;
import com.torlerix.owner.util.AsyncBitmapLoader;
import com.torlerix.owner.util.BitmapUtil;
import com.torlerix.owner.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 在管车详细信息里面的车辆图片gridview的Adapter
 */

public class CarInfoImgGridViewAdapter extends BaseAdapter {

    private final Context mContext;
    private LayoutInflater mInflater;
    /**
     * Never null after construction: a null list passed in is replaced by an empty one, so
     * getCount returns 0 instead of throwing.
     */
    private List<HashMap<String, String>> mCarImgList;
    /**
     * One loader instance serves every cell this adapter binds.
     */
    private AsyncBitmapLoader mAsyncLoader = null;

    public CarInfoImgGridViewAdapter(Context context, List<HashMap<String, String>> carImgList) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (carImgList != null) {
            mCarImgList = carImgList;
        } else {
            mCarImgList = new ArrayList<>();
        }
        mAsyncLoader = new AsyncBitmapLoader();
    }

    @Override
    public int getCount() {
        return mCarImgList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCarImgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CellHolder cellHolder;
        if (convertView == null) {
            cellHolder = new CellHolder();
            convertView = mInflater.inflate(R.layout.gridview_item_add_car, null);
            cellHolder.carImageIv = (ImageView) convertView.findViewById(R.id
                    .iv_gridViewItemAddCar_car);
            convertView.setTag(cellHolder);
        } else {
            cellHolder = (CellHolder) convertView.getTag();
        }
        // Read on each bind so the crop follows the cell size in the dimension resources; both
        // values are final so the callback below can use them.
        final int width = (int) (mContext.getResources().getDimension(R.dimen.img_gridview_width));
        final int height = (int) (mContext.getResources().getDimension(R.dimen.img_gridview_height));
        Bitmap bitmap = null;
        HashMap<String, String> hashMap = mCarImgList.get(position);
        if (hashMap != null) {
            final String imgUrl = hashMap.get("ImgUrl");
            // The tag is set before loading so that the callback's Util.isCurImage check can
            // compare this view against the address captured for this row, because a recycled view
            // may have been rebound in the meantime.
            cellHolder.carImageIv.setTag(imgUrl);
            bitmap = mAsyncLoader.loadBitmap(cellHolder.carImageIv, imgUrl, new AsyncBitmapLoader
                    .ImageCallBack() {
                @Override
                public void imageLoad(ImageView imageView, Bitmap bitmap) {
                    if (Util.isCurImage(imageView, imgUrl)) {
                        Bitmap cutImg = BitmapUtil.cutImgRatio(bitmap, width, height);
                        imageView.setImageBitmap(cutImg);
                    }
                }
            });
        }
        // A null result comes either from a null map or from a bitmap the loader did not return at
        // once; the default car picture fills the cell until the callback replaces it.
        if (bitmap == null) {
            cellHolder.carImageIv.setImageResource(R.drawable.default_car_img);
        } else {
            Bitmap cutImg = BitmapUtil.cutImgRatio(bitmap, width, height);
            cellHolder.carImageIv.setImageBitmap(cutImg);
        }
        return convertView;
    }

    private class CellHolder {
        ImageView carImageIv;
    }

}
