/*
 * Formats a Date with a given SimpleDateFormat pattern, returning null for a null date.
 */
package com.ralraren.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    /** 年月日时分秒 */
    public static final String FORMAT_YMDHMS_TIME = "yyyy-MM-dd HH:mm:ss";

    public static String format(Date date, String format) {

        if (date == null) {
            return null;
        }

        // A new formatter is built on each call, in the default locale and time zone.
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(date);
    }

}
