/*
 * Shows car images in a grid. Each entry is a map whose "ImgUrl" value is the image address. The
 * shared AsyncBitmapLoader either returns a bitmap at once or reports it later through a callback.
 * A default car picture stands in until then, and also stands in for entries with no map. Cells
 * are reused through a CellHolder kept in the view's tag.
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
import com.torlerix.owner.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发布路线  车辆图片的GridView
 */
public class PublishRouteCarListAdapter extends BaseAdapter {
    private final Context mContext;
    private LayoutInflater mInflater;
    /**
     * Each map is read only for its "ImgUrl" key. Entries may be null.
     */
    private List<HashMap<String, String>> mCarImgList;
    private AsyncBitmapLoader mAsyncLoader = null;

    public PublishRouteCarListAdapter(Context context, List<HashMap<String, String>> carImgList) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        if (carImgList != null) {
            mCarImgList = carImgList;
        } else {
            mCarImgList = new ArrayList<HashMap<String, String>>();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        CellHolder cellHolder = null;
        if (convertView == null) {
            cellHolder = new CellHolder();
            convertView = mInflater.inflate(R.layout.gridview_item_car_des, null);
            cellHolder.carImageIv = (ImageView) convertView.findViewById(R.id.iv_gridViewItemAddCar_car);
            convertView.setTag(cellHolder);
        } else {
            cellHolder = (CellHolder) convertView.getTag();
        }
        // A null map skips loading entirely, so bitmap stays null and the default image is shown.
        final HashMap<String, String> hashMap = mCarImgList.get(position);
        Bitmap bitmap = null;
        if (hashMap != null) {
            final String imgUrl = hashMap.get("ImgUrl");
            // Tagging the image with its URL first lets the callback tell whether the cell still
            // shows this entry.
            cellHolder.carImageIv.setTag(imgUrl);
            bitmap = mAsyncLoader.loadBitmap(cellHolder.carImageIv, imgUrl, new AsyncBitmapLoader.ImageCallBack() {

                @Override
                public void imageLoad(ImageView view, Bitmap bitmap) {
                    // Draws only when Util.isCurImage accepts the view for the URL captured when
                    // this load began.
                    if (Util.isCurImage(view, imgUrl)) {
                        view.setImageBitmap(bitmap);
                    }
                }
            });
        }
        // A null result covers both a missing map and an image not yet loaded.
        if (bitmap == null) {
            cellHolder.carImageIv.setImageResource(R.drawable.default_car_img);
        } else {
            cellHolder.carImageIv.setImageBitmap(bitmap);
        }

        return convertView;
    }

    public class CellHolder {
        /**
         * 车辆图片
         */
        public ImageView carImageIv;
    }
}
