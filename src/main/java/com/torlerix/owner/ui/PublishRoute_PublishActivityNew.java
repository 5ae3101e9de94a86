/*
 * Runs the screen where a driver publishes a new carpool route, publishes one as part of an
 * invite, or edits an existing route. The mode comes from the "routeoperationType" extra. onCreate
 * reads the "Route" extra, splits its point list into start, pass and end fields, builds the
 * spinners, fills the inputs from the route or from the "publish_info_sp" preferences, and then
 * requests the user's car list. Start, end and pass points are replaced through onActivityResult
 * from map search screens, or through history popups backed by a per-user search-history database.
 * The title's right button validates the form, maps spinner positions to server codes,
 * Base64-encodes the points and sends either a new-route or a modify request. A "101" result saves
 * the points to history, clears cached inputs and finishes with the route as the result.
 */
package com.torlerix.owner.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.format.Time;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.amap.api.services.core.LatLonPoint;
import com.torlerix.owner.R;
import com.torlerix.owner.adapter.RouteSearchAdapter;
import com.torlerix.owner.api.ModifyReleaseRouteHttpRequest;
import com.torlerix.owner.api.NewReleaseRouteHttpRequest;
import com.torlerix.owner.db.MapSearchHistoryDB;
import com.torlerix.owner.entity.CarInfo;
import com.torlerix.owner.entity.PublishPersonInfo;
import com.torlerix.owner.entity.RouteInfo;
import com.torlerix.owner.entity.RoutePassInfo;
import com.torlerix.owner.entity.RouteSearchResult;
import com.torlerix.owner.util.AsyncBitmapLoader;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.BitmapUtil;
import com.torlerix.owner.util.CommonSharedPreferences;
import com.torlerix.owner.util.DBHelper;
import com.torlerix.owner.util.DateUtils;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.HttpRequestServiceOperate;
import com.torlerix.owner.util.StringUtils;
import com.torlerix.owner.util.UIHelper;
import com.torlerix.owner.util.Util;
import com.torlerix.owner.widget.DialogFactory;
import com.torlerix.owner.widget.PopupMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on inherited helpers not declared here, such as mContext, log, showToast, the progress
 * dialog methods, checkServerResponse and getHttpRequestServiceOperate.
 */
public class PublishRoute_PublishActivityNew extends BaseActivity {

    private String tag = "PublishRoute_PublishActivity";

	/**
	 * Tags given to HttpRequest.setRequestTag and matched by string in mHttpRequestListeners, so
	 * each callback reaches the right handler.
	 */
	private static final String HTTP_REQUEST_TAG_PUBLISH_ROUTE = "publishRoute";
	private static final String HTTP_REQUEST_TAG_GET_MY_CAR_LIST = "getMyCarList";

	private Button mTitleLeftImgBtn;
	private Button mTitleRightBtn;
    private TextView mPublishTheme;
    private ImageView mTimeImaDele;
    /**
     * The date and time rows open pickers when clicked; the repeat-cycle row and its divider are
     * shown only while the periodic checkbox is checked.
     */
    private LinearLayout mLinearLayout_date,mLinearLayout_time,mLinearLayout_repeat_cycle;
    private View ll_repeat_cycle_line;
	// 是否定期发布
	private CheckBox mCheckBox;
    private TextView mTimeTv;
    private TextView mDateTv;
    private Dialog mRepeatCycleDialog;//重复周期的dialog
	private TextView mRepeatCycleTv;
	private EditText mCostEt;
	private EditText mRemarkEt;
	private GridView mCarListGv;
	private Spinner mRefundLimitSpinner;
	private Spinner mSeatSpinner;
	private Spinner mSexSpinner;
	private Spinner mBaggageSpinner;
	private Spinner mSmokeSpinner;
	private Spinner mPetSpinner;
	private Button mExchangeBtn;
    /**
     * Selected repeat days as the strings "1" to "7". At publish time they are sorted and joined
     * with ".", so selecting the first, third and fifth days sends "1.3.5".
     */
    private List<String> mDates = new ArrayList<String>();
    /**
     * Index i holds the day string i+1. The first five entries are the workdays that isweekworkday
     * selects.
     */
    private String[] weeks = { "1", "2", "3", "4", "5", "6", "7" };
    /**
     * Seven flags kept parallel to weeks and mRepeatCycleArray. The dialog, the radio handlers and
     * the update-mode restore each rewrite them together with mDates, so flag i is true exactly
     * when weeks[i] is in mDates.
     */
    private boolean[] mSelectedRepeatedCycleFlag = new boolean[7];
	
	private GridViewAdapter gridViewAdapter;

	/**
	 * Picker state. mMonth is zero-based, as Calendar.MONTH is, and gains 1 only when it is
	 * displayed.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;

	/**
	 * Stopped and cleared in onDestroy and at the start of every publishRouteHttpRequest call.
	 */
	private HttpRequest mPublishRouteHttpRequest;
	/**
	 * Built lazily from the bound request service and then reused. Their getTime values let
	 * onReceiveHttpRequestResponse ignore responses to earlier sends.
	 */
	private NewReleaseRouteHttpRequest mNewReleaseRouteHttpRequest;
	private ModifyReleaseRouteHttpRequest mModifyReleaseRouteHttpRequest;
    
    /**
     * Route passed in the "Route" extra. It is null when publishing from scratch, but invite and
     * update paths dereference it, so those modes need it.
     */
    private RouteInfo mRoute;
    private List<CarInfo> mMyCarList;
    private CarInfo mSelectedCarInfo;
    private String[] mRepeatCycleArray;
	/**
	 * Changes only when the extra names invite or update; any other value keeps publish mode.
	 */
	private int mOperationType = RouteOpeationType.ROUTE_PUBLISH;
    private LinearLayout chooseday;
    private View chooseday_line;

	/**
	 * Ids for the showDialog/onCreateDialog/onPrepareDialog trio.
	 */
	private static final int DATE_DIALOG_ID = 1;
	private static final int TIME_DIALOG_ID = 2;

	/**
	 * Each end of the route is held three ways: a LatLonPoint, a RoutePassInfo and an address
	 * string. The checks before publishing test address and point, while initPoints and the
	 * distance price read the RoutePassInfo, so every update path sets all three.
	 */
	private LatLonPoint mStartPoint;
	private RoutePassInfo mStartRoutePassInfo;
	private LatLonPoint mEndPoint;
	private RoutePassInfo mEndRoutePassInfo;

	/**
	 * The poi fields hold the detailed place description and are written to the history database
	 * as "poiaddress".
	 */
	private String mStartAddress;
	private String mpoiStartAddress;
	private String mEndAddress;
	private String mpoiEndAddress;

    private TextView mTvStart;
	private TextView mTvEnd;
	private TextView mTvPass;

	private LinearLayout mAddStartLi;
	private LinearLayout mAddEndLi;

	/**
	 * mRecommendPrice is the route's line fee and pre-fills the cost box. mRecommendPrices holds
	 * the distance-based price that initRecommendPrice computes.
	 */
	private String mRecommendPrice;
    private String mRecommendPrices;
    /**
     * Pass points only, in travel order, without start and end. Null means there are no pass
     * points, and both initRecommendPrice and initPoints branch on that.
     */
    private ArrayList<RoutePassInfo> mRoutePassInfoList;
	private ArrayList<RoutePassInfo> mRouteStartEndInfoList;

    /**
     * Set just before finish on a successful publish, so the onPause that follows does not write
     * the cost and remark back after clearInputData emptied them.
     */
    private boolean mPublishSuccess = false;

	private MapSearchHistoryDB mSearchHistoryDB;
	private DBHelper mDBHelper;

	/**
	 * Each popup and its list view is built on its first show and reused for later shows.
	 */
	private PopupMenu mPopupStartPopup;
	private PopupMenu mPopupEndPopup;

	/**
	 * Popup width and anchor position are measured when each popup is first built and reused
	 * afterwards.
	 */
	private int mWidth;
	private int mStartXp;
	private int mStartYp;

	private int mEndXp;
	private int mEndYp;
	private Button mDetailBtn;
    private LinearLayout mDetailLinear;
    private ScrollView mScrollView;
	private ListView mStartListView;
	/**
	 * Reloaded from the database on every popup show. Both popups' item clicks index into
	 * whichever list was loaded last.
	 */
	private List<RouteSearchResult> mSearchHisotryList;
	private ListView mEndListView;

	private RouteSearchAdapter mStartHistoryAdapter;
	private RouteSearchAdapter mEndHistoryAdapter;

	private InputMethodManager manager;

	public PublishRoute_PublishActivityNew()
	{
        super();
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Enabled before the layout is set. publishRouteHttpRequest later needs
		// getHttpRequestServiceOperate to return a value, or it shows a failure toast.
		setIsBindHttpRequestService(true);
        
        // 设置当前界面的内容视图
		setContentView(R.layout.publish_route_publishnew);

		// 初始化当前界面的数据
        manager =  (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);  

        // initData must run before initView, because initView reads mOperationType, mRoute and the
        // start, end and pass fields that initData fills. The second call is an empty method.
        initData();
		initdata();
		// 初始化当前界面的View
		initView();
		// initPublishInfo also runs at the end of initView, so it runs twice here. Each pass sets
		// the same views from the same sources.
		initPublishInfo();
		initSearchData();
       
        // Both branches fetch the car list. Update mode first takes the car from the route, so
        // initCarInfo can mark that car instead of defaulting to the first one. The log line
        // prints the value before this assignment.
        if (isUpdate()) {
        	  
              log("isUpdate  mSelectCardInfo ====="+mSelectedCarInfo);
              mSelectedCarInfo=mRoute.getCarInfo();
              getMyCarListHttpRequest();
		}
		else
		{
			getMyCarListHttpRequest();
		}
	}	

    @Override
    protected void onResume()
    {
        super.onResume();
              
        // Extras are read again on resume only while no route is held, and the recommended price
        // is then recomputed from the points held at that moment.
        if (mRoute == null) {
            initData();
        }
        
        initRecommendPrice();
    }
	/*****初始化搜索记录数据库*****/
	public void initSearchData(){
		// The database name appends the user id stored in the "USERINFO" preferences, so each
		// signed-in user gets a separate search history.
		String userid = CommonSharedPreferences.getPreferenceString(mContext, "USERINFO", "UserId", "");
		mDBHelper = new DBHelper(mContext, "shunfengche_db_"+userid);
		mSearchHistoryDB = new MapSearchHistoryDB(mDBHelper);
    }
	
	/**
	 * Price rule: the total leg distance d from StringUtils.CountDistance becomes (int)(d *
	 * 0.0007) + 1. A distance of 10000 gives 7.0, so the price is 8; a distance of 0 gives 1. The
	 * result goes to mRecommendPrices, and nothing changes unless both start and end RoutePassInfo
	 * are set.
	 */
	public void initRecommendPrice(){
	
	 StringUtils Distance = new StringUtils();
	 // With no pass list, only the direct start-to-end distance is used.
	 if(mStartRoutePassInfo!=null && mEndRoutePassInfo!=null && mRoutePassInfoList==null)
        {
          float[] results = Distance.CountDistance(mStartRoutePassInfo.getLatitude(), mStartRoutePassInfo.getLongitude(), mEndRoutePassInfo.getLatitude(), mEndRoutePassInfo.getLongitude());
         float results_float=results[0];
         double mRecommendPrices_double=results_float*0.0007;
          int mRecommendPrices_int=((int) mRecommendPrices_double)+1;
          mRecommendPrices= String.valueOf(mRecommendPrices_int);    
        }
	 else if(mStartRoutePassInfo!=null && mEndRoutePassInfo!=null && mRoutePassInfoList!=null)
	 {
				// With a pass list, the total is start to first pass point, plus each pass-to-pass
				// leg, plus last pass point to end. For an empty list, which initData creates when
				// a route has only start and end, both arrays keep 0 and the price is 1.
				float [] RoutePassInfoPointfirst = new float[1];
				float [] RoutePassInfoPointlast = new float[1];
				int j;
			    // Holds the pass-to-pass legs: k pass points give k-1 legs, so this fits at most
			    // nine pass points. A single pass point fills no slot and uses only the first and
			    // last legs.
			    float [] RoutePassInfoPointsum = new float[8];
			    float sum = 0.0f;
				for(int i=0;i<mRoutePassInfoList.size();i++ ){
					if (i==0) {
						 RoutePassInfoPointfirst = Distance.CountDistance(mStartRoutePassInfo.getLatitude(), mStartRoutePassInfo.getLongitude(), mRoutePassInfoList.get(i).getLatitude(),mRoutePassInfoList.get(i).getLongitude());
					}
					if (i<mRoutePassInfoList.size()-1) {
						RoutePassInfoPointsum[i] = Distance.CountDistance(mRoutePassInfoList.get(i).getLatitude(), mRoutePassInfoList.get(i).getLongitude(),mRoutePassInfoList.get(i+1).getLatitude(),mRoutePassInfoList.get(i+1).getLongitude())[0];
					}
					if (i==mRoutePassInfoList.size()-1) {
						RoutePassInfoPointlast = Distance.CountDistance(mRoutePassInfoList.get(i).getLatitude(), mRoutePassInfoList.get(i).getLongitude(),mEndRoutePassInfo.getLatitude(),mEndRoutePassInfo.getLongitude());
					}
				 }
				// Adds legs up to the first zero slot. Unfilled slots are 0, so the sum stops
				// there, and a zero-length leg between two identical pass points also ends the
				// sum.
				if(RoutePassInfoPointsum.length!=0){
				for(j=0;j<RoutePassInfoPointsum.length;j++){ 
					if(RoutePassInfoPointsum[j]!=0){
					sum=sum+RoutePassInfoPointsum[j];
					}
					else
					{
						break;
					}
				}
				}
				float resultallsum=RoutePassInfoPointfirst[0]+sum+RoutePassInfoPointlast[0];
				double mRecommendPrices_double=resultallsum*0.0007;
				int mRecommendPrices_int=((int) mRecommendPrices_double)+1;
				mRecommendPrices= String.valueOf(mRecommendPrices_int); 
	}
	}
	/**
	 * Stopping pending requests keeps their callbacks from reaching a destroyed activity.
	 * Cancelling the repeat dialog keeps its window from outliving the activity.
	 */
	@Override
	protected void onDestroy() {
        super.onDestroy();
		if (mGetMyCarListHttpRequest != null) {
			mGetMyCarListHttpRequest.stopRequest();
			mGetMyCarListHttpRequest = null;
		}
		if(mPublishRouteHttpRequest!=null){
			mPublishRouteHttpRequest.stopRequest();
			mPublishRouteHttpRequest = null;
		}
        
        if(mRepeatCycleDialog!=null){
          mRepeatCycleDialog.cancel();
          mRepeatCycleDialog = null;
        }
	}
    
    /**
     * Cost and remark are saved only while nothing has been published. Spinner positions are saved
     * every time, so the next publish starts with the same choices.
     */
    @Override
    protected void onPause() {
        super.onPause();
        
        if (mPublishSuccess==false) {
          saveInputData();
        }
         
         saveSomeData();
    }
    
    public void initdata(){

    }

    /**
     * The activity only receives touches that no view consumed, so tapping empty space hides the
     * soft keyboard of whichever field has focus.
     */
    @Override  
    public boolean onTouchEvent(MotionEvent event){  
        if(event.getAction() == MotionEvent.ACTION_DOWN){ 
        	 if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {   
               manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
        	 }   
        } 
      return super.onTouchEvent(event);  
    }
  
	// 保存数据
	public void saveInputData() {
		// Only "memo" is read back, in initPublishInfo. The cost box is instead filled from
		// mRecommendPrice.
		CommonSharedPreferences.setPreferenceString(mContext, "publish_info_sp",
				"costKey", mCostEt.getText().toString().trim());
		CommonSharedPreferences.setPreferenceString(mContext, "publish_info_sp",
				"memo", mRemarkEt.getText().toString().trim());
	}

    // 清空数据
    public void clearInputData(){
  	  	// Called after a successful publish, so the next new route starts with an empty remark.
  	  	CommonSharedPreferences.setPreferenceString(mContext, "publish_info_sp","costKey", "");
  	  	CommonSharedPreferences.setPreferenceString(mContext, "publish_info_sp","memo", "");
      }
    //保存下拉框选择数据
      public void saveSomeData(){
   	   // Each key matches a getSomePreference read in initPublishInfo. The values are list
   	   // positions, so they depend on the item order built in initView.
   	   setSomePreference("refund_limit", mRefundLimitSpinner);
   	   setSomePreference("seats", mSeatSpinner);
   	   setSomePreference("sex", mSexSpinner);
   	   setSomePreference("bag", mBaggageSpinner);
   	   setSomePreference("pet", mPetSpinner);
   	   setSomePreference("smoke", mSmokeSpinner);
      }
    
      /**
       * Stores getSelectedItemPosition, not the item's text.
       */
      public void setSomePreference(String key, Spinner spiner) {
           log("setSomepreference data :" + spiner.getSelectedItemPosition());
           CommonSharedPreferences.setPreferenceInt(mContext, "publish_info_sp",key, spiner.getSelectedItemPosition());
      }
    
      public int getSomePreference(String key) {
          return CommonSharedPreferences.getPreferenceInt(mContext,"publish_info_sp", key);
      }
      
      /**
       * Used for seats with default 2, which selects the third item when nothing has been saved
       * yet.
       */
      public int getSomePreference(String key, int defValue) {
         return CommonSharedPreferences.getPreferenceInt(mContext,"publish_info_sp", key,defValue);
      } 
    
      /**
       * Static form for callers that have a Context but no instance of this screen.
       */
      public static void setSomePreference(Context context,String key, int postion) {
         CommonSharedPreferences.setPreferenceInt(context,
                   "publish_info_sp", key, postion);
      }
	// 初始化数据
	private boolean initData() {
		// 初始化重复周期对象
		mRepeatCycleArray = getResources().getStringArray(R.array.repeatCycle_item);

		// 初始化类对象
		mRoute = this.getIntent().getParcelableExtra("Route");
        log("initData: mRoute:"+mRoute);
		// Runs before the null check, so the mode is set even when no route is passed. Invite and
		// update modes still need the route, because later code dereferences it.
		int operationType = this.getIntent().getIntExtra("routeoperationType", RouteOpeationType.ROUTE_PUBLISH);
        log("initData operationType222 ===="+operationType);
		switch (operationType) {
		case RouteOpeationType.ROUTE_INVITE:
			mOperationType = RouteOpeationType.ROUTE_INVITE;
			break;
		case RouteOpeationType.ROUTE_UPDATE:
			mOperationType = RouteOpeationType.ROUTE_UPDATE;
			break;
		default:
			break;
		}

		// Callers ignore the result. With no route, every point field stays as it was, which in a
		// fresh activity means null.
		if (mRoute == null) {
			return false;
		}

		mMyCarList = mRoute.getMyCarList();
		mRecommendPrice = mRoute.getLineFee();
		ArrayList<RoutePassInfo> routePassInfoList = (ArrayList<RoutePassInfo>) mRoute.getRoutePassList();

		mRoutePassInfoList = new ArrayList<RoutePassInfo>();
		mRouteStartEndInfoList = new ArrayList<RoutePassInfo>();
		RoutePassInfo routePassInfo;

		// First item is the start, last is the end, and the rest are pass points in order. Four
		// items give a start, two pass points and an end. A single-item list fills only the start,
		// because the first-item test comes first. mpoiEndAddress is not set here.
		if (routePassInfoList != null) {
			for (int i = 0; i < routePassInfoList.size(); i++) {
				routePassInfo = routePassInfoList.get(i);
				if (i == 0) {
                    mStartAddress=routePassInfo.getAddress();
                    mpoiStartAddress=routePassInfo.getPoiAddress();
					mStartPoint = new LatLonPoint(routePassInfo.getLatitude(), routePassInfo.getLongitude());
					mStartRoutePassInfo = routePassInfo;
					mRouteStartEndInfoList.add(routePassInfo);

				} else if (i == routePassInfoList.size() - 1) {
					mEndAddress = routePassInfo.getAddress();
					mEndPoint = new LatLonPoint(routePassInfo.getLatitude(), routePassInfo.getLongitude());
					mEndRoutePassInfo = routePassInfo;
					mRouteStartEndInfoList.add(routePassInfo);
				} else {
					mRoutePassInfoList.add(routePassInfo);
				}
			}
		}
        
     	return true;
	}

	// 初始化View对象
	private void initView() {
        // Row click listeners all share mViewOnClickListener, which switches on the view id.
        mLinearLayout_date=(LinearLayout)findViewById(R.id.ll_publishRoutePublish_date);
        mLinearLayout_date.setOnClickListener(mViewOnClickListener);
        mLinearLayout_time=(LinearLayout)findViewById(R.id.ll_publishRoutePublish_time);
        mLinearLayout_time.setOnClickListener(mViewOnClickListener);
		  
		  mTitleLeftImgBtn = (Button) findViewById(R.id.publishRoutePublish_imgBtn_titleLeft);
		  mTitleLeftImgBtn.setOnClickListener(mViewOnClickListener);
		  mTitleRightBtn = (Button)findViewById(R.id.publishRoutePublish_Btn_titleRight);
		  mTitleRightBtn.setOnClickListener(mViewOnClickListener);
          mPublishTheme=(TextView)findViewById(R.id.tv_publishroute_name);
          publishRoutePublish_tv_date_xx=(ImageView)findViewById(R.id.publishRoutePublish_tv_date_xx);
        publishRoutePublish_tv_date_xx.setOnClickListener(mViewOnClickListener);
        mLinearLayout_repeat_cycle=(LinearLayout)findViewById(R.id.ll_repeat_cycle);
        ll_repeat_cycle_line=findViewById(R.id.ll_repeat_cycle_line);
        mTimeImaDele=(ImageView) findViewById(R.id.tv_publishRoutePublish_date_delete);
        mTimeImaDele.setOnClickListener(mViewOnClickListener);

        mHistoryStart=(Button)findViewById(R.id.img_gethistory);
        mHistoryEnd=(Button)findViewById(R.id.img_endhistroy);
        mHistoryStart.setOnClickListener(mViewOnClickListener);
        mHistoryEnd.setOnClickListener(mViewOnClickListener);
        mCheckBox = (CheckBox) findViewById(R.id.cb_periodic_line);
        mCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
        chooseday=(LinearLayout) findViewById(R.id.ll_choosedays);
        chooseday_line=findViewById(R.id.ll_choosedays_line);
        mRadioButtonallday=(RadioButton) findViewById(R.id.rb_weekallday);
        mRadioButtonallday.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mRadioButtonworkday=(RadioButton) findViewById(R.id.rb_week5);
        mRadioButtonworkday.setOnCheckedChangeListener(mOnCheckedChangeListener);
        
        mExchangeBtn=(Button)findViewById(R.id.publishRouteRoute_btn_exchange);
        mExchangeBtn.setOnClickListener(mViewOnClickListener);
        
		// Invite title: a publisher sex of 1 formats one pronoun into route_publish_with_invite,
		// and any other value formats the other. Update mode turns the right button into save and
		// the left into a styled cancel button.
		if (isUpdate() == false) {
			  if(isInvite()){
				  int sex = mRoute.getPublishPersonInfo().getSex();
				  log("sex=========="+sex);
				  if(1==sex){
					  mTitleRightBtn.setText(String.format(getString(R.string.route_publish_with_invite), "他"));  
				  }else{
					  mTitleRightBtn.setText(String.format(getString(R.string.route_publish_with_invite), "她"));  
				  }

			  }else{
				  mTitleRightBtn.setText(getString(R.string.publish));
			  }
		}
		else
		{
			mTitleRightBtn.setText(getString(R.string.save));
			mTitleLeftImgBtn.setText(getString(R.string.cancel));
            mTitleLeftImgBtn.setTextColor(mContext.getResources().getColor(R.color.button_textcolor));
            mTitleLeftImgBtn.setBackgroundResource(R.drawable.btn_title_right_bg);
	        mPublishTheme.setText(getString(R.string.route_update));
		}

		// Fake bold is set on the paint, so it applies to every text the time and date labels show
		// later.
		mTimeTv = (TextView) findViewById(R.id.publishRoutePublish_tv_time);
		TextPaint textPaint = mTimeTv.getPaint();
		textPaint.setFakeBoldText(true);
		// 日期
		mDateTv = (TextView) findViewById(R.id.publishRoutePublish_tv_date);
		 TextPaint textPaint_date = mDateTv.getPaint();
	    textPaint_date.setFakeBoldText(true);
		// 重复周期
		mRepeatCycleTv = (TextView) findViewById(R.id.publishRoutePublish_tv_cycle);
		mRepeatCycleTv.setOnClickListener(mViewOnClickListener);
		// 费用
		mCostEt = (EditText) findViewById(R.id.publishRoutePublish_et_cost);
		// 备注
		mRemarkEt = (EditText) findViewById(R.id.publishRoutePublish_et_remark);
		// 车辆列表
		mCarListGv = (GridView) findViewById(R.id.publishRoutePublish_gv_carList);
		// 退款限制
		mRefundLimitSpinner = (Spinner) findViewById(R.id.publishRoutePublish_Spinner_refundLimit);
		// Item order is the contract for the rest of the class. onClickPublishBtn maps positions 0
		// to 4 to "disclatmer", "loose", "moderate", "strict" and "rebate". Update mode restores a
		// stored refund value r at position r-1, so "1" selects the first item.
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,R.layout.publish_route_spinner_item);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter1.add(getString(R.string.free));
		adapter1.add(getString(R.string.loose));
		adapter1.add(getString(R.string.moderate));
		adapter1.add(getString(R.string.rigorous));
		adapter1.add(getString(R.string.noRefund));
		mRefundLimitSpinner.setAdapter(adapter1);
		mRefundLimitSpinner.setPrompt(getString(R.string.pleaseSelect));

        // 座位数
		mSeatSpinner = (Spinner) findViewById(R.id.publishRoutePublish_Spinner_seat);
		// Positions 0 to 6 map to "one" through "seven" at publish time. Update mode restores
		// lineSeats "3" at position 2.
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,R.layout.publish_route_spinner_item);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter2.add(getString(R.string.seat_one));
		adapter2.add(getString(R.string.seat_two));
		adapter2.add(getString(R.string.seat_three));
		adapter2.add(getString(R.string.seat_four));
		adapter2.add(getString(R.string.seat_five));
		adapter2.add(getString(R.string.seat_six));
		adapter2.add(getString(R.string.seat_seven));
		mSeatSpinner.setAdapter(adapter2);
		mSeatSpinner.setPrompt(getString(R.string.pleaseSelect));

		// 性别
		mSexSpinner = (Spinner) findViewById(R.id.publishRoutePublish_Spinner_sex);
		// Positions 0, 1 and 2 map to "no", "man" and "woman". Update mode uses the stored value
		// directly as the position.
		ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this,R.layout.publish_route_spinner_item);
		adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter3.add(getString(R.string.noRequest));
		adapter3.add(getString(R.string.sex_man));
		adapter3.add(getString(R.string.sex_woman));
		mSexSpinner.setAdapter(adapter3);
		mSexSpinner.setPrompt(getString(R.string.pleaseSelect));

		// 行李
		mBaggageSpinner = (Spinner) findViewById(R.id.publishRoutePublish_Spinner_baggage);
		// This spinner and the smoke and pet spinners share one order: 0 is "no", 1 is "discuss"
		// and 2 is "refuse". Update mode restores the stored value as the position, with no
		// offset.
		ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(this,R.layout.publish_route_spinner_item);
		adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter4.add(getString(R.string.noRequest));
		adapter4.add(getString(R.string.discuss));
		adapter4.add(getString(R.string.noAllow));
		mBaggageSpinner.setAdapter(adapter4);
		mBaggageSpinner.setPrompt(getString(R.string.pleaseSelect));

		// 吸烟
		mSmokeSpinner = (Spinner) findViewById(R.id.publishRoutePublish_Spinner_smoke);
		ArrayAdapter<String> adapter5 = new ArrayAdapter<String>(this,R.layout.publish_route_spinner_item);
		adapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter5.add(getString(R.string.noRequest));
		adapter5.add(getString(R.string.discuss));
		adapter5.add(getString(R.string.noAllow));
		mSmokeSpinner.setAdapter(adapter5);
		mSmokeSpinner.setPrompt(getString(R.string.pleaseSelect));

		// 宠物
		mPetSpinner = (Spinner) findViewById(R.id.publishRoutePublish_Spinner_pet);
		ArrayAdapter<String> adapter6 = new ArrayAdapter<String>(this,R.layout.publish_route_spinner_item);
		adapter6.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter6.add(getString(R.string.noRequest));
		adapter6.add(getString(R.string.discuss));
		adapter6.add(getString(R.string.noAllow));
		mPetSpinner.setAdapter(adapter6);
		mPetSpinner.setPrompt(getString(R.string.pleaseSelect));

		// 初始化当前日期
		final Calendar c = Calendar.getInstance();
		// Seeds the picker fields with now. initPublishInfo overwrites them from the route time or
		// from now again through setDateTime and setTimeOfDay.
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);


          mAddStartLi = (LinearLayout) findViewById(R.id.li_addStart);
          mAddEndLi = (LinearLayout) findViewById(R.id.li_addEnd);

          mTvStart = (TextView) findViewById(R.id.publishRouteRoute_autotextview_start);
		mTvEnd = (TextView) findViewById(R.id.publishRouteRoute_autotextview_end);
    	mTvPass = (TextView) findViewById(R.id.publishRouteRoute_tv_pass);
    	
		// A label changes only when both the address and the point exist. Otherwise the layout's
		// own text stays.
		if (!Util.isEmpty(mStartAddress) && mStartPoint != null) {
			mTvStart.setText(mStartAddress);
		}
		if (!Util.isEmpty(mEndAddress) && mEndPoint != null) {
			mTvEnd.setText(mEndAddress);
		}
	     if (mRoutePassInfoList != null && mRoutePassInfoList.size() > 0) {
				updatePass(mRoutePassInfoList);
	    }
         // Start, end and pass rows are clickable in every mode, but the handlers refuse changes
         // in update mode.
         mAddStartLi.setOnClickListener(mViewOnClickListener);
         mAddEndLi.setOnClickListener(mViewOnClickListener);
         mTvPass.setOnClickListener(mViewOnClickListener);
        // Runs initPublishInfo a second time; onCreate also calls it right after initView.
        initPublishInfo();
	}

    /**
     * Routes clicks by view id. In update mode the swap, history and point-search actions are
     * refused with routeDetail_pointModify_prompt, so an edited route keeps its points.
     */
    private View.OnClickListener mViewOnClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.publishRoutePublish_imgBtn_titleLeft:
				finish();
				break;
			case R.id.publishRoutePublish_Btn_titleRight:
				
				onClickPublishBtn();
				
				break;
			case R.id.publishRoutePublish_tv_cycle:
				createRepeatCycleDialog();
				break;
          // The label text is the state. Clearing date or time writes the any-time string, and
          // onClickPublishBtn compares the labels with that string to decide which parts of the
          // start time to send.
          case R.id.ll_publishRoutePublish_date:
               showDialog(DATE_DIALOG_ID);
               break;
          case  R.id.publishRoutePublish_tv_date_xx:
               mDateTv.setText(R.string.routePublish_StartTime_atAnyTime);
               publishRoutePublish_tv_date_xx.setVisibility(View.GONE);
               break;
          case R.id.ll_publishRoutePublish_time:
               showDialog(TIME_DIALOG_ID);
               break;
            // Resets only the label and hides its clear icon. mHour and mMinute keep their values,
            // so the time picker reopens at the last chosen time.
            case R.id.tv_publishRoutePublish_date_delete:
               mTimeTv.setText(R.string.routePublish_StartTime_atAnyTime);
               mTimeImaDele.setVisibility(View.GONE);
               break;
            case R.id.publishRouteRoute_btn_exchange:
                if (isUpdate()) {
                  showToast(getString(R.string.routeDetail_pointModify_prompt));
                    break;
                  }
                
			    // In publish mode, swap start and end as whole sets of RoutePassInfo, address and
			    // point so they stay consistent with each other. Pass points are reversed to match.
			    RoutePassInfo mStartRoutePassInfoChange=mStartRoutePassInfo;
					  mStartRoutePassInfo=mEndRoutePassInfo;
					  mEndRoutePassInfo=mStartRoutePassInfoChange;
					  
					  String mStartAddressChange=mStartAddress;
					  String mEndAddressChange=mEndAddress;
					  mStartAddress=mEndAddressChange;
					  mEndAddress=mStartAddressChange;

					  LatLonPoint mStartPointChange=mStartPoint;
					  LatLonPoint mEndPointChange=mEndPoint;
					  mStartPoint=mEndPointChange;
					  mEndPoint=mStartPointChange;

					  // The pass points are reversed so the route still runs in order from the new
					  // start. updatePass keeps the same list object and redraws its label.
					  if (mRoutePassInfoList != null) {
						  Collections.reverse(mRoutePassInfoList);
						  updatePass(mRoutePassInfoList);
					  }

				  // After a swap either side may now be empty, so the empty side shows the start
				  // or end placeholder instead of blank text.
				  if(Util.isEmpty(mStartAddress)){
					  mTvStart.setText(getString(R.string.start));
				  }else{
					  mTvStart.setText(mStartAddress);
				  }
				  if(Util.isEmpty(mEndAddress)){
					  mTvEnd.setText(getString(R.string.end));
				  }else{
					  mTvEnd.setText(mEndAddress);
				  }
				  break;
				case R.id.img_gethistory:
					if (isUpdate()) {
                        showToast(getString(R.string.routeDetail_pointModify_prompt));
                        break;
					  }
					showPopupStart(v);
					break;
				case R.id.img_endhistroy:
					if (isUpdate()) {
                        showToast(getString(R.string.routeDetail_pointModify_prompt));
                        break;
					  }
					showPopupEnd(v);
					break;
			case R.id.publishRouteRoute_tv_pass:{
				
				// 跳转到搜索页面
				if (isUpdate()) {
                    showToast(getString(R.string.routeDetail_pointModify_prompt));
                    break;
				}
	                 // The search screen gets the current pass list; its answer returns in
	                 // onActivityResult under ACTIVITY_REQUESTCODE_PASSPOINT.
	                 UIHelper.showGetSearchPointListFromMapActivity(PublishRoute_PublishActivityNew.this, mContext,
	                 mRoutePassInfoList, ACTIVITY_REQUESTCODE_PASSPOINT);
 	
	    } 
			break;
				case R.id.li_addStart: {
					// 跳转到搜索页面
					if (isUpdate()) {
                        showToast(getString(R.string.routeDetail_pointModify_prompt));
                        break;
					}
					
	                 // The search screen is pre-filled only when both address and point exist;
	                 // otherwise it gets null. The chosen place returns in onActivityResult under
	                 // the matching request code.
	                 RoutePassInfo routePassInfo=null;
	                 if (!Util.isEmpty(mStartAddress) && mStartPoint != null) {
	                    routePassInfo = new RoutePassInfo();
  	                    routePassInfo.setAddress(mStartAddress);
						routePassInfo.setLatitude(mStartPoint.getLatitude());
						routePassInfo.setLongitude(mStartPoint.getLongitude());
					 }
	                 
	                 UIHelper.showGetSearchPointFromMapActivity(PublishRoute_PublishActivityNew.this, mContext,
	                 routePassInfo, ACTIVITY_REQUESTCODE_START);

 	
	                 }
			break;
				case R.id.li_addEnd: {
					// 跳转到终点搜索页面
					if (isUpdate()) {
                        showToast(getString(R.string.routeDetail_pointModify_prompt));
                        break;
					}
					
					RoutePassInfo routePassInfo=null;
	                 if (!Util.isEmpty(mEndAddress) && mEndPoint != null) {
	                    routePassInfo = new RoutePassInfo();
  	                    routePassInfo.setAddress(mEndAddress);
						routePassInfo.setLatitude(mEndPoint.getLatitude());
						routePassInfo.setLongitude(mEndPoint.getLongitude());
					 }
	                 
	                 UIHelper.showGetSearchPointFromMapActivity(PublishRoute_PublishActivityNew.this, mContext,
	                 routePassInfo, ACTIVITY_REQUESTCODE_END);

 	
	                 }
			break;
			default:break;
			}
			
		}
	};

	  /**
	   * Changes only visibility. mDates and the day flags are left as they were, which is why the
	   * publish step also checks the checkbox.
	   */
	  private void isperiodic_line(boolean isChecked){
		  if (isChecked) {
			  mLinearLayout_repeat_cycle.setVisibility(View.VISIBLE);
			  ll_repeat_cycle_line.setVisibility(View.VISIBLE);
			  chooseday.setVisibility(View.VISIBLE);
			  chooseday_line.setVisibility(View.VISIBLE);
		   }
		  else
		  {
	       	mLinearLayout_repeat_cycle.setVisibility(View.GONE);
	       	ll_repeat_cycle_line.setVisibility(View.GONE);
	       	chooseday.setVisibility(View.GONE);
	      	chooseday_line.setVisibility(View.GONE);
		  }
	  }
	  /**
	   * Acts only on check. When the radio is unchecked, flags and mDates keep their last values
	   * until another choice rewrites them.
	   */
	  private void isweekallday(boolean isChecked){
		  if (isChecked) {
				mRepeatCycleTv.setText(R.string.repeatCycle_allDate);
				boolean[] flags = { true, true, true, true, true, true, true };
				for (int i = 0; i < flags.length; i++) {
					mSelectedRepeatedCycleFlag[i] = flags[i];
				}
				mDates.clear();
				for (int i = 0; i < 7; i++) {
					mDates.add(weeks[i]);
				}
			}					
	  }
	  /**
	   * Flags 0 to 4 are set and 5 to 6 cleared, and mDates becomes "1" to "5".
	   */
	  private void isweekworkday(boolean isChecked){
		  if (isChecked) {
				mRepeatCycleTv.setText(R.string.repeatCycle_workDate);
				boolean[] flags = new boolean[7];
				flags[0] = true;// 周一
				flags[1] = true;
				flags[2] = true;
				flags[3] = true;
				flags[4] = true;
				for (int i = 0; i < flags.length; i++) {
					mSelectedRepeatedCycleFlag[i] = flags[i];
				}
				mDates.clear();
				for (int i = 0; i < 5; i++) {
					mDates.add(weeks[i]);
				}
			}		 
	  }
	  private RadioButton mRadioButtonallday;
	  private RadioButton mRadioButtonworkday; 

	private Button mHistoryStart;
	private Button mHistoryEnd;
	private ImageView publishRoutePublish_tv_date_xx;
	
    //checkbox 重复周期选择
	CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		// updateRepeatCycleTv calls setChecked on the radios, which re-enters this listener. A
		// true check re-applies the same all-days or workday set, so flags and mDates stay
		// matched.
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch(buttonView.getId()){
			case R.id.cb_periodic_line://这条路线定期发布
				isperiodic_line(isChecked);
				break;
			case R.id.rb_week5://工作日
				isweekworkday(isChecked); 
				break;
			case R.id.rb_weekallday://每天
				isweekallday(isChecked);
			break;
			}
			}};

	/**
	 * Only logs which day checkbox changed; it touches no state.
	 */
	public CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.publishRoutePublish_cb_tuesday:
				log("select zhou yi2 ");
				break;
			case R.id.publishRoutePublish_cb_wednesday:
				log("select zhou yi3 ");
				break;
			case R.id.publishRoutePublish_cb_thursday:
				log("select zhou yi4 ");
				break;
			case R.id.publishRoutePublish_cb_friday:
				log("select zhou yi5 ");
				break;
			case R.id.publishRoutePublish_cb_saturday:
				log("select zhou yi6 ");
				break;
			case R.id.publishRoutePublish_cb_sunday:
				log("select zhou yi7 ");
				break;
			default:
				break;
			}
		}
	};
				 
	/**
	 * 初始化发布信息
	 */
	public void initPublishInfo() {
        
		// 费用推荐
        if(!Util.isEmpty(mRecommendPrice)){
		// The fee text is parsed as a float and truncated, so "35.8" fills the cost box with 35.
		float f = Float.parseFloat(mRecommendPrice);
		int price = (int) f;

		mCostEt.setText(price+"");
		Util.setEditTextCursorTail(mCostEt);	
          }	
		// 备注
        if(isInvite() == false && isUpdate() == false){
		// A new publish restores the remark saved on pause. Invite and update take the route's own
		// note, which needs mRoute.
		String remark = CommonSharedPreferences.getPreferenceString(mContext, "publish_info_sp",
				"memo");
			if (!Util.isEmpty(remark)) {
				mRemarkEt.setText(remark);
			}
          }else{
              mRemarkEt.setText(mRoute.getLineNote());
          }
			
		// 退款限制
        if (isUpdate()) {
             // Update mode restores the stored refund with a one-step offset; publish and invite
             // modes use the saved spinner position.
             String refund=mRoute.getRefundLimit();
             log("mRefundLimitSpinner refund =="+refund);
          	if(!Util.isEmpty(refund)){
				 mRefundLimitSpinner.setSelection(Integer.parseInt(refund)-1);
			 }
		    }else{
			mRefundLimitSpinner.setSelection(getSomePreference("refund_limit"));
		    }

			// 座位数
          if(isInvite() == false && isUpdate() == false){
		  		mSeatSpinner.setSelection(getSomePreference("seats", 2));
		   }else {
			   String seats=mRoute.getLineSeats();
			   log("mSeatSpinner seat  =="+seats);
			   if(!Util.isEmpty(seats)){
				   mSeatSpinner.setSelection(Integer.parseInt(seats)-1);
			   }
	       }
          // Sex, baggage, smoke and pet values from the route are used directly as spinner
          // positions, matching the 0-based codes in onClickPublishBtn.
          if (isUpdate()) {
          	log("mRefundLimitSpinner sex =="+mRoute.getLineSex());
          	if(!Util.isEmpty(mRoute.getLineSex())){
    		    mSexSpinner.setSelection(Integer.parseInt(mRoute.getLineSex()));
    		  }
	          
		    }else{

			mSexSpinner.setSelection(getSomePreference("sex"));
          }
	    if (isUpdate()) {
	    	log("mRefundLimitSpinner linebag =="+mRoute.getLineBag());
	    	 if(!Util.isEmpty(mRoute.getLineBag())){
		      mBaggageSpinner.setSelection(Integer.parseInt(mRoute.getLineBag()));
     		  }
		    }else{
			mBaggageSpinner.setSelection(getSomePreference("bag"));
	    }

	    if (isUpdate()) {
	    	log("mRefundLimitSpinner linesmok =="+mRoute.getLineSmoke());
	    	 if(!Util.isEmpty(mRoute.getLineSmoke())){
		      mSmokeSpinner.setSelection(Integer.parseInt(mRoute.getLineSmoke()));
          	  }
		    }else{
			mSmokeSpinner.setSelection(getSomePreference("smoke"));
	    }

	    if (isUpdate()) {
	    	log("mRefundLimitSpinner linesmok =="+mRoute.getLinePet());
	    	 if(!Util.isEmpty(mRoute.getLinePet())){
		      mPetSpinner.setSelection(Integer.parseInt(mRoute.getLinePet()));
          	}
		    }else{
 
			mPetSpinner.setSelection(getSomePreference("pet"));
	    }
          // Update mode rebuilds mDates and the flags from the route's week strings. ["1","3"]
          // sets flags 0 and 2. A value outside 1 to 7 is still added to mDates but sets no flag.
          // Flags are only ever set true here, so running twice gives the same result. Any saved
          // day also checks the periodic box.
          if (isUpdate()) {

               List<String> week = mRoute.getRouteWeeks();
               log("week :"+week);
               if (week != null) {
                  mDates.clear();
                  for (String s : week) {
                    log("week :" + s);
                    mDates.add(s);
                    int temp = Integer.parseInt(s) - 1;
                    if (temp >= 0 && temp < mSelectedRepeatedCycleFlag.length)
                    mSelectedRepeatedCycleFlag[temp] = true;
                  }
                   }
                    updateRepeatCycleTv();
                    if (!mDates.isEmpty()) {
                        mCheckBox.setChecked(true);
                    }
		    }
	
	    // A new publish sets the pickers from now, then overwrites both labels with the any-time
	    // string, so the default is any time while the pickers open at the current moment. Invite
	    // and update take the route time, and only its any-time flags restore that text; otherwise
	    // the clear icon is shown.
	    if (isInvite() == false && isUpdate() == false) {
               setDateTime();
               setTimeOfDay();
               mTimeTv.setText(R.string.routePublish_StartTime_atAnyTime);
               mDateTv.setText(R.string.routePublish_StartTime_atAnyTime);
          } else {

               setDateTimeByFrom();
               setTimeOfDayByFrom();
               if(mRoute.isAnyTime()){
            	   mTimeTv.setText(R.string.routePublish_StartTime_atAnyTime);
               }else
               {
            	   mTimeImaDele.setVisibility(View.VISIBLE);
               }
               if(mRoute.isAnyDate()){
            	   mDateTv.setText(R.string.routePublish_StartTime_atAnyTime);
               }else
               {
            	   publishRoutePublish_tv_date_xx.setVisibility(View.VISIBLE);
               }
          }
	}

	/**
	 * Gives the grid one row with one column per car. The width is count × (itemWidth +
	 * itemSpacing): three cars at 100 and 10 give 330. With an empty list nothing is selected, so
	 * publishing stops at pleaseSelectCar.
	 */
	private void initCarInfo() {
		int itemWidth = BitmapUtil.getPublishRouteImgGridViewItemWidth(mContext, R.dimen.publish_car_gridview_itemWidth);
		int itemSpacing = BitmapUtil.getPublishRouteImgGridViewItemSpacing(mContext, R.dimen.publish_car_gridview_itemSpacing);

		// A null list leaves the grid untouched; jsonParseGetMyCarList opens the add-car prompt in
		// that case.
		if (mMyCarList != null) {
			// 根据车辆数量，重新设置车辆列表的宽度
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mMyCarList.size() * (itemWidth + itemSpacing), LinearLayout.LayoutParams.WRAP_CONTENT);
			mCarListGv.setLayoutParams(params);
			mCarListGv.setColumnWidth(itemWidth);
			mCarListGv.setHorizontalSpacing(itemSpacing);
			mCarListGv.setStretchMode(GridView.NO_STRETCH);
			mCarListGv.setNumColumns(mMyCarList.size());
			mCarListGv.setSelector(new ColorDrawable(0x00000000));
			gridViewAdapter = new GridViewAdapter(mContext, mMyCarList);
			// Update mode marks the route's own car; the other modes default to the first car. The
			// transparent selector leaves the check icon as the only sign of selection.
			if (isUpdate()) {  
				gridViewAdapter.setCheckCarInfo(mSelectedCarInfo);
			} else {
				if (mMyCarList.size() > 0) {
					mSelectedCarInfo = mMyCarList.get(0); 		
					gridViewAdapter.setCheckCarInfo(mSelectedCarInfo);
				}
			}
			mCarListGv.setAdapter(gridViewAdapter);
			mCarListGv.setOnItemClickListener(mGridViewOnItemClickListener);
		}
	}

	/**
	 * Shows one car image per cell. Selection is the checkCarInfo reference, matched against each
	 * car by carId in getView. A null list becomes an empty one, so getCount returns 0.
	 */
	private class GridViewAdapter extends BaseAdapter {

		private final Context mContext;
		private LayoutInflater mInflater;
		private List<CarInfo> mCarInfoList; 
		private CarInfo checkCarInfo;
		private AsyncBitmapLoader mAsyncLoader = null;

		public GridViewAdapter(Context context, List<CarInfo> carInfoList) {
			mContext = context;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (carInfoList != null) {
				mCarInfoList = carInfoList;
			} else {
				mCarInfoList = new ArrayList<CarInfo>();
			}

			mAsyncLoader = new AsyncBitmapLoader();
		}

		public CarInfo getCheckCarInfo() {
			return checkCarInfo;
		}

		/**
		 * Only stores the car. A caller changing the selection on a grid that is already shown
		 * must call notifyDataSetChanged, as the grid click listener does.
		 */
		public void setCheckCarInfo(CarInfo checkCarInfo) { 
			this.checkCarInfo = checkCarInfo;
			if(checkCarInfo!=null){
				log("gerView setCheckCarInfo "+checkCarInfo.getCarId());
			}else{
				log("chekcardInfo i s nulll ");
			}
			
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
			
			// Standard holder reuse: views are inflated once per recycled cell, and the holder is
			// kept in the view's tag.
			log("gridview adapter position :"+position);
			final CarInfo carInfo = mCarInfoList.get(position);

			CellHolder cellHolder;

			if (convertView == null) {
				cellHolder = new CellHolder();
				convertView = mInflater.inflate(R.layout.car_gridview_item, null);
				cellHolder.carImageIv = (ImageView) convertView.findViewById(R.id.carGridViewItem_iv_car);
				cellHolder.describeTv = (TextView) convertView.findViewById(R.id.carGridViewItem_tv_decribe);
				cellHolder.mCheckImage = (ImageView) convertView.findViewById(R.id.carGridViewItem_iv_check);
				convertView.setTag(cellHolder);
			} else {
				cellHolder = (CellHolder) convertView.getTag();
			}

			// Only the "ImgUrl" of the first image map is used. A bitmap returned right away is
			// shown at once; otherwise the default car image stays until the callback delivers a
			// non-null bitmap to the cell's image view.
			List<HashMap<String, String>> imgUrls = carInfo.getImageUrls();
			Bitmap bitmap_temp = null;
			if (imgUrls != null && imgUrls.size() != 0) {
				HashMap<String, String> haspMap = imgUrls.get(0);
				if (haspMap != null) {
					String imgUrl = haspMap.get("ImgUrl");
					bitmap_temp = mAsyncLoader.loadBitmap(cellHolder.carImageIv, imgUrl, new AsyncBitmapLoader.ImageCallBack() {

						@Override
						public void imageLoad(ImageView imageView, Bitmap bitmap) {
							if (bitmap != null) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				}
			}

			if (bitmap_temp == null) {
				cellHolder.carImageIv.setImageResource(R.drawable.default_car_img);
			} else {
				cellHolder.carImageIv.setImageBitmap(bitmap_temp);
			}
			// Reset on every bind, because a recycled cell may still show the icon from another
			// car.
			cellHolder.mCheckImage.setVisibility(View.GONE);
			if (checkCarInfo != null) {
				if (carInfo.getCarId().equals(checkCarInfo.getCarId())) {
			        log("gerView select id :postion:"+position+",check:"+checkCarInfo.getCarId());
			        cellHolder.mCheckImage.setVisibility(View.VISIBLE);
				}
			}

			return convertView;
		}

		private class CellHolder {

			ImageView carImageIv;
			TextView describeTv;
			ImageView mCheckImage;
		}
    }

    /**
     * Checks run in a fixed order, and the first failure shows its toast and stops: start, end,
     * start differing from end, cost, time, car, then spinner codes and encoded points. The last
     * of these sends the request.
     */
    private void onClickPublishBtn() {
     if (!Util.isEmpty(mStartAddress) && mStartPoint != null) {
       if (!Util.isEmpty(mEndAddress) && mEndPoint != null) {
		  // Start and end count as equal only when both coordinates match exactly.
		  if(mStartPoint.getLatitude() ==mEndPoint.getLatitude() && mStartPoint.getLongitude()==mEndPoint.getLongitude()) {
		      showToast(mContext.getString(R.string.start_end_cannot_equal));          
		  }else{			    	  
			  
		   String fee = mCostEt.getText().toString();
		    if (Util.isEmpty(fee)) {
			     showToast(getString(R.string.pleaseInputCost));
		    } else {
		     String time=null;
		     // Four cases, by which label still holds the any-time string. Both any gives "0 0".
		     // Time any gives the date label with "/" turned into "-" plus " 0", and the date must
		     // not be before today. Date any gives "0 " plus the time label. Both set gives the
		     // full date-time, which must not be in the past.
		     if (getString(R.string.routePublish_StartTime_atAnyTime).equals(mTimeTv.getText().toString()) || getString(R.string.routePublish_StartTime_atAnyTime).equals(mDateTv.getText().toString())) {
		       if (getString(R.string.routePublish_StartTime_atAnyTime).equals(mTimeTv.getText().toString()) && getString(R.string.routePublish_StartTime_atAnyTime).equals(mDateTv.getText().toString())) {
			      String tmp = "0";
			       time =  tmp + " " + ("0");
		       } else if (getString(R.string.routePublish_StartTime_atAnyTime).equals(mTimeTv.getText().toString()) && !getString(R.string.routePublish_StartTime_atAnyTime).equals(mDateTv.getText().toString())) {
			      if (DateUtils.isBeforeDate(mYear, mMonth, mDay)) {
				       showToast(getString(R.string.startDate_cur_before));
				             return;
			       }
			      String tmp = mDateTv.getText().toString().trim().replace("/", "-");
			      time =  tmp + " " + ("0");
		        } else if (!getString(R.string.routePublish_StartTime_atAnyTime).equals(mTimeTv.getText().toString()) && getString(R.string.routePublish_StartTime_atAnyTime).equals(mDateTv.getText().toString())) {
			      String tmp = "0";
			       time =  tmp + " " + mTimeTv.getText().toString();
		        }
		     } else {
			   // Parsed by DateUtils.parseDateString and compared with the current clock, so a
			   // start time earlier today is refused with startTime_cur_before.
			   String tmp = mDateTv.getText().toString().trim().replace("/", "-");
			    time = tmp + " " + mTimeTv.getText().toString();
			    log("onClickPublishBtn time:"+time);
			   long cur = DateUtils.parseDateString(time).getTime();
			   if (cur < System.currentTimeMillis()) {
			      showToast(getString(R.string.startTime_cur_before));
			      return;
			     }
		       }

               String note = mRemarkEt.getText().toString();
			if (mSelectedCarInfo == null) {
			     showToast(getString(R.string.pleaseSelectCar));
			} else {
			  String carid = mSelectedCarInfo.getCarId();
			  String refundLimit = null;
			  String customRefundLimit = "0";
			  // For an ArrayAdapter the item id equals the position, so these comparisons follow
			  // the item order built in initView. Position 0 falls through to "disclatmer".
			  // customRefundLimit is always "0" and is sent as the liquidate field.
			  if (1 == mRefundLimitSpinner.getSelectedItemId()) {
			      refundLimit = "loose";
			      }else if(2 == mRefundLimitSpinner.getSelectedItemId()){
			      refundLimit = "moderate";		
		      	  }else if (3 == mRefundLimitSpinner.getSelectedItemId()) {
		      	    refundLimit = "strict";
		      	      }else if(4 == mRefundLimitSpinner.getSelectedItemId()){
			      refundLimit = "rebate";
		      	       }else if(5 == mRefundLimitSpinner.getSelectedItemId()){
		      	      refundLimit = "custom";
		      	     if (Util.isEmpty(customRefundLimit)) {
                     showToast(getString(R.string.customRefundLimit_null_prompt));
			         return;
		      	     }
		      }else {
		      	   refundLimit="disclatmer";
		        }

        // Positions 0 to 5 map to "one" through "six"; any other id gives "seven".
        String seat =null;
        if (0==mSeatSpinner.getSelectedItemId()) {
    	    seat="one";

        }else if(1==mSeatSpinner.getSelectedItemId()){
    	seat="two";

        }else if(2==mSeatSpinner.getSelectedItemId()){
    	seat="three";


         }else if(3==mSeatSpinner.getSelectedItemId()){
    	seat="four";

        }else if (4==mSeatSpinner.getSelectedItemId()) {
    	seat="five";

        }else if(5==mSeatSpinner.getSelectedItemId()){
    	seat="six";

      }else {
    	seat="seven";
       }

	String sexlimit = null;
	if (0 == mSexSpinner.getSelectedItemId()) {
	   sexlimit = "no";
	} else if (1 == mSexSpinner.getSelectedItemId()) {
	   sexlimit = "man";
	} else if (2 == mSexSpinner.getSelectedItemId()) {
	   sexlimit = "woman";
	}

	
	String baggagelimit = null;
       if (0 == mBaggageSpinner.getSelectedItemId()) {
          baggagelimit = "no";
          } else if (1 ==mBaggageSpinner.getSelectedItemId()) {
          baggagelimit = "discuss";
	} else if (2 == mBaggageSpinner.getSelectedItemId()) {
	   baggagelimit = "refuse";
	}

	
	String smokelimit = null;
	if (0 == mSmokeSpinner.getSelectedItemId()) {
	   smokelimit = "no";
	} else if (1 == mSmokeSpinner.getSelectedItemId()) {
	   smokelimit = "discuss";
	} else if (2 == mSmokeSpinner.getSelectedItemId()) {
	   smokelimit = "refuse";
	}

	
	String petlimit = null;
	if (0 == mPetSpinner.getSelectedItemId()) {
	   petlimit = "no";
	} else if (1 == mPetSpinner.getSelectedItemId()) {
	   petlimit = "discuss";
	} else if (2 == mPetSpinner.getSelectedItemId()) {
	   petlimit = "refuse";
	}
	// initPoints returns null when an address or point is missing or the JSON fails, and that null
	// ends in the operateFail toast below.
	String point = initPoints();
				
     // Sex, baggage, smoke and pet stay null only for an id outside 0 to 2; that, or a null point
     // string, stops the request.
     if (sexlimit == null || smokelimit == null || baggagelimit == null || point == null || petlimit == null) {
        showToast(getString(R.string.operateFail));
	} else {
					 
               publishRouteHttpRequest(carid, time, fee, refundLimit, sexlimit, smokelimit, baggagelimit, petlimit, note, customRefundLimit, point, seat);
             }
           }
	    }
	  }
    } else {
	    showToast(getString(R.string.publishRoute_end_null_prompt));
       }
    } else {
	      showToast(getString(R.string.publishRoute_start_null_prompt));
      }
    }

	//路线的发布跟保存的 请求  
	private void publishRouteHttpRequest(String carid, String time, String fee,String refund,String sex ,String smoke,String bag,String pet,String note,String liquidate,String point,String seat) {
		// URL
		String api = null;
		// The path picks between adding and modifying. The modify request also carries the route's
		// line id.
		if (isUpdate() == false) {
			api = "/line/addline";
		} else {
			api = "/line/modify";
		}
		log("getRoutePublisDataHttpRequest : api = " + api);

		// Any earlier request still held in this field is stopped before a new send begins.
		if (mPublishRouteHttpRequest != null) {
			mPublishRouteHttpRequest.stopRequest();
			mPublishRouteHttpRequest = null;
		}
        for(String s2:mDates){
          log("s2::::"+s2);
        }
 		// Day strings are single digits, so text order equals day order. ["5","1","3"] joins to
 		// "1.3.5", and an empty list sends an empty string.
 		Collections.sort(mDates);
 		//循环拼接排好顺序的数据
 		String date = "";
 		int i = 0;
 		for (Iterator<String> it = mDates.iterator(); it.hasNext();) {
 			String day = it.next();
 			if (i != 0) {
 				date += "." + day;
 			} else {
 				date += day;
 			}
 			i++;
        }
      log("date===="+date.trim());
      String repeat;
	    // The repeat flag needs the periodic checkbox checked and at least one day selected.
	    // Unchecking the box hides the rows but leaves mDates as it was.
	    if(mCheckBox.isChecked() && mDates.size()>0){
		    repeat = "1";
        }else{
		  repeat ="0";
   	    }


      // The request object is made once per mode. When the service is unavailable it stays null
      // and the send fails with a toast. A successful send shows the progress dialog, which
      // onReceiveHttpRequestResponse closes.
      if (isUpdate() == false) {
        // Http请求
       if (mNewReleaseRouteHttpRequest == null) {
           HttpRequestServiceOperate httpRequestServiceOperate = getHttpRequestServiceOperate();
          if (httpRequestServiceOperate != null) {
            mNewReleaseRouteHttpRequest = new NewReleaseRouteHttpRequest(mContext, getHttpRequestServiceOperate());
         }
      }
       if (mNewReleaseRouteHttpRequest == null) {
				   showToast("发布新线路请求失败");
       }else if (mNewReleaseRouteHttpRequest.sendHttpRequest(
				        api,
				        carid, // carid
				        time, // time
				        fee, // line_fee 费用
				        repeat, // repeat 是否周期：1，0
				        refund, // Limit
				        sex, // sex
				        smoke, // smoke
				        bag, // bag
				        pet, // pet
				        note, // 备注
				        liquidate,// custom
				        point, //

				        date.trim(),//
				        seat
			   )) {
						showProgressDialog();
					} else {
                        showToast("发布新线路请求失败");
					}
				} 
		        else {
			   // Http请求
				if (mModifyReleaseRouteHttpRequest == null) {
					HttpRequestServiceOperate httpRequestServiceOperate = getHttpRequestServiceOperate();
					if (httpRequestServiceOperate != null) {
						mModifyReleaseRouteHttpRequest = new ModifyReleaseRouteHttpRequest(mContext, getHttpRequestServiceOperate());
					}
				}

				// Same flow as the new-route branch, with a separate request object.
				if (mModifyReleaseRouteHttpRequest == null) {
					showToast("修改线路请求失败");
				} else if (mModifyReleaseRouteHttpRequest.sendHttpRequest(
						   api, 
						   mRoute.getLineId(),
						   carid, // carid
						   time, // time
						   fee, // line_fee 费用
						   repeat, // repeat
				           refund, // Limit
					       sex, //sex
					       smoke, //smoke
					       bag, //bag
                           pet, //pet
					       note, //备注
                           liquidate,//custom
                           point, //
                           date.trim(),
                           seat)) {
                           showProgressDialog();
                       } else {
                           showToast("修改线路请求失败");
                   }

              }
	}
   @Override
	protected void onReceiveHttpRequestResponse(String httpTag, long time, String responseResult, Parcelable extendParam) {
		// A response is handled only when both the tag and the send time match the held request,
		// so answers to earlier sends are dropped. "HttpRequestConnectError" means no server
		// answer; anything else is parsed as the result JSON.
		super.onReceiveHttpRequestResponse(httpTag, time, responseResult, extendParam);

		// 发布
		if ("NewReleaseRoute".equals(httpTag) && (mNewReleaseRouteHttpRequest != null && time == mNewReleaseRouteHttpRequest.getTime())) {
			closeProgressDialog();
			if("HttpRequestConnectError".equals(responseResult)){
				showToast(getString(R.string.serverConnectError));
			}else{
		      jsonPublishRoute(responseResult);
			}
		}
		// 修改
		if ("ModifyReleaseRoute".equals(httpTag) && (mModifyReleaseRouteHttpRequest != null && time == mModifyReleaseRouteHttpRequest.getTime())) {
          closeProgressDialog();
			if("HttpRequestConnectError".equals(responseResult)){
      			    showToast(getString(R.string.serverConnectError));
				}else{
		 jsonPublishRoute(responseResult);
      			}
          }   
	}

	/**
	 * 发布线路结果解析
	 * 
	 * @param resultResponse
	 */
	private void jsonPublishRoute(String resultResponse) {
		// checkServerResponse handles envelope failures with the operateFail message. The "data"
		// field is read as a string and parsed again, and its "result" picks the outcome: "101"
		// success, "119" bad start time, "122" bad cost, any other code a generic failure.
		try {
               JSONObject resultResponseJSONObject = new JSONObject(resultResponse);
              if (checkServerResponse(resultResponseJSONObject, getString(R.string.operateFail), true)) {
                String data=Util.getStringFromJSONObject(resultResponseJSONObject, "data");
                JSONObject dataJSONObject=new JSONObject(data);
                String result = Util.getStringFromJSONObject(dataJSONObject, "result");
			    if (result.equals("101")) {
				     if (isUpdate() == false) {
				         showToast(getString(R.string.publishSuccess));
				     }else{
				         showToast(getString(R.string.route_udapte_success));
				       }

                    // Set before finish so the onPause that finish triggers skips saveInputData
                    // and does not undo clearInputData.
                    mPublishSuccess =true;
				    // 将起点终点加入搜索记录数据库
				    insertHistory();
				    // 清空历史填写记录
				    clearInputData();
				  // 邀约时打开邀约页面
				   if(isInvite()){
					   // Invite mode merges the returned line into mRoute but keeps the original
					   // publisher info, then opens the invite screen. It still falls through to
					   // set the result and finish.
					   JSONObject lineObject=dataJSONObject.getJSONObject("line");
					   RouteInfo routeInfo=RouteInfo.jsonRoute(lineObject);
					   if(routeInfo != null){
						   PublishPersonInfo publishPersonInfo=mRoute.getPublishPersonInfo();
						   mRoute.set(routeInfo);
						   mRoute.setPublishPersonInfo(publishPersonInfo);

					   }
					   UIHelper.showRouteInviteActivityByPublish(mContext, mRoute);
				   }
				    // 返回结果
				    Intent resultIntent = new Intent();
				    // The caller gets the route from the intent. In invite mode that route
				    // includes the server's returned fields.
				    resultIntent.putExtra("Route", mRoute);
				    this.setResult(RESULT_OK, resultIntent);
				    finish();

			       } else if (result.equals("119")) {
				       showToast(getString(R.string.startTime_error));
			       } else if (result.equals("122")) {
				       showToast(getString(R.string.cost_error));
			       } else {// 操作失败给默认提示
				            showToast(getString(R.string.operateFail));
			        }
              }
		 } catch (JSONException e) {
		      e.printStackTrace();
		      log(getString(R.string.serverResponseResult));
              showToast(getString(R.string.operateFail));
		 }
	}

	/**
	 * Uses now unless the route has a line time. That time is seconds; it is held in a long, so
	 * the × 1000 is done in long arithmetic, and 60 becomes 60000 ms.
	 */
	private void setDateTime() {

		final Calendar c = Calendar.getInstance();
		if (mRoute != null&&!Util.isEmpty(mRoute.getLineTime())) {
			long mBundleRouteTime = Integer.parseInt(mRoute.getLineTime());
			c.setTimeInMillis(mBundleRouteTime * 1000);
		}

		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay();
	}

	/**
	 * Unlike setDateTime it has no empty check. Invite and update modes therefore need a line time
	 * that parses as an int.
	 */
	private void setDateTimeByFrom() {
		final Calendar c = Calendar.getInstance();
		if (mRoute != null) {
			long mBundleRouteTime = Integer.parseInt(mRoute.getLineTime());
			c.setTimeInMillis(mBundleRouteTime * 1000);
		}
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		log("setDateTimeByFrom mYear :"+mYear+",mMeo:"+mMonth+",date:"+mDay);
		updateDateDisplay();
	}
    /**
     * When the route is marked any time, the time fields take the current hour and minute, so the
     * picker opens at now. Otherwise they come from the route's line time. The any-time check
     * dereferences mRoute, so a route is required.
     */
    private void setTimeOfDayByFrom() {
		final Calendar c = Calendar.getInstance();
		if (mRoute != null) {
              long mBundleRouteTime = Integer.parseInt(mRoute.getLineTime());
              c.setTimeInMillis(mBundleRouteTime * 1000);
		}
         if(mRoute.isAnyTime()){
          	final Time t = new Time();
  			t.setToNow();
  			mHour = t.hour;
  			mMinute = t.minute; 
        }else
        {
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
        }
		updateTimeDisplay();
	}
	/**
	 * Same source rule as setDateTime, for hour and minute.
	 */
	private void setTimeOfDay() {
		final Calendar c = Calendar.getInstance();
		if (mRoute != null&&!Util.isEmpty(mRoute.getLineTime())) {
			long mBundleRouteTime = Integer.parseInt(mRoute.getLineTime());
			c.setTimeInMillis(mBundleRouteTime * 1000);
		}
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		updateTimeDisplay();
	}

    /**
     * Zero-pads both parts, so hour 7 and minute 5 show "07:05". The result is the time part
     * onClickPublishBtn sends.
     */
    private void updateTimeDisplay() {
		mTimeTv.setText(new StringBuilder().append(mHour < 10 ? "0" + mHour : mHour).append(":").append(mMinute < 10 ? "0" + mMinute : mMinute));
	}
	/**
	 * Shows year/MM/DD with the month shifted from zero-based, so mMonth 0 and day 9 show as "01"
	 * and "09". onClickPublishBtn swaps the slashes for dashes.
	 */
	private void updateDateDisplay() {
		mDateTv.setText(new StringBuilder().append(mYear).append("/").append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("/")
				.append((mDay < 10) ? "0" + mDay : mDay));
	}
    /**
     * The legacy dialog API creates each dialog once and caches it, which is why onPrepareDialog
     * resets it on every show.
     */
    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			break;
		case TIME_DIALOG_ID:
			dialog = new TimePickerDialog(this, mTimeSetListener, mHour, mMinute, true);
			break;
		}
		return dialog;
	}
    /**
     * Without this, a cached picker would reopen on its old values after the fields changed from
     * the route or from the clear icons.
     */
    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	switch (id) {
	case DATE_DIALOG_ID:
		((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
		break;
	case TIME_DIALOG_ID:
		((TimePickerDialog) dialog).updateTime(mHour, mMinute);
		break;
	}
    }   
   /**
    * Picking a date replaces the any-time label and shows the clear icon, so the date becomes part
    * of the sent time.
    */
   private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			publishRoutePublish_tv_date_xx.setVisibility(View.VISIBLE);
			updateDateDisplay();
		}
	};
	/**
	 * Same as the date listener, for the time label and its clear icon.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			mTimeImaDele.setVisibility(View.VISIBLE);
			updateTimeDisplay();
		}
	};

	/**
	 * 生成起点、途经点、终点的Base64编码JSON
	 */
	public String initPoints() {
		// Keys are "1" to "n" in travel order: start, pass points, end. One pass point gives
		// {"1":start,"2":pass,"3":end}. Needs the start and end RoutePassInfo whenever their
		// address and point are set.
		String point=null;
        if (!Util.isEmpty(mStartAddress) && mStartPoint != null && !Util.isEmpty(mEndAddress) && mEndPoint != null) {
              try {
		     JSONObject pointJSONObject = new JSONObject();
		     int index = 1;
		     JSONObject start = mStartRoutePassInfo.toJSONObject();
		     pointJSONObject.put("" + index, start);
		     index = index + 1;
		     if (mRoutePassInfoList != null) {
			  for (int i = 0; i < mRoutePassInfoList.size(); i++) {
				 RoutePassInfo routePassInfo = mRoutePassInfoList.get(i);
				 JSONObject object = routePassInfo.toJSONObject();
				 pointJSONObject.put("" + index, object);
				 index = index + 1;
			   }
		     }

		     JSONObject end = mEndRoutePassInfo.toJSONObject();
		     pointJSONObject.put("" + index, end);
		     String pointTmp = pointJSONObject.toString();
		     log("route point :" + pointTmp);
		     // Base64.DEFAULT wraps long output with line breaks. The bytes come from the platform
		     // default charset.
		     point = Base64.encodeToString(pointTmp.getBytes(), Base64.DEFAULT);
	      } catch (JSONException e) {
		     e.printStackTrace();
	       }
        }
		return point;
	}

    /**
     * Request codes for the start, end and pass-point search screens and for the add-car screen,
     * matched in onActivityResult.
     */
    private final int ACTIVITY_REQUESTCODE_START = 0;
    private final int ACTIVITY_REQUESTCODE_END = 1;
    private final int ACTIVITY_REQUESTCODE_PASSPOINT = 2;
    public final int Activity_REQUESTCODE_FINISHCAR = 3;

    /**
     * The position indexes mMyCarList, the same list the adapter shows, so the clicked cell and
     * the chosen car match.
     */
    private AdapterView.OnItemClickListener mGridViewOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		    log("GridView OnItemClickListener arg1 = " + arg1 + ", arg2 = " + arg2);
		    mSelectedCarInfo = mMyCarList.get(arg2);
		    gridViewAdapter.setCheckCarInfo(mSelectedCarInfo);
		    gridViewAdapter.notifyDataSetChanged();
		}
    };

	private void getMyCarListHttpRequest() {
		// URL
		String api = "/car/mycars";
		log("getRoutePublisDataHttpRequest : api = " + api);

		// Only one car-list request runs at a time; a refetch after adding a car stops any earlier
		// one.
		if (mGetMyCarListHttpRequest != null) {
			mGetMyCarListHttpRequest.stopRequest();
			mGetMyCarListHttpRequest = null;
		}

		mGetMyCarListHttpRequest = new HttpRequest(mContext, api);
		mGetMyCarListHttpRequest.setRequestTag(HTTP_REQUEST_TAG_GET_MY_CAR_LIST);
		mGetMyCarListHttpRequest.setHttpRequestListeners(mHttpRequestListeners);
		mGetMyCarListHttpRequest.sendRequest();
	}

	/**
	 * Both tags show and close the progress dialog and report connection errors the same way; only
	 * the response parser differs.
	 */
	private HttpRequest.HttpRequestListeners mHttpRequestListeners = new HttpRequest.HttpRequestListeners() {

		@Override
		public void beforeHttpRequest(HttpRequest httpRequest, String requestTag) {
			log("beforeHttpRequest() ...");
			if (requestTag.equals(HTTP_REQUEST_TAG_PUBLISH_ROUTE)) {
				showProgressDialog();
			}else if(requestTag.equals(HTTP_REQUEST_TAG_GET_MY_CAR_LIST)){
                showProgressDialog();
			}
		}

		@Override
		public void receiveResponse(HttpRequest httpRequest, String requestTag, String resultResponse) {
			log("receiveResponse() ...");
			if (requestTag.equals(HTTP_REQUEST_TAG_PUBLISH_ROUTE)) {
               closeProgressDialog();
				jsonPublishRoute(resultResponse);
			}else if(requestTag.equals(HTTP_REQUEST_TAG_GET_MY_CAR_LIST)){
               closeProgressDialog();
               jsonParseGetMyCarList(resultResponse);
            }
		}

		@Override
		public void errorResponse(HttpRequest httpRequest, String requestTag) {
			log("errorResponse() ...");
			if (requestTag.equals(HTTP_REQUEST_TAG_PUBLISH_ROUTE)) {
                closeProgressDialog();
                showToast(getString(R.string.serverConnectError));
			} else if(requestTag.equals(HTTP_REQUEST_TAG_GET_MY_CAR_LIST)){
        	   closeProgressDialog();
        	   showToast(getString(R.string.serverConnectError));
			}
		}
    };
	/**
	 * Parses the car-list response. Envelope failures are handled by checkServerResponse with its
	 * own message.
	 */
	private void jsonParseGetMyCarList(String resultResponse) {

		try {
			JSONObject resultResponseJSONObject = new JSONObject(resultResponse);
			boolean checkServerResponse = checkServerResponse(resultResponseJSONObject, getString(R.string.getRoutePublishDataFail),
					true);
			if (checkServerResponse == false) {
				return;
			}

			String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");
			JSONObject dataJSONObject = new JSONObject(data);
			String result = Util.getStringFromJSONObject(dataJSONObject, "result");
			if (result.equals("101")) {  //查询成功
				// "cars" is first read as a string to test that it exists, then read again as an
				// array. A value that is not an array throws and lands in the catch with the same
				// failure toast.
				String carList = Util.getStringFromJSONObject(dataJSONObject, "cars");
				if (carList != null) {
					JSONArray arrayObj = dataJSONObject.getJSONArray("cars");
					mMyCarList = CarInfo.jsonOrderInfoList(arrayObj);
					// A null parsed list opens the add-car prompt instead of the grid.
					if (mMyCarList != null) {
						initCarInfo();
					}else{
                   	 // 完善车辆信息
                    	goPerfectCarInfo();
                    }
				} else {
					showToast(getString(R.string.getRoutePublishDataFail));
				}
			}else{
				showToast(getString(R.string.getRoutePublishDataFail));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			log(getString(R.string.serverResponseResult));
            showToast(getString(R.string.getRoutePublishDataFail));
		}
	}

    /**
     * Values match the "routeoperationType" extra that initData reads.
     */
    static class RouteOpeationType {

		public static final int ROUTE_PUBLISH = 0;//发布
		public static final int ROUTE_INVITE = 1;//邀约
		public static final int ROUTE_UPDATE = 2;//修改
        
	}

    private HttpRequest mGetMyCarListHttpRequest;

    public boolean isInvite() {
		return RouteOpeationType.ROUTE_INVITE == mOperationType;
	}

	public boolean isUpdate() {
		return RouteOpeationType.ROUTE_UPDATE == mOperationType;
	}
	/**
	 * 显示dialog
	 */
	public void goPerfectCarInfo() {
	   // Builds a new dialog on each call. Its OK button opens the add-car screen for result, and
	   // a RESULT_OK there refetches the car list.
	   log("goPerfectCarInfo goPerfectCarInfo");
       mFactory = new DialogFactory(mContext, mContext.getResources());
       mFactory.setDialogFactoryListener(mClickListener);
       mFactory.showDialog("完善车辆信息", "", true);
	}
    private DialogFactory mFactory;

	/**
	 * 完善车辆信息
	 */
	private DialogFactory.DialogFactoryOkClickListener mClickListener = new DialogFactory.DialogFactoryOkClickListener() {

		@Override
		public void onFirstBtnListener() {

		}

		// Starts the add-car screen with Activity_REQUESTCODE_FINISHCAR, so its result comes back
		// through onActivityResult.
		@Override
		public void okOnClickListener(int type) {
			Intent intent = new Intent(mContext, AuthInfo_AddCarActivity.class);
            startActivityForResult(intent, Activity_REQUESTCODE_FINISHCAR);
            
		}

	};
    /**
     * Each search screen returns a "RoutePassInfoList" extra. Start and end take only its first
     * element, while the pass case takes the whole list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    log("onActivity resutl requestCode :"+requestCode);
    switch (requestCode) {
    case ACTIVITY_REQUESTCODE_START:
           if (RESULT_OK == resultCode && data != null) {
            ArrayList<RoutePassInfo> routePassInfos = data.getParcelableArrayListExtra("RoutePassInfoList");
             if (routePassInfos != null) {
                 updateStart(routePassInfos);
           }
        }
         break;
      case ACTIVITY_REQUESTCODE_END:
           if (RESULT_OK == resultCode && data != null) {
             ArrayList<RoutePassInfo> routePassInfos = data.getParcelableArrayListExtra("RoutePassInfoList");
             if (routePassInfos != null) {
                 updateEnd(routePassInfos);
               }
            }
            break;
      case ACTIVITY_REQUESTCODE_PASSPOINT:
            if (RESULT_OK == resultCode && data != null) {
                ArrayList<RoutePassInfo> routePassInfos = data.getParcelableArrayListExtra("RoutePassInfoList");
                // A missing pass list reaches updatePass as null, which clears the pass points and
                // restores the placeholder label.
                updatePass(routePassInfos);
              }
            break;
      case Activity_REQUESTCODE_FINISHCAR:
           if (RESULT_OK == resultCode) {
               log("finish car list http");
               getMyCarListHttpRequest();
         }
         break;
    }

     }

    /**
     * Replaces all three start fields together so the publish checks, initPoints and insertHistory
     * agree. An empty or null list changes nothing.
     */
    public void updateStart(ArrayList<RoutePassInfo> routePassInfos) {
    if (routePassInfos == null || routePassInfos.size() == 0) {
       return;
      }
       RoutePassInfo routePassInfo = routePassInfos.get(0);
       if (routePassInfo != null) {
         mStartRoutePassInfo = routePassInfo;
         mStartAddress = routePassInfo.getAddress();
         mStartPoint = new LatLonPoint(routePassInfo.getLatitude(), routePassInfo.getLongitude());
         mTvStart.setText(mStartAddress);
         log("updateStart Start :mStartAddress =" + mStartAddress + ",mStartPoint=" + mStartPoint);
	 }
    }
    /**
     * The end-side counterpart of updateStart.
     */
    public void updateEnd(ArrayList<RoutePassInfo> routePassInfos) {
    if (routePassInfos == null || routePassInfos.size() == 0) {
        return;
     }
     RoutePassInfo routePassInfo = routePassInfos.get(0);
     if (routePassInfo != null) {
         mEndRoutePassInfo = routePassInfo;
         mEndAddress = routePassInfo.getAddress();
         mEndPoint = new LatLonPoint(routePassInfo.getLatitude(), routePassInfo.getLongitude());
         mTvEnd.setText(mEndAddress);
         log("updateEnd mEndAddress :mEndAddress =" + mEndAddress + ",mEndPoint=" + mEndPoint);
	}
     }

    /**
     * An empty or null list clears the pass points to null and shows addPass. Otherwise the label
     * joins the addresses with commas, so two points read "A,B".
     */
    public void updatePass(ArrayList<RoutePassInfo> routePassInfos) {
    if (routePassInfos == null || routePassInfos.size() == 0) {
       mRoutePassInfoList = null;
       mTvPass.setText(getString(R.string.addPass));
       return;
       }
       // Keeps the caller's list object, so later reversals by the swap button act on that same
       // list.
       mRoutePassInfoList = routePassInfos;
       String passStr = null;
       for (int i = 0; i < mRoutePassInfoList.size(); i++) {
       RoutePassInfo routePassInfo = routePassInfos.get(i);
       if (passStr == null) {
          passStr = routePassInfo.getAddress();
         } else {
          passStr = passStr + ("," + routePassInfo.getAddress());
        }
     }
     mTvPass.setText(passStr);
    }

    /**
     * Changes only the label; the address and point fields stay as they were.
     */
    public void changeStartAddress(String start) {
    mTvStart.setText(start);
    }

    public void changeEndAddress(String end) {
    mTvEnd.setText(end);
    }

    /**
     * Returns a new list with the same elements, so adding or removing on it leaves the source
     * list unchanged.
     */
    public List<RoutePassInfo> changePassAddress(List<RoutePassInfo> routes) {
    List<RoutePassInfo> passInfos = new ArrayList<RoutePassInfo>();
    passInfos.addAll(routes);
    return passInfos;
    }

    /**
     * The dialog edits a copy of the flags, so cancelling leaves the saved days unchanged. Only
     * the positive button copies them back and rebuilds mDates. Any earlier dialog is cancelled
     * first.
     */
    public void createRepeatCycleDialog() {
    final boolean[] flags = new boolean[7];// 周一至周日
    for (int i = 0; i < mSelectedRepeatedCycleFlag.length; i++) {
	flags[i] = mSelectedRepeatedCycleFlag[i];
		}
        if(mRepeatCycleDialog!=null){
           mRepeatCycleDialog.cancel();
           mRepeatCycleDialog = null;
          }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 显示对话框
        builder.setTitle(getString(R.string.pleaseSelect));
        // AlertDialog updates the checkedItems array as items are toggled, so the empty click
        // handler is enough and flags holds the user's choice when the positive button runs.
        builder.setMultiChoiceItems(mRepeatCycleArray, flags, new DialogInterface.OnMultiChoiceClickListener() {

           @Override
           public void onClick(DialogInterface dialog, int which, boolean isChecked) {

           }
        });
     // Rebuilds mDates from the flags in day order and then refreshes the label and radios.
     builder.setPositiveButton(" 确 定 ", new DialogInterface.OnClickListener() {

     @Override
     public void onClick(DialogInterface dialog, int which) {
     mDates.clear();
	for (int i = 0; i < flags.length; i++) {
        if (flags[i]) {
             mDates.add(weeks[i]);
          }

     mSelectedRepeatedCycleFlag[i] = flags[i];
      }
      updateRepeatCycleTv();
      }
    });
	builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

		}
		
	});
     mRepeatCycleDialog = builder.create();
     mRepeatCycleDialog.show();
    }

    /**
     * Joins the selected day names with commas. isAllTrue needs all seven flags set. isWorkTrue
     * needs flags 0 to 4 set and 5 to 6 clear. Flags set for the first and third days only give
     * "name0,name2" and uncheck both radios.
     */
    public void updateRepeatCycleTv() {

    String selectedRepeatCycle = null;

    boolean isAllTrue = true;
    boolean isWorkTrue = true;
    for (int i = 0; i < mSelectedRepeatedCycleFlag.length; i++) {
	if (mSelectedRepeatedCycleFlag[i] == true) {
		if (selectedRepeatCycle == null) {
			selectedRepeatCycle = mRepeatCycleArray[i];
		} else {
			selectedRepeatCycle = selectedRepeatCycle + "," + mRepeatCycleArray[i];
	    }
		if (i >= 5) {
		    isWorkTrue = false;
	   	}
	 } else {
		if (i < 5) {
			isWorkTrue = false;
	         }
		isAllTrue = false;
	   }
         }

        // All or workday selections replace the joined names with a single label and check the
        // matching radio. That re-enters mOnCheckedChangeListener, which re-applies the same days.
        // With no day selected the label becomes empty.
        if (isAllTrue) {
	     selectedRepeatCycle = getString(R.string.repeatCycle_allDate);
             mRadioButtonallday.setChecked(true);
		     mRadioButtonworkday.setChecked(false);
       } else if (isWorkTrue) {
            selectedRepeatCycle = getString(R.string.repeatCycle_workDate);
            mRadioButtonallday.setChecked(false);
            mRadioButtonworkday.setChecked(true);
      } else {
           mRadioButtonallday.setChecked(false);
           mRadioButtonworkday.setChecked(false);
        }
        if (selectedRepeatCycle == null) {
          selectedRepeatCycle = "";
        }
         mRepeatCycleTv.setText(selectedRepeatCycle);
    }
    
   /**
    * Column names for one history row; address goes into "poiaddress" and data holds the display
    * address.
    */
   public ContentValues createInsertData(String data, String address, long createTime, double latitude, double longitude) {
	ContentValues cv = new ContentValues();
	cv.put("data", data);
	cv.put("poiaddress", address);
	cv.put("create_time", createTime);
	cv.put("latitude", latitude);
	cv.put("longitude", longitude);
	return cv;
      }

    /**
     * Runs only after a successful publish, which passed the checks for start and end. The poi
     * addresses are read again from the RoutePassInfo objects, so values from searches, swaps and
     * history picks all land in the database.
     */
    public void insertHistory() {
	log("start :" + mStartAddress + ",end:" + mEndAddress);
	mpoiStartAddress = mStartRoutePassInfo.getPoiAddress();
	mpoiEndAddress = mEndRoutePassInfo.getPoiAddress();
	ContentValues startValues = createInsertData(mStartAddress, mpoiStartAddress, System.currentTimeMillis(), mStartPoint.getLatitude(),
			mStartPoint.getLongitude());
	ContentValues endValues = createInsertData(mEndAddress, mpoiEndAddress, System.currentTimeMillis(), mEndPoint.getLatitude(),
			mEndPoint.getLongitude());
	List<ContentValues> l = new ArrayList<ContentValues>();
	l.add(startValues);
	l.add(endValues);
	this.mSearchHistoryDB.batchInsertContent(l);
    }

    /**
     * 显示历史记录填充PopupWindow 
     * @param v
     */
    public void showPopupStart(View v) {
	// Reloads the history every time the popup opens, and an empty history shows noHistoryRecord
	// instead.
	mSearchHisotryList = mSearchHistoryDB.getAllHistroyEntity();
	log("showPopupStar :" + mSearchHisotryList);
	if (mSearchHisotryList == null || mSearchHisotryList.size() == 0) {
         showToast(getString(R.string.noHistoryRecord));
		return;
	}
	// Built once. Its item click reads the shared history field, which each show reloads, so
	// positions match the list just displayed.
	if (mPopupStartPopup == null) {
		mPopupStartPopup = new PopupMenu(this);
    	View rootView=LayoutInflater.from(this).inflate(R.layout.publish_route_history_list, null);
    	mStartListView = (ListView) rootView.findViewById(R.id.listview);
		mStartListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			RouteSearchResult result = mSearchHisotryList.get(position);
         log("@@@@@@@@@@@@@@onItemclcicc"+result);
         updateStartInfo(result.getData(), result.getAddress(), result.getLatitude(), result.getLongitude());
			mPopupStartPopup.mPopupWindow.dismiss();
		    }
		});
		mPopupStartPopup.setContentView(rootView);
		mPopupStartPopup.preShow();
        
		// Places the popup directly under the start row: x is the row's screen x plus its left, y
		// is its screen y plus its height. Width matches the row and height is 220 dp in pixels.
		int[] location1 = new int[2];
		mAddStartLi.getLocationOnScreen(location1);
		int[] iconLocation = new int[2];
		v.getLocationOnScreen(iconLocation);
		mWidth = mAddStartLi.getWidth();
		log("start Width:"+mWidth);
		mStartXp = location1[0]+mAddStartLi.getLeft();
		mStartYp = location1[1] + mAddStartLi.getHeight();
		
		mPopupStartPopup.mPopupWindow.setWidth(mWidth);
		mPopupStartPopup.mPopupWindow.setHeight((int)Util.dptoPx(220,getScreenDp()));
        }
	// A new adapter is set on each show, so the reused popup lists the freshly loaded entries.
	mStartHistoryAdapter = new RouteSearchAdapter(mContext, mSearchHisotryList);
	mStartListView.setAdapter(mStartHistoryAdapter);
       mPopupStartPopup.mPopupWindow.showAtLocation((View) this.findViewById(R.id.rootView), Gravity.NO_GRAVITY, mStartXp, mStartYp);
}
    /**
     * Same flow as showPopupStart, anchored under the end row and filling the end fields.
     */
    public  void showPopupEnd(View v) {
   	 mSearchHisotryList = mSearchHistoryDB.getAllHistroyEntity();
   	 if(mSearchHisotryList == null || mSearchHisotryList.size() == 0){
       	    showToast(getString(R.string.noHistoryRecord));
               return;
          }
          // Built once, like the start popup; later shows only replace the adapter.
          if (mPopupEndPopup == null) {
          mPopupEndPopup = new PopupMenu(this);
          View rootView = LayoutInflater.from(this).inflate(R.layout.publish_route_history_list, null);
          mEndListView = (ListView) rootView.findViewById(R.id.listview);
      		mEndListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      			@Override
      			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
              RouteSearchResult result = mSearchHisotryList.get(arg2);
           	  log("@@@@@@@@@@@@@@end onItemclick"+result);
              updateEndInfo(result.getData(), result.getAddress(), result.getLatitude(), result.getLongitude());
              mPopupEndPopup.mPopupWindow.dismiss();
      			}
      		});
      		mPopupEndPopup.setContentView(rootView);
      		mPopupEndPopup.preShow();
      		int[] location1 = new int[2];
      		mAddEndLi.getLocationOnScreen(location1);
      		int[] iconLocation = new int[2];
      		v.getLocationOnScreen(iconLocation);
      		
      		mWidth = mAddEndLi.getWidth();
      		mEndXp = location1[0]+mAddEndLi.getLeft();
      		mEndYp = location1[1] + mAddEndLi.getHeight();
      		
      		mPopupEndPopup.mPopupWindow.setWidth(mWidth);
      		mPopupEndPopup.mPopupWindow.setHeight((int)Util.dptoPx(220,getScreenDp()));
          }
          mEndHistoryAdapter = new RouteSearchAdapter(mContext, mSearchHisotryList);
     	 mEndListView.setAdapter(mEndHistoryAdapter);
          mPopupEndPopup.mPopupWindow.showAtLocation((View) this.findViewById(R.id.rootView), Gravity.NO_GRAVITY,mEndXp, mEndYp);
      }

	/**
	 * Builds a new start RoutePassInfo from the history row, so initPoints and insertHistory see
	 * the picked place and not an older one.
	 */
	public void updateStartInfo(String start, String d, double latitude, double longtiude){
       mStartAddress=start;
	   mpoiStartAddress=d;
       mStartPoint=new LatLonPoint(latitude, longtiude);
		mTvStart.setText(mStartAddress);
		mStartRoutePassInfo=new RoutePassInfo();
		mStartRoutePassInfo.setAddress(start);
		mStartRoutePassInfo.setLatitude(latitude);
		mStartRoutePassInfo.setLongitude(longtiude);
		mStartRoutePassInfo.setPoiAddress(d);	//被搜索的点的具体描述信息	  
	}
	/**
	 * The end-side counterpart of updateStartInfo.
	 */
	public void updateEndInfo(String end,String endaddress, double latitude, double longtiude){
       mEndAddress=end;
	   mpoiEndAddress=endaddress;
       mEndPoint=new LatLonPoint(latitude, longtiude);
		mTvEnd.setText(mEndAddress);
		mEndRoutePassInfo=new RoutePassInfo();
		mEndRoutePassInfo.setAddress(end);
		mEndRoutePassInfo.setPoiAddress(endaddress);
		mEndRoutePassInfo.setLatitude(latitude);
		mEndRoutePassInfo.setLongitude(longtiude);
	}

}
