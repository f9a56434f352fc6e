/*
 * Stand-in for the push SDK's receiver base (see PushManager): receives the broadcast the
 * stand-in sends when a client id has been assigned.
 */
package com.igexin.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PushReceiver extends BroadcastReceiver {

	public static final String ACTION_CLIENT_ID = "com.igexin.sdk.action.CLIENT_ID";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("PushReceiver", intent.getAction() + " " + intent.getStringExtra(GTIntentService.EXTRA_CLIENT_ID));
	}
}
