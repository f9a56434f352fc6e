package com.ralraren.net.server;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.ralraren.util.LogTest;
import com.ralraren.util.SharedPreferencesUtil;

/**
 * 接收推送SDK分配的 cid，保存后由绑定请求带给服务器
 */
public class DemoIntentService extends GTIntentService {

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        LogTest.i("DemoIntentService onReceiveClientId: " + clientId);
        SharedPreferencesUtil.setGtCid(context, clientId);
    }
}
