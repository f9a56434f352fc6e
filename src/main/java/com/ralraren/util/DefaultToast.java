package com.ralraren.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 短时提示
 */
public class DefaultToast {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }
}
