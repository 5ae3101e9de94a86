/*
 * Shows a title bar over a two-page swiper of route lists. Page 0 lists all passenger routes,
 * fetched page by page from the server and cached in PassengerRouteDB; page 1 lists the user's
 * collected routes. Requests go through one RouteManager, whose results reach routeListener, which
 * picks a parser by request tag. Both parsers hand the JSON to dealData, which refills or appends
 * the list, its adapter and its pull-to-load state. Each list keeps its own page number, reset to
 * 1 on refresh and raised on load-more, and every MainActivity cast requires the view to be built
 * with a MainActivity context.
 */
package com.torlerix.owner.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlerix.owner.R;
import com.torlerix.owner.adapter.MyRouteListAdapter;
import com.torlerix.owner.api.RouteManager;
import com.torlerix.owner.db.PassengerRouteDB;
import com.torlerix.owner.entity.RouteInfo;
import com.torlerix.owner.ui.MainActivity;
import com.torlerix.owner.ui.RouteAdDetailActivity;
import com.torlerix.owner.ui.SearchRoute_SearchActivity;
import com.torlerix.owner.util.DateUtils;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.LogUtil;
import com.torlerix.owner.util.UIHelper;
import com.torlerix.owner.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现线路
 */
public class RouteScanList extends LinearLayout {
    private Context mContext;

    // tab1 View
    private TitleBar mFriendTop;
    private ViewPager mViewPager;
    private LayoutInflater mInflater;
    private TextView mTvAllRoute, mTvFavorite;
    private Resources mResource;

    private XListView mAllRouteListView, mFavoriteRouteListView;
    private MyRouteListAdapter mOwnerAllRouteAdapter, mFaviroteAdapter;
    private View mViewFav, mViewOther;

    private PassengerRouteDB mPassengerRouteDB;

    /**
     * Page views in pager order: index 0 is the all-routes page and index 1 the collection page,
     * matching the cases in onPageSelected.
     */
    private List<View> mListViews;
    /**
     * mAllRoutes is replaced by the database query result in getRouteDataFromDBInitViewOther, so
     * the list created in initViews is not the one later shown; mFavRoutes is filled only by
     * network responses.
     */
    private List<RouteInfo> mAllRoutes, mFavRoutes;
    private ViewWait mScanWait;
    private ViewWait mFavWait;
    private RouteManager mRouteManager;

    private String TAG = "RouteScanList";
    /**
     * Page size sent with each request. A first page shorter than this disables load-more: 13
     * routes gives 20 > 13, so pull-load is turned off, while exactly 20 routes leaves it on.
     */
    private int mPageItems = 20;
    /**
     * Starts at 0 and becomes 1 on the first requestScanOtherData, refresh or retry; load-more
     * raises it and a failed load lowers it back.
     */
    private int mAllRoutePageNumber = 0;
    public boolean isFirstDispRoutePage = true;

    /**
     * Collection page number, starting at 1 so a first fetch without a refresh asks for page 1.
     */
    private int mFavirotePageNumber = 1;
    /**
     * Cleared on the first selection of the collection page, so later selections do not fetch
     * again.
     */
    public boolean isFirstDispColle = true;

    /**
     * Receives every RouteManager result; the tag given in getOwnerRouteListHttp or
     * getMyCollectionRouteHttp decides which list the response belongs to.
     */
    private HttpRequest.HttpRequestListeners routeListener = new HttpRequest.HttpRequestListeners() {

        @Override
        public void receiveResponse(HttpRequest httpRequest, String requestTag, String resultResponse) {
            LogUtil.log(TAG, "receiveResponse");
            if ("scanRoute" == requestTag) {
                jsonParseGetOtherRoute(resultResponse);
            } else if ("getCollectionList" == requestTag) {
                jsonParseGetCollectionList(resultResponse);
            }

        }

        @Override
        public void errorResponse(HttpRequest httpRequest, String requestTag) {
            LogUtil.log(TAG, "erroreRespponse requestTag" + requestTag);
            // 所有线路加载失败
            if ("scanRoute" == requestTag) {
                // Only a failed first page changes the placeholder: with routes already listed the
                // list stays visible, otherwise the refresh prompt is shown.
                if (mAllRoutePageNumber == 1) {
                    routeRefreshLoadNewData(mAllRouteListView, mScanWait);
                }
                showToast(mContext.getString(R.string.getDataFail));
                onStopListLoad(mAllRouteListView);
                // Undoes the increment made before the request, so after a failed load-more from
                // page 2 to 3 the next load-more asks for page 3 again.
                mAllRoutePageNumber = mAllRoutePageNumber - 1;
            } else {
                if (mFavirotePageNumber == 1) {
                    routeRefreshLoadNewData(mFavoriteRouteListView, mFavWait);
                }
                showToast(mContext.getString(R.string.getDataFail));
                onStopListLoad(mFavoriteRouteListView);
            }

        }

        @Override
        public void beforeHttpRequest(HttpRequest httpRequest, String requestTag) {
            LogUtil.log(TAG, "beforeHttpRequestbeforeHttpRequest");

        }
    };

    public void setOperationListener(TitleBar.OperationListener mOperationListener) {
        this.mOperationListener = mOperationListener;
    }

    private TitleBar.OperationListener mOperationListener;
    /**
     * Handler installed on the title bar: the right button opens the route search screen and the
     * left button asks MainActivity to show route management with 0.
     */
    private TitleBar.OperationListener mOprationListener = new TitleBar.OperationListener() {

        @Override
        public void operationEvent(View view) {
            UIHelper.enterActivity(mContext, SearchRoute_SearchActivity.class);
        }

        @Override
        public void backEvent() {
            ((MainActivity) mContext).showManagerRoute(0);
        }
    };

    public RouteScanList(Context context) {
        super(context);
        mContext = context;
        // Created before initViews because initViews ends by reading cached routes from this
        // database.
        mPassengerRouteDB = new PassengerRouteDB(mContext);
        initViews(context);
    }

    public RouteScanList(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mPassengerRouteDB = new PassengerRouteDB(mContext);
        initViews(context);
    }

    public void enterManagerRoute() {
        this.setVisibility(View.GONE);
    }

    public void requestScanOtherData() {
        LogUtil.log(TAG, "requestDataaassss");

        // Every call restarts at page 1, so selecting the all-routes page always reloads its first
        // page.
        mAllRoutePageNumber = 1;
        // The waiting view appears only when nothing is listed yet; otherwise cached or earlier
        // rows stay visible during the reload.
        if (mAllRoutes.size() == 0) {
            showPageWait(mAllRouteListView, mScanWait);
        }
        getOwnerRouteListHttp();
    }

    public void requestMyCollectionData() {
        // Fetches the collection only on the first call; later calls just log, and only
        // pull-to-refresh or the retry view fetch again.
        if (isFirstDispColle) {
            isFirstDispColle = false;
            getMyCollectionRouteHttp();
        } else {
            LogUtil.log(TAG, "requestMyCollectionData");
        }
    }

    private void initViews(Context context) {
        mResource = context.getResources();
        mInflater = LayoutInflater.from(mContext);
        // Inflates into this layout, so the title bar, tab labels and pager become children of
        // this view.
        View v = mInflater.inflate(R.layout.main_tab_route_scan, this);
        mFriendTop = (TitleBar) v.findViewById(R.id.ownerlist_top);
        mFriendTop.setTextTheme(context.getString(R.string.scan_route));
        mFriendTop.setRightBtnIsHide(View.VISIBLE);
        mFriendTop.setRightBtn(R.drawable.route_icon_search_selector);
        mFriendTop.setLeftBtn(R.drawable.route_icon_manager_selector);
        mFriendTop.setOperationListener(mOprationListener);
        mRouteManager = new RouteManager(mContext);
        // Must be set before any request, since responses reach the lists only through
        // routeListener.
        mRouteManager.setHttpRequestListeners(routeListener);

        mViewPager = (ViewPager) v.findViewById(R.id.ownerlist_pager);
        mAllRoutes = new ArrayList<RouteInfo>();
        mFavRoutes = new ArrayList<RouteInfo>();
        // tab
        mTvAllRoute = (TextView) v.findViewById(R.id.tv_routescan_all);
        mTvFavorite = (TextView) v.findViewById(R.id.tv_favoritescan_all);

        // Both pages inflate the same layout, so each page has its own XListView and ViewWait,
        // found by the same ids within its own tree.
        mViewOther = mInflater.inflate(R.layout.main_tab_route_scan1, null);
        mAllRouteListView = (XListView) mViewOther.findViewById(R.id.xlistView_scan);
        mAllRouteListView.setXListViewListener(mAllRouteListener);
        mAllRouteListView.setOnItemClickListener(mAllRouteItemClick);
        mOwnerAllRouteAdapter = new MyRouteListAdapter(mContext);
        mOwnerAllRouteAdapter.setShowRightContent(false);
        mAllRouteListView.setAdapter(mOwnerAllRouteAdapter);
        mScanWait = (ViewWait) mViewOther.findViewById(R.id.viewWait);
        mScanWait.setNetDataLoadListener(mScanPassengerAllListener);
        // Both lists start in the refresh state until data arrives or the cached routes loaded at
        // the end of initViews replace it.
        showPageRefresh(mAllRouteListView, mScanWait);

        mViewFav = mInflater.inflate(R.layout.main_tab_route_scan1, null);
        mFavoriteRouteListView = (XListView) mViewFav.findViewById(R.id.xlistView_scan);
        mFavoriteRouteListView.setXListViewListener(mMyFaviroteListViewListener);
        mFaviroteAdapter = new MyRouteListAdapter(mContext);
        mFavoriteRouteListView.setAdapter(mFaviroteAdapter);
        mFavWait = (ViewWait) mViewFav.findViewById(R.id.viewWait);
        mFavWait.setNetDataLoadListener(mScanRouteFavListener);
        showPageRefresh(mFavoriteRouteListView, mFavWait);
        // 分别添加View 进行填充数据初始化

        mListViews = new ArrayList<View>();
        mListViews.add(mViewOther);
        mListViews.add(mViewFav);

        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(listener); // 注册监听事件onPageChangeListener

        // 下划线初始化设置
        showBackground(mTvAllRoute, mResource.getColor(R.color.friend_sortcolor));
        showBackground(mTvFavorite, mResource.getColor(R.color.black));

        showColor(mTvAllRoute, mResource.getColor(R.color.black));
        showColor(mTvFavorite, mResource.getColor(R.color.friend_sortcolor));

        // 默认先从数据库里面取数据 显示在界面上
        getRouteDataFromDBInitViewOther();
    }

    public void showColor(TextView t, int color) {
        t.setTextColor(color);
    }

    public void showBackground(TextView t, int color) {
        t.setBackgroundColor(color);
    }

    private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {// 页卡切换监听

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            Log.v("tag", "onpage scolled");
        }

        @Override
        public void onPageSelected(int arg0) {
            Log.v("tag", "onpage onPageSelected" + arg0);

            // Repaints the tab pair for the chosen page, then loads its data: page 0 through
            // requestScanOtherData, page 1 through requestMyCollectionData.
            switch (arg0) {
                case 0:
                    showBackground(mTvAllRoute, mResource.getColor(R.color.friend_sortcolor));
                    showBackground(mTvFavorite, mResource.getColor(R.color.black));
                    showColor(mTvAllRoute, mResource.getColor(R.color.black));
                    showColor(mTvFavorite, mResource.getColor(R.color.friend_sortcolor));
                    requestScanOtherData();
                    break;
                case 1:
                    showBackground(mTvFavorite, mResource.getColor(R.color.friend_sortcolor));
                    showBackground(mTvAllRoute, mResource.getColor(R.color.black));

                    showColor(mTvFavorite, mResource.getColor(R.color.black));
                    showColor(mTvAllRoute, mResource.getColor(R.color.friend_sortcolor));
                    requestMyCollectionData();
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * Serves the two prebuilt page views from mListViews; each view is its own key object, so
     * isViewFromObject compares identity.
     */
    private PagerAdapter mPagerAdapter = new PagerAdapter() {// 适配器

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Removing the view does not drop it from mListViews, so a later instantiateItem
            // re-adds the same view with its list state.
            Log.v("tag", "destroyItem position:" + position);
            ((ViewPager) container).removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mListViews.get(position));
            return mListViews.get(position);
        }
    };

    /**
     * Pull-to-refresh restarts all routes at page 1; load-more raises the page before requesting,
     * and a failed result lowers it again.
     */
    private XListView.IXListViewListener mAllRouteListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            LogUtil.log(TAG, "mAllRouteListener onfresh");
            mAllRoutePageNumber = 1;
            getOwnerRouteListHttp();
        }

        @Override
        public void onLoadMore() {
            LogUtil.log(TAG, "mAllRouteListener onLoadMore");
            mAllRoutePageNumber++;
            getOwnerRouteListHttp();
        }

    };

    public AdapterView.OnItemClickListener mAllRouteItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions are shifted down by one: position 0 gives index -1 and is ignored, while
            // position 3 opens mAllRoutes.get(2).
            int index = position - 1;

            Log.v(TAG, "mAll item position:" + position + ",index:" + index);
            String lineId = "";
            if ((mAllRoutes != null) && (mAllRoutes.size() > 0)) {
                if (index >= 0) {
                    lineId = mAllRoutes.get(index).getLineId();
                }
            }
            Log.v(TAG, "index ====" + index + ",lineId:" + lineId);
            // Nothing opens when the list is empty or the chosen route has an empty line id.
            if (!Util.isEmpty(lineId)) {
                // 线路详情
                MainActivity mainActivity = (MainActivity) mContext;
                Intent i = new Intent(mContext, RouteAdDetailActivity.class);

                RouteInfo route = mAllRoutes.get(index);
                // The whole route travels to the detail screen as the Parcelable extra named
                // Route.
                i.putExtra("Route", (Parcelable) route);

                mContext.startActivity(i);
            }
        }
    };

    /**
     * Same paging scheme for the collection list, driven by mFavirotePageNumber.
     */
    private XListView.IXListViewListener mMyFaviroteListViewListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            mFavirotePageNumber = 1;
            getMyCollectionRouteHttp();
        }

        @Override
        public void onLoadMore() {
            mFavirotePageNumber++;
            getMyCollectionRouteHttp();
        }
    };

    /**
     * Parses an all-routes response; checkServerResponse, given the failure text and true, decides
     * whether the body is usable.
     */
    public void jsonParseGetOtherRoute(String resultResponse) {
        try {
            JSONObject resultResponseJSONObject = new JSONObject(resultResponse);
            boolean flag = ((MainActivity) mContext).checkServerResponse(resultResponseJSONObject,
                    mContext.getString(R.string.getDataFail), true);
            LogUtil.log(TAG, "jsonParseGetOtherRouteflag " + flag);

            // On a rejected response, a first page falls back to the listed routes or the refresh
            // prompt, while a later page stops further load-more; the page number is then lowered
            // to undo the request's increment.
            if (!flag) {
                    if (mAllRoutePageNumber == 1) {
                        routeRefreshLoadNewData(mAllRouteListView, mScanWait);
                    } else {
                        mAllRouteListView.setPullLoadEnable(false);
                    }
                    mAllRoutePageNumber--;
                    onStopListLoad(mAllRouteListView);

            }else {
                 dealData(resultResponseJSONObject, mAllRoutePageNumber, mAllRouteListView, mAllRoutes,
                 mOwnerAllRouteAdapter, mScanWait, mPassengerRouteDB);
            }
        } catch (JSONException e) {
            // Missing or malformed JSON only ends the pull indicators; the page number and list
            // stay as they were.
            e.printStackTrace();
            onStopListLoad(mAllRouteListView);
        }
    }

    /**
     * Shared by both lists. A data.result of 101 counts as success: page 1 clears the list, and
     * the cache table when a database is given, then parses data.lines into it, while later pages
     * append the parsed lines. Any other result shows the fallback or stops load-more, plus a
     * toast. Missing data or result keys throw JSONException to the caller.
     */
    public void dealData(JSONObject rootObject, int pageNum, XListView listView, List<RouteInfo> routes,
            MyRouteListAdapter adapter, ViewWait viewWait, PassengerRouteDB passengerRouteDB) throws JSONException {
        JSONObject dataObject = rootObject.getJSONObject("data");

        LogUtil.log(TAG, "dealData :dataObjext===" + dataObject);
        // {"result":"101"}
        String result = dataObject.getString("result");
        if ("101".equals(result)) {
            if (pageNum == 1) {
                // data.lines
                routes.clear();
                // The collection list passes null, so only all-routes responses are cached.
                if (passengerRouteDB != null) {
                    passengerRouteDB.clearTable();
                }
                String routeList = Util.getStringFromJSONObject(dataObject, "lines");
                LogUtil.log(TAG, "routeList:" + routeList);

                RouteInfo.parsePassengerList(routeList, routes, passengerRouteDB);
                if (routes.size() != 0) {
                    showPageListView(listView, viewWait);
                    if (mPageItems > routes.size()) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                    adapter.setData(routes);
                    adapter.notifyDataSetChanged();

                    listView.setRefreshTime(DateUtils.formateMillisecond(System.currentTimeMillis()));
                } else {
                    routeRefreshLoadNewData(listView, viewWait);
                }

            } else {
                String routeList = Util.getStringFromJSONObject(dataObject, "lines");
                // A later page that yields 0 new routes ends paging and tells the user there are
                // no more routes; otherwise the appended rows are shown.
                if (RouteInfo.parsePassengerList(routeList, routes, passengerRouteDB) == 0) {
                    listView.setPullLoadEnable(false);
                    showToast(mContext.getString(R.string.noMoreRoute));
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            if (pageNum == 1) {
                routeRefreshLoadNewData(listView, viewWait);
            } else {
                mAllRouteListView.setPullLoadEnable(false);
            }
            ((MainActivity) mContext).showToast(mContext.getString(R.string.getDataFail));
        }
        // Runs on every path that does not throw, so both pull indicators are stopped.
        onStopListLoad(listView);
    }

    public void getOwnerRouteListHttp() {
        LogUtil.log(TAG, "@@@@getOwnerroutelist");
        // Sends the current page number and page size under the tag scanRoute, which routeListener
        // uses to pick jsonParseGetOtherRoute.
        mRouteManager.getAllPassengerRouteListHttp(mAllRoutePageNumber, mPageItems, "scanRoute");
    }

    public void showPageListView(XListView listView, ViewWait viewWait) {
        ((MainActivity) mContext).showViewWaitBrother(listView, viewWait);
    }

    /**
     * Differs from showPageWait only in passing true to MainActivity.showViewWait.
     */
    public void showPageRefresh(XListView listView, ViewWait viewWait) {
        ((MainActivity) mContext).showViewWait(listView, viewWait, true);
    }

    public void showPageWait(XListView listView, ViewWait viewWait) {
        ((MainActivity) mContext).showViewWait(listView, viewWait, false);
    }


    public void showAllRouteNoDataPromt() {
        mOwnerAllRouteAdapter.notifyDataSetChanged();
    }

    public void setPullLoadAble(boolean flag) {
        mAllRouteListView.setPullLoadEnable(flag);
    }


    /**
     * Stops both the refresh and load-more indicators, since callers do not track which one
     * started the request.
     */
    public void onStopListLoad(XListView listView) {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    public void showToast(String msg) {
        ((MainActivity) mContext).showToast(msg);
    }

    public void getMyCollectionRouteHttp() {
        // The tag getCollectionList routes the reply to jsonParseGetCollectionList.
        mRouteManager.getMyCollectionRouteHttp(mFavirotePageNumber, mPageItems, "getCollectionList");
    }

    /**
     * Same flow as jsonParseGetOtherRoute but for the collection list, except that a rejected
     * first page always shows the refresh prompt and no database is passed to dealData.
     */
    public void jsonParseGetCollectionList(String resultResponse) {
        try {
            JSONObject resultResponseJSONObject = new JSONObject(resultResponse);
            boolean flag = ((MainActivity) mContext).checkServerResponse(resultResponseJSONObject,
                    mContext.getString(R.string.getDataFail), true);
            LogUtil.log(TAG, "jsonParseGetCollectionList " + flag);

            if (!flag) {
                if (mFavirotePageNumber == 1) {
                    showPageRefresh(mFavoriteRouteListView, mFavWait);
                } else {
                    mFavoriteRouteListView.setPullLoadEnable(false);
                }
                mFavirotePageNumber--;
                onStopListLoad(mFavoriteRouteListView);
            }else {
                dealData(resultResponseJSONObject, mFavirotePageNumber, mFavoriteRouteListView, mFavRoutes,
                mFaviroteAdapter, mFavWait, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onStopListLoad(mFavoriteRouteListView);
        }
    }

    /**
     * Chooses the placeholder by whether mAllRoutes holds rows: the list stays visible when it
     * does, otherwise the refresh prompt is shown, for whichever list and wait view are passed in.
     */
    public void routeRefreshLoadNewData(XListView listview, ViewWait viewWait) {
        if (mAllRoutes.size() > 0) {
            showPageListView(listview, viewWait);
        } else {
            showPageRefresh(listview, viewWait);
        }
    }

    /**
     * Replaces mAllRoutes with the cached rows, so routes from the last successful first page
     * appear before the network reply.
     */
    public void getRouteDataFromDBInitViewOther() {
        mAllRoutes = mPassengerRouteDB.queryData();
        updateRouteListView(mAllRouteListView, mAllRoutes, mOwnerAllRouteAdapter, mScanWait);
    }

    /**
     * Redisplays whatever mFavRoutes already holds; nothing is read from the database here.
     */
    public void getRouteDataFromDBInitViewFav() {
        updateRouteListView(mFavoriteRouteListView, mFavRoutes, mFaviroteAdapter, mFavWait);
    }

    /**
     * Same display rule as the first-page branch of dealData: show the list, set load-more by page
     * size and stamp the refresh time, or fall back when the list is empty.
     */
    public void updateRouteListView(XListView listView, List<RouteInfo> routes, MyRouteListAdapter adapter, ViewWait viewWait) {
        if (routes.size() != 0) {
            showPageListView(listView, viewWait);
            if (mPageItems > routes.size()) {
                listView.setPullLoadEnable(false);
            } else {
                listView.setPullLoadEnable(true);
            }

            adapter.setData(routes);
            adapter.notifyDataSetChanged();
            listView.setRefreshTime(DateUtils.formateMillisecond(System.currentTimeMillis()));
        } else {
            routeRefreshLoadNewData(listView, viewWait);
        }
    }

    /**
     * Retry from the all-routes wait view: shows the waiting state and restarts at page 1.
     */
    ViewWait.DataAgainLoadListener mScanPassengerAllListener = new ViewWait.DataAgainLoadListener() {

        @Override
        public void onLoadRefresh() {
            showPageWait(mAllRouteListView, mScanWait);
            mAllRoutePageNumber = 1;
            getOwnerRouteListHttp();

        }
    };

    /**
     * Retry from the collection wait view restarts at page 1 without switching to the waiting
     * state.
     */
    ViewWait.DataAgainLoadListener mScanRouteFavListener = new ViewWait.DataAgainLoadListener() {

        @Override
        public void onLoadRefresh() {
            mFavirotePageNumber = 1;
            getMyCollectionRouteHttp();
        }
    };


}
