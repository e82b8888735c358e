/*
 * Static helpers that convert between Date objects, formatted date strings and
 * seconds-since-midnight counts, using the default time zone and calendar. The full "yyyy-MM-dd
 * HH:mm:ss" pattern ties most of them together: String2Date parses it and Date2String formats any
 * pattern. BaseDateStringToYYYYMMDDString chains those two, and YYYYMMDDStringToBaseDateString
 * goes back by appending midnight. The weekday name table is the only state.
 */
package com.vallalor.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateUtil {

	/**
	 * A null date gives null rather than throwing; a new formatter is built on each call, so no
	 * formatter is shared between threads.
	 */
	static public String Date2String(Date date, String dateformat) {
		if (date != null) {
			SimpleDateFormat formatter = new SimpleDateFormat(dateformat);
			formatter.setTimeZone(TimeZone.getDefault());
			return formatter.format(date);
		} else 
			return null;

	}

	static public String GetFullFormatDateString(Date date) {
		return Date2String(date, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Any parse failure, including a null or date-only string, is swallowed and returns null.
	 */
	static public Date String2Date(String time) {
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			return formatter.parse(time);

		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * monthOfYear is zero-based, as Calendar gives it, so month 0 and day 5 produce "-01-05" after
	 * the year.
	 */
	static public String ParamersToYYYYMMDDString(int year, int monthOfYear,
			int dayOfMonth) {
		return year + "-" + pad(monthOfYear + 1) + "-" + pad(dayOfMonth);
	}

	/**
	 * Pads to two digits: 7 becomes "07" and values of 10 and above pass through unchanged.
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	/**
	 * An unparsable time becomes null in String2Date, and Date2String then returns null too.
	 */
	static public String BaseDateStringToYYYYMMDDString(String time) {
		Date datetime = String2Date(time);
		return Date2String(datetime, "yyyy-MM-dd");
	}

	static public String YYYYMMDDStringToBaseDateString(String time) {
		return time + " 00:00:00";
	}

	/**
	 * Reads H:M:S as seconds since midnight. "01:02:03" gives 3600 + 120 + 3 = 3723, text without
	 * two colons gives 0, and with several matches the last one wins.
	 */
	static public int trans4Stamp(String times) {
		Pattern p = Pattern.compile("(\\d*):(\\d*):(\\d*)");
		Matcher m = p.matcher(times.trim());
		int result = 0;
		while (m.find()) {
			result = Integer.valueOf(m.group(1)) * 3600
					+ Integer.valueOf(m.group(2)) * 60
					+ Integer.valueOf(m.group(3));
		}
		return result;
	}

	/**
	 * Uses the same seconds-since-midnight measure as trans4Stamp, taken from the current local
	 * time, so the two can be compared.
	 */
	static public int Stamp_Now_Today() {
		Calendar rightNow = Calendar.getInstance();
		int hour = rightNow.get(Calendar.HOUR_OF_DAY) * 3600;
		int minute = rightNow.get(Calendar.MINUTE) * 60;
		int second = rightNow.get(Calendar.SECOND);
		return hour + minute + second;

	}
	
	static public long Stamp_Now_Calendar() {
		return new Date().getTime();
	}

	/**
	 * Both offsets are read while the calendar still holds the current instant and are then
	 * subtracted from utctime. At UTC+8 with no daylight saving, 28800000 ms are taken off.
	 */
	static public long UTCConvertToGMT(long utctime) {
		Calendar cal = Calendar.getInstance();
		int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
		int dstOffset = cal.get(Calendar.DST_OFFSET);
		cal.setTimeInMillis(utctime);
		cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
		return cal.getTime().getTime();
	}
	
    final static  String[] weekDays={"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    /**
     * The index is DAY_OF_WEEK minus one, so Sunday (1) maps to the first entry and Saturday (7)
     * to the last.
     */
    public static  String getWeekOfDate(Date dt){
    	 Calendar cal=Calendar.getInstance();
    	 cal.setTime(dt);
    	 int w=cal.get(Calendar.DAY_OF_WEEK)-1;
    	 if(w<0){
    		w=0; 
    	 }
    	 return weekDays[w];
    }
    
    /**
     * The week numbering follows the default locale's first day of the week, as
     * Calendar.getInstance() applies it.
     */
    public static  int getWeekOfMonth(Date dt){
   	 Calendar cal=Calendar.getInstance();
   	 cal.setTime(dt);
   	 int w=cal.get(Calendar.WEEK_OF_MONTH);
   	 if(w<0){
   		w=0; 
   	 }
   	 return w;
   }
    
    public static int getWeekOfYear(Date dt) {
        Calendar cal=Calendar.getInstance();
   	    cal.setTime(dt);
   	    int w=cal.get(Calendar.WEEK_OF_YEAR);
   	    if(w<0){
   		w=0; 
   	    }
   	    return w;
    }
}
