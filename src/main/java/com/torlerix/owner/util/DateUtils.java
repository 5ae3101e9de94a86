/*
 * Converts between epoch times and date strings with SimpleDateFormat in the device's default time
 * zone. It also builds relative "time ago" labels, formats a second count as hh:mm:ss and checks
 * whether a year, month and day fall before today. Most methods create a new formatter on each
 * call; only friendly_time's older-than-ten-days branch uses the shared thread-local formatter.
 * Parse failures yield null, and formateString yields the literal "exception" on bad input.
 */
package com.torlerix.owner.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	
	/**
	 * SimpleDateFormat keeps mutable parsing state, so each thread gets its own instance instead
	 * of sharing one.
	 */
	private final static ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {  
        protected SimpleDateFormat initialValue() {  
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        }  
    };

	/**
	 * 格式化毫秒
	 * @param millisecond
	 * @return
	 */
	public static String formateMillisecond(long millisecond){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(new Date(millisecond));
	}
	/**
	 * 格式化秒
	 * @param second
	 * @return
	 */
	public static String formateInt(int second){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// The cast to long happens before multiplying. For example, 1,700,000,000 × 1000 would
		// overflow int arithmetic, but as a long it gives the correct millisecond value.
		long milliseconds = (long)second*1000;
		return sdf.format(new Date(milliseconds));
	}
	/**
	 * 格式化String
	 * @param time
	 * @return
	 */
	public static String formateString(String time){
		String result;
		if(StringUtils.isEmpty(time)){
			result = "exception";
		}else{
			try {
				// The string length picks the unit: more than 12 characters is read as
				// milliseconds, anything shorter as seconds. "1700000000" (10 chars) goes through
				// formateInt. A non-numeric value, or a short value too large for int, throws
				// NumberFormatException, which is caught below.
				if(time.length()>12){
					result = formateMillisecond(Long.parseLong(time));
				}else{
					int second = Integer.parseInt(time);
					result = formateInt(second);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return "exception";
			}
		}
		return result;
	}
	/**
	 * 按 yyyy-MM-dd HH:mm 解析时间字符串
	 */
	public static Date parseDateString(String date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date d = null;
		try {
			// On text that does not match the pattern, the method prints the ParseException and
			// returns null. The formatter is lenient by default, so out-of-range fields roll over
			// instead of failing.
			d = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}
	/**
	 * 按 yyyy-MM-dd 解析日期字符串
	 */
	public static Date parseDateStringTwo(String date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date d = null;
		try {
			d = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}
	/**
	 * 精确到秒的日志时间
	 */
	public static String formateDateLog(long millisecond){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date(millisecond));
	}
	
	/**
	  * 将毫秒时间字符串转换为友好的相对时间描述
	  * @param sdate
	  * @return String
	  */
	 @SuppressLint("SimpleDateFormat")
	public static String friendly_time(String sdate) {
		 LogUtil.log("tag", "sdate" + sdate);
	     Date time =  null;
	     if (sdate == null) {
	    	 return "";
	     }
	     SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd");
	     // sdate must be a millisecond count. A non-numeric value throws NumberFormatException,
	     // which is not caught here.
	     long t = Long.valueOf(sdate);
		 LogUtil.log("tag", "t==" + t);
	     time = new Date(t);
	     
	     String ftime = "";
	     Calendar cal = Calendar.getInstance();
	     String curDate = sfd.format(cal.getTime());
	     String paramDate = sfd.format(time);
	     // On the same calendar day the difference is floored to hours; under an hour it is
	     // floored to minutes with a minimum of 1. For example, 30 s ago gives max(0,1) = 1 and so
	     // "1分钟前", while 2 h 10 min ago gives "2小时前".
	     if (curDate.equals(paramDate)) {
	         int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
	         if (hour == 0)
	             ftime = Math.max((cal.getTimeInMillis() - time.getTime()) / 60000, 1) + "分钟前";
	         else
	             ftime = hour + "小时前";
	         return ftime;
	     }

	     // Local offset is added before dividing by 86,400,000, so day boundaries fall at local
	     // midnight. A future time gives negative days, matches no branch and returns "".
	     long lt = (time.getTime() + cal.getTimeZone().getOffset(time.getTime())) / 86400000;
	     long ct = (cal.getTimeInMillis() + cal.getTimeZone().getOffset(cal.getTimeInMillis())) / 86400000;
	     // For example, a time of 23:00 yesterday with now at 01:00 gives ct − lt = 1, so the
	     // result is "昨天".
	     int days = (int) (ct - lt);
	     if (days == 0) {
	         int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
	         if (hour == 0)
	             ftime = Math.max( (cal.getTimeInMillis() - time.getTime()) / 60000,1)+ "分钟前";
	         else
	             ftime = hour + "小时前";
	     } else if (days == 1) {
	         ftime = "昨天";
	     } else if (days == 2) {
	         ftime = "前天";
	     } else if (days > 2 && days <= 10) {
	         ftime = days + "天前";
	     } else if (days > 10) {
	         // After ten days, the full timestamp is shown in yyyy-MM-dd HH:mm:ss form, taken from
	         // the thread-local formatter.
	         ftime = dateFormater.get().format(time);
	     }
	     return ftime;
	 }
	 
	 /**
	     * 将秒数格式化为 hh:mm:ss
	     * 
	     * @param diff 秒数
	     * @return
	     */
	    public static String diff(long diff) {

	        // Example: 3725 s gives ss = 5, then diff = 62 and mm = 2, then hh = 1, which yields
	        // "01:02:05". Hours do not wrap at 24, so 90000 s yields "25:00:00".
	        int ss = (int) (diff % 60);// 计算差多少秒

	        diff = diff / 60;// 除以60后值
	        int mm = (int) (diff % 60);// 计算差多少分钟

	        diff = diff / 60;// 除以60后的值
	        int hh = (int) (diff);

	        String result =intToString(hh) + ":" + intToString(mm) + ":" + intToString(ss) ;
	        return result;
	    }
	    private static String intToString(int i) {
	    	String result = "";
	    	// Values below ten get a leading zero, so every field is at least two digits wide.
	    	if(i < Integer.valueOf("10")){
	    		result += "0" + i;
	    	}else{
	    		result += i;
	    	}
	        return result;
	    }
	    /**
	     * 判断时间是不是今天之前
	     * @param year
	     * @param month
	     * @param day
	     * @return
	     */
	    public static boolean isBeforeDate(int year , int month , int day){
	    	// month is compared with Calendar.MONTH, which counts January as 0, so callers must
	    	// pass a zero-based month. Today and any later date return false; only a strictly
	    	// earlier year, month or day returns true.
	    	boolean result = true;
	    	Calendar c = Calendar.getInstance();
	    	
	    	int currentYear = c.get(Calendar.YEAR) ;
	    	int currentmMonth = c.get(Calendar.MONTH) ;
	    	int currentmDay = c.get(Calendar.DATE);
	    	if(year < currentYear){//年
	    		result = true;
	    	}else if(year == currentYear){
	    		if(month < currentmMonth){
	    			result = true;
	    		}else if (month == currentmMonth) {
					if(day < currentmDay){
						result = true;
					}else if(day == currentmDay){
						result = false;
					}else{
						result = false;
					}
				}else{
					result = false;
				}
	    	}else{
	    		result = false;
	    	}
	    	return result;
	    }
	    
	    
}
