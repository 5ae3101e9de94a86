/*
 * Models a passenger's order on a driver's carpool line, together with integer status codes and
 * their display labels. Instances come from server JSON through jsonOrderInfo, which the list
 * parsers call once per array element. They travel between components as Parcels, and
 * setRouteOrderInfo can overwrite every field from another instance. getStateDescribe turns status
 * into a label, and getFormatStartTime formats the departure time according to lineHour. Any new
 * field has to be added to setRouteOrderInfo, writeToParcel, createFromParcel and jsonOrderInfo,
 * or it is lost on copy, parceling or parsing.
 */
package com.torlerix.owner.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.torlerix.owner.R;
import com.torlerix.owner.util.DateUtils;
import com.torlerix.owner.util.StringUtils;
import com.torlerix.owner.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线路订单
 * 
 */
public class RouteOrderInfo implements Parcelable{
	/**
	 * Codes held in status and matched in getStateDescribe. Code 0 has no case there, so it is
	 * shown as the text "0".
	 */
	public final static int API_ORDER_STATUS_INVALID = 0;//无效
	public final static int API_ORDER_STATUS_UNPAYMENT = 1;//待付款
	public final static int API_ORDER_STATUS_PREPAYMENT = 2;//预付款
	public final static int API_ORDER_STATUS_AGREE = 3;//同意拼车
	public final static int API_ORDER_STATUS_REFUSE = 4;//拒绝拼车
	public final static int API_ORDER_STATUS_CANCEL = 5;//已取消
	public final static int API_ORDER_STATUS_PAYMENT = 6;//已付款
	public final static int API_ORDER_STATUS_REFUND_AGREE = 7;//同意退款
	public final static int API_ORDER_STATUS_REFUND_REFUSE = 8;//拒绝退款
	public final static int API_ORDER_STATUS_REFUND = 9;//申请退款
	public final static int API_ORDER_STATUS_APPEAL = 10;//申诉中
	public final static int API_ORDER_STATUS_HANDLE_FINISH = 11;//申诉处理完成
	public final static int API_ORDER_STATUS_COMPLETE = 12;//已完成
	/*
	 * 1、待付款
	 * 2、预付款
	 * 3、同意拼车
	 * 4、拒绝拼车
	 * 5、已取消
	 * 6、已付款
	 * 7、同意退款
	 * 8、拒绝退款
	 * 9、申请退款
	 * 10、申诉中
	 * 11、申诉处理完成
	 * 12、已完成
	 */
	private String orderId;// 拼车生成的订单ID
	private String userId; // 乘客或代乘人id
	private String lineId; // 司机发布线路id 
	/**
	 * Read from the JSON key "status" with getIntFromJSONObject, so it is stored as an int, while
	 * most other fields stay strings.
	 */
	private int status;// 订单状态 0无效,1待付款，2预付款，3同意拼车，4拒绝拼车，5已取消，6已付款，7同意退款，8拒绝退款，9申请退款，10申诉中，11申诉处理完成，12已完成
	private String money; // 拼车乘客支付金额
	private String note; // 拼车乘客留言
	private String updated; // 订单更新时间
	private String created; // 订单创建时间
	private String name; // 乘客或代乘人姓名
	private String headImgUrl; // 乘客或代乘人头像地址
	
	/**
	 * startStr and endStr come from "line_start" and "line_end".
	 */
	private String startStr;
	private String endStr;
	private String peopleNumber;//乘坐人数
	private String startTime;//开始时间
	/**
	 * Read from "line_hour". getFormatStartTime treats the exact string "0" as the every-trip
	 * case.
	 */
	private String lineHour;
	private int certedIdcard;//乘客（代乘人）是否认证身份证
	private int certedCarId;//乘客（代乘人）是否认证行驶证 
	private int certedDriving;//乘客（代乘人）是否认证驾驶证
	private int credit;//乘客信用
	/**
	 * Read from "points" and kept as a raw JSON string; nothing here parses it.
	 */
	private String routeInfo;//Json格式描述路线
	/**
	 * When this is 1 and status is 6, getStateDescribe shows "已评价" instead of "已付款".
	 */
	private int ownerEvaluate;//司机对订单的评价
	private int passangerEvaluate;//乘客对订单的评价
	/**
	 * Read from the JSON key "code_confirm".
	 */
	private int startCarpool;
	private int serviceEvaluate;//司机服务评分
	private int read;//司机是否已读
	private String phoneNumber;//乘客电话号码
	

	public String getOrderId() {
		return orderId;
	}
	public String getUserId() {
		return userId;
	}
	public String getLineId() {
		return lineId;
	}
	public String getMoney() {
		return money;
	}
	public String getNote() {
		return note;
	}
	public String getUpdated() {
		return updated;
	}
	public String getCreated() {
		return created;
	}
	public String getName() {
		return name;
	}
	public String getHeadImgUrl() {
		return headImgUrl;
	}
	
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setLineId(String lineId) {
		this.lineId = lineId;
	}
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public void setUpdated(String updated) {
		this.updated = updated;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}
	
	public String getStartStr() {
		return startStr;
	}
	
	public String getEndStr() {
		return endStr;
	}
	
	public void setStartStr(String startStr) {
		this.startStr = startStr;
	}
	
	public void setEndStr(String endStr) {
		this.endStr = endStr;
	}
	public String getPeopleNumber() {
		return peopleNumber;
	}
	public String getStartTime() {
		return startTime;
	}
	public int getCertedIdcard() {
		return certedIdcard;
	}
	public int getCertedCarId() {
		return certedCarId;
	}
	public int getCertedDriving() {
		return certedDriving;
	}
	
	public void setPeopleNumber(String peopleNumber) {
		this.peopleNumber = peopleNumber;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public void setCertedIdcard(int certedIdcard) {
		this.certedIdcard = certedIdcard;
	}
	public void setCertedCarId(int certedCarId) {
		this.certedCarId = certedCarId;
	}
	public void setCertedDriving(int certedDriving) {
		this.certedDriving = certedDriving;
	}
	public int getCredit() {
		return credit;
	}
	public String getRouteInfo() {
		return routeInfo;
	}
	public void setCredit(int credit) {
		this.credit = credit;
	}
	public void setRouteInfo(String routeInfo) {
		this.routeInfo = routeInfo;
	}
	public int getOwnerEvaluate() {
		return ownerEvaluate;
	}
	public int getPassangerEvaluate() {
		return passangerEvaluate;
	}
	public void setOwnerEvaluate(int ownerEvaluate) {
		this.ownerEvaluate = ownerEvaluate;
	}
	public void setPassangerEvaluate(int passangerEvaluate) {
		this.passangerEvaluate = passangerEvaluate;
	}
	public int getStartCarpool() {
		return startCarpool;
	}
	public void setStartCarpool(int startCarpool) {
		this.startCarpool = startCarpool;
	}
	public int getServiceEvaluate() {
		return serviceEvaluate;
	}
	public void setServiceEvaluate(int serviceEvaluate) {
		this.serviceEvaluate = serviceEvaluate;
	}
	public int getRead() {
		return read;
	}
	public void setRead(int read) {
		this.read = read;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	
	public String getLineHour() {
		return lineHour;
	}
	public void setLineHour(String lineHour) {
		this.lineHour = lineHour;
	}
	@Override
	public String toString() {
		return "RouteOrderInfo [orderId=" + orderId + ", userId=" + userId
				+ ", lineId=" + lineId + ", status=" + status + ", money="
				+ money + ", note=" + note + ", updated=" + updated
				+ ", created=" + created + ", name=" + name + ", headImgUrl="
				+ headImgUrl + ", startStr=" + startStr + ", endStr=" + endStr
				+ ", peopleNumber=" + peopleNumber + ", startTime=" + startTime 
				+ ", lineHour=" + lineHour
				+ ", certedIdcard=" + certedIdcard + ", certedCarId="
				+ certedCarId + ", certedDriving=" + certedDriving
				+ ", credit=" + credit + ", routeInfo=" + routeInfo
				+ ", ownerEvaluate=" + ownerEvaluate + ", passangerEvaluate="
				+ passangerEvaluate + ", startCarpool=" + startCarpool
				+ ", serviceEvaluate=" + serviceEvaluate + ", read=" + read
				+ ", phoneNumber=" + phoneNumber + "]";
	}
	
	/**
	 * Overwrites all 26 fields of this object with the values of orderInfo. String references are
	 * shared, which is harmless because strings are immutable. Passing null throws
	 * NullPointerException at the first getter.
	 */
	public void setRouteOrderInfo(RouteOrderInfo orderInfo) {
		orderId = orderInfo.getOrderId();
		userId = orderInfo.getUserId();
		lineId = orderInfo.getLineId();
		status = orderInfo.getStatus();
		money = orderInfo.getMoney();
		note = orderInfo.getNote();
		updated = orderInfo.getUpdated();
		created = orderInfo.getCreated();
		name = orderInfo.getName();
		headImgUrl = orderInfo.getHeadImgUrl();
		startStr = orderInfo.getStartStr();
		endStr = orderInfo.getEndStr();
		peopleNumber = orderInfo.getPeopleNumber();
		startTime = orderInfo.getStartTime();
		lineHour = orderInfo.getLineHour();
		certedIdcard = orderInfo.getCertedIdcard();
		certedCarId = orderInfo.getCertedCarId();
		certedDriving = orderInfo.getCertedDriving();
		credit = orderInfo.getCredit();
		routeInfo = orderInfo.getRouteInfo();
		ownerEvaluate = orderInfo.getOwnerEvaluate();
		passangerEvaluate = orderInfo.getPassangerEvaluate();
		startCarpool = orderInfo.getStartCarpool();
		serviceEvaluate = orderInfo.getServiceEvaluate();
		read = orderInfo.getRead();
		phoneNumber = orderInfo.getPhoneNumber();
		
	}
	@Override
	public int describeContents() {
		// Returns 0 because only strings and ints are written.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Strings and ints alternate in a fixed sequence, for example status comes fourth as an
		// int. createFromParcel must read the same types in the same order, or later fields
		// receive misaligned data.
		dest.writeString(orderId);
		dest.writeString(userId);
		dest.writeString(lineId);
		dest.writeInt(status);
		dest.writeString(money);
		dest.writeString(note);
		dest.writeString(updated);
		dest.writeString(created);
		dest.writeString(name);
		dest.writeString(headImgUrl);
		
		dest.writeString(startStr);
		dest.writeString(endStr);
		dest.writeString(peopleNumber);
		dest.writeString(startTime);
		dest.writeString(lineHour);
		dest.writeInt(certedIdcard);
		dest.writeInt(certedCarId);
		dest.writeInt(certedDriving);
		dest.writeInt(credit);
		dest.writeString(routeInfo);
		dest.writeInt(ownerEvaluate);
		dest.writeInt(passangerEvaluate);
		dest.writeInt(startCarpool);
		dest.writeInt(serviceEvaluate);
		dest.writeInt(read);
		dest.writeString(phoneNumber);
		
		
	}
	
	/**
	 * The static CREATOR that the Parcelable contract needs. Each read mirrors a write in
	 * writeToParcel one for one, including the switch between readString and readInt.
	 */
	public static final Parcelable.Creator<RouteOrderInfo> CREATOR = new Parcelable.Creator<RouteOrderInfo>() {

		@Override
		public RouteOrderInfo createFromParcel(Parcel source) {
			RouteOrderInfo orderInfo = new RouteOrderInfo();
			orderInfo.orderId = source.readString();
			orderInfo.userId = source.readString();
			orderInfo.lineId = source.readString();
			orderInfo.status = source.readInt();
			orderInfo.money = source.readString();
			orderInfo.note = source.readString();
			orderInfo.updated = source.readString();
			orderInfo.created = source.readString();
			orderInfo.name = source.readString();
			orderInfo.headImgUrl = source.readString();
			
			orderInfo.startStr = source.readString();
			orderInfo.endStr = source.readString();
			orderInfo.peopleNumber = source.readString();
			orderInfo.startTime = source.readString();
			orderInfo.lineHour = source.readString();
			orderInfo.certedIdcard = source.readInt();
			orderInfo.certedCarId = source.readInt();
			orderInfo.certedDriving = source.readInt();
			orderInfo.credit = source.readInt();
			orderInfo.routeInfo = source.readString();
			orderInfo.ownerEvaluate = source.readInt();
			orderInfo.passangerEvaluate = source.readInt();
			orderInfo.startCarpool = source.readInt();
			orderInfo.serviceEvaluate = source.readInt();
			orderInfo.read = source.readInt();
			orderInfo.phoneNumber = source.readString();
			
			return orderInfo;
		}

		@Override
		public RouteOrderInfo[] newArray(int size) {
			return new RouteOrderInfo[size];
		}
	};
	
	/**
	 * Returns null for a null object. Otherwise it creates an order and copies 26 keys through the
	 * Util helpers: the int fields use getIntFromJSONObject and the rest use
	 * getStringFromJSONObject.
	 */
	public static RouteOrderInfo jsonOrderInfo(JSONObject json) throws JSONException {
		RouteOrderInfo orderInfo = null;
		if (json == null)
			return orderInfo;
		
		orderInfo = new RouteOrderInfo();
		orderInfo.setCreated(Util.getStringFromJSONObject(json, "created"));
		orderInfo.setHeadImgUrl(Util.getStringFromJSONObject(json, "user_face"));
		// lineId comes from the key "line_group_id", not "line_id".
		orderInfo.setLineId(Util.getStringFromJSONObject(json, "line_group_id"));
		orderInfo.setMoney(Util.getStringFromJSONObject(json, "money"));
		orderInfo.setName(Util.getStringFromJSONObject(json, "nick_name"));
		orderInfo.setNote(Util.getStringFromJSONObject(json, "note"));
		orderInfo.setOrderId(Util.getStringFromJSONObject(json, "order_id"));
		orderInfo.setStatus(Util.getIntFromJSONObject(json, "status"));
		orderInfo.setUpdated(Util.getStringFromJSONObject(json, "updated"));
		orderInfo.setUserId(Util.getStringFromJSONObject(json, "user_id"));
		orderInfo.setStartStr(Util.getStringFromJSONObject(json, "line_start"));
		orderInfo.setEndStr(Util.getStringFromJSONObject(json, "line_end"));
		// peopleNumber comes from "quantity" and stays a string.
		orderInfo.setPeopleNumber(Util.getStringFromJSONObject(json, "quantity"));
		orderInfo.setStartTime(Util.getStringFromJSONObject(json, "line_time"));
		orderInfo.setLineHour(Util.getStringFromJSONObject(json, "line_hour"));
		orderInfo.setCertedCarId(Util.getIntFromJSONObject(json, "user_certed_car"));
		orderInfo.setCertedDriving(Util.getIntFromJSONObject(json, "user_certed_driving"));
		orderInfo.setCertedIdcard(Util.getIntFromJSONObject(json, "user_certed_idcard"));
		orderInfo.setPhoneNumber(Util.getStringFromJSONObject(json, "user_phone"));
		orderInfo.setCredit(Util.getIntFromJSONObject(json, "credit"));
		orderInfo.setRouteInfo(Util.getStringFromJSONObject(json, "points"));
		orderInfo.setOwnerEvaluate(Util.getIntFromJSONObject(json, "driver_appraise"));//司机对订单的评价
		orderInfo.setPassangerEvaluate(Util.getIntFromJSONObject(json, "passenger_appraise"));//乘客对订单的评价
		orderInfo.setStartCarpool(Util.getIntFromJSONObject(json, "code_confirm"));
		orderInfo.setServiceEvaluate(Util.getIntFromJSONObject(json, "service_driver"));//司机服务评分
		orderInfo.setRead(Util.getIntFromJSONObject(json, "driver_read"));//司机是否已读
	
		return orderInfo;
	}
	/**
	 * Returns null for a null or empty array, so callers must check for null. A non-object element
	 * makes getJSONObject throw and abandons the whole parse.
	 */
	public static List<RouteOrderInfo> jsonOrderInfoList(JSONArray json) throws JSONException {
		List<RouteOrderInfo> orderList = null;
		if (null == json || 0 == json.length())
			return orderList;
		JSONObject jo = null;
		RouteOrderInfo orderInfo = null;
		orderList = new ArrayList<RouteOrderInfo>();
		for (int i = 0; i < json.length(); i++){
			jo = json.getJSONObject(i);
			orderInfo = jsonOrderInfo(jo);
			if (orderInfo != null)
				orderList.add(orderInfo);
		}
		
		return orderList;
	}
	
	//增量添加订单列表，返回当前解析的数量
	public static int jsonOrderInfoList(JSONArray json, List<RouteOrderInfo> orderList) throws JSONException {
		// Appends to the caller's list instead of building a new one, which lets results from
		// several pages add up. For a null or empty array it returns 0 and leaves the list
		// unchanged. Otherwise orderList must be non-null. For example, a list holding 20 orders
		// plus an array of 10 objects leaves 30 in the list and returns 10.
		if (null == json || 0 == json.length())
			return 0;
			
		JSONObject jo = null;
		RouteOrderInfo orderInfo = null;
		for (int i = 0; i < json.length(); i++){
			jo = json.getJSONObject(i);
			orderInfo = jsonOrderInfo(jo);
			if (orderInfo != null)
				orderList.add(orderInfo);
		}
		
		// Returns the array length, which equals the number of orders added only when
		// jsonOrderInfo returns a value for every element.
		return json.length();
	}
	
	//获取订单状态描述
	public String getStateDescribe() {
		// Starts as the decimal text of status, so any code without a case keeps it: 0 gives "0"
		// and 13 gives "13".
		String result = status + "";
		switch (status) {
			case API_ORDER_STATUS_UNPAYMENT:
				result = "待付款";
				break;
			case API_ORDER_STATUS_PREPAYMENT:
				result = "预付款";
				break;
			case API_ORDER_STATUS_AGREE:
				result = "同意拼车";
				break;
			case API_ORDER_STATUS_REFUSE:
				result = "拒绝拼车";
				break;
			case API_ORDER_STATUS_CANCEL:
				result =  "已取消";
				break;
			case API_ORDER_STATUS_PAYMENT:
				// Status 6 (paid) has two labels, chosen by the driver's evaluation flag.
				// ownerEvaluate 1 gives "已评价" and any other value gives "已付款".
				if (ownerEvaluate == 1)
					result = "已评价";
				else
					result = "已付款";
				break;
			case API_ORDER_STATUS_REFUND_AGREE:
				result = "同意退款";
				break;
			case API_ORDER_STATUS_REFUND_REFUSE:
				result = "拒绝退款";
				break;
			case API_ORDER_STATUS_REFUND:
				result = "申请退款";
				break;
			case API_ORDER_STATUS_APPEAL:
				result = "申诉中";
				break;
			case API_ORDER_STATUS_HANDLE_FINISH:
				result = "申诉处理完成";
				break;
			case API_ORDER_STATUS_COMPLETE:
				result = "已完成";
				break;
			default:
				break;
		}
		
		return result;
	}
	
	//格式化出发时间，判断是按每次重复提示还是时间提示
	public String getFormatStartTime(Context context) {
		String result = null;
		// Calling equals on the literal means a null lineHour takes the else branch instead of
		// throwing.
		if("0".equals(lineHour)){//每次
			// Passes the formatted startTime and a space delimiter to subStringEndString, then
			// appends a space and the car_start_everytime string resource. The context is only
			// used to read that resource.
			result = StringUtils.subStringEndString(DateUtils.formateString(startTime), " ") + " " + context.getString(R.string.car_start_everytime);
		}else {
			// Any lineHour other than "0", null included, returns
			// DateUtils.formateString(startTime) unchanged.
			result = DateUtils.formateString(startTime);
		}
		
		return result;
	}
}
