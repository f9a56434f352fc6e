/*
 * Wraps android.util.Log so every level logs under the tag "Test", and holds three mutable static
 * fields that act as shared global state.
 */
package com.ralraren.util;

import android.util.Log;

public class LogTest {

    public static Boolean GET_DEV_RETURN = false;

    public static String roomName = null;

    public static int isKaiSuo = 1;

    public static void v(String parm) {
        Log.v("Test", parm);
    }

    public static void d(String parm) {
        Log.d("Test", parm);
    }

    public static void i(String parm) {
        Log.i("Test", parm);
    }

    public static void w(String parm) {
        Log.w("Test", parm);
    }

    public static void e(String parm) {
        Log.e("Test", parm);
    }
}
