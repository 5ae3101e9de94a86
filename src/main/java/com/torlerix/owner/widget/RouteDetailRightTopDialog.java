/*
 * A dialog of route actions for one RouteInfo that reports each choice to a MoreListener. Callers
 * set the route and the listener, then call showDialog. That sets the layout, binds every button
 * to one shared click handler, shows the booking button matching the route's canBook value, and
 * shows the dialog. Modify and cancel first check the route's count of unfinished orders, and
 * cancel goes through a DialogFactory confirmation whose OK reaches onCancelRoute. After any click
 * the dialog cancels itself.
 */
package com.torlerix.owner.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlerix.owner.R;
import com.torlerix.owner.entity.RouteInfo;
import com.torlerix.owner.util.LogUtil;

public class RouteDetailRightTopDialog extends Dialog {

    private Context mContext;
    private RouteInfo mRoute;
    private MoreListener mMoreListener;


    /**
     * Shared by all buttons; several cases dereference mMoreListener and mRoute, so both must be
     * set before the dialog can be clicked.
     */
    private View.OnClickListener mViewOnCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.ll_routeDetailRightTopDialog_addFrequentlyRoute:
                    mMoreListener.onAddOrCancelCommonState(mRoute.getLineCommon());
                    break;
                case R.id.ll_routeDetailRightTopDialog_canBook:
                    mMoreListener.onCanBookRoute(1);
                    break;
                case R.id.ll_routeDetailRightTopDialog_no_canBook:
                    mMoreListener.onCancleBookRoute(0);
                    break;

                case R.id.ll_routeDetailRightTopDialog_shareToSina:
                    mMoreListener.onShare();
                    break;
                case R.id.ll_routeDetailRightTopDialog_inviteFriend:
                    mMoreListener.onInviteFriend();
                    break;
                case R.id.ll_routeDetailRightTopDialog_modifyRoute: {
                    mRoute.getRepeat();
                    // With, for example, 2 unfinished orders only a toast appears and no listener
                    // call is made; with 0, onUpateRoute runs. The dialog closes either way.
                    if (mRoute.getOrderUnFinishCount() > 0) {
                        Toast.makeText(mContext, mContext.getString(R.string.update_route_tip), Toast.LENGTH_SHORT).show();

                    } else {
                        mMoreListener.onUpateRoute();

                    }
                }

                break;
                case R.id.ll_routeDetailRightTopDialog_cancelRoute:
                    LogUtil.log(TAG, "route count  mRoute.getOrderUnFinishCount():" + mRoute.getOrderUnFinishCount());
                    if (mRoute.getOrderUnFinishCount() > 0) {
                        Toast.makeText(mContext, mContext.getString(R.string.cacel_route_tip), Toast.LENGTH_SHORT).show();
                    } else {
                        // With no unfinished orders the route is not cancelled here; the
                        // confirmation dialog's OK callback, mClickListener, makes the
                        // onCancelRoute call.
                        showSearchRouteNoDataDialog();
                    }
                    break;
                case R.id.ll_routeDetailRightTopDialog_pauseRoute:
                    mMoreListener.onPauseRoute();
                    break;
                case R.id.ll_routeDetailRightTopDialog_lockRoute:
                    mMoreListener.onLockRoute();
                    break;
                case R.id.btn_cancel:
                    dismiss();
                    break;

            }
            // Runs after every case, including the toast-only paths, so the menu closes after each
            // click this handler receives.
            RouteDetailRightTopDialog.this.cancel();

        }
    };

    public RouteDetailRightTopDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

        this.mContext = context;
    }

    public RouteDetailRightTopDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    public RouteDetailRightTopDialog(Context context) {
        super(context);
        this.mContext = context;

    }

    public MoreListener getMoreListener() {
        return mMoreListener;
    }

    public void setMoreListener(MoreListener mMoreListener) {
        this.mMoreListener = mMoreListener;
    }

    public RouteInfo getRoute() {
        return mRoute;
    }

    public void setRoute(RouteInfo mRoute) {
        this.mRoute = mRoute;
    }

    private Button mAddFrequentlyRouteLl;
    private Button mCanBookLi;
    private Button mNoCanBookLi;
    private Button mShareToSinaLl;
    private Button mModifyRouteLl, mCancelRouteLl, mDisBtn, mCloseRouteLl, mInviteFriendLi;
    private Button mPauseRoute, mLockRoute;

    /**
     * Dialog calls this on the first show. Because showDialog sets the content view before show,
     * these settings apply to the window holding that layout: the AnimBottom animation, the
     * fullscreen flag, full width and content height.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        window.setWindowAnimations(R.style.AnimBottom);//设置窗口弹出动画
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private String TAG = RouteDetailRightTopDialog.class.getCanonicalName();

    /**
     * 展示dialog
     */
    public void showDialog() {
        // The layout must be set before initView looks up the buttons, and initView must run
        // before initData changes their visibility. mRoute must already be set because initData
        // reads it.
        setContentView(R.layout.route_detail_right_top_dialog);
        LogUtil.log("tag", "Route deaitl right route:" + mRoute);
        initView();
        initData();
        this.show();
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Dialog receives only touches that no view in it handled, so a tap on an empty part of
        // the window cancels it.
        cancel();
        return super.onTouchEvent(event);
    }

    /**
     * 初始化数据
     */
    public void initData() {
        LogUtil.log("tag", "initData:" + mRoute.getCanBook());
        changeRouteStateShow();

    }

    /**
     * 初始化view
     */
    private void initView() {
        mAddFrequentlyRouteLl = (Button) findViewById(R.id.ll_routeDetailRightTopDialog_addFrequentlyRoute);
        //收藏点击出发下面回调
        mAddFrequentlyRouteLl.setOnClickListener(mViewOnCancelListener);
        mCanBookLi = (Button) findViewById(R.id.ll_routeDetailRightTopDialog_canBook);
        mCanBookLi.setOnClickListener(mViewOnCancelListener);
        // Both booking buttons start hidden; changeRouteStateShow shows the one that fits the route.
        mCanBookLi.setVisibility(View.GONE);
        mNoCanBookLi = (Button) findViewById(R.id.ll_routeDetailRightTopDialog_no_canBook);
        mNoCanBookLi.setOnClickListener(mViewOnCancelListener);
        mNoCanBookLi.setVisibility(View.GONE);
        //分享线路
        mShareToSinaLl = (Button) findViewById(R.id.ll_routeDetailRightTopDialog_shareToSina);
        mShareToSinaLl.setOnClickListener(mViewOnCancelListener);
        mModifyRouteLl = (Button) findViewById(R.id.ll_routeDetailRightTopDialog_modifyRoute);
        mModifyRouteLl.setOnClickListener(mViewOnCancelListener);
        mCancelRouteLl = (Button) findViewById(R.id.ll_routeDetailRightTopDialog_cancelRoute);
        mCancelRouteLl.setOnClickListener(mViewOnCancelListener);
        // The close button gets the shared handler but has no case in its switch, so a click only
        // cancels the dialog.
        mCloseRouteLl = (Button) findViewById(R.id.ll_routeDetailRightTopDialog_closeRoute);
        mCloseRouteLl.setOnClickListener(mViewOnCancelListener);

        mPauseRoute = (Button) findViewById(R.id.ll_routeDetailRightTopDialog_pauseRoute);
        mPauseRoute.setOnClickListener(mViewOnCancelListener);

        mLockRoute = (Button) findViewById(R.id.ll_routeDetailRightTopDialog_lockRoute);
        mLockRoute.setOnClickListener(mViewOnCancelListener);

        mInviteFriendLi = (Button) findViewById(R.id.ll_routeDetailRightTopDialog_inviteFriend);
        mInviteFriendLi.setOnClickListener(mViewOnCancelListener);

        //取消button
        mDisBtn = (Button) findViewById(R.id.btn_cancel);
        mDisBtn.setOnClickListener(mViewOnCancelListener);

    }

    public void changeShowState(View v, int state) {
        v.setVisibility(state);
    }

    public void changeViewShowText(LinearLayout li, int id) {
        // Assumes the layout's first child is a TextView; any other child type throws
        // ClassCastException.
        TextView t = (TextView) li.getChildAt(0);
        t.setText(mContext.getString(id));
    }

    /**
     * 展示状态
     */
    public void changeRouteStateShow() {
        LogUtil.log("tag", "changeRouteStateShow mrout:" + mRoute);
        mRoute.getLineCommon();
        mRoute.getRepeat();
        mRoute.getLineStatus();
        mRoute.getOrderList();

        changeShowState(mCancelRouteLl, View.VISIBLE);
        // Worked case: getCanBook() of 1 shows the no_canBook button, whose click sends
        // onCancleBookRoute(0). Any other value, such as 0, shows the canBook button, which sends
        // onCanBookRoute(1). Since initView hid both, exactly one is visible after this runs.
        changeShowState(mRoute.getCanBook() == 1 ? mNoCanBookLi : mCanBookLi, View.VISIBLE);

    }


    /**
     * 设置view的显示状态
     */
    public void showVisibleState(View v, int state) {
        v.setVisibility(state);
    }


    public Dialog showSearchRouteNoDataDialog() {
        DialogFactory dialogFactory = new DialogFactory(mContext, mContext.getResources());
        Dialog d = dialogFactory.showDialog("", mContext.getString(R.string.route_cancel_description), false);
        // mClickListener is registered on the factory after the confirmation dialog is created and
        // returned by showDialog.
        dialogFactory.setDialogFactoryListener(mClickListener);
        return d;
    }

    public DialogFactory.DialogFactoryOkClickListener mClickListener = new DialogFactory.DialogFactoryOkClickListener() {
        @Override
        public void okOnClickListener(int flag) {
            // The flag argument is ignored; each OK leads to onCancelRoute on the current
            // mMoreListener.
            mMoreListener.onCancelRoute();
        }

        @Override
        public void onFirstBtnListener() {

        }
    };

    /**
     * Only hides; false leaves visibility unchanged. Before showDialog has run initView the button
     * field is null and the call does nothing, so it must follow showDialog to take effect.
     */
    public void setHideBtn(final boolean t) {
        if (t) {
            if (mInviteFriendLi != null) {
                mInviteFriendLi.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The int given to onAddOrCancelCommonState is the route's current getLineCommon value, while
     * the two booking methods always receive the fixed 1 and 0 from the click handler.
     */
    public interface MoreListener {

        public void onAddOrCancelCommonState(int state);

        public void onCanBookRoute(int state);

        public void onCancleBookRoute(int state);

        public void onCancelRoute();

        public void onShare();

        public void onInviteFriend();

        public void onUpateRoute();

        public void onPauseRoute();

        public void onLockRoute();

    }
}
