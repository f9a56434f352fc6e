/*
 * Stand-in for the push SDK (outside code that cannot be had here): only the members the app
 * calls. It starts the app's push service, which assigns a client id and hands it to the
 * registered intent service, as the real service would after asking its server.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

public class PushManager {

	private static final PushManager INSTANCE = new PushManager();

	private Class<? extends GTIntentService> mIntentService;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	/** Starts the given push service; it assigns the client id once it runs. */
	public void initialize(Context context, Class<? extends Service> pushService) {
		context.startService(new Intent(context, pushService));
	}

	/** The intent service that receives the client id and, later, messages. */
	public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentService) {
		mIntentService = intentService;
		String clientId = PushService.getClientId(context);
		if (clientId != null) {
			deliverClientId(context, clientId);
		}
	}

	void deliverClientId(Context context, String clientId) {
		if (mIntentService != null) {
			context.startService(new Intent(context, mIntentService).putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
		}
		context.sendBroadcast(new Intent(PushReceiver.ACTION_CLIENT_ID).setPackage(context.getPackageName())
				.putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
	}
}
