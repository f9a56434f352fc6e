/*
 * Covers CallDoorActivity's device grid. setUp feeds the configuration, opens the screen, checks
 * its type-32786 list request and answers it with deviceList, then leaves the grid for each test.
 * A tap calls the chosen device with a type-4 packet. The station's answer comes back as
 * forwardedCall, a type-256 packet whose command at offset 32 decides between an accepted outgoing
 * call and a ringing incoming one.
 */
package com.ralraren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirolor.intercom.TCVideoD;
import com.brirolor.intercom.net.server.Phone;
import com.brirolor.intercom.net.server.SocketServerManager;
import com.ralraren.net.VideoParameters;
import com.ralraren.ui.CallDoorActivity;
import com.ralraren.ui.VideoPhoneActivity;
import com.ralraren.util.RingtonePlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Arrays;

/** The device-list screens. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private GridView grid;

    @Before
    public void setUp() {
        Phone.start();
        Phone.reply(PushTest.configuration());
        CallDoorActivity screen = Robolectric.buildActivity(CallDoorActivity.class).setup().get();
        byte[] request = Phone.lastSent(32786);
        assertEquals(1, Phone.intAt(request, 12));
        // The list request carries 1 at offset 12 and "03" as an 8-byte string at offset 24.
        assertEquals("03", Phone.stringAt(request, 24, 8));
        Phone.reply(deviceList());
        grid = screen.findViewById(R.id.layout_gridview);
    }

    @Test
    public void theListIsShownAndAnAcceptedCallOpensTheCallScreen() {
        assertEquals(Arrays.asList("一号门口机", "二号门口机"), DoorListTest.items(grid));
        TextView name = (TextView) ((LinearLayout) grid.getAdapter().getView(0, null, grid)).getChildAt(0);
        // Each grid item's name view is drawn with the btn_gate_name_style background.
        assertEquals(R.drawable.btn_gate_name_style, shadowOf(name.getBackground()).getCreatedFromResId());
        grid.performItemClick(null, 1, 1);
        assertEquals(app.getString(R.string.zheng_zai_hu_jiao), ShadowToast.getTextOfLatestToast());
        byte[] call = Phone.lastSent(4);
        // Tapping position 1 calls the second device. The packet holds 256 at offset 8, 4 at 28,
        // command 1 at 32, and that device's user id, 2001 + 1 = 2002, at 100.
        assertEquals(256, Phone.intAt(call, 8));
        assertEquals(4, Phone.intAt(call, 28));
        assertEquals(1, Phone.intAt(call, 32));
        assertEquals(2002, Phone.intAt(call, 100));

        Phone.reply(forwardedCall(2, "二号门口机")); // the station accepts
        // Command 2 in the forwarded packet is the acceptance: CALL_RETURN is set and the call
        // screen is started for the station's name.
        assertTrue(VideoParameters.CALL_RETURN);
        assertNotNull(ReflectionHelpers.getStaticField(TCVideoD.class, "mVideoAudioTask")); // its video configured
        Intent accepted = shadowOf(app).getNextStartedActivity();
        assertEquals("二号门口机", accepted.getStringExtra("doorName"));
        // The AV port reply that follows an accepted call must leave the ringtone player either
        // absent or silent.
        Phone.reply(CallTest.avPortReply()); // the accepted call's media: answered, so no ring
        MediaPlayer ringtone = ReflectionHelpers.getStaticField(RingtonePlayer.class, "player");
        assertTrue(ringtone == null || !ringtone.isPlaying());
        VideoPhoneActivity screen = Robolectric.buildActivity(VideoPhoneActivity.class, accepted).setup().get();
        // The header reads the calling text followed by the station's name.
        assertEquals(app.getString(R.string.hu_jiao) + "二号门口机",
                ((TextView) screen.findViewById(R.id.header_text)).getText().toString());
    }

    @Test
    public void aForwardedCallRingsWithItsVideoConfigured() {
        Phone.reply(forwardedCall(1, "一号门口机")); // the station calls
        // Command 1 from the station rings the phone, which answers with 2 at offset 32. That is
        // the command udpCallPermitted writes in LibraryTest's sender order.
        assertEquals(2, Phone.intAt(Phone.lastSent(4), 32)); // the phone permits it
        assertNotNull(ReflectionHelpers.getStaticField(TCVideoD.class, "mVideoAudioTask"));
        assertEquals("一号门口机", shadowOf(app).getNextStartedActivity().getStringExtra("doorName"));
    }

    @Test
    public void aListOutOfOrderOrShortOfItsCountIsStillShown() {
        // Clearing devAddrListInfo makes the next reply the first list the manager sees.
        ReflectionHelpers.setField(SocketServerManager.get().getUDPSocketManager(), "devAddrListInfo", null); // none yet
        ByteBuffer second = ByteBuffer.wrap(deviceList()).order(ByteOrder.LITTLE_ENDIAN);
        // Offsets 16 and 20 are rewritten to 2, so this reply reads as part 2 of 2 while the grid
        // still has nothing.
        second.putInt(16, 2).putInt(20, 2); // the second of two parts comes first
        Phone.reply(second.array());
        ByteBuffer counted = ByteBuffer.wrap(deviceList()).order(ByteOrder.LITTLE_ENDIAN);
        // This copy claims three devices at offset 24 but holds only two 80-byte entries. Both
        // entries are still shown.
        counted.putInt(24, 3); // counts three, holds two
        Phone.reply(counted.array());
        assertEquals(Arrays.asList("一号门口机", "二号门口机"), DoorListTest.items(grid));
    }

    @Test
    public void noAnswerInTwoAndAHalfSecondsFails() throws InterruptedException {
        grid.performItemClick(null, 0, 0);
        // The wait is real time: the test sleeps 2.8 s, past the 2.5 s limit, then idles the main
        // looper for 100 ms so the failure posted there runs.
        Thread.sleep(2800);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(app.getString(R.string.hu_jiao_shi_bai), ShadowToast.getTextOfLatestToast());
        // After the failure, the grid takes taps again.
        assertTrue(grid.isEnabled());
    }

    /** A station's call packet forwarded by the server (type 256, call command at 32). */
    static byte[] forwardedCall(int command, String station) {
        ByteBuffer call = Phone.packet(256, 108);
        // Byte 12 is 127 and byte 15 is 2. The packet also holds 7810 at 16, 4 at 28, the command
        // at 32 and 1 at 84, with the station's name written from offset 52.
        call.put(12, (byte) 127).put(15, (byte) 2).putInt(16, 7810).putInt(28, 4).putInt(32, command).putInt(84, 1);
        Phone.putString(call, 52, station);
        return call.array();
    }

    /** Reply 32787: count at 24, then 80 bytes a device: type, user id, ports, IP, name. */
    static byte[] deviceList() {
        String[] names = {"一号门口机", "二号门口机"};
        // The 28-byte head holds 1 at offsets 12, 16 and 20 and the device count at 24. For two
        // devices the packet is 28 + 160 = 188 bytes.
        ByteBuffer reply = Phone.packet(32787, 28 + 80 * names.length);
        reply.putInt(12, 1).putInt(16, 1).putInt(20, 1).putInt(24, names.length);
        for (int i = 0; i < names.length; i++) {
            // Entry i starts at 28 + 80i, so the second one starts at 108. Each entry holds type
            // 1, user id 2001 + i, ports 7810 and 8810, the IP from +16 and the name from +32.
            int at = 28 + 80 * i;
            reply.putInt(at, 1).putInt(at + 4, 2001 + i).putInt(at + 8, 7810).putInt(at + 12, 8810);
            Phone.putString(reply, at + 16, "127.0.0.2");
            Phone.putString(reply, at + 32, names[i]);
        }
        return reply.array();
    }
}
