/*
 * Keeps the shared VideoParameters.CALL_BUSY flag in step with the phone's call state. An
 * outgoing-call broadcast marks the phone busy at once. Any other broadcast is handled by reading
 * the current state from TelephonyManager. When the phone starts ringing, each listener from
 * TCService also gets onHungup(1).
 */
package com.ralraren.net.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.brirolor.intercom.LogTest;
import com.brirolor.intercom.TCIntercomListener;
import com.brirolor.intercom.TCService;
import com.ralraren.net.VideoParameters;

public class PhoneReceiver extends BroadcastReceiver {

	private static final String TAG = "PhoneReceiver:";

	@Override
	public void onReceive(Context context, Intent intent) {

		// 如果是去电(拨出)
		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
			VideoParameters.CALL_BUSY = true;
		} else {// 非去电即来电
			// Every action other than a new outgoing call ends up here, so the state is read from
			// the system service rather than from intent extras.
			TelephonyManager tManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			// A state outside these three cases leaves CALL_BUSY unchanged.
			switch (tManager.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				LogTest.i(TAG + "CALL_STATE_RINGING");
				VideoParameters.CALL_BUSY = true;
				for (TCIntercomListener e : TCService.getTCIntercomListenerLists()) {
					e.onHungup(1);
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				LogTest.i(TAG + "CALL_STATE_OFFHOOK");
				VideoParameters.CALL_BUSY = true;
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				LogTest.i(TAG + "CALL_STATE_IDLE");
				VideoParameters.CALL_BUSY = false;
				break;
			}
		}
	}

}
