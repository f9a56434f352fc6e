/*
 * Shared base for the call screens. It holds the broadcast action strings and intent extra keys
 * that CallCenterActivity and CallDoorActivity register for and read. Its lifecycle methods only
 * call through to FragmentActivity.
 */
package com.ralraren.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {

    // 关闭ProgressDialog的广播
    public final static String DISMISSDIALOG_ACTION ="com.ralraren.videophone_dismissdialog_action";
    // 停止定时器的广播
    public final static String STOPTIMER_ACTION = "com.ralraren.videophone_stoptimer_action";
    // 分机查询列表的广播
    public final static String DOORCENTERLISTINFO_ACTION = "com.ralraren.videophone_doorcenterlistinfo_action";
    // 呼叫失败的广播
    public final static String CALL_FAILURE = "com.ralraren.videophone_call_failure_action";
    //中心列表
    public final static String INTENT_DCLIST = "intent_dclist";
    /**
     * Key for the int device type passed to CallDoorCenterAdapter. Receivers use 0 when it is
     * absent.
     */
    public final static String INTENT_DCDEVICETYPE = "intent_dcdevicetype";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
