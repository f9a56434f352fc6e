/*
 * Starts a one-shot timeout when a call is placed. The constructor records the address in static
 * VideoParameters fields, clears CALL_RETURN and shows a toast. It then schedules a check 2.5
 * seconds later that broadcasts CALL_FAILURE unless CALL_RETURN has been set true by then.
 */
package com.ralraren.util;

import android.content.Context;
import android.content.Intent;

import com.ralraren.R;
import com.ralraren.net.VideoParameters;
import com.ralraren.ui.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class CallListenerTimer extends Timer {

    private static final int DELAY = 2500;
    private Context mContext;

    public CallListenerTimer(Context context, int callAddress) {
        mContext = context;
        VideoParameters.CALL_FROMADDRESS = callAddress;
        // The flag must be reset before scheduling, or a true left over from an earlier call would
        // suppress this call's failure broadcast.
        VideoParameters.CALL_RETURN = false;
        DefaultToast.showToast(mContext, mContext.getString(R.string.zheng_zai_hu_jiao));
        run();
    }

    private void run() {
        schedule(new TimerTask() {

            @Override
            public void run() {
                // No answer within the delay: report the call as failed
                if (VideoParameters.CALL_RETURN == false) {
                    mContext.sendBroadcast(new Intent(BaseActivity.CALL_FAILURE));
                }
                // Cancels the timer from its own task so its thread ends after this single check.
                CallListenerTimer.this.cancel();
            }
        }, DELAY);
    }
}
