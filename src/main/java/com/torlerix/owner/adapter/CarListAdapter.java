/*
 * Binds a list of CarInfo objects to list rows showing the car's first image, name, number,
 * driving number and state description. getView reuses row views through a CellHolder kept in the
 * view tag. It then takes the first map of the car's image list and loads that map's "ImgUrl"
 * through the adapter's AsyncBitmapLoader. The image is cropped with BitmapUtil.cutImgRatio to the
 * screen width from CommonSharedPreferences and a fixed dimension height. The crop happens at once
 * when the loader returns a bitmap, or later in the loader callback, and the default car picture
 * fills the gap.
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
import com.torlerix.owner.entity.CarInfo;
import com.torlerix.owner.util.AsyncBitmapLoader;
import com.torlerix.owner.util.BitmapUtil;
import com.torlerix.owner.util.CommonSharedPreferences;
import com.torlerix.owner.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 在管车Fragment中ListView的Adapter
 */

public class CarListAdapter extends BaseAdapter {

    private final Context mContext;
    private LayoutInflater mInflater;
    /**
     * Replaced by an empty list when the constructor gets null, so getCount and getItem never
     * dereference a null reference.
     */
    private List<CarInfo> mCarInfoList;
    private AsyncBitmapLoader mAsyncLoader = null;

    public CarListAdapter(Context context, List<CarInfo> carInfoList) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (carInfoList != null) {
            mCarInfoList = carInfoList;
        } else {
            mCarInfoList = new ArrayList<>();
        }
        mAsyncLoader = new AsyncBitmapLoader();
    }

    @Override
    public int getCount() {
        return mCarInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCarInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CellHolder cellHolder;
        // Fetched before the view is prepared because both the image and the text bindings below
        // use it.
        final CarInfo carInfo = mCarInfoList.get(position);
        if (convertView == null) {
            cellHolder = new CellHolder();
            convertView = mInflater.inflate(R.layout.car_listview_item, null);
            cellHolder.carImageIv = (ImageView) convertView.findViewById(R.id
                    .iv_carListViewItem_car);
            cellHolder.nameTv = (TextView) convertView.findViewById(R.id
                    .tv_carListViewItem_name);
            cellHolder.numberTv = (TextView) convertView.findViewById(R.id
                    .tv_carListViewItem_number);
            cellHolder.drivingNoTv = (TextView) convertView.findViewById(R.id
                    .tv_carListViewItem_drivingNo);
            cellHolder.stateTv = (TextView) convertView.findViewById(R.id
                    .tv_carListViewItem_state);
            convertView.setTag(cellHolder);
        } else {
            cellHolder = (CellHolder) convertView.getTag();
        }
        // The crop spans the full screen width stored in preferences, while the height comes from
        // a dimension resource; both are final so the callback can use them.
        final int width = CommonSharedPreferences.getScreenWidth(mContext);
        final int height = (int) (mContext.getResources().getDimension(R.dimen
                .carList_carImg_height));
        List<HashMap<String, String>> imgUrls = carInfo.getImageUrls();
        Bitmap bitmap = null;
        // Clearing the tag first means a reused row whose car has no usable image keeps no earlier
        // row's address on its ImageView.
        cellHolder.carImageIv.setTag(null);
        if (imgUrls != null && imgUrls.size() != 0) {
            // Only the first image is shown: a list of three maps uses index 0. A null or empty
            // list skips loading entirely.
            HashMap<String, String> haspMap = imgUrls.get(0);
            if (haspMap != null) {
                final String imgUrl = haspMap.get("ImgUrl");
                cellHolder.carImageIv.setTag(imgUrl);
                bitmap = mAsyncLoader.loadBitmap(cellHolder.carImageIv, imgUrl, new
                        AsyncBitmapLoader.ImageCallBack() {
                    @Override
                    public void imageLoad(ImageView imageView, Bitmap bitmap) {
                        if (Util.isCurImage(imageView, imgUrl)) {
                            Bitmap cutImg = BitmapUtil.cutImgRatio(bitmap, width, height);
                            imageView.setImageBitmap(cutImg);
                        }
                    }
                });
            }
        }
        // A null bitmap covers both a car without an image and an image the loader did not return
        // at once; the default picture stays until the callback replaces it.
        if (bitmap == null) {
            cellHolder.carImageIv.setImageResource(R.drawable.default_car_img);
        } else {
            Bitmap cutImg = BitmapUtil.cutImgRatio(bitmap, width, height);
            cellHolder.carImageIv.setImageBitmap(cutImg);
        }

        // The text fields are set on every bind, so reused rows never keep values from a
        // previously bound car.
        cellHolder.nameTv.setText(carInfo.getName());
        cellHolder.numberTv.setText(carInfo.getNumber());
        cellHolder.drivingNoTv.setText(carInfo.getDrivingNo());
        cellHolder.stateTv.setText(carInfo.getStateDescribe());
        return convertView;
    }

    private class CellHolder {
        ImageView carImageIv;
        TextView nameTv;
        TextView numberTv;
        TextView drivingNoTv;
        TextView stateTv;
    }

}
