/*
 * Passes each broadcast to the Getui push SDK's PushReceiver, then writes an error-level log line
 * for every delivery.
 */
package com.ralraren.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.igexin.sdk.PushReceiver;

public class GetuiMessageReceiver extends PushReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        Log.e("zq", "GetuiMessageReceiver--->");
    }
}
