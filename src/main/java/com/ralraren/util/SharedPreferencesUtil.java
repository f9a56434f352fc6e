/*
 * Reads and writes app settings in one private SharedPreferences file named by PROJECTNAME, always
 * opened through getProjectSP. Each setter writes synchronously with commit and returns whether
 * the write reached storage. The getters return null, or -1 for the lock-pass int, when a key was
 * never set. cleanPreferences removes every key at once.
 */
package com.ralraren.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

    private static final String TAG = "SharedPreferencesUtil_why";

    public static final String PROJECTNAME = "TC-COC-MP_LL";
    /**
     * These key strings are the names stored on disk; renaming one leaves earlier values under the
     * old key, where the getters no longer read them.
     */
    private static final String ACCOUNT = "ACCOUNT1";
    private static final String ACCOUNT_SHINEI = "account1_shinei";
    private static final String IMEI_INDOOR = "IMEI_INDOOR";
    private static final String IMEI_INDOOR_UNBIND = "IMEI_INDOOR_unbind";
    private static final String GT_CID = "gt_cid";
    private static final String PASS_UNLOCK = "pass_unlock";
    private static final String START_LOCK_PASS = "setStartLockPass";

    /**
     * Every call opens the same file name, so all methods here share one store; MODE_PRIVATE
     * limits it to this app.
     */
    public static SharedPreferences getProjectSP(Context context) {
        return context.getSharedPreferences(PROJECTNAME, Context.MODE_PRIVATE);
    }
    /**
     * Stores an int despite the parameter name; commit blocks until written and returns false if
     * the write failed.
     */
    public static Boolean setStartLockPass(Context mContext, int mBool) {
        SharedPreferences mPreferences = getProjectSP(mContext);
        return mPreferences.edit().putInt(START_LOCK_PASS, mBool).commit();
    }

    /**
     * Returns -1 when nothing is stored, so an unset value is indistinguishable from a stored -1;
     * for example, after setStartLockPass(ctx, 0) this returns 0.
     */
    public static Integer getStartLockPass(Context mContext) {
        return getProjectSP(mContext).getInt(START_LOCK_PASS, -1);
    }
    public static String getImei_Indoor(Context context) {
        return getProjectSP(context).getString(IMEI_INDOOR, null);
    }

    /**
     * Passing null removes the key, after which getImei_Indoor returns null again.
     */
    public static Boolean setImei_Indoor(Context context, String imei_indoor) {
        SharedPreferences mPreferences = getProjectSP(context);
        return mPreferences.edit().putString(IMEI_INDOOR, imei_indoor).commit();
    }
    /**
     * Kept under its own key, so reading or writing it leaves IMEI_INDOOR unchanged.
     */
    public static String getImei_Indoor_unbind(Context context) {
        return getProjectSP(context).getString(IMEI_INDOOR_UNBIND, null);
    }

    public static Boolean setImei_Indoor_unbind(Context context, String imei_indoor) {
        SharedPreferences mPreferences = getProjectSP(context);
        return mPreferences.edit().putString(IMEI_INDOOR_UNBIND, imei_indoor).commit();
    }
    
    
    public static String getUnlockPass(Context context) {
        return getProjectSP(context).getString(PASS_UNLOCK, null);
    }

    /**
     * The string is stored as given; nothing here checks or parses it as JSON.
     */
    public static Boolean setUnLockPass(Context context, String json) {
        SharedPreferences mPreferences = getProjectSP(context);
        return mPreferences.edit().putString(PASS_UNLOCK, json).commit();
    }

    public static String getAccount_shinei_Json(Context context) {
        return getProjectSP(context).getString(ACCOUNT_SHINEI, null);
    }

    public static Boolean setAccount_shinei_Json(Context context, String json) {
        SharedPreferences mPreferences = getProjectSP(context);
        return mPreferences.edit().putString(ACCOUNT_SHINEI, json).commit();
    }

    public static String getAccountJson(Context context) {
        return getProjectSP(context).getString(ACCOUNT, null);
    }

    /**
     * Overwrites any earlier account string, which getAccountJson then returns unchanged.
     */
    public static Boolean setAccountJson(Context context, String json) {
        SharedPreferences mPreferences = getProjectSP(context);
        return mPreferences.edit().putString(ACCOUNT, json).commit();
    }
    
    /**
     * Clears every key at once and ignores the commit result; afterwards each string getter
     * returns null and getStartLockPass returns -1.
     */
    public static void cleanPreferences(Context mContext){
       SharedPreferences preferences = SharedPreferencesUtil.getProjectSP(mContext);
        preferences.edit().clear().commit();
    }
    public static String getGtCid(Context ctx) {
        return getProjectSP(ctx).getString(GT_CID, null);
    }

    public static Boolean setGtCid(Context context, String cid) {
        SharedPreferences mPreferences = getProjectSP(context);
        return mPreferences.edit().putString(GT_CID, cid).commit();
    }
}
