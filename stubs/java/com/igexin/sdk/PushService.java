/*
 * Stand-in for the push SDK's service (see PushManager): on start it assigns this install a client
 * id, kept in the stand-in's own preferences, and delivers it to the registered intent service.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.UUID;

public class PushService extends Service {

	private static final String PREFS = "push_standin";
	private static final String KEY_CLIENT_ID = "client_id";

	static String getClientId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CLIENT_ID, null);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String clientId = getClientId(this);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
			SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			prefs.edit().putString(KEY_CLIENT_ID, clientId).commit();
		}
		PushManager.getInstance().deliverClientId(getApplicationContext(), clientId);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
