package com.torlerix.owner.api;

import android.content.Context;

import com.torlerix.owner.ui.MarianaApplication;
import com.torlerix.owner.util.HttpRequest;

import org.apache.http.message.BasicNameValuePair;

/**
 * 车主线路的android类
 */
public class RouteManager extends BaseManager {

	public RouteManager(Context context) {
		super(context);
	}

	/**
	 * 获取车主一批路线
	 * @param pageNumber 第几页
	 * @param size 几条
	 * @param status 所获取线路的状态
	 * @param RequestCode 请求代码
	 */
	public void getAllOwnerRouteListHttp(int pageNumber,int size,String status,String RequestCode) {
		String api = "/line/list";
		// Every method here writes the inherited httpRequest field, so each call replaces the
		// previous reference without stopping it.
		httpRequest = new HttpRequest(context,api,
				new BasicNameValuePair("userid", "0"),
				new BasicNameValuePair("page", pageNumber + ""),
				new BasicNameValuePair("count", size + ""),
				new BasicNameValuePair("status", status + ""));
		
		setHttpRequst(httpRequest, RequestCode);
	}
	
	/**
	 * 乘客列表请求，未选城市时使用当前定位城市
	 * @param pageNumber 第几页
	 * @param size 几条
	 * @param RequestCode 请求代码
	 */
	public void getAllPassengerRouteListHttp(int pageNumber,int size,String RequestCode) {
		// The located city is used only when choosecity is exactly the empty string. A null
		// localcity is then sent as "".
		String cityString = MarianaApplication.choosecity;
		if("".equals(cityString)){
			cityString = MarianaApplication.localcity;
			if(cityString == null){
				cityString = "";
			}
		}
		String api = "/lislave/search";
		httpRequest = new HttpRequest(context,api,
				new BasicNameValuePair("page", pageNumber + ""),
				new BasicNameValuePair("count", size + ""),
				new BasicNameValuePair("city", cityString));
		
		setHttpRequst(httpRequest, RequestCode);
	}
	
	/**
	 * 查看当前用户收藏了哪些线路
	 * @param pageNumber 第几页
	 * @param size 几条
	 * @param RequestCode 请求代码
	 */
	public void getMyCollectionRouteHttp(int pageNumber,int size,String RequestCode) {
		String api = "/lislave/search";
		// Same endpoint as the passenger search, but no city parameter is sent.
		httpRequest = new HttpRequest(context,api,
				new BasicNameValuePair("page", pageNumber + ""),
				new BasicNameValuePair("count", size + ""));
		
		setHttpRequst(httpRequest,RequestCode );
	}

	/**
	 * 设置常用线路或者取消
	 * @param common 是否常用
	 * @param lineid 想要操作的路线的id
	 * @param RequestCode 请求代码
	 */
	public void setMyCommonRouteHttp(String common,String lineid,String RequestCode){
		String api = "/line/setcommon";
		httpRequest = new HttpRequest(context,api,
				new BasicNameValuePair("common", common),
				new BasicNameValuePair("lineid", lineid));
		
		setHttpRequst(httpRequest, RequestCode);
	}
	
	/**
	 * 设置线路：取消
	 * @param lineid 想要取消的路线的id
	 * @param RequestCode 请求代码
	 */
	public void setCancelRouteHttp(String lineid,String RequestCode){
		String api = "/line/cancel";
		httpRequest = new HttpRequest(context,api,
				new BasicNameValuePair("lineid", lineid));
		
		setHttpRequst(httpRequest, RequestCode);
	}
	
	/**
	 * 设置线路:暂停
	 * @param lineid 想要暂停线路的id
	 * @param RequestCode 请求代码
	 */
	public void setPauseRouteHttp(String lineid,String RequestCode){
		String api = "/line/pasue";
		httpRequest = new HttpRequest(context,api,
				new BasicNameValuePair("lineid", lineid));
		
		setHttpRequst(httpRequest, RequestCode);
	}
	
	/**
	 * 设置路线:锁定线路
	 * @param lineid 想要锁定线路的id
	 * @param RequestCode 请求代码
	 */
	public void setLockRouteHttp(String lineid,String RequestCode){
		String api = "/line/lock";
		httpRequest = new HttpRequest(context,api,
				new BasicNameValuePair("lineid", lineid));
		
		setHttpRequst(httpRequest, RequestCode);
	}
	
	/**
	 * 更新线路
	 * @param common 未发送
	 * @param lineid 想要更新线路的id
	 * @param RequestCode 请求代码
	 */
	public void setUpdateRouteHttp(String common,String lineid,String RequestCode){
		String api = "/line/modify";
		httpRequest = new HttpRequest(context,api,
				new BasicNameValuePair("lineid", lineid));
		
		setHttpRequst(httpRequest, RequestCode);
	}
	
	/**
	 * 设置线路：是否可预约
	 * @param book 是否可预约
	 * @param lineid 想预约线路的id
	 * @param RequestCode 请求代码
	 */
	public void setCanBookRouteHttp(String book,String lineid,String RequestCode){
		String api = "/line/book";
		httpRequest = new HttpRequest(context,api,
				new BasicNameValuePair("lineid", lineid),
				new BasicNameValuePair("book", book));
		
		setHttpRequst(httpRequest, RequestCode);
	}
}
