/*
 * Lists the devices returned for list type 2 and lets the user call one. On create it registers
 * for four broadcasts, sends a UDP list request and shows a progress dialog with a 2800 ms
 * timeout. The timeout checks the shared LogTest.GET_DEV_RETURN flag. The list arrives as a
 * DOORCENTERLISTINFO_ACTION broadcast and fills the grid. Tapping an item starts a
 * CallListenerTimer, disables the grid and sends udpCall; a CALL_FAILURE broadcast re-enables the
 * grid with a toast. The remaining two broadcasts dismiss the dialog and cancel the timeout.
 */
package com.ralraren.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolor.intercom.TCIntercom;
import com.brirolor.intercom.net.model.RetInfo;
import com.ralraren.R;
import com.ralraren.util.CallListenerTimer;
import com.ralraren.util.DefaultToast;
import com.ralraren.util.LogTest;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CallCenterActivity extends BaseActivity{

    private ProgressDialog mProgressDialog = null;
    /**
     * Null until the list broadcast arrives. Until then the grid has no adapter, so no item can be
     * tapped.
     */
    private ArrayList<RetInfo> mInfoLists = null;
    private int mDevType = 0;
    private Timer mTimer;

    private GridView mGridView;
    private TextView mHeaderText;
    private ImageView mBottomBackImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_call_doorcenter);
        initView();

        // The receiver is registered before loadData, so a reply that comes soon after the request
        // still has a receiver.
        register();

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(true);

        loadData();
    }

    private void initView(){
        mGridView = (GridView)findViewById(R.id.layout_gridview);
        mHeaderText = (TextView)findViewById(R.id.header_text);
        mBottomBackImage = (ImageView)findViewById(R.id.bottom_back_image);

        mHeaderText.setText(getString(R.string.guan_li_zhong_xin_lie_biao));

        mGridView.setOnItemClickListener(mOnItemClickListener);
        mBottomBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Clears the shared reply flag, sends the request, arms the timeout and then shows the dialog.
     */
    private void loadData(){
        LogTest.GET_DEV_RETURN = false;
        TCIntercom.udpGetDeviceListInfo(2);
        startTimer();
        mProgressDialog.show();
    }

    /**
     * Builds a new adapter for each list broadcast, replacing all earlier rows.
     */
    private void setData(){
        mGridView.setAdapter(new CallDoorCenterAdapter(CallCenterActivity.this,mDevType,mInfoLists));
    }

    /**
     * The grid is disabled while a call is being placed, so a second tap cannot start another
     * call. onResume or CALL_FAILURE enables it again.
     */
    private void setEnable(boolean isable){
        mGridView.setEnabled(isable);
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            RetInfo info = mInfoLists.get(position);
            callCenter(info);
        }
    };

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(DISMISSDIALOG_ACTION)){
                closeProgressDialog();
            } else if(intent.getAction().equals(STOPTIMER_ACTION)){
                stopTimer();
            } else if(intent.getAction().equals(DOORCENTERLISTINFO_ACTION)){
                // The list comes from INTENT_DCLIST; the device type comes from
                // INTENT_DCDEVICETYPE and defaults to 0.
                mInfoLists = intent.getParcelableArrayListExtra(INTENT_DCLIST);
                mDevType = intent.getIntExtra(INTENT_DCDEVICETYPE, 0);
                setData();
            } else if(intent.getAction().equals(CALL_FAILURE)){
                DefaultToast.showToast(getApplicationContext(),getApplicationContext().getString(R.string.hu_jiao_shi_bai));
                setEnable(true);
            }
        }
    };

    /**
     * Starts a CallListenerTimer with 0 (CallDoorActivity passes 1) and disables the grid. It then
     * records the callee's name in LogTest.roomName and calls the device by IP, port and user id.
     */
    private void callCenter(RetInfo info){
        new CallListenerTimer(getApplicationContext(), 0);
        setEnable(false);
        LogTest.roomName = info.getName();
        TCIntercom.udpCall(info.getIp(), info.getComPort(), info.getUserId(), 0);
    }

    /**
     * Unregisters first so no broadcast reaches the finishing activity. Then it cancels the
     * timeout and hides the dialog so no window outlives the activity.
     */
    @Override
    protected void onDestroy() {
        unRegister();
        stopTimer();
        closeProgressDialog();
        super.onDestroy();
    }

    /**
     * Fires once after 2800 ms on the timer thread. If nothing has set LogTest.GET_DEV_RETURN by
     * then, the dialog closes and a toast is posted; otherwise the flag is cleared. The flag is
     * static in LogTest, so CallDoorActivity shares it.
     */
    private void startTimer(){
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(!LogTest.GET_DEV_RETURN){
                    closeProgressDialog();
                    runMain();
                } else {
                    LogTest.GET_DEV_RETURN = false;
                }
                mTimer.cancel();
            }
        }, 2800);
    }

    private void runMain(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DefaultToast.showToast(getApplicationContext(),getString(R.string.cannot_get_data));
            }
        });
    }

    /**
     * Clears the flag and cancels the Timer, so the pending task never runs and no failure toast
     * appears.
     */
    private void stopTimer(){
        LogTest.GET_DEV_RETURN = false;
        if(mTimer != null){
            mTimer.cancel();
        }
    }

    private void closeProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Re-enables the grid each time the activity resumes, undoing the disable set by callCenter.
     */
    @Override
    protected void onResume() {
        setEnable(true);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * One receiver handles all four actions. It must be paired with unRegister in onDestroy.
     */
    private void register(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DISMISSDIALOG_ACTION);
        intentFilter.addAction(STOPTIMER_ACTION);
        intentFilter.addAction(DOORCENTERLISTINFO_ACTION);
        intentFilter.addAction(CALL_FAILURE);
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void unRegister(){
        unregisterReceiver(mBroadcastReceiver);
    }

}
