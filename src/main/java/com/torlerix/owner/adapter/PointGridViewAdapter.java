/*
 * Shows the route's pass-through points in a grid. Each cell displays a point's address and a
 * delete icon. Clicks on the delete icon are passed to a listener set through setListeners,
 * together with the cell's position, and the adapter itself does not change the list. Cells are
 * reused through a CellHolder kept in the view's tag.
 */
package com.torlerix.owner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlerix.owner.R;
import com.torlerix.owner.entity.RoutePassInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 中途点的GridView
 */
public class PointGridViewAdapter extends BaseAdapter {
    private final Context mContext;
    private LayoutInflater mInflater;
    private List<RoutePassInfo> mRoutePassInfos;
    /**
     * Stays null until setListeners is called, and until then delete clicks do nothing.
     */
    private PointGridViewAdapterListeners mPointGridViewAdapterListeners;

    public PointGridViewAdapter(Context context, List<RoutePassInfo> routePassInfos) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null list is replaced with an empty one, so getCount and getItem never see null. A
        // non-null list is kept by reference, not copied.
        if (routePassInfos != null) {
            mRoutePassInfos = routePassInfos;
        } else {
            mRoutePassInfos = new ArrayList<RoutePassInfo>();
        }
    }

    /**
     * Lets the owner act on a delete click. It receives the position of the cell whose icon was
     * tapped.
     */
    public interface PointGridViewAdapterListeners {
        void deleteImageViewOnClick(int position);
    }

    public void setListeners(PointGridViewAdapterListeners l) {
        mPointGridViewAdapterListeners = l;
    }

    @Override
    public int getCount() {
        return mRoutePassInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mRoutePassInfos.get(position);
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
            convertView = mInflater.inflate(R.layout.gridview_item_point, null);
            cellHolder.deleteIv = (ImageView) convertView.findViewById(R.id.iv_gridViewItemPoint_delete);
            cellHolder.addressTv = (TextView) convertView.findViewById(R.id.tv_gridViewItemPoint_address);
            convertView.setTag(cellHolder);
        } else {
            cellHolder = (CellHolder) convertView.getTag();
        }
        RoutePassInfo routePassInfo = mRoutePassInfos.get(position);
        cellHolder.addressTv.setText(routePassInfo.getAddress());
        // A new listener is attached on every bind, so a reused cell reports its current position,
        // not the one it was first built for.
        cellHolder.deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPointGridViewAdapterListeners != null) {
                    mPointGridViewAdapterListeners.deleteImageViewOnClick(position);
                }
            }
        });
        return convertView;
    }

    private class CellHolder {
        /**
         * 中途点地址
         */
        TextView addressTv;
        /**
         * 中途点删除按钮
         */
        ImageView deleteIv;
    }

}
