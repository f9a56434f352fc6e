/*
 * Android service that owns the command socket while it runs. startCurrentService stores the
 * device ID and type in static fields, then starts the service. onCreate writes these values into
 * the configuration, builds a UDPSocketReceivedImpl and publishes it through SocketServerManager.
 * onDestroy closes it through the same holder. onBind returns null, so the service can only be
 * started, not bound.
 */
package com.brirolor.intercom.net.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.brirolor.intercom.LogTest;
import com.brirolor.intercom.db.helper.ConfigurationTable;
import com.brirolor.intercom.net.UDPSocketReceivedImpl;
import com.brirolor.intercom.util.CFGUtils;
import com.brirolor.intercom.util.Config;
import com.brirolor.intercom.util.DLog;

import java.io.File;
import java.io.IOException;

/**
 * 提供udp服务的service
 *
 */
public class UDPSocketServer extends Service {

    private static final String TAG = "UDPSocketServer:";
    private static String IMEI;
    private static int mDevType;
    private CFGUtils mCfgUtils;

    @Override
    public void onCreate() {
        super.onCreate();

        LogTest.v("UDPSocketServer onCreate");

        // 初始化配置数据
        initConfig();

        //创建给用户用于提供udp服务的实体类
        UDPSocketManager udpSocketManager = new UDPSocketReceivedImpl(getApplicationContext(), mCfgUtils);
        // Other code reaches the manager through this holder.
        SocketServerManager.get().setUDPSocketManager(udpSocketManager);
    }

    /**
     * 打开service
     *
     * @param context
     * @param imei
     * @param devType 设备类型：取值 1~3
     */
    public static void startCurrentService(Context context, String imei, int devType) {
        if (null != context) {
            if (!TextUtils.isEmpty(imei)) {
                // An empty imei keeps the previously stored value.
                IMEI = imei;
            }
            // Values outside 1 to 3 are ignored and keep the earlier value, 0 if none was ever
            // set. onCreate runs only once while the service is alive, so later calls update the
            // statics without reaching the configuration.
            if (devType >= 1 && devType <= 3) {
                mDevType = devType;
            }
            Intent intent = new Intent(context, UDPSocketServer.class);
            context.startService(intent);
        }
    }

    public static void stopCurrentService() {
    }

    // 初始化配置数据
    private void initConfig() {
        // Makes sure the configuration file exists before CFGUtils is created.
        checkConfig();
        mCfgUtils = new CFGUtils(getApplicationContext());

        if (!TextUtils.isEmpty(IMEI)) {
            mCfgUtils.setProperty(ConfigurationTable.DEVICEID, IMEI);
        } else {
            LogTest.w(TAG + "IMEI is null");
        }
        // Written even when no valid type was given, in which case it stores "0".
        mCfgUtils.setProperty(ConfigurationTable.DEVTYPE, mDevType + "");
        mCfgUtils.setProperty(ConfigurationTable.VIDEOTYPE, String.valueOf(0x00));
        // HETYPE is written only when empty, so an existing value is kept across restarts.
        if (TextUtils.isEmpty(mCfgUtils.getHEType())) {
            mCfgUtils.setProperty(ConfigurationTable.HETYPE, String.valueOf(Config.SET_HOST));
        }

        LogTest.i(getClass().getSimpleName() + mCfgUtils.getDeviceID());
    }

    // 配置文件不存在时创建
    private void checkConfig() {
        String path = getFilesDir().getAbsoluteFile() + File.separator + Config.CONFIGURATION_NAME;
        File config = new File(path);
        if (!config.exists()) {
            try {
                config.createNewFile();
                LogTest.i(getClass().getSimpleName() + "success create config : " + path);
            } catch (IOException e) {
                LogTest.i(getClass().getSimpleName() + "fail create config : " + path);
                e.printStackTrace();
            }

        } else {
            DLog.d(getClass().getSimpleName(), "config exists : " + path);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the socket and stops the manager's loops.
        SocketServerManager.get().removeSocketServer();
    }
}
