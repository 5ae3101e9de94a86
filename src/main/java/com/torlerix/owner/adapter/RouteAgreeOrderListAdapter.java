/*
 * Lists the passengers whose orders have been agreed for a route. Each row shows a head image and
 * a name, plus buttons that open the passenger's location, place a phone call or start a chat.
 * When the list is null or empty, getCount reports one row and getView inflates a no-data view for
 * it instead. Rows are reused through a ViewHolder kept in the tag, and every click listener is
 * rebuilt on each bind around the current entry.
 */
package com.torlerix.owner.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlerix.owner.R;
import com.torlerix.owner.entity.FriendInfo;
import com.torlerix.owner.entity.RouteAgreeOrderInfo;
import com.torlerix.owner.util.AsyncBitmapLoader;
import com.torlerix.owner.util.UIHelper;
import com.torlerix.owner.util.Util;

import java.util.List;

public class RouteAgreeOrderListAdapter extends BaseAdapter {
    /**
     * The class's canonical name, kept as a public constant.
     */
    public static final String TAG = RouteAgreeOrderListAdapter.class.getCanonicalName();

    private Context mContext = null;
    /**
     * Kept by reference from the constructor. It may be null, and that case is treated like an
     * empty list.
     */
    private List<RouteAgreeOrderInfo> mOrderList;
    private AsyncBitmapLoader mAsyncBitmapLoader = null;

    public RouteAgreeOrderListAdapter(Context context, List<RouteAgreeOrderInfo> orderList) {
        mContext = context;
        mOrderList = orderList;
        mAsyncBitmapLoader = new AsyncBitmapLoader();
    }

    @Override
    public int getCount() {
        // A null or empty list still reports 1 row, the placeholder. For example, an empty list
        // gives 1, and a list of 3 gives 3.
        return mOrderList == null || mOrderList.size() == 0 ? 1 : mOrderList.size();
    }

    @Override
    public Object getItem(int position) {
        // With no list, returns null. Otherwise returns the entry at the position.
        return mOrderList == null ? null : mOrderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Needed by both branches, the data row and the no-data placeholder.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // This check picks between a data row and the placeholder, matching the count rule in
        // getCount.
        if (mOrderList != null && mOrderList.size() > 0) {
            final ViewHolder viewHolder;
            final RouteAgreeOrderInfo agreeOrderInfo = mOrderList.get(position);
            // A recycled placeholder view has no ViewHolder tag, so in that case a fresh data row
            // is inflated instead of being cast.
            if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                convertView = inflater.inflate(R.layout.route_agree_order_list_item, null);

                viewHolder = new ViewHolder();
                viewHolder.mLocationIv = (ImageView) convertView.findViewById(R.id.iv_routeAgreeOrderListItem_location);
                viewHolder.mHeadImgIv = (ImageView) convertView.findViewById(R.id.iv_routeAgreeOrderListItem_headPortrait);
                viewHolder.mNameTv = (TextView) convertView.findViewById(R.id.tv_routeAgreeOrderListItem_name);
                viewHolder.mCallPhoneBtn = (Button) convertView.findViewById(R.id.btn_routeAgreeOrderListItem_callPhone);
                viewHolder.mSendMsgBtn = (Button) convertView.findViewById(R.id.btn_routeAgreeOrderListItem_sendMsg);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Each listener captures this bind's entry, so a reused row acts on its current
            // passenger.
            viewHolder.mLocationIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.showRouteDetailPassengerLocationActivity(mContext, agreeOrderInfo.getUserId());
                }
            });
            viewHolder.mHeadImgIv.setTag(agreeOrderInfo.getHeadImgUrl());
            Bitmap bit = mAsyncBitmapLoader.loadBitmap(viewHolder.mHeadImgIv, agreeOrderInfo.getHeadImgUrl(), new AsyncBitmapLoader.ImageCallBack() {

                @Override
                public void imageLoad(ImageView view, Bitmap bitmap) {
                    // Draws only when Util.isCurImage accepts the view with this entry's head
                    // image URL.
                    if (Util.isCurImage(view, agreeOrderInfo.getHeadImgUrl()))// 若当前位置还是原来那位;
                    {
                        view.setImageBitmap(bitmap);
                    }
                }
            });
            // Shows the default head image until the callback delivers the real one.
            if (bit == null) {
                viewHolder.mHeadImgIv.setImageResource(R.drawable.default_head_img);
            } else {
                viewHolder.mHeadImgIv.setImageBitmap(bit);
            }
            viewHolder.mNameTv.setText(agreeOrderInfo.getName());
            viewHolder.mCallPhoneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.callPhone(mContext, agreeOrderInfo.getPhoneNumber());
                }
            });
            viewHolder.mSendMsgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a FriendInfo from the order's user id, name and head image URL, and
                    // passes it to the chat screen with null as the third argument.
                    FriendInfo friendInfo = new FriendInfo();
                    friendInfo.setFriendId(agreeOrderInfo.getUserId());
                    friendInfo.setFriendName(agreeOrderInfo.getName());
                    friendInfo.setHeadImgUrl(agreeOrderInfo.getHeadImgUrl());
                    UIHelper.showChatActivity(mContext, friendInfo, null);
                }
            });

        }
        else{
            // The placeholder row used when there are no orders.
            convertView = inflater.inflate(R.layout.main_no_data, null);
        }
        return convertView;
    }

    class ViewHolder {
        /** 定位*/
        public ImageView mLocationIv;
        /** 头像*/
        public ImageView mHeadImgIv;
        /** 姓名*/
        public TextView mNameTv;
        /** 打电话*/
        public Button mCallPhoneBtn;
        /** 发短信*/
        public Button mSendMsgBtn;
    }

}
