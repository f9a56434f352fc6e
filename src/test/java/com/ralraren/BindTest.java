package com.ralraren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import com.brirolor.intercom.net.server.Phone;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralraren.host.CameraStandIn;
import com.ralraren.host.SurfaceStandIn;
import com.ralraren.ui.CallSettingActivity;
import com.ralraren.util.SharedPreferencesUtil;
import com.zxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.time.Duration;

/** Binding to an indoor unit by its QR code, unbinding, and the reply branches. */
@RunWith(RobolectricTestRunner.class)
public class BindTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private CallSettingActivity settings;

    @Before
    public void setUp() {
        Phone.start();
        settings = Robolectric.buildActivity(CallSettingActivity.class).setup().get();
    }

    @Test
    public void scanningTheQrCodeBindsToTheIndoorUnit() throws Exception {
        SharedPreferencesUtil.setGtCid(app, "cid42");
        ShadowActivity.IntentForResult scan = startScan();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        SurfaceStandIn.createShownSurfaces(capture);
        CameraStandIn.show(qrCode("800001"));
        assertTrue(capture.isFinishing());
        assertEquals(10, shadowOf(capture).getResultCode());
        assertEquals("800001", SharedPreferencesUtil.getImei_Indoor(app));

        shadowOf(settings).receiveResult(scan.intent, 10, null);
        byte[] bind = Phone.lastSent(1);
        assertEquals(0, Phone.intAt(bind, 12));
        assertEquals(Phone.IMEI, Phone.stringAt(bind, 52, 32));
        assertEquals("800001", Phone.stringAt(bind, 88, 32));
        assertEquals("cid42", Phone.stringAt(bind, 124, 68));

        Phone.reply(registerReply(0, 1, ""));
        assertEquals(app.getString(R.string.success_regist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFrameWithoutCodeKeepsScanningAndCancelReturnsQuietly() {
        ShadowActivity.IntentForResult scan = startScan();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        SurfaceStandIn.createShownSurfaces(capture);
        CameraStandIn.show(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB));
        assertFalse(capture.isFinishing());
        capture.findViewById(R.id.btn_cancel_scan).performClick();
        assertEquals(5, shadowOf(capture).getResultCode());
        shadowOf(settings).receiveResult(scan.intent, 5, null);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(Phone.sent(1).isEmpty());
    }

    @Test
    public void aFailedBindShowsTheReasonOrElseTheCode() {
        bind();
        Phone.reply(registerReply(0, 0, "未登记"));
        assertEquals("未登记", ShadowToast.getTextOfLatestToast());
        bind();
        Phone.reply(registerReply(0, 3, ""));
        assertEquals(app.getString(R.string.fail_regist) + 3, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noReplyInThreeSecondsTimesOut() throws InterruptedException {
        bind();
        Thread.sleep(3300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(app.getString(R.string.regist_timeout), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unbindingClearsTheStoredUnit() {
        SharedPreferencesUtil.setImei_Indoor(app, "800001");
        confirmUnbind();
        byte[] unbind = Phone.lastSent(1);
        assertEquals(1, Phone.intAt(unbind, 12));
        assertEquals("800001", Phone.stringAt(unbind, 88, 32));
        Phone.reply(registerReply(1, 1, ""));
        assertEquals("", SharedPreferencesUtil.getImei_Indoor(app));
        assertEquals(app.getString(R.string.logout_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedUnbindKeepsTheUnitAndShowsTheCode() {
        SharedPreferencesUtil.setImei_Indoor(app, "800001");
        confirmUnbind();
        Phone.reply(registerReply(1, 2, ""));
        assertEquals("800001", SharedPreferencesUtil.getImei_Indoor(app));
        assertEquals(app.getString(R.string.logout_fail) + 2, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unbindingWithNothingBoundAsksForTheQrCode() {
        settings.findViewById(R.id.ll_setting_unbind).performClick();
        assertEquals(app.getString(R.string.please_set_qrcode), ShadowToast.getTextOfLatestToast());
        assertTrue(Phone.sent(1).isEmpty());
    }

    private ShadowActivity.IntentForResult startScan() {
        settings.findViewById(R.id.set_host_layout).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(CallSettingActivity.T_BIND, scan.requestCode);
        return scan;
    }

    /** A scan that found the unit's code: CaptureActivity stored it and returned 10. */
    private void bind() {
        SharedPreferencesUtil.setImei_Indoor(app, "800001");
        ShadowActivity.IntentForResult scan = startScan();
        shadowOf(settings).receiveResult(scan.intent, 10, null);
    }

    private void confirmUnbind() {
        settings.findViewById(R.id.ll_setting_unbind).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
    }

    /** The server's reply to a bind (0) or unbind (1): type 2, result at 84, reason from 88. */
    static byte[] registerReply(int type, int result, String reason) {
        byte[] reasonBytes = reason.getBytes(Phone.GBK);
        ByteBuffer reply = Phone.packet(2, 88 + reasonBytes.length);
        reply.putInt(12, type).putInt(84, result);
        Phone.putString(reply, 88, reason);
        return reply.array();
    }

    static BufferedImage qrCode(String text) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 320; x++) {
                boolean dark = x >= 60 && x < 260 && y >= 20 && y < 220 && matrix.get(x - 60, y - 20);
                image.setRGB(x, y, dark ? 0 : 0xFFFFFF);
            }
        }
        return image;
    }
}
