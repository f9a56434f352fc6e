/*
 * Application entry point that starts TccSocketService when the process is created. It also holds
 * two global call fields, IS_CALL and CALL_TYPE.
 */
package com.ralraren.ui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ralraren.net.TccSocketService;

public class ApplicationIT extends Application {

	public static boolean IS_CALL = false;
	public static String CALL_TYPE = "0";
	private Context context = null;

	@Override
	public void onCreate() {
		super.onCreate();

		context = this;
        Intent intent = new Intent(context,TccSocketService.class);
        startService(intent);
	}

}
