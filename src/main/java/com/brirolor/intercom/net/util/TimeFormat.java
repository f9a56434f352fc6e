/*
 * Holds interval constants and date patterns, and formats the current time with
 * CURRENT_DETAIL_TIME_FORMAT in the default locale and time zone.
 */
package com.brirolor.intercom.net.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormat {

	public static final int ONE_SECOND_INTERVAL=1000;
	
	public static final long TEN_MINUTE_INTERVAL=10*60*1000;
	
	private static String TAG="util:TimeFormat";
		
	public static String CURRENTTIMEFORMAT="yyyy-MM-dd";
	
	public static String CURRENT_DETAIL_TIME_FORMAT="yyyy-MM-dd-HH-mm-ss";
	
	public static String APPT_TIME_FORMAT="yyyy-MM-dd HH:mm";
	
	/*
	 * 取得当前日期的详细时间
	 */
	public static String easyDetailTime() {
		// The pattern field is not final, so reassigning it changes this output.
		SimpleDateFormat mDateFormat=new SimpleDateFormat(CURRENT_DETAIL_TIME_FORMAT,Locale.getDefault()); 
		Date mDate=new Date(System.currentTimeMillis()); 
		String easyTimeString=mDateFormat.format(mDate);   
		return easyTimeString;
	}	
}
