package com.brirolor.intercom.net.server;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.brirolor.intercom.TCIntercom;
import com.brirolor.intercom.TCService;
import com.brirolor.intercom.TCVideo;
import com.brirolor.intercom.TCVideoD;
import com.brirolor.intercom.net.model.ReceivedData;
import com.brirolor.intercom.net.packet.UDPPacketHandler;
import com.brirolor.intercom.net.util.CallParameters;
import com.brirolor.intercom.util.Config;
import com.ralraren.net.TccSocketService;
import com.ralraren.net.VideoParameters;
import com.ralraren.ui.ApplicationIT;
import com.ralraren.ui.VideoPhoneActivity;
import com.ralraren.util.Constant;
import com.ralraren.util.ProgressDlgUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: starts the app's services as Android does (ApplicationIT asks for TccSocketService,
 * which asks for UDPSocketServer), hands it the server's replies through receiveLoop and reads the
 * packets it queued. The command socket on 7810 is bound once in the JVM; later tests give that
 * manager their own application's configuration, as UDPSocketServer.onCreate does. The app's
 * statics that a new process would start afresh are reset.
 */
public final class Phone {

    public static final String IMEI = "860000000000009";
    public static final Charset GBK = Charset.forName("GBK");
    private static UDPSocketManager sManager;
    /** Every packet the app queued since start(), kept after the send loop is done with it. */
    private static final List<UDPPacketHandler> sQueued = new ArrayList<>();

    private Phone() {
    }

    public static UDPSocketManager start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setDeviceId(IMEI);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA);
        TCService.getTCIntercomListenerLists().clear();
        TCVideoD.destroy();
        TCVideo.destroy();
        awaitMediaPortFree();
        VideoParameters.CALL_BUSY = false;
        VideoParameters.CALL_RETURN = false;
        ApplicationIT.IS_CALL = false;
        ApplicationIT.CALL_TYPE = "0";
        Constant.HAS_AV_PORT = false;
        Config.VIDEO_WIDTH = 0;
        Config.VIDEO_HEIGHT = 0;
        CallParameters.VIDEO_CONFIG_LENGTH = 0;
        ReflectionHelpers.setStaticField(ProgressDlgUtils.class, "progressDlg", null);
        ReflectionHelpers.setStaticField(VideoPhoneActivity.class, "isTalk", false);
        ShadowToast.reset();
        runService(TccSocketService.class); // ApplicationIT asked for it
        if (sManager == null) {
            runService(UDPSocketServer.class); // TCService.init asked for it
            sManager = SocketServerManager.get().getUDPSocketManager();
        } else {
            Intent intent = nextStarted(UDPSocketServer.class);
            ServiceController<UDPSocketServer> udp = Robolectric.buildService(UDPSocketServer.class, intent);
            ReflectionHelpers.callInstanceMethod(udp.get(), "initConfig");
            sManager.mCfgUtils = ReflectionHelpers.getField(udp.get(), "mCfgUtils");
            sManager.mContext = app;
            SocketServerManager.get().setUDPSocketManager(sManager);
        }
        synchronized (sQueued) {
            sQueued.clear();
        }
        sManager.mUDPPacketLists = new ArrayList<UDPPacketHandler>() {
            @Override
            public boolean add(UDPPacketHandler handler) {
                synchronized (sQueued) {
                    sQueued.add(handler);
                }
                return super.add(handler);
            }
        };
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        TCIntercom.setServerIp("127.0.0.2"); // the server: nothing listens there, what the app sends is read from its queue
        return sManager;
    }

    /** Creates and starts the next service the app asked for of this class, as Android does. */
    public static <T extends android.app.Service> T runService(Class<T> cls) {
        return Robolectric.buildService(cls, nextStarted(cls)).create().startCommand(0, 1).get();
    }

    private static Intent nextStarted(Class<?> cls) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }

    /**
     * Waits until a destroyed call's media socket on 8810 is released: the JDK frees it once the
     * thread blocked in its receive has left.
     */
    public static void awaitMediaPortFree() {
        for (int tries = 0; ; tries++) {
            try {
                new java.net.DatagramSocket(8810).close();
                return;
            } catch (java.net.SocketException stillHeld) {
                if (tries == 40) {
                    throw new AssertionError("8810 stays bound", stillHeld);
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /** A datagram from the server, as the receive thread hands it on. */
    public static void reply(byte[] packet) {
        try {
            sManager.receiveLoop(new ReceivedData(InetAddress.getByName("127.0.0.2"), 7810, packet));
        } catch (java.net.UnknownHostException e) {
            throw new IllegalStateException(e);
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The packets of this type the app has queued for the server, oldest first. */
    public static List<byte[]> sent(int type) {
        List<byte[]> found = new ArrayList<>();
        synchronized (sQueued) {
            for (UDPPacketHandler handler : sQueued) {
                if (handler.getPacketType() == type) {
                    found.add(handler.getData());
                }
            }
        }
        return found;
    }

    public static byte[] lastSent(int type) {
        List<byte[]> all = sent(type);
        if (all.isEmpty()) {
            throw new AssertionError("no packet of type " + type + " queued");
        }
        return all.get(all.size() - 1);
    }

    /** What is still in the app's resend list. */
    public static List<UDPPacketHandler> queue() {
        synchronized (sManager.mUDPPacketLists) {
            return new ArrayList<>(sManager.mUDPPacketLists);
        }
    }

    public static ByteBuffer packet(int type, int size) {
        ByteBuffer p = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        p.putInt(0, 4711).putInt(4, size).putInt(8, type);
        return p;
    }

    public static void putString(ByteBuffer p, int at, String text) {
        byte[] b = text.getBytes(GBK);
        for (int i = 0; i < b.length; i++) {
            p.put(at + i, b[i]);
        }
    }

    public static int intAt(byte[] data, int at) {
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt(at);
    }

    public static String stringAt(byte[] data, int at, int length) {
        return new String(data, at, length, GBK).trim();
    }
}
