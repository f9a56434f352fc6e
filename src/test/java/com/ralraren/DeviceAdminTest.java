/*
 * Exercises SetHostActivity's device-admin buttons. Each click is checked by the packet it queues,
 * read from Phone by type and offset, and each server reply fed through Phone.reply is checked by
 * the toast it raises or by the CFGUtils values it stores.
 */
package com.ralraren;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.brirolor.intercom.net.server.Phone;
import com.brirolor.intercom.net.server.SocketServerManager;
import com.ralraren.ui.SetHostActivity;
import com.ralraren.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;

/** Device admin. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAdminTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SetHostActivity screen;

    @Before
    public void setUp() {
        Phone.start();
        SharedPreferencesUtil.setImei_Indoor(app, "800001");
        screen = Robolectric.buildActivity(SetHostActivity.class).setup().get();
    }

    @Test
    public void showsTheImeiAndRegistersWithTheReplyShown() {
        assertEquals(Phone.IMEI, ((TextView) screen.findViewById(R.id.tv_imei)).getText().toString());
        screen.findViewById(R.id.bn_sure).performClick();
        byte[] register = Phone.lastSent(1);
        assertEquals(0, Phone.intAt(register, 12));
        // The register packet (type 1) carries 0 at offset 12 and the stored indoor IMEI,
        // "800001", as a 32-byte string at offset 88.
        assertEquals("800001", Phone.stringAt(register, 88, 32));
        Phone.reply(BindTest.registerReply(0, 1, ""));
        assertEquals("receive:注册设备1", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_userid)).setText(""); // registering needs no user id
        screen.findViewById(R.id.bn_sure).performClick();
        // A second click with the user id field cleared still registers, so two type-1 packets are
        // recorded.
        assertEquals(2, Phone.sent(1).size());
    }

    @Test
    public void deleteDefaultDeviceAndRebootGoToTheTypedUser() {
        ((EditText) screen.findViewById(R.id.et_userid)).setText("100001");
        screen.findViewById(R.id.bn_delete).performClick();
        // Delete, call-default and reboot use types 37121, 37122 and 37123, and each carries the
        // typed user id as an int at offset 16.
        assertEquals(100001, Phone.intAt(Phone.lastSent(37121), 16));
        screen.findViewById(R.id.bn_call_def).performClick();
        assertEquals(100001, Phone.intAt(Phone.lastSent(37122), 16));
        screen.findViewById(R.id.bn_reboot).performClick();
        byte[] reboot = Phone.lastSent(37123);
        assertEquals(100001, Phone.intAt(reboot, 16));
        // The reboot packet also carries three 8-byte strings, at offsets 20, 28 and 36.
        assertEquals("00", Phone.stringAt(reboot, 20, 8));
        assertEquals("34", Phone.stringAt(reboot, 28, 8));
        assertEquals("35", Phone.stringAt(reboot, 36, 8));
    }

    @Test
    public void aSuccessfulDeleteClearsTheUserId() {
        ByteBuffer kept = Phone.packet(37121, 152);
        // A 37121 reply with 1 at offset 20 leaves the device id as the IMEI. With 0 at that
        // offset, the stored user id becomes "-1".
        kept.putInt(20, 1);
        Phone.reply(kept.array());
        assertEquals(Phone.IMEI, SocketServerManager.get().getUDPSocketManager().getCFGUtils().getDeviceID());
        ByteBuffer deleted = Phone.packet(37121, 152);
        deleted.putInt(20, 0);
        Phone.reply(deleted.array());
        assertEquals("-1", SocketServerManager.get().getUDPSocketManager().getCFGUtils().getUserID());
    }
}
