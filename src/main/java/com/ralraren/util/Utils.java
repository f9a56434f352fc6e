/*
 * Holds app id, key and secret strings as shared static constants.
 */
package com.ralraren.util;

public class Utils {

    public static final String APPID = "YOUR_APP_ID";
    public static final String APPKEY = "YOUR_APP_KEY";
    public static final String MASTERSECRET = "YOUR_MASTER_SECRET";

}
