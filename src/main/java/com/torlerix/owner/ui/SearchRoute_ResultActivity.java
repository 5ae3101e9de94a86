/*
 * Lists the routes passed in the "RouteList" parcelable array extra, in an XListView with
 * pull-refresh and load-more turned off. Tapping a row opens RouteAdDetailActivity for that route,
 * and the left title button closes the screen. onCreateDialog builds a no-route dialog for id
 * SEARCH_NODATA, whose two buttons have empty handlers and only dismiss it.
 */
package com.torlerix.owner.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.torlerix.owner.R;
import com.torlerix.owner.adapter.MyRouteListAdapter;
import com.torlerix.owner.entity.RouteInfo;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.widget.XListView;

import java.util.ArrayList;

public class SearchRoute_ResultActivity extends BaseActivity {
	private ArrayList<RouteInfo> mRoutes;
	private Dialog mFilterResultDialog;

	private ImageView mTitleLeftImgBtn;
	private ImageView mTitleRightImgBtn;

	private XListView mRouteListLv;

	private MyRouteListAdapter mRouteListLoadImageAdapter;

	private final int SEARCH_NODATA = 0;
	private final int SEARCH_RESULT_FILTER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_route_result);
		// initData reports false when the extras bundle is absent or the list is null or empty,
		// and the views are then not set up.
		if (!initData()) {
			return;
		}
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 初始数据
	 * 
	 * @return
	 */
	private boolean initData() {
		boolean hasRoute = false;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mRoutes = bundle.getParcelableArrayList("RouteList");
			if (mRoutes != null && mRoutes.size() != 0) {
				log("mRoutes = " + mRoutes.toString());
				hasRoute = true;
			}
		}
		return hasRoute;
	}

	/**
	 * 初始视图
	 */
	private void initView() {
		// 标题
		mTitleLeftImgBtn = (ImageView) findViewById(R.id.imgBtn_searchRouteResult_titleLeft);
		mTitleLeftImgBtn.setOnClickListener(mOnClickListener);

		mRouteListLv = (XListView) findViewById(R.id.lv_searchRouteResult_routeList);
		mRouteListLv.setOnItemClickListener(mOnItemClickListener);
		mRouteListLv.setPullRefreshEnable(false);
		mRouteListLv.setPullLoadEnable(false);
		// The adapter receives the same list the item-click listener indexes into, with its
		// right-side content turned off.
		mRouteListLoadImageAdapter = new MyRouteListAdapter(mContext, mRoutes);
		mRouteListLoadImageAdapter.setShowRightContent(false);
		mRouteListLv.setAdapter(mRouteListLoadImageAdapter);

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case SEARCH_NODATA:
			dialog = showSearchRouteNoDataDialog();
			break;
		default:
			break;
		}
		return dialog;

	}

	/**
	 * 弹出对话框
	 * 
	 * @return
	 */
	public Dialog showSearchRouteNoDataDialog() {
		// Builds an alert with a fixed message and one negative and one positive button, shows it
		// at once, and also returns it to onCreateDialog.
		final Dialog dialog = new AlertDialog.Builder(SearchRoute_ResultActivity.this)
				.setMessage("暂无线路")
				.setNegativeButton("发布该线路",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						})
				.setPositiveButton("返回修改条件",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
		dialog.show();
		return dialog;
	}

	public Dialog filterResultDialog() {
		mFilterResultDialog = new AlertDialog.Builder(this).create();
		return null;
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			log("onItemClick() position = "+position+",mRoutes.size() = "+mRoutes.size());
			// 列表带有头部视图，位置需减一
			position = position - 1;
			Intent intent = new Intent(mContext, RouteAdDetailActivity.class);
			// The chosen RouteInfo is passed under the "Route" extra key.
			intent.putExtra("Route", mRoutes.get(position));
			mContext.startActivity(intent);
			return;
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgBtn_searchRouteResult_titleLeft:
				finish();
				break;
			default:
				break;
			}
		}
	};

}
