/*
 * Feeds server pushes straight into the library with Phone.reply and checks where each lands: the
 * stored configuration and the open settings screen, a broadcast of address names, listener events
 * for station info and messages, and the static video configuration in CallParameters. Each packet
 * comes from Phone.packet with a command number and a size, then gets values at fixed byte
 * offsets. setUp starts the stack and records listener events in heard.
 */
package com.ralraren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.brirolor.intercom.TCService;
import com.brirolor.intercom.net.server.Phone;
import com.brirolor.intercom.net.util.CallParameters;
import com.brirolor.intercom.util.CFGUtils;
import com.brirolor.intercom.net.server.SocketServerManager;
import com.ralraren.ui.CallSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the server pushes. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        Phone.start();
        TCService.addTCIntercomListener(new RecordingListener(heard));
    }

    @Test
    public void aConfigurationIsStoredAndShownInSettings() {
        CallSettingActivity settings = Robolectric.buildActivity(CallSettingActivity.class).setup().get();
        // The room name row is hidden before any configuration arrives.
        assertFalse(settings.findViewById(R.id.set_roomname_layout).isShown());
        Phone.reply(configuration());
        CFGUtils config = SocketServerManager.get().getUDPSocketManager().getCFGUtils();
        // The user id, written as the int 100001, is read back as the string "100001".
        assertEquals("100001", config.getUserID());
        assertEquals("阳光花园3栋502", config.getRoomName());
        assertEquals("502", config.getRoomID());
        // Six address parts are written but only the first five are kept.
        assertEquals(Arrays.asList("01", "03", "02", "05", "02"), Arrays.asList(config.getRoomAddr()));
        assertEquals(app.getString(R.string.project_success), ShadowToast.getTextOfLatestToast());
        // The settings screen, opened before the push, shows the new room name.
        assertEquals("阳光花园3栋502", ((TextView) settings.findViewById(R.id.set_roomname)).getText().toString());
    }

    @Test
    public void addressesReachTheSettingsScreensBroadcast() {
        final List<String> names = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                names.addAll(Arrays.asList(intent.getStringArrayExtra("names")));
            }
        }, new IntentFilter(CallSettingActivity.RETURNADDRESS_ACTION));
        ByteBuffer addresses = Phone.packet(32769, 52);
        // Command 32769 with 1 at offset 20 and 2 at 32, then two names eight bytes apart at 40
        // and 48.
        addresses.putInt(20, 1).putInt(32, 2);
        Phone.putString(addresses, 40, "3");
        Phone.putString(addresses, 48, "5");
        Phone.reply(addresses.array());
        // The broadcast carries the names in offset order.
        assertEquals(Arrays.asList("3", "5"), names);
    }

    @Test
    public void stationInfoAndMessagesReachTheListeners() {
        ByteBuffer centre = Phone.packet(32785, 368);
        Phone.putString(centre, 28, "127.0.0.2");
        // The listener line shows 7810 before 3001, so offset 80 is the port and 76 the user id.
        centre.putInt(76, 3001).putInt(80, 7810);
        Phone.reply(centre.array());
        ByteBuffer door = Phone.packet(32781, 368);
        // Door info keeps its address at 36 and its user id and port at the end, 360 and 364.
        Phone.putString(door, 36, "127.0.0.3");
        door.putInt(360, 2001).putInt(364, 7810);
        Phone.reply(door.array());
        ByteBuffer message = Phone.packet(256, 244);
        // Command 256 is shared with the video configuration; 533 at offset 28 makes it a message,
        // with sender at 36 and text at 52.
        message.putInt(28, 533);
        Phone.putString(message, 36, "物业中心");
        Phone.putString(message, 52, "今晚停水");
        Phone.reply(message.array());
        // Events are heard in the order the three packets were replied.
        assertEquals(Arrays.asList("centre 127.0.0.2 7810 3001", "door 127.0.0.3 7810 2001", "message 物业中心 今晚停水"), heard);
    }

    @Test
    public void aVideoConfigurationIsKeptForTheNextCall() {
        byte[] header = {0, 0, 1, (byte) 0xB0, 1, 0, 0, 1, (byte) 0xB5};
        ByteBuffer config = Phone.packet(256, 100 + header.length);
        // 1536 at offset 28 selects the video configuration; the 9-byte length goes at 96 and the
        // packet is 100 + 9 = 109 bytes.
        config.putInt(28, 1536).putInt(96, header.length);
        for (int i = 0; i < header.length; i++) {
            config.put(100 + i, header[i]);
        }
        Phone.reply(config.array());
        // Static fields keep the length and bytes for a later call to read.
        assertEquals(header.length, CallParameters.VIDEO_CONFIG_LENGTH);
        assertArrayEquals(header, CallParameters.VIDEO_CONFIG_DATA);
    }

    /** Configuration 32771: address parts from 12, room name at 108, number at 140, user id at 940. */
    static byte[] configuration() {
        ByteBuffer config = Phone.packet(32771, 948);
        String[] parts = {"01", "03", "02", "05", "02", "01"};
        for (int i = 0; i < parts.length; i++) {
            // Each part takes an 8-byte slot: 12, 20, 28, 36, 44, 52.
            Phone.putString(config, 12 + 8 * i, parts[i]);
        }
        Phone.putString(config, 108, "阳光花园3栋502");
        Phone.putString(config, 140, "502");
        // These two ints fill the last 8 bytes of the 948-byte packet.
        config.putInt(940, 100001).putInt(944, 7810);
        return config.array();
    }
}
