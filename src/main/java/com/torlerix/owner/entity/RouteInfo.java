/*
 * Holds one route offered with a car, seats, fee and rules, and builds it from four JSON shapes
 * the server sends: a full detail object (jsonRoute), an ad detail object (jsonAdDetail), and two
 * list formats (parseOwnerRouteList, parsePassengerList) that also store the parsed batch in a
 * local database. Which fields get filled depends on which parser ran, so a consumer must not
 * assume that any one field is set. The object travels between Android components as a Parcelable,
 * and writeToParcel and CREATOR must keep their field order in step. Display helpers join circle
 * and address texts, list the waypoints between the endpoints, and rewrite the departure time when
 * the "any date" or "any time" flags are set.
 */
package com.torlerix.owner.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.torlerix.owner.R;
import com.torlerix.owner.db.OwnerRouteDB;
import com.torlerix.owner.db.PassengerRouteDB;
import com.torlerix.owner.util.DateUtils;
import com.torlerix.owner.util.LogUtil;
import com.torlerix.owner.util.StringUtils;
import com.torlerix.owner.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A mutable bean with only the default constructor; every reference field starts null and every
 * int starts 0 until a parser, a setter, set() or the Parcel creator fills it.
 */
public class RouteInfo implements Parcelable
{
    /**
     * Flag values stored as strings in isAnyTime and isAnyDate; isAnyTime() and isAnyDate()
     * compare only against LINE_TIME_ANY, so any other value, including null, reads as false.
     */
    public static final String LINE_TIME_NO_ANY = "0";
    public static final String LINE_TIME_ANY    = "1";
    
    /**
     * Log tag used when jsonRoute logs the raw weeks array.
     */
    private static String      tag              = "Route";
    
    private String             lineId;                                 // 线路id
    private String             userId;                                 // 用户id
    private String             carId;                                  // 车id
    /**
     * jsonRoute and parseOwnerRouteList fill this from "line_date", while jsonAdDetail and
     * parsePassengerList read "line_time"; getFormatLineTime splits its formatted form at the
     * first space.
     */
    private String             lineTime;                               // 线路出发时间
    private String             lineFee;                                // 单价
    private String             lineSeats;                              // 最大乘客数量
    private String             lineSex;                                // 性别要求
    private String             lineSmoke;                              // 吸烟要求
    private String             lineBag;                                // 包承诺
    private String             linePet;                                // 宠物承诺
    private String             refundLimit;                            // 回退限制
    private String             lineCreated;                            // 发布时间
    private String             lineNote;                               // 备注
    /**
     * In jsonRoute this is the address of the waypoint whose point_no is 1; the other parsers read
     * it from flat keys.
     */
    private String             original;                               // 起点
    private String             originalAddress;                        // 起点地址
    private String             originalCircle;                         // 起点位置圈
    /**
     * In jsonRoute this comes from the waypoint with the highest point_no; the other parsers read
     * flat keys.
     */
    private String             destination;                            // 终点
    private String             destinationAddress;                     // 终点地址
    private String             destinationCircle;                      // 终点目的圈
    /**
     * Filled from "line_hour" by jsonRoute and parseOwnerRouteList only; getFormatLineTime does
     * not use it.
     */
    private String             lineHour;
    /**
     * Raw flag string from "line_time_any"; use isAnyTime() for the boolean test.
     */
    private String             isAnyTime;
    /**
     * Raw flag string from "line_date_any"; use isAnyDate() for the boolean test.
     */
    private String             isAnyDate;
    
    /**
     * Set from a route-level "user_face" by the two list parsers; jsonRoute and jsonAdDetail put
     * the avatar on publishPersonInfo instead.
     */
    private String             headImgUrl;                             // 乘车人头像链接
    private String             lineStatus;                             // 线路状态
                                                                        
    /**
     * Ordered waypoints; getPassCircleAndAddress treats the first and last entries as the
     * endpoints and only lists those in between.
     */
    private List<RoutePassInfo> routePassList;                         // 线路途径点集合
    private CarInfo            carInfo;                                // 车辆信息
    private PublishPersonInfo  publishPersonInfo;                      // 发布人信息
    private List<RouteLeaveWordInfo> leaveWordList;                    // 线路留言集合
    private List<RouteOrderInfo> orderList;                                // 线路订单集合
    /**
     * Read from "line_repeat" by jsonRoute and both list parsers.
     */
    private int                repeat;                                 // 返程
                                                                        
    /**
     * Start and end passes are never filled by the parsers here; they arrive only through the
     * setters or the Parcel.
     */
    private RoutePassInfo      mStartPass;
    private RoutePassInfo      mEndPass;
    /**
     * Set only through setMyCarList or the Parcel; no parser in this class fills it.
     */
    private List<CarInfo>      myCarList;
    /**
     * Weekday strings taken from the "weekday" key of each entry of the "weeks" array in
     * jsonRoute; stays null when that array is absent or empty.
     */
    private List<String>       routeWeeks;
    /**
     * Read from "line_book" by jsonRoute and parseOwnerRouteList.
     */
    private int canBook;
    /**
     * Read from "line_common" by jsonRoute only.
     */
    private int lineCommon;
    /**
     * Read from "order_ings" by jsonRoute only.
     */
    private int orderUnFinishCount;
    
    
    public int getOrderUnFinishCount()
    {
        return orderUnFinishCount;
    }
    
    public void setOrderUnFinishCount(int orderUnFintsh)
    {
        this.orderUnFinishCount = orderUnFintsh;
    }
    
    public int getCanBook()
    {
        return canBook;
    }
    
    public void setCanBook(int canBook)
    {
        this.canBook = canBook;
    }
    
    public List<String> getRouteWeeks()
    {
        return routeWeeks;
    }
    
    public void setRouteWeeks(List<String> routeWeeks)
    {
        this.routeWeeks = routeWeeks;
    }
    
    public int getRepeat()
    {
        return repeat;
    }
    
    public void setRepeat(int repeat)
    {
        this.repeat = repeat;
    }
    
    public int getLineCommon()
    {
        return lineCommon;
    }
    
    public void setLineCommon(int lineCommon)
    {
        this.lineCommon = lineCommon;
    }
    
    public List<CarInfo> getMyCarList()
    {
        return myCarList;
    }
    
    public void setMyCarList(List<CarInfo> myCarList)
    {
        this.myCarList = myCarList;
    }
    
    public RoutePassInfo getStartPass()
    {
        return mStartPass;
    }
    
    public void setStartPass(RoutePassInfo startPass)
    {
        this.mStartPass = startPass;
    }
    
    public RoutePassInfo getEndPass()
    {
        return mEndPass;
    }
    
    public void setEndPass(RoutePassInfo endPass)
    {
        this.mEndPass = endPass;
    }
    
    public String getLineHour()
    {
        return lineHour;
    }
    
    public void setLineHour(String lineHour)
    {
        this.lineHour = lineHour;
    }
    
    public String getOriginalAddress()
    {
        return originalAddress;
    }
    
    public String getDestinationAddress()
    {
        return destinationAddress;
    }
    
    public void setOriginalAddress(String originalAddress)
    {
        this.originalAddress = originalAddress;
    }
    
    public void setDestinationAddress(String destinationAddress)
    {
        this.destinationAddress = destinationAddress;
    }

    public String getOriginalCircle()
    {
        return originalCircle;
    }

    public String getDestinationCircle()
    {
        return destinationCircle;
    }

    public void setOriginalCircle(String originalCircle)
    {
        this.originalCircle = originalCircle;
    }

    public void setDestinationCircle(String destinationCircle)
    {
        this.destinationCircle = destinationCircle;
    }

    public String getIsAnyTime()
    {
        return isAnyTime;
    }

    public String getIsAnyDate()
    {
        return isAnyDate;
    }

    public void setIsAnyTime(String isAnyTime)
    {
        this.isAnyTime = isAnyTime;
    }

    public void setIsAnyDate(String isAnyDate)
    {
        this.isAnyDate = isAnyDate;
    }

    /**
     * Copies field references from another route, so lists and nested objects are shared rather
     * than cloned, and changing a list through either route affects both. The mStartPass,
     * mEndPass, myCarList, canBook and orderUnFinishCount fields are not copied and keep this
     * object's own values.
     */
    public void set(RouteInfo route) {
        lineId = route.getLineId();                            // 线路id
        userId = route.getUserId();                            // 用户id
        carId = route.getCarId();                                // 车id
        lineTime = route.getLineTime();                            // 线路出发时间
        lineFee = route.getLineFee();                                // 单价
        lineSeats = route.getLineSeats();                            // 最大乘客数量
        lineSex = route.getLineSex();                            // 性别要求
        lineSmoke = route.getLineSmoke();                            // 吸烟要求
        lineBag = route.getLineBag();                                // 包承诺
        linePet = route.getLinePet();                                // 宠物承诺
        refundLimit = route.getRefundLimit();                            // 回退限制
        lineCreated = route.getLineCreated();                            // 发布时间
        lineNote = route.getLineNote();                                // 备注
        original = route.getOriginal();                            // 起点
        destination = route.getDestination();                            // 终点
        headImgUrl = route.getHeadImgUrl();                            // 乘车人头像链接
        lineStatus = route.getLineStatus();                            // 线路状态
        routePassList = route.getRoutePassList();                // 线路途径点集合
        carInfo = route.getCarInfo();                                // 车辆信息
        publishPersonInfo = route.getPublishPersonInfo();        // 发布人信息
        leaveWordList = route.getLeaveWordList();                // 线路留言集合
        orderList = route.getOrderList();                                // 线路订单集合
        repeat = route.getRepeat();
        lineCommon = route.getLineCommon();
        routeWeeks = route.getRouteWeeks();
        lineHour = route.getLineHour();
        originalAddress = route.getOriginalAddress();
        destinationAddress = route.getDestinationAddress();
        originalCircle = route.getOriginalCircle();
        destinationCircle = route.getDestinationCircle();
        isAnyTime = route.getIsAnyTime();
        isAnyDate = route.getIsAnyDate();
    }

    public String getLineStatus()
    {
        return lineStatus;
    }
    
    public void setLineStatus(String lineStatus)
    {
        this.lineStatus = lineStatus;
    }

    public List<RoutePassInfo> getRoutePassList()
    {
        return routePassList;
    }
    
    public void setRoutePassList(List<RoutePassInfo> routePassList)
    {
        this.routePassList = routePassList;
    }

    public String getLineId()
    {
        return lineId;
    }
    
    public void setLineId(String lineId)
    {
        this.lineId = lineId;
    }
    
    public String getUserId()
    {
        return userId;
    }
    
    public void setUserId(String userId)
    {
        this.userId = userId;
    }
    
    public String getCarId()
    {
        return carId;
    }
    
    public void setCarId(String carId)
    {
        this.carId = carId;
    }
    
    public String getLineTime()
    {
        return lineTime;
    }
    
    public void setLineTime(String leaveTime)
    {
        this.lineTime = leaveTime;
    }
    
    public String getLineFee()
    {
        return lineFee;
    }
    
    public void setLineFee(String price)
    {
        this.lineFee = price;
    }
    
    public String getLineSeats()
    {
        return lineSeats;
    }
    
    public void setLineSeats(String lineSeats)
    {
        this.lineSeats = lineSeats;
    }
    
    public String getLineSex()
    {
        return lineSex;
    }
    
    public void setLineSex(String lineSex)
    {
        this.lineSex = lineSex;
    }
    
    public String getLineSmoke()
    {
        return lineSmoke;
    }
    
    public void setLineSmoke(String lineSmoke)
    {
        this.lineSmoke = lineSmoke;
    }
    
    public String getLineBag()
    {
        return lineBag;
    }
    
    public void setLineBag(String lineBag)
    {
        this.lineBag = lineBag;
    }
    
    public String getLinePet()
    {
        return linePet;
    }
    
    public void setLinePet(String linePet)
    {
        this.linePet = linePet;
    }
    
    public String getLineCreated()
    {
        return lineCreated;
    }
    
    public void setLineCreated(String lineCreated)
    {
        this.lineCreated = lineCreated;
    }
    
    public String getLineNote()
    {
        return lineNote;
    }
    
    public void setLineNote(String lineNote)
    {
        this.lineNote = lineNote;
    }
    
    public String getOriginal()
    {
        return original;
    }
    
    public void setOriginal(String original)
    {
        this.original = original;
    }
    
    public String getDestination()
    {
        return destination;
    }
    
    public void setDestination(String destination)
    {
        this.destination = destination;
    }
    
    public String getHeadImgUrl()
    {
        return headImgUrl;
    }
    
    public void setHeadImgUrl(String headImgUrl)
    {
        this.headImgUrl = headImgUrl;
    }
    
    public CarInfo getCarInfo()
    {
        return carInfo;
    }
    
    public PublishPersonInfo getPublishPersonInfo()
    {
        return publishPersonInfo;
    }
    
    public void setCarInfo(CarInfo carInfo)
    {
        this.carInfo = carInfo;
    }
    
    public void setPublishPersonInfo(PublishPersonInfo publishPersonInfo)
    {
        this.publishPersonInfo = publishPersonInfo;
    }
    
    public String getRefundLimit()
    {
        return refundLimit;
    }
    
    public void setRefundLimit(String refundLimit)
    {
        this.refundLimit = refundLimit;
    }
    
    public List<RouteLeaveWordInfo> getLeaveWordList()
    {
        return leaveWordList;
    }
    
    public List<RouteOrderInfo> getOrderList()
    {
        return orderList;
    }
    
    public void setLeaveWordList(List<RouteLeaveWordInfo> leaveWordList)
    {
        this.leaveWordList = leaveWordList;
    }
    
    public void setOrderList(List<RouteOrderInfo> orderList)
    {
        this.orderList = orderList;
    }
    
    /**
     * Dumps every field, nested objects and lists included through their own toString, which makes
     * it useful for logging a parsed route.
     */
    @Override
    public String toString()
    {
        return "RouteInfo [lineId=" + lineId + ", userId=" + userId
                + ", carId=" + carId + ", lineTime=" + lineTime + ", lineFee="
                + lineFee + ", lineSeats=" + lineSeats + ", lineSex=" + lineSex
                + ", lineSmoke=" + lineSmoke + ", lineBag=" + lineBag
                + ", linePet=" + linePet + ", refundLimit=" + refundLimit
                + ", lineCreated=" + lineCreated + ", lineNote=" + lineNote
                + ", original=" + original + ", originalAddress="
                + originalAddress + ", originalCircle=" + originalCircle + ", destination="
                + destination + ", destinationAddress="
                + destinationAddress + ", destinationCircle=" + destinationCircle
                + ", lineHour=" + lineHour + ", isAnyTime=" + isAnyTime
                + ", isAnyDate=" + isAnyDate + ", headImgUrl=" + headImgUrl
                + ", lineStatus=" + lineStatus + ", routePassList="
                + routePassList + ", carInfo=" + carInfo
                + ", publishPersonInfo=" + publishPersonInfo + ", leaveWordList="
                + leaveWordList + ", orderList=" + orderList 
                + ", repeat=" + repeat + ", mStartPass=" + mStartPass
                + ", mEndPass=" + mEndPass + ", myCarList=" + myCarList
                + ", routeWeeks=" + routeWeeks + ", canBook=" + canBook
                + ", orderUnFinishCount=" + orderUnFinishCount
                +   ", lineCommon="
                + lineCommon + "]";
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    
    
    /**
     * The write order here is the read order in CREATOR.createFromParcel: all strings first, then
     * the lists and parcelables interleaved with the ints. Adding, removing or reordering a field
     * means making the same change at the same position on both sides, or every later field will
     * be read into the wrong slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        
        dest.writeString(lineId);
        dest.writeString(userId);
        dest.writeString(carId);
        dest.writeString(lineTime);
        dest.writeString(lineFee);
        dest.writeString(lineSeats);
        dest.writeString(lineSex);
        dest.writeString(lineSmoke);
        dest.writeString(lineBag);
        dest.writeString(linePet);
        dest.writeString(refundLimit);
        dest.writeString(lineCreated);
        dest.writeString(lineNote);
        dest.writeString(original);
        dest.writeString(originalAddress);
        dest.writeString(originalCircle);
        dest.writeString(destination);
        dest.writeString(destinationAddress);
        dest.writeString(destinationCircle);
        dest.writeString(headImgUrl);
        dest.writeString(lineStatus);
        dest.writeString(lineHour);
        dest.writeString(isAnyTime);
        dest.writeString(isAnyDate);
        // Lists go through writeList, so RoutePassInfo, RouteLeaveWordInfo, RouteOrderInfo and
        // CarInfo elements must themselves be types that Parcel can write.
        dest.writeList(routePassList);
        // The nested objects are written as Parcelables, so CarInfo, PublishPersonInfo and
        // RoutePassInfo must implement Parcelable.
        dest.writeParcelable(carInfo, flags);
        dest.writeParcelable(publishPersonInfo, flags);
        dest.writeList(leaveWordList);
        dest.writeList(orderList);
        dest.writeInt(repeat);
        dest.writeParcelable(mStartPass, flags);
        dest.writeParcelable(mEndPass, flags);
        dest.writeList(myCarList);
        dest.writeInt(lineCommon);
        // routeWeeks holds plain strings and is read back with readArrayList using the String
        // class loader.
        dest.writeList(routeWeeks);
        dest.writeInt(canBook);
        dest.writeInt(orderUnFinishCount);
    }
    
    /**
     * Joins the circle-and-address texts of the intermediate waypoints, skipping the first and
     * last entries, with ", " between them. It returns null when the list is null or holds fewer
     * than three entries, because then no point lies between the endpoints. For a list A, B, C, D
     * the loop runs for ii = 1 and 2 and yields "B, C", each part coming from that pass's
     * getCircleAndAddress.
     */
    public String getPassCircleAndAddress(Context context)
    {
        
        String passStr = null;
        
        if ( (routePassList != null) && (routePassList.size() >= 3))
        {
            for (int ii = 1; ii < routePassList.size() - 1; ii++)
            {
                
                // 获取途经点
                RoutePassInfo pass = routePassList.get(ii);
                // A null passStr means nothing has been appended yet, so the first part is taken
                // without a leading separator.
                if (passStr == null)
                {
                    
                    passStr = pass.getCircleAndAddress(context);
                }
                else
                {
                    passStr = passStr + ", " + pass.getCircleAndAddress(context);
                }
            }
        }
        
        return passStr;
    }

    /**
     * The constant is the receiver of equals, so a null flag gives false instead of throwing.
     */
    public boolean isAnyTime()
    {
        return LINE_TIME_ANY.equals(isAnyTime);
    }
    
    public boolean isAnyDate()
    {
        return LINE_TIME_ANY.equals(isAnyDate);
    }
    
    /**
     * Formats lineTime through DateUtils.formateString and, depending on the flags, replaces the
     * date part, the time part or both with the localized "every date" and "every time" texts.
     * With neither flag set, the formatted value is returned unchanged.
     */
    public String getFormatLineTime(Context context)
    {
        String time = DateUtils.formateString(lineTime);
        
        String ret = time;
        
        // The both-flags case is tested first so that it takes priority over the single-flag
        // branches below.
        if (isAnyTime() && isAnyDate())
        {
            ret = context.getString(R.string.car_start_everyDate) + "  " + 
                    context.getString(R.string.car_start_everytime) ;
        }
        else if (isAnyTime())
        {
            // Any time: the part that StringUtils.subStringEndString takes from the formatted
            // value with a space as the delimiter goes in front of the every-time text.
            String date = StringUtils.subStringEndString(time, " ");
            ret = date + "  " + 
                    context.getString(R.string.car_start_everytime) ;
        }
        else if (isAnyDate())
        {
            // Any date: only the text after the first space is kept, so for "D T" the result is
            // "every date" text, two spaces, then "T". If there is no space, indexOf returns -1,
            // substring(0) keeps the whole string, and it is placed after the every-date text.
            String date = time.substring(time.indexOf(" ") + 1);
            ret = context.getString(R.string.car_start_everyDate) + "  " + 
                    date;
        }
        
        return ret;
    }

    /**
     * When Util.isEmpty reports the circle as empty, returns the bare start name. Otherwise it
     * fills the circle_format resource with the circle as the first argument and the start name as
     * the second.
     */
    public String getOriginalCircleAndAddress(Context context) {
        String address = "";
        
        if(Util.isEmpty(originalCircle)) {
            address = original;
        } else {
            address = String.format(context.getString(R.string.circle_format), originalCircle, original);
        }
        
        return address;
    }
    
    /**
     * Same rule as getOriginalCircleAndAddress, applied to the destination circle and name.
     */
    public String getDestinationCircleAndAddress(Context context) {
        String address = "";
        
        if(Util.isEmpty(destinationCircle)) {
            address = destination;
        } else {
            address = String.format(context.getString(R.string.circle_format), destinationCircle, destination);
        }
        
        return address;
    }

    /**
     * Rebuilds a route from a Parcel in exactly the order writeToParcel wrote it; the two methods
     * must change together.
     */
    public static final Parcelable.Creator<RouteInfo> CREATOR = new Parcelable.Creator<RouteInfo>() {
        @Override
        public RouteInfo createFromParcel(Parcel source)
        {
            RouteInfo routeInfo = new RouteInfo();
            routeInfo.lineId = source.readString();
            routeInfo.userId = source.readString();
            routeInfo.carId = source.readString();
            routeInfo.lineTime = source.readString();
            routeInfo.lineFee = source.readString();
            routeInfo.lineSeats = source.readString();
            routeInfo.lineSex = source.readString();
            routeInfo.lineSmoke = source.readString();
            routeInfo.lineBag = source.readString();
            routeInfo.linePet = source.readString();
            routeInfo.refundLimit = source.readString();
            routeInfo.lineCreated = source.readString();
            routeInfo.lineNote = source.readString();
            routeInfo.original = source.readString();
            routeInfo.originalAddress = source.readString();
            routeInfo.originalCircle = source.readString();
            routeInfo.destination = source.readString();
            routeInfo.destinationAddress = source.readString();
            routeInfo.destinationCircle = source.readString();
            routeInfo.headImgUrl = source.readString();
            routeInfo.lineStatus = source.readString();
            routeInfo.lineHour = source.readString();
            routeInfo.isAnyTime = source.readString();
            routeInfo.isAnyDate = source.readString();
            // A fresh list is created before readList because readList fills an existing list.
            // This means the receiver never gets null for routePassList, leaveWordList or
            // orderList, even if the sender's field was null.
            routeInfo.routePassList = new ArrayList<RoutePassInfo>();
            source.readList(routeInfo.routePassList, RoutePassInfo.class.getClassLoader());
            routeInfo.carInfo = source.readParcelable(CarInfo.class.getClassLoader());
            routeInfo.publishPersonInfo = source.readParcelable(PublishPersonInfo.class.getClassLoader());
            routeInfo.leaveWordList = new ArrayList<RouteLeaveWordInfo>();
            source.readList(routeInfo.leaveWordList, RouteLeaveWordInfo.class.getClassLoader());
            routeInfo.orderList = new ArrayList<RouteOrderInfo>();
            source.readList(routeInfo.orderList, RouteOrderInfo.class.getClassLoader());
            routeInfo.repeat = source.readInt();
            routeInfo.mStartPass = source.readParcelable(RoutePassInfo.class.getClassLoader());
            routeInfo.mEndPass = source.readParcelable(RoutePassInfo.class.getClassLoader());
            // myCarList and routeWeeks use readArrayList, which builds the list itself, unlike the
            // three lists above that are filled into new ArrayLists.
            routeInfo.myCarList = source.readArrayList(CarInfo.class.getClassLoader());
            routeInfo.lineCommon = source.readInt();
            routeInfo.routeWeeks = source.readArrayList(String.class.getClassLoader());
            routeInfo.canBook = source.readInt();
            routeInfo.orderUnFinishCount = source.readInt();
            return routeInfo;
        }
        
        @Override
        public RouteInfo[] newArray(int size)
        {
            return new RouteInfo[size];
        }
    };

    /**
     * Parses a full route detail object and returns null for a null input. The endpoints are taken
     * from the "line_point" waypoints, and the optional "user", "car", "messages", "orders" and
     * "weeks" parts are added only when present and not JSON null. A JSONException from any nested
     * part propagates to the caller instead of yielding a partial route.
     */
    public static RouteInfo jsonRoute(JSONObject routeobj)
            throws JSONException
    {

        if (routeobj == null)
        {
            return null;
        }

        RouteInfo routeInfo = new RouteInfo();

        routeInfo.setLineId(Util.getStringFromJSONObject(routeobj, "line_id"));
        routeInfo.setUserId(Util.getStringFromJSONObject(routeobj, "user_id"));
        routeInfo.setCarId(Util.getStringFromJSONObject(routeobj, "car_id"));
        routeInfo.setLineStatus(Util.getStringFromJSONObject(routeobj,
                "line_status"));
        // The departure value comes from "line_date" in this schema, while jsonAdDetail reads
        // "line_time".
        routeInfo.setLineTime(Util.getStringFromJSONObject(routeobj,
                "line_date"));
        routeInfo.setLineHour(Util.getStringFromJSONObject(routeobj,
                "line_hour"));
        routeInfo.setLineFee(Util.getStringFromJSONObject(routeobj, "line_fee"));
        routeInfo.setLineSeats(Util.getStringFromJSONObject(routeobj,
                "line_seats"));
        routeInfo.setLineSex(Util.getStringFromJSONObject(routeobj, "line_sex"));
        routeInfo.setLineSmoke(Util.getStringFromJSONObject(routeobj,
                "line_smoke"));
        routeInfo.setLineBag(Util.getStringFromJSONObject(routeobj, "line_bag"));
        routeInfo.setLinePet(Util.getStringFromJSONObject(routeobj, "line_pet"));
        routeInfo.setLineCreated(Util.getStringFromJSONObject(routeobj,
                "line_created"));
        routeInfo.setLineNote(Util.getStringFromJSONObject(routeobj,
                "line_note"));
        routeInfo.setRefundLimit(Util.getStringFromJSONObject(routeobj,
                "line_refund"));
        routeInfo.setLineCommon(Util.getIntFromJSONObject(routeobj,
                "line_common"));
        routeInfo.setRepeat(Util.getIntFromJSONObject(routeobj, "line_repeat"));
        routeInfo.setCanBook(Util.getIntFromJSONObject(routeobj, "line_book"));
        routeInfo.setOrderUnFinishCount(Util.getIntFromJSONObject(routeobj, "order_ings"));
        routeInfo.setIsAnyDate(Util.getStringFromJSONObject(routeobj, "line_date_any"));
        routeInfo.setIsAnyTime(Util.getStringFromJSONObject(routeobj, "line_time_any"));

        // 线路途径点集合
        String pointStr = Util.getStringFromJSONObject(routeobj, "line_point");

        if (Util.isEmpty(pointStr) == false)
        {
            JSONArray pointArray = new JSONArray(pointStr);

            int pointNum = pointArray.length();

            if (pointNum > 0)
            {
                List<RoutePassInfo> routePassList = new ArrayList<RoutePassInfo>();

                // Starting at -1 makes the first waypoint the provisional destination, and any
                // later waypoint with a strictly higher point_no replaces it. For point_no values
                // 1, 3, 2, the start fields come from point 1 and the destination fields from
                // point 3. On a tie the earlier waypoint keeps the slot.
                int maxPointNum = -1;

                for (int ii = 0; ii < pointNum; ii++)
                {

                    JSONObject pointObj = pointArray.getJSONObject(ii);

                    // Waypoints are stored in JSON array order, not sorted by point_no, so the
                    // first and last list entries used by getPassCircleAndAddress follow the
                    // server's order, while original and destination follow point_no.
                    RoutePassInfo pointInfo = RoutePassInfo
                            .jsonRoutePassInfo(pointObj);

                    // 储存途径点
                    routePassList.add(pointInfo);

                    // 设置获取起点和终点
                    String pointNo = Util.getStringFromJSONObject(pointObj,
                            "point_no");

                    int pointNO = Util.stringToInt(pointNo);

                    // Only a waypoint numbered exactly 1 sets the start fields; if none has that
                    // number, original, originalAddress and originalCircle stay null.
                    if (pointNO == 1)
                    {
                        routeInfo.setOriginal(pointInfo.getAddress());
                        routeInfo.setOriginalAddress(pointInfo.getPoiAddress());
                        routeInfo.setOriginalCircle(pointInfo.getCircle());
                    }

                    if (pointNO > maxPointNum)
                    {
                        maxPointNum = pointNO;

                        routeInfo.setDestination(pointInfo.getAddress());
                        routeInfo.setDestinationAddress(pointInfo.getPoiAddress());
                        routeInfo.setDestinationCircle(pointInfo.getCircle());
                    }
                }

                routeInfo.setRoutePassList(routePassList);
            }
        }

        // 发布人信息
        if (routeobj.isNull("user") == false)
        {

            // org.json isNull is true both for a missing key and for JSON null, so in either case
            // publishPersonInfo stays null.
            JSONObject userObj = routeobj.getJSONObject("user");

            PublishPersonInfo publishPersonInfo = new PublishPersonInfo();

            publishPersonInfo.setCertedCarId(Util.getIntFromJSONObject(userObj,
                    "user_certed_car"));
            publishPersonInfo
                    .setCertedDriving(Util.getIntFromJSONObject(userObj,
                            "user_certed_driving"));
            publishPersonInfo.setCertedIdcard(Util.getIntFromJSONObject(userObj,
                    "user_certed_idcard"));
            publishPersonInfo.setHeadImgUrl(Util.getStringFromJSONObject(userObj,
                    "user_face"));
            publishPersonInfo.setNickName(Util.getStringFromJSONObject(userObj,
                    "user_nickname"));

            // The publisher's user id is copied from the route's "user_id", not read from the user
            // object.
            publishPersonInfo.setUserId(routeInfo.getUserId());

            publishPersonInfo.setCredit(Util.getStringFromJSONObject(userObj,
                    "credit"));
            routeInfo.setPublishPersonInfo(publishPersonInfo);
        }
        
        if(routeobj.isNull("car") == false)
        {
            // The car object is handed whole to CarInfo.jsonCarInfo; carInfo stays null when "car"
            // is absent.
            JSONObject carobj = routeobj.getJSONObject("car");
            
            // 车辆信息
            CarInfo carInfo = CarInfo.jsonCarInfo(carobj);
            routeInfo.setCarInfo(carInfo);

        }
        
        // 线路留言集合
        if (routeobj.isNull("messages") == false)
        {
            // "messages" must be a real JSON array here; the list conversion is done by
            // RouteLeaveWordInfo.jsonRouteLeaveWordList.
            JSONArray leaveArray = routeobj.getJSONArray("messages");
            
            List<RouteLeaveWordInfo> leaveList = RouteLeaveWordInfo.
                    jsonRouteLeaveWordList(leaveArray);
            routeInfo.setLeaveWordList(leaveList);
        }
        
        // 线路订单集合
        if(routeobj.isNull("orders") == false) {
            // "orders" is converted by RouteOrderInfo.jsonOrderInfoList into the route's order
            // list.
            JSONArray orderList = routeobj.getJSONArray("orders");

            List<RouteOrderInfo> messageList = RouteOrderInfo.jsonOrderInfoList(orderList);
            routeInfo.setOrderList(messageList);
        }
        
        if(routeobj.isNull("weeks") == false)
        {
            // 线路的星期集合
            JSONArray weeksArray = routeobj.getJSONArray("weeks");
            
            // Logs the raw weeks array under the class tag before it is parsed.
            LogUtil.log(tag, "weeks array:" + weeksArray);
            
            // An empty weeks array leaves routeWeeks null rather than setting an empty list.
            if ((weeksArray != null) && (weeksArray.length() > 0))
            {
                
                List<String> weeksList = new ArrayList<String>();
                for (int ii = 0; ii < weeksArray.length(); ii++)
                {
                    
                    JSONObject weekObj = weeksArray.getJSONObject(ii);
                    
                    // Each weeks entry must be an object with a "weekday" key; org.json getString
                    // throws JSONException when the key is missing, which aborts the whole
                    // jsonRoute call.
                    String week = weekObj.getString("weekday");
                    weeksList.add(week);
                }
                
                routeInfo.setRouteWeeks(weeksList);
            }
        }
        
        return routeInfo;

    }

    /**
     * Parses the ad-detail schema, in which the endpoints arrive as flat title and coordinate keys
     * plus "startArea" and "endArea" objects rather than a waypoint array. It builds a two-entry
     * pass list, start then end, and reads the publisher's sex as well. It returns null for null
     * input, and getJSONObject throws JSONException if either area object is missing.
     */
    public static RouteInfo jsonAdDetail(JSONObject routeObj) throws JSONException {
        if (routeObj == null)
        {
            return null;
        }

        RouteInfo routeInfo = new RouteInfo();

        // Car, status, hour, repeat and the other list-related fields are not read in this schema
        // and keep their defaults.
        routeInfo.setLineId(Util.getStringFromJSONObject(routeObj, "line_id"));
        routeInfo.setUserId(Util.getStringFromJSONObject(routeObj, "user_id"));
        routeInfo.setOriginal(Util.getStringFromJSONObject(routeObj, "start_point_title"));
        routeInfo.setDestination(Util.getStringFromJSONObject(routeObj, "end_point_title"));
        routeInfo.setOriginalAddress(Util.getStringFromJSONObject(routeObj, "originalAddress"));
        routeInfo.setDestinationAddress(Util.getStringFromJSONObject(routeObj, "destinationAddress"));
        routeInfo.setOriginalCircle(Util.getStringFromJSONObject(routeObj, "originalCircle"));
        routeInfo.setDestinationCircle(Util.getStringFromJSONObject(routeObj, "destinationCircle"));
        routeInfo.setIsAnyDate(Util.getStringFromJSONObject(routeObj, "line_date_any"));
        routeInfo.setIsAnyTime(Util.getStringFromJSONObject(routeObj, "line_time_any"));

        // The inner braces only limit the scope of the temporary coordinate and area variables.
        List<RoutePassInfo> pointList = new ArrayList<RoutePassInfo>();
        {
            String start_latitude = Util.getStringFromJSONObject(routeObj, "start_point_latitude");
            String start_longitude = Util.getStringFromJSONObject(routeObj, "start_point_longitude");

            JSONObject startArea = routeObj.getJSONObject("startArea");

            RoutePassInfo startPass = new RoutePassInfo();
            startPass.setAddress(Util.getStringFromJSONObject(routeObj, "start_point_title"));
            // Coordinates arrive as strings and are converted with Util.stringToDouble.
            startPass.setLatitude(Util.stringToDouble(start_latitude));
            startPass.setLongitude(Util.stringToDouble(start_longitude));
            // The same "originalAddress" value fills both the route field and the start pass's poi
            // address, so the two stay consistent.
            startPass.setPoiAddress(Util.getStringFromJSONObject(routeObj, "originalAddress"));
            startPass.setCity(Util.getStringFromJSONObject(startArea, "city"));
            startPass.setDistrict(Util.getStringFromJSONObject(startArea, "district"));
            startPass.setProvince(Util.getStringFromJSONObject(startArea, "province"));
            
            String end_latitude = Util.getStringFromJSONObject(routeObj, "end_point_latitude");
            String end_longitude = Util.getStringFromJSONObject(routeObj, "end_point_longitude");
            JSONObject endArea = routeObj.getJSONObject("endArea");
            
            RoutePassInfo endPass = new RoutePassInfo();
            endPass.setAddress(Util.getStringFromJSONObject(routeObj, "end_point_title"));
            endPass.setLatitude(Util.stringToDouble(end_latitude));
            endPass.setLongitude(Util.stringToDouble(end_longitude));
            endPass.setPoiAddress(Util.getStringFromJSONObject(routeObj, "destinationAddress"));
            endPass.setCity(Util.getStringFromJSONObject(endArea, "city"));
            endPass.setDistrict(Util.getStringFromJSONObject(endArea, "district"));
            endPass.setProvince(Util.getStringFromJSONObject(endArea, "province"));
            
            // Adding start first and end second keeps the first/last convention used by
            // getPassCircleAndAddress, which therefore returns null for this two-point list.
            pointList.add(startPass);
            pointList.add(endPass);
        }

        routeInfo.setRoutePassList(pointList);

        // This schema names the departure key "line_time"; getFormatLineTime formats whichever
        // value ends up in lineTime.
        routeInfo.setLineTime(Util.getStringFromJSONObject(routeObj, "line_time"));
        routeInfo.setLineFee(Util.getStringFromJSONObject(routeObj, "line_fee"));
        routeInfo.setLineSeats(Util.getStringFromJSONObject(routeObj, "line_seats"));
        routeInfo.setLineSex(Util.getStringFromJSONObject(routeObj, "line_sex"));
        routeInfo.setLineSmoke(Util.getStringFromJSONObject(routeObj, "line_smoke"));
        routeInfo.setLineBag(Util.getStringFromJSONObject(routeObj, "line_bag"));
        routeInfo.setLinePet(Util.getStringFromJSONObject(routeObj, "line_pet"));
        routeInfo.setLineCreated(Util.getStringFromJSONObject(routeObj, "line_created"));
        routeInfo.setLineNote(Util.getStringFromJSONObject(routeObj, "line_note"));

        // 发布人信息
        if (!routeObj.isNull("user"))
        {

            JSONObject userObj = routeObj.getJSONObject("user");

            PublishPersonInfo publishPersonInfo = new PublishPersonInfo();

            publishPersonInfo.setCertedCarId(Util.getIntFromJSONObject(userObj, "user_certed_car"));
            publishPersonInfo.setCertedDriving(Util.getIntFromJSONObject(userObj, "user_certed_driving"));
            publishPersonInfo.setCertedIdcard(Util.getIntFromJSONObject(userObj, "user_certed_idcard"));
            publishPersonInfo.setHeadImgUrl(Util.getStringFromJSONObject(userObj, "user_face"));
            publishPersonInfo.setNickName(Util.getStringFromJSONObject(userObj, "user_nickname"));

            publishPersonInfo.setUserId(routeInfo.getUserId());

            publishPersonInfo.setCredit(Util.getStringFromJSONObject(userObj, "credit"));
            // Only this parser reads "user_sex" into the publisher.
            publishPersonInfo.setSex(Util.getIntFromJSONObject(userObj, "user_sex"));
            
            routeInfo.setPublishPersonInfo(publishPersonInfo);
        }

        return routeInfo;
    }

    /**
     * Parses a JSON array string of route summaries, appends each route to the caller's routeList
     * (which is never cleared), and inserts the parsed batch into db when one is given. It returns
     * the array length, or 0 when the text does not parse as an array. Any exception is swallowed:
     * routes parsed before a failing element stay in routeList and are still stored, while the
     * return value is still the full array length.
     */
    public static int parseOwnerRouteList(String result,
            List<RouteInfo> routeList, OwnerRouteDB db) {
        List<RouteInfo> dbList = new ArrayList<RouteInfo>();

        int routeNum = 0;

        try
        {
            JSONArray resultArray = new JSONArray(result);

            routeNum = resultArray.length();

            // An empty array returns 0 before any database work is done.
            if (routeNum < 1)
            {
                return 0;
            }

            for (int ii = 0; ii < routeNum; ii++)
            {

                JSONObject routeObj = resultArray.getJSONObject(ii);
                RouteInfo routeInfo = new RouteInfo();
                routeInfo.setLineId(Util.getStringFromJSONObject(routeObj,
                        "line_id"));
                routeInfo.setUserId(Util.getStringFromJSONObject(routeObj,
                        "user_id"));
                routeInfo.setCarId(Util.getStringFromJSONObject(routeObj,
                        "car_id"));
                routeInfo.setLineTime(Util.getStringFromJSONObject(routeObj,
                        "line_date"));
                routeInfo.setLineHour(Util.getStringFromJSONObject(routeObj, "line_hour"));
                routeInfo.setLineFee(Util.getStringFromJSONObject(routeObj,
                        "line_fee"));
                routeInfo.setLineSeats(Util.getStringFromJSONObject(routeObj,
                        "line_seats"));
                routeInfo.setLineSex(Util.getStringFromJSONObject(routeObj,
                        "line_sex"));
                routeInfo.setLineSmoke(Util.getStringFromJSONObject(routeObj,
                        "line_smoke"));
                routeInfo.setLineBag(Util.getStringFromJSONObject(routeObj,
                        "line_bag"));
                routeInfo.setLinePet(Util.getStringFromJSONObject(routeObj,
                        "line_pet"));
                routeInfo.setLineCreated(Util.getStringFromJSONObject(routeObj,
                        "line_created"));
                routeInfo.setLineNote(Util.getStringFromJSONObject(routeObj,
                        "line_note"));
                // In this schema the endpoint names come from flat "original" and "destination"
                // keys, and no waypoint list is built, so routePassList stays null.
                routeInfo.setOriginal(Util.getStringFromJSONObject(routeObj,
                        "original"));
                routeInfo.setDestination(Util.getStringFromJSONObject(routeObj,
                        "destination"));
                routeInfo.setLineStatus(Util.getStringFromJSONObject(routeObj,
                        "line_status"));
                // The avatar comes from a route-level "user_face" key into headImgUrl, not into a
                // publisher object.
                routeInfo.setHeadImgUrl(Util.getStringFromJSONObject(routeObj,
                        "user_face"));
                
                routeInfo.setRepeat(Util.getIntFromJSONObject(routeObj, "line_repeat"));
                routeInfo.setCanBook(Util.getIntFromJSONObject(routeObj, "line_book"));
                
                routeInfo.setOriginalAddress(Util.getStringFromJSONObject(routeObj, "originalAddress"));
                routeInfo.setDestinationAddress(Util.getStringFromJSONObject(routeObj, "destinationAddress"));
                routeInfo.setOriginalCircle(Util.getStringFromJSONObject(routeObj, "originalCircle"));
                routeInfo.setDestinationCircle(Util.getStringFromJSONObject(routeObj, "destinationCircle"));
                routeInfo.setIsAnyDate(Util.getStringFromJSONObject(routeObj, "line_date_any"));
                routeInfo.setIsAnyTime(Util.getStringFromJSONObject(routeObj, "line_time_any"));
                
                // The same instance goes into both lists, so the database receives exactly the
                // objects the caller sees.
                routeList.add(routeInfo);
                dbList.add(routeInfo);
            }

        }
        catch (Exception e)
        {
        }
        
        // 储存线路到数据库
        if ((dbList.size() > 0) && (db != null))
        {
            // Storing happens only when at least one route was parsed and a db was passed; passing
            // null parses without persisting.
            db.insertList(dbList);
        }

        return routeNum;
    }
    
    
    
    /**
     * Same contract as parseOwnerRouteList (caller list appended, exceptions swallowed, array
     * length returned), but for the passenger schema. Endpoints here come from start/end titles
     * and coordinates into a two-entry pass list, and car, status, hour and booking fields are not
     * read.
     */
    public static int parsePassengerList(String result,
            List<RouteInfo> routeList, PassengerRouteDB db)
    {
        
        List<RouteInfo> dbList = new ArrayList<RouteInfo>();
        
        int routeNum = 0;
        
        try
        {
            JSONArray resultArray = new JSONArray(result);
            
            routeNum = resultArray.length();
            
            if (routeNum < 1)
            {
                return 0;
            }
            
            for (int ii = 0; ii < routeNum; ii++)
            {
                
                JSONObject routeObj = resultArray.getJSONObject(ii);
                RouteInfo routeInfo = new RouteInfo();
                routeInfo.setLineId(Util.getStringFromJSONObject(routeObj,
                        "line_id"));
                routeInfo.setUserId(Util.getStringFromJSONObject(routeObj,
                        "user_id"));
                
                // "line_repeat" is the only int field this schema reads.
                routeInfo.setRepeat(Util.getIntFromJSONObject(routeObj, "line_repeat"));
                
                routeInfo.setOriginal(Util.getStringFromJSONObject(routeObj,
                        "start_point_title"));
                routeInfo.setDestination(Util.getStringFromJSONObject(routeObj,
                        "end_point_title"));
                                
                List<RoutePassInfo> pointList = new ArrayList<RoutePassInfo>();
                {
                    String start_latitude = Util.getStringFromJSONObject(routeObj, "start_point_latitude");
                    String start_longitude = Util.getStringFromJSONObject(routeObj, "start_point_longitude");
                    
                    RoutePassInfo startPass = new RoutePassInfo();
                    // Here the title goes into the pass's poi address, not its address as in
                    // jsonAdDetail, and no city, district or province is set.
                    startPass.setPoiAddress(Util.getStringFromJSONObject(routeObj, "start_point_title"));
                    startPass.setLatitude(Util.stringToDouble(start_latitude));
                    startPass.setLongitude(Util.stringToDouble(start_longitude));

                    String end_latitude = Util.getStringFromJSONObject(routeObj, "end_point_latitude");
                    String end_longitude = Util.getStringFromJSONObject(routeObj, "end_point_longitude");
                    
                    RoutePassInfo endPass = new RoutePassInfo();
                    endPass.setPoiAddress(Util.getStringFromJSONObject(routeObj, "end_point_title"));
                    endPass.setLatitude(Util.stringToDouble(end_latitude));
                    endPass.setLongitude(Util.stringToDouble(end_longitude));
                    
                    pointList.add(startPass);
                    pointList.add(endPass);
                }

                // The list always holds start then end, so getPassCircleAndAddress returns null
                // for these routes.
                routeInfo.setRoutePassList(pointList);
                
                // The departure value is read from "line_time", as in jsonAdDetail.
                routeInfo.setLineTime(Util.getStringFromJSONObject(routeObj, "line_time"));
                routeInfo.setLineFee(Util.getStringFromJSONObject(routeObj, "line_fee"));
                routeInfo.setLineSeats(Util.getStringFromJSONObject(routeObj, "line_seats"));
                routeInfo.setLineSex(Util.getStringFromJSONObject(routeObj, "line_sex"));
                routeInfo.setLineSmoke(Util.getStringFromJSONObject(routeObj, "line_smoke"));
                routeInfo.setLineBag(Util.getStringFromJSONObject(routeObj, "line_bag"));
                routeInfo.setLinePet(Util.getStringFromJSONObject(routeObj, "line_pet"));
                routeInfo.setLineCreated(Util.getStringFromJSONObject(routeObj, "line_created"));
                routeInfo.setLineNote(Util.getStringFromJSONObject(routeObj, "line_note"));

                // As in the owner list, the avatar is a route-level "user_face" value.
                routeInfo.setHeadImgUrl(Util.getStringFromJSONObject(routeObj, "user_face"));
                
                routeInfo.setOriginalAddress(Util.getStringFromJSONObject(routeObj, "originalAddress"));
                routeInfo.setDestinationAddress(Util.getStringFromJSONObject(routeObj, "destinationAddress"));
                routeInfo.setOriginalCircle(Util.getStringFromJSONObject(routeObj, "originalCircle"));
                routeInfo.setDestinationCircle(Util.getStringFromJSONObject(routeObj, "destinationCircle"));
                routeInfo.setIsAnyDate(Util.getStringFromJSONObject(routeObj, "line_date_any"));
                routeInfo.setIsAnyTime(Util.getStringFromJSONObject(routeObj, "line_time_any"));
                
                routeList.add(routeInfo);
                dbList.add(routeInfo);
            }
            
        }
        catch (Exception e)
        {
        }
        
        // 储存线路到数据库
        if ((dbList.size() > 0) && (db != null))
        {
            // Only routes appended before any exception reach this insert, the same as in
            // parseOwnerRouteList.
            db.insertList(dbList);
        }
        
        return routeNum;
    }
}
