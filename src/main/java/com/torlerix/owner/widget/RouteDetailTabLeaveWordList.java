/*
 * Presents a supplied list of leave-word entries in an XListView inside this LinearLayout. The
 * constructors keep the context and list, then initView inflates the page and attaches
 * RouteLeaveWordListAdapter over that list. It also turns off pull-to-refresh and load-more and
 * adds the page at full size. Tapping a row looks up the entry by position and logs its chat id.
 */
package com.torlerix.owner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.torlerix.owner.R;
import com.torlerix.owner.adapter.RouteLeaveWordListAdapter;
import com.torlerix.owner.entity.RouteLeaveWordInfo;

import java.util.List;

public class RouteDetailTabLeaveWordList extends LinearLayout {

    /**
     * A compile-time constant true, so every log call below writes to logcat.
     */
    private static final boolean DEBUG = true;
    public static final String TAG = RouteDetailTabLeaveWordList.class.getCanonicalName();

    private Context mContext;
    private XListView mLeaveWordListLv;
    private List<RouteLeaveWordInfo> mLeaveWordList;
    private RouteLeaveWordListAdapter mLeaveWordListAdapter;

    /**
     * set listviews listener
     */
    private XListView.IXListViewListener mXListViewListener = new XListView.IXListViewListener() {

        // Both callbacks do nothing; initView also turns pull refresh and pull load off.
        @Override
        public void onRefresh() {

        }

        @Override
        public void onLoadMore() {

        }
    };

    /**
     * set listviews listener
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            log("onItemClick() position = " + position
                    + ",mLeaveWordList.size() = " + mLeaveWordList.size());
            // The row position is reduced by one before indexing, so position 1 reads list element
            // 0.
            int listPosition = position - 1;
            RouteLeaveWordInfo routeLeaveWordInfo = mLeaveWordList
                    .get(listPosition);
            log("onClick: routeLeaveWordInfo ChatId = "
                    + routeLeaveWordInfo.getChatId());
        }
    };

    public RouteDetailTabLeaveWordList(Context context, AttributeSet attrs, List<RouteLeaveWordInfo> leaveWordList) {
        super(context, attrs);
        // initData runs before initView because initView hands mLeaveWordList to the adapter.
        initData(context, leaveWordList);
        initView();
    }

    public RouteDetailTabLeaveWordList(Context context, List<RouteLeaveWordInfo> leaveWordList) {
        super(context);
        initData(context, leaveWordList);
        initView();
    }

    private void initData(Context context, List<RouteLeaveWordInfo> leaveWordList) {
        mContext = context;
        mLeaveWordList = leaveWordList;
    }

    private void initView() {
        // Inflated without a parent, so the MATCH_PARENT params given to addView set its size.
        View viewPage = LayoutInflater.from(mContext).inflate(R.layout.route_detail_tab_leave_word, null);
        mLeaveWordListLv = (XListView) viewPage.findViewById(R.id.lv_routeDetailTabLeaveWord_leaveWordList);

        mLeaveWordListLv.setXListViewListener(mXListViewListener);
        mLeaveWordListLv.setOnItemClickListener(mOnItemClickListener);
        mLeaveWordListLv.setPullLoadEnable(false);
        mLeaveWordListLv.setPullRefreshEnable(false);

        mLeaveWordListAdapter = new RouteLeaveWordListAdapter(mContext, mLeaveWordList);
        mLeaveWordListLv.setAdapter(mLeaveWordListAdapter);

        ViewGroup.LayoutParams la = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(viewPage, la);
    }

    public void onResume() {
        // mLeaveWordListLv is set in initView, which every constructor runs, so it is non-null
        // here.
        mLeaveWordListLv.requestFocus();
    }

    private void onFriendListLoad() {
        mLeaveWordListLv.stopRefresh();
        mLeaveWordListLv.stopLoadMore();
    }

    protected void log(String msg) {
        log(msg, null);
    }

    /**
     * While DEBUG is on, a non-null throwable is logged at error level with its stack trace and a
     * message alone at info level, both under TAG.
     */
    protected void log(String msg, Throwable e) {
        if (DEBUG) {
            if (e != null) {
                Log.e(TAG, msg, e);
            } else {
                Log.i(TAG, msg);
            }
        }
    }
}
