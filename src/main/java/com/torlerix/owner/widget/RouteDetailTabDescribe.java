/*
 * Shows a route's car details and passenger rules in one inflated layout. The constructors store
 * the context and route and load label arrays in initData. initView then inflates the page, fills
 * the car title, number and image grid when car info exists, and maps each rule field to a label.
 * initCarInfo lays the grid out as a single row, and the grid's click listener opens the tapped
 * image. getWeekText builds a repeat-day caption from a list of day codes.
 */
package com.torlerix.owner.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlerix.owner.R;
import com.torlerix.owner.adapter.PublishRouteCarListAdapter;
import com.torlerix.owner.entity.CarInfo;
import com.torlerix.owner.entity.RouteInfo;
import com.torlerix.owner.util.BitmapUtil;
import com.torlerix.owner.util.LogUtil;
import com.torlerix.owner.util.UIHelper;
import com.torlerix.owner.util.Util;

import java.util.Arrays;
import java.util.List;

public class RouteDetailTabDescribe extends LinearLayout {

	public static final String TAG = RouteDetailTabLeaveWordList.class
			.getCanonicalName();
	private Context mContext;
	
	private TextView mCarTitleTv;
	private TextView mCarNumberTv;
	private TextView mSexTv;
	private TextView mBaggageTv;
	private TextView mSmokeTv;
	private TextView mPetTv;
	private GridView mCarListGv;
	
	/**
	 * Resource string arrays loaded once in initData; initView turns a route field such as "2"
	 * into the third entry of the matching array.
	 */
	private String mRefundArray[];
	private String mBaggage[];
	private String mPet[];
	private String mSmoke[];
	private String mSex[];
	
	private RouteInfo mRoute;
	
	private PublishRouteCarListAdapter mCarInfoImgGridViewAdapter;
	/**
	 * Day codes that getWeekText checks for with containsAll when it is given a five-entry list.
	 */
	private String[] weeks={"1","2","3","4","5"};
	/**
	 * set Constructor
	 */
	public RouteDetailTabDescribe(Context context, AttributeSet attrs, RouteInfo route) {
		super(context, attrs);
		// initData must run first, since initView reads mRoute and mContext.
		initData(context, route);
		initView();
	}

	public RouteDetailTabDescribe(Context context, RouteInfo route) {
		super(context);
		initData(context, route);
		initView();
	}

	private void initData(Context context, RouteInfo route) {
		mContext = context;
		
		mRefundArray = context.getResources().getStringArray(
				R.array.publish_route_refund);
		mBaggage = context.getResources().getStringArray(
				R.array.publish_route_baggage);
		mPet = context.getResources().getStringArray(R.array.publish_route_pet);
		mSmoke = context.getResources().getStringArray(
				R.array.publish_route_smoke);
		mSex = context.getResources().getStringArray(R.array.publish_route_sex);

		mRoute = route;
	}

	private void initView() {
		
		// With a null route nothing is inflated or added, so the layout stays empty and every view
		// field stays null.
		if (mRoute != null) {
			
			// Inflated without a parent, so the MATCH_PARENT params passed to addView below decide
			// its size.
			View viewPage = LayoutInflater.from(mContext).inflate(
					R.layout.route_detail_tab_detail_describe_new, null);
			CarInfo carInfo = mRoute.getCarInfo();
			mCarTitleTv = (TextView) viewPage
					.findViewById(R.id.tv_routeDetailDetailDescribe_carTitle);
			mCarNumberTv = (TextView) viewPage
					.findViewById(R.id.tv_routeDetailDetailDescribe_carNumber);
			// The grid is only looked up in this branch, so without car info mCarListGv remains
			// null.
			if(carInfo!=null){
				mCarListGv = (GridView) viewPage
						.findViewById(R.id.gv_routeDetailDetailDescribe_carList);
				initCarInfo(carInfo);
				mCarListGv.setOnItemClickListener(mGridViewOnItemClickListener);
				mCarTitleTv.setText(carInfo.getName());
				mCarNumberTv.setText(carInfo.getNumber());
			}else{
				mCarTitleTv.setText(null);;
				mCarNumberTv.setText(null);
			}
			
			// 性别要求
			mSexTv = (TextView) viewPage
					.findViewById(R.id.tv_routeDetailDetailDescribe_sex);
			// Each rule field is a numeric string used as an array index. An empty value leaves
			// the view's text unchanged, a non-number throws NumberFormatException from parseInt,
			// and a value not below the array length throws ArrayIndexOutOfBoundsException.
			if (!Util.isEmpty( mRoute.getLineSex())) {
				mSexTv.setText(mSex[Integer.parseInt(mRoute.getLineSex())]);
			}
			// 行李
			mBaggageTv = (TextView) viewPage
					.findViewById(R.id.tv_routeDetailDetailDescribe_baggage);
			if (!Util.isEmpty(mRoute.getLineBag())) {
				mBaggageTv.setText(mBaggage[Integer.parseInt(mRoute
						.getLineBag())]);
			}
			// 吸烟
			mSmokeTv = (TextView) viewPage
					.findViewById(R.id.tv_routeDetailDetailDescribe_smoke);
			if (!Util.isEmpty( mRoute.getLineSmoke())) {
				mSmokeTv.setText(mSmoke[Integer.parseInt(mRoute.getLineSmoke())]);
			}
			// 携带宠物
			mPetTv = (TextView) viewPage
					.findViewById(R.id.tv_routeDetailDetailDescribe_pet);
			if (!Util.isEmpty( mRoute.getLinePet())) {
				mPetTv.setText(mPet[Integer.parseInt(mRoute.getLinePet())]);
			}
			
			


			ViewGroup.LayoutParams la = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			addView(viewPage, la);
		}
	}
	/**
	 * Fits the grid to exactly one row by making the column count equal the image count. The width
	 * is count times (item width plus spacing), so 3 images of 100 px with 10 px spacing give 330
	 * px. With a null URL list the grid gets no adapter and keeps its layout defaults.
	 */
	private void initCarInfo(CarInfo carInfo){
		int eachImageWith = BitmapUtil.getPublishRouteImgGridViewItemWidth(mContext, R.dimen.carDetail_gridview_itemWidth);
		int eachImageSpacing = BitmapUtil.getPublishRouteImgGridViewItemSpacing(mContext, R.dimen.carDetail_gridview_itemSpacing);
		if(carInfo.getImageUrls()!=null){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(carInfo.getImageUrls().size()
					* (eachImageWith+eachImageSpacing), LinearLayout.LayoutParams.WRAP_CONTENT);
			mCarListGv.setLayoutParams(params);
			mCarListGv.setColumnWidth(eachImageWith);
			mCarListGv.setHorizontalSpacing(eachImageSpacing);
			// NO_STRETCH keeps every column at the given width, so the computed total width
			// matches the content.
			mCarListGv.setStretchMode(GridView.NO_STRETCH);
			mCarListGv.setNumColumns(carInfo.getImageUrls().size());
			
			// Transparent selector, no highlight on touch
			mCarListGv.setSelector(new ColorDrawable(0));
			mCarInfoImgGridViewAdapter = new PublishRouteCarListAdapter(mContext, carInfo.getImageUrls());
			mCarListGv.setAdapter(mCarInfoImgGridViewAdapter);
			mCarListGv.setOnItemClickListener(mGridViewOnItemClickListener);
		}
	}

	public void onResume() {
		// the car grid only exists when the route has car info
		if (mCarListGv != null) {
			mCarListGv.requestFocus();
		}
	}
	
	public void setRepeatText(List<String> set){
	}

	
	/**
	 * Always starts with the every_week text, and seven codes return that alone. Five codes that
	 * include all of "1" to "5" add the weekday text. Any other list appends its codes joined by
	 * commas, so ["1","3"] gives every_week followed by "1,3", and an empty list gives every_week
	 * alone.
	 */
	public String getWeekText(List<String> set){
		StringBuilder builder=new StringBuilder();
		int length=set.size();
		builder.append(mContext.getString(R.string.every_week));
		if(set.size()==7){
			return builder.toString();
		}else if(set.size()==5){
			boolean flag=set.containsAll(Arrays.asList(weeks));
			if(flag){
				builder.append(mContext.getString(R.string.weekday));
				return builder.toString();
			}
		}
		for(int i=0;i<length;i++){
			builder.append(set.get(i));
			if(i<length-1){
				builder.append(",");
			}
		}
		return builder.toString();
	}
	
	/**
	 * grideview item click listener
	 */
	private AdapterView.OnItemClickListener mGridViewOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The clicked cell's tag holds the adapter's CellHolder, and its image view's tag
			// carries the image URL. Only a non-empty URL opens the image viewer.
			PublishRouteCarListAdapter.CellHolder holder = (PublishRouteCarListAdapter.CellHolder) view
					.getTag();
			if (holder != null) {
				String url = (String) holder.carImageIv.getTag();
				LogUtil.log(TAG, "onItemClick car img url :" + url);
				if (!Util.isEmpty(url)) {
					UIHelper.enterImageShowActivity(mContext, url);
				}
			}
		}
	};

}
