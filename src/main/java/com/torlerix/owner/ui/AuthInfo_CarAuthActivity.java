/*
 * Shows the signed-in owner's cars and keeps that list in step with the add-car and car-detail
 * screens. onCreate calls initView, which builds the list and adapter, shows the progress state
 * and sends the "/car/mycars" request through AuthInfoCarAuth. The reply comes back in
 * onReceiveHttpRequestResponse, which checks its tag and time before jsonParseGetCarList refills
 * mCarInfos and switches between the list and the ViewWait panel. When the add screen returns, the
 * whole list is reloaded. When the detail screen returns, a delete or edit is applied to the
 * matching local entry without a reload.
 */
package com.torlerix.owner.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import com.torlerix.owner.R;
import com.torlerix.owner.adapter.CarListAdapter;
import com.torlerix.owner.api.AuthInfoCarAuth;
import com.torlerix.owner.entity.CarInfo;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.DateUtils;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.Util;
import com.torlerix.owner.widget.TitleBar;
import com.torlerix.owner.widget.ViewWait;
import com.torlerix.owner.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthInfo_CarAuthActivity extends BaseActivity
{
	/**
	 * Tag that the mHttpRequestListeners callbacks compare against to pick out car-list requests.
	 */
	private static final String HTTP_REQUEST_TAG_GET_CAR_LIST = "getCarList";
	
	private HttpRequest mGetCarListHttpRequest; 
	
	/**
	 * CarListAdapter gets this same list instance, so it must be changed in place (clear, remove,
	 * set) and never reassigned, or the adapter would keep showing the old list.
	 */
	private List<CarInfo> mCarInfos;
	private CarListAdapter mCarListAdapter;
	
	private AuthInfoCarAuth mAuthInfoCarAuth;
	
	private XListView mCarListLv;
	private ViewWait mViewWait;
	
	/**
	 * Request codes that tell onActivityResult which child screen has returned.
	 */
	private static final int REQUESTCODE_ADD_CAR = 1;
	private static final int REQUESTCODE_CAR_DETAIL = 2;
	
	/**
	 * Values expected in the "CarChangeType" extra returned by the car-detail screen.
	 */
	public static final String DELETE_CAR = "deleteCar";
	public static final String EDIT_CAR = "editCar";
	
    @Override protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        setIsBindHttpRequestService(true);
        
        setHasTop(true);
        setContentView(R.layout.auth_info_car_auth);
        
       	// As shown, initData always returns true, so initView always runs.
       	if(!initData())
    	{
    		finish();
    		return;
    	}
       	
       	initView();
    }
    
    @Override protected void onDestroy()
    {
    	super.onDestroy();
    	
    	// Stops any request still in flight so it does not call back into a destroyed screen.
    	if(mGetCarListHttpRequest != null)
    	{
    		mGetCarListHttpRequest.stopRequest();
    		mGetCarListHttpRequest = null;
    	}
    }
    
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		log("onActivityResult : requestCode = " + requestCode + ",resultCode = " + resultCode + ",data = " + data);
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// A newly added car is not in the local list yet, so the whole list is fetched again.
		if( (REQUESTCODE_ADD_CAR == requestCode) && (RESULT_OK == resultCode))
		{
			getCarListHttpRequest();			
		}					
		else if( (REQUESTCODE_CAR_DETAIL == requestCode) && (RESULT_OK == resultCode))
		{
			if(data != null)
			{
				Bundle bundle = data.getExtras();
				if(bundle != null)
				{
					String carChangeType = bundle.getString("CarChangeType");
					
					if(carChangeType.equals(DELETE_CAR))
					{
						int carIndex = bundle.getInt("CarIndex");
						// Range check ignores a stale index, for example if the list has been
						// reloaded with fewer cars since the detail screen opened.
						if( (carIndex >= 0) && (carIndex < mCarInfos.size()))
						{
							mCarInfos.remove(carIndex);
							
							mCarListAdapter.notifyDataSetChanged();
						}						
					}
					else if(carChangeType.equals(EDIT_CAR))
					{
						int carIndex = bundle.getInt("CarIndex");
						CarInfo carInfoTmp = bundle.getParcelable("CarInfo");
						
						if( (carIndex >= 0) && (carIndex < mCarInfos.size()) && (carInfoTmp != null) )
						{
							CarInfo carInfo = mCarInfos.get(carIndex);
							// The carId must match, so an edit is dropped if the index now points
							// at a different car after a reload or reorder.
							if(carInfo.getCarId().equals( carInfoTmp.getCarId()))
							{
								carInfo.setCarInfo( carInfoTmp);
								
								mCarListAdapter.notifyDataSetChanged();
							}
						}						
					}		
				}
			}
		}
	}
    
    private boolean initData()
    {
    	return true;
    }
    
    private void initView()
    {
    	// The list exists before the adapter is built so that both share one instance.
    	mCarInfos = new ArrayList<CarInfo>();
    	mCarListLv = (XListView)findViewById(R.id.lv_authInfoCarAuth_carlist);
		mCarListLv.setXListViewListener(mCarListIXListViewListener);
		mCarListLv.setOnItemClickListener(mCarListOnItemClickListener);
		// Only pull-to-refresh is enabled, because the endpoint returns the whole list at once.
		mCarListLv.setPullLoadEnable(false);
		mCarListAdapter = new CarListAdapter(mContext, mCarInfos);
		mCarListLv.setAdapter(mCarListAdapter);
    	
		mViewWait = (ViewWait)findViewById(R.id.viewWait);
		mViewWait.setNetDataLoadListener(mDataAgainLoadListener);
		
    	setTitleBar( getString(R.string.carAuthManage), mOperationListener);
    	setTitleBarRightBtnHide(false, getString(R.string.add));    	
    	
    	// The progress state shows in ViewWait before the first request. A successful parse
    	// replaces it with the list.
    	dispWaitProgressBar();
    	
    	getCarListHttpRequest();
    }
    
    /**
     * Ends both XListView animations. Every way a load can finish reaches this call.
     */
    private void onCarListLoad()
	{
		mCarListLv.stopRefresh();
		mCarListLv.stopLoadMore();
	}
    
    private AdapterView.OnItemClickListener mCarListOnItemClickListener = new AdapterView.OnItemClickListener()
    {
		
    	/* position:当前点击了哪一行 */
    	@Override 
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    	{
			//根据position获取该行数据，可以通过判断该行数据具体做什么事情
        	log("onItemClick() position = " + position + ",mCarInfos.size() = " + mCarInfos.size());
        	
        	// Click positions are one ahead of mCarInfos. For example, position 1 opens
        	// mCarInfos[0], and position 0 falls outside the check and is ignored.
        	position--;
        	if( (position < 0) || (position >= mCarInfos.size()))
        		return;
        	          	
        	CarInfo carInfo = mCarInfos.get(position);
        	log("onClick: carInfo CarId = " + carInfo.getCarId());
        	// The index goes with the car so the detail screen can hand it back as "CarIndex".
        	transferToCarDetailActivity(carInfo, position);
		}
	};
    
    private XListView.IXListViewListener mCarListIXListViewListener = new XListView.IXListViewListener()
    {
		@Override public void onRefresh() 
		{
			getCarListHttpRequest();
		}
		@Override public void onLoadMore()
		{
		}
	};
	
	private void getCarListHttpRequest()
	{
    	String api= "/car/mycars";
		
		log("getCarListHttpRequest : api = " + api);
		
	    // Built lazily, once MainActivity's shared service object exists. If that object is still
	    // null, the toast shows and nothing is sent.
	    if(mAuthInfoCarAuth == null && MainActivity.httpRequestServiceOperate != null)
		{
			mAuthInfoCarAuth = new AuthInfoCarAuth(mContext, MainActivity.httpRequestServiceOperate);
		}
		
		if(mAuthInfoCarAuth == null)
		{
			showToast("车辆验证失败");
			return;			
		}	

		if(!mAuthInfoCarAuth.sendHttpRequest(api))
		{
			showToast("车辆验证失败");
			return;			
		}		
	    
	    // The progress dialog opens only after a successful send. onReceiveHttpRequestResponse
	    // closes it.
	    showProgressDialog();		
	}
	
	@Override protected void onReceiveHttpRequestResponse(String httpTag, long time, String responseResult, Parcelable extendParam)
	{
		super.onReceiveHttpRequestResponse(httpTag, time, responseResult, extendParam);
		
		/* 车辆列表请求响应处理 */
		if("AuthInfoCarAuth".equals(httpTag) && (mAuthInfoCarAuth != null) && (time == mAuthInfoCarAuth.getTime()))
		{
			closeProgressDialog();
			
			// A fixed marker string for a connection failure, handled in place of JSON.
			if("HttpRequestConnectError".equals(responseResult))
			{
				showToast( getString(R.string.serverConnectError));
				dispPromptText(getString(R.string.getDataFail));
				onCarListLoad();
			}
			else
				jsonParseGetCarList(responseResult);
		}
	}
	
	/**
	 * 解析B端-车辆详情列表返回数据
	 * @param resultResponse:车辆详情列表返回数据
	 */
	private void jsonParseGetCarList(String resultResponse)
	{
		try 
		{
			JSONObject resultResponseJSONObject = new JSONObject(resultResponse);

			// On a failed check the fail prompt shows, and the method stops the refresh itself
			// before returning early.
			if (!checkServerResponse(resultResponseJSONObject, getString(R.string.getDataFail), true))  // 响应解析错误或响应结果为否
			{
				dispPromptText(getString(R.string.getDataFail));
				onCarListLoad();				
				return;
			}
			
			// The "data" field holds a JSON string, which is parsed again as its own object.
			String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");
			JSONObject dataJSONObject = new JSONObject(data);
			
			String result = Util.getStringFromJSONObject(dataJSONObject, "result");
			// Only result "101" counts as success. Any other code shows the no-data toast and the
			// fail prompt.
			if(result.equals("101"))
			{
				// Clearing first makes a refresh replace the list rather than add to it. If "cars"
				// is null, the list stays empty and the no-data branch runs.
				mCarInfos.clear();
				
				JSONArray arrayObj;
				
				if (!dataJSONObject.isNull("cars"))  
				{
					arrayObj = dataJSONObject.getJSONArray("cars");  
					CarInfo.jsonOrderInfoList(arrayObj, mCarInfos); 
				}
				 
				/* 解析完毕，刷新车辆列表 */
				if (mCarInfos.size() != 0)
				{
					mCarListAdapter.notifyDataSetChanged();
					// Records the time of this successful refresh for the pull header.
					mCarListLv.setRefreshTime(DateUtils.formateMillisecond(System.currentTimeMillis()));
					
					dispCarListView();
				} 
				else 
				{
					showToast(getString(R.string.noData));
					dispPromptText(getString(R.string.noData));
				}
			}
			else
			{
				showToast(getString(R.string.noData));
				dispPromptText(getString(R.string.getDataFail));
			}
			
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			log(getString(R.string.serverResponseResult));
			showToast(getString(R.string.noData));
			dispPromptText(getString(R.string.getDataFail));
		}
		
		// Reached after success, after a non-101 result and after a JSON error. The early return
		// above stops the refresh on its own.
		onCarListLoad();	
	}
    
	private void dispCarListView()
	{
		showViewWaitBrother(mCarListLv, mViewWait);
	}
	
	/**
	 * The boolean passed to showViewWait separates the prompt mode (true) from the progress mode
	 * (false) used by dispWaitProgressBar.
	 */
	private void dispPromptText(String promptMsg)
	{
		showViewWait(mCarListLv, mViewWait, true);
	}
	
	private void dispWaitProgressBar()
	{
		showViewWait(mCarListLv, mViewWait, false);
	}
    
    private TitleBar.OperationListener mOperationListener = new TitleBar.OperationListener()
	{
		// The right title-bar button opens the add-car screen. Its result is handled by the
		// REQUESTCODE_ADD_CAR branch.
		@Override public void operationEvent(View v) 
		{
			Intent intent = new Intent(mContext, AuthInfo_AddCarActivity.class);
			startActivityForResult(intent, REQUESTCODE_ADD_CAR);
		}
		
		@Override public void backEvent() 
		{
			finish();
		}
	};
	
	ViewWait.DataAgainLoadListener mDataAgainLoadListener = new ViewWait.DataAgainLoadListener()
	{
		// A retry from ViewWait switches back to the progress state before it requests again.
		@Override public void onLoadRefresh()
		{
			dispWaitProgressBar();
			
			getCarListHttpRequest();			
		}
	};
	
	/**
	 * Callbacks keyed by HTTP_REQUEST_TAG_GET_CAR_LIST feed the same parse and failure handling
	 * that onReceiveHttpRequestResponse uses.
	 */
	private HttpRequest.HttpRequestListeners mHttpRequestListeners = new HttpRequest.HttpRequestListeners() 
	{
		@Override public void beforeHttpRequest(HttpRequest httpRequest, String requestTag)
		{
			log("beforeHttpRequest() ...");
			
			if(requestTag.equals(HTTP_REQUEST_TAG_GET_CAR_LIST))  // 获取车辆列表请求
			{

			}
		}
		
		@Override public void receiveResponse(HttpRequest httpRequest, String requestTag, String resultResponse)
		{
			log("receiveResponse() ...");
			
			if(requestTag.equals(HTTP_REQUEST_TAG_GET_CAR_LIST))  // 获取车辆列表请求
			{
				jsonParseGetCarList(resultResponse);   // 解析车辆列表返回数据
			}
		}

		@Override public void errorResponse(HttpRequest httpRequest, String requestTag)
		{
			log("errorResponse() ...");

			if(requestTag.equals(HTTP_REQUEST_TAG_GET_CAR_LIST))  // 获取车辆列表请求
			{
				showToast(getString(R.string.serverConnectError));
				dispPromptText(getString(R.string.getDataFail));
				onCarListLoad();		
			}
		}
	};
	
	/**
	 * The keys "CarInfo" and "CarIndex" must match the ones onActivityResult reads back.
	 */
	private void transferToCarDetailActivity(CarInfo carInfo, int index)
	{
		Intent intent = new Intent(mContext, AuthInfo_CarDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("CarInfo", carInfo);
		bundle.putInt("CarIndex", index);
		intent.putExtras(bundle);

		startActivityForResult(intent, REQUESTCODE_CAR_DETAIL);
	}
}
