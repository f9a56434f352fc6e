/*
 * Runs the app's start path: the stack's stored device id and type, the three tiles of the main
 * screen, single ownership of the command port across destroying and recreating UDPSocketServer,
 * setting the server address through the settings screens, and registration with the push
 * services. Every test calls Phone.start() itself; one test puts the recreated manager into
 * Phone's static field so later tests use its socket.
 */
package com.ralraren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.brirolor.intercom.TCIntercom;
import com.brirolor.intercom.net.server.Phone;
import com.brirolor.intercom.net.server.SocketServerManager;
import com.brirolor.intercom.net.server.UDPSocketManager;
import com.brirolor.intercom.net.server.UDPSocketServer;
import com.brirolor.intercom.util.CFGUtils;
import com.ralraren.net.server.DemoIntentService;
import com.ralraren.net.server.DemoPushService;
import com.ralraren.ui.CallSettingActivity;
import com.ralraren.ui.MainActivity;
import com.ralraren.ui.SettingEditActivity;
import com.ralraren.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramSocket;

/** The start, the server address, the push registration. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startRunsTheServicesAndShowsThreeTiles() {
        Phone.start(); // ApplicationIT starts TccSocketService, which starts UDPSocketServer
        CFGUtils config = SocketServerManager.get().getUDPSocketManager().getCFGUtils();
        // The device id is Phone.IMEI and the type is stored as the string "2".
        assertEquals(Phone.IMEI, config.getDeviceID());
        assertEquals("2", config.getDevType());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each tile must be visible and an ImageView.
        for (int id : new int[] {R.id.mokuai2, R.id.mokuai3, R.id.mokuai4}) {
            assertTrue(main.findViewById(id).isShown());
            assertTrue(main.findViewById(id) instanceof ImageView);
        }
    }

    @Test
    public void theCommandPortIsTakenOnceAndFreedWhenTheServiceIsDestroyed() {
        // Kept to compare with the manager created after the restart.
        UDPSocketManager running = Phone.start();
        try {
            // A second service created while the first holds the port must throw
            // IllegalStateException.
            Robolectric.buildService(UDPSocketServer.class).create();
            fail("a second service started without 7810");
        } catch (IllegalStateException expected) {
            // the running service holds it
        }
        Robolectric.buildService(UDPSocketServer.class).get().onDestroy(); // Android destroys the service
        Robolectric.buildService(UDPSocketServer.class).create(); // and creates it again
        UDPSocketManager recreated = SocketServerManager.get().getUDPSocketManager();
        ReflectionHelpers.setStaticField(Phone.class, "sManager", recreated); // the one later tests use
        assertNotSame(running, recreated);
        // The private socket field, read by reflection, must be bound, so the port was free again.
        assertTrue(((DatagramSocket) ReflectionHelpers.getField(recreated, "mSocket")).isBound());
    }

    @Test
    public void theServerAddressIsSetInSettingsAndNeededByTheTiles() {
        Phone.start();
        // With the address empty the tile must not open its screen.
        TCIntercom.setServerIp("");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mokuai3).performClick();
        assertEquals(app.getString(R.string.first_host_project), ShadowToast.getTextOfLatestToast());
        // Only the toast appears; no activity is started.
        assertNull(shadowOf(main).getNextStartedActivity());

        CallSettingActivity settings = Robolectric.buildActivity(CallSettingActivity.class).setup().get();
        // The editor is built from the Intent the address row started, so it gets that Intent's
        // extras.
        settings.findViewById(R.id.set_ddns_layout).performClick();
        Intent edit = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingEditActivity.class.getName(), edit.getComponent().getClassName());
        SettingEditActivity editor = Robolectric.buildActivity(SettingEditActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.layout_edit)).setText("127.0.0.3");
        // Confirming stores the typed address in the library and closes the editor.
        editor.findViewById(R.id.layout_sure).performClick();
        assertEquals("127.0.0.3", TCIntercom.getServerIp());
        assertTrue(editor.isFinishing());

        // The same tile on the same main screen now opens DoorActivity.
        main.findViewById(R.id.mokuai3).performClick();
        assertEquals("com.ralraren.ui.DoorActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMainScreenRegistersWithThePushServiceAndKeepsTheClientId() {
        Phone.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Both push services are run here so their work is done before the client id is read.
        Phone.runService(DemoPushService.class);
        Phone.runService(DemoIntentService.class);
        String cid = SharedPreferencesUtil.getGtCid(app);
        // The id must be 32 lowercase hex characters; the id itself is the failure message.
        assertTrue(cid, cid != null && cid.matches("[0-9a-f]{32}"));
    }
}
