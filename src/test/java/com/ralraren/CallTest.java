/*
 * Drives the intercom's call handling end to end. Phone.start sets up the server side before each
 * test, and Phone.reply feeds it packets built by dCall and avPortReply. The assertions then read
 * back what the app queued, through Phone.sent and Phone.lastSent, or which activity it started. A
 * call screen opens only once an AV port reply follows a D_call, so every test that expects a
 * screen sends the two in that order.
 */
package com.ralraren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.brirolor.intercom.TCVideoD;
import com.brirolor.intercom.net.UDPProtocol;
import com.brirolor.intercom.net.server.Phone;
import com.brirolor.intercom.net.server.SocketServerManager;
import com.ralraren.net.VideoParameters;
import com.ralraren.net.server.PhoneReceiver;
import com.ralraren.ui.ApplicationIT;
import com.ralraren.ui.VideoPhoneActivity;
import com.ralraren.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.ByteBuffer;

/** An answered outgoing call, an incoming call, and phone calls. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Phone.start();
        SharedPreferencesUtil.setImei_Indoor(app, "800001");
    }

    @After
    public void tearDown() {
        // Ends any media task a call started, so a task left over from one test is not still
        // running when the next one begins.
        TCVideoD.destroy();
    }

    @Test
    public void anAnsweredOutgoingCallOpensTheCallScreenOnceTheAvPortArrives() {
        // This is the outgoing case: CALL_TYPE is set to "1" before the door's command-2 D_call
        // arrives.
        ApplicationIT.CALL_TYPE = "1";
        Phone.reply(dCall(2, 0, "一号门口机"));
        assertTrue(ApplicationIT.IS_CALL);
        // The D_call alone sets IS_CALL but starts no screen; the screen waits for the AV port
        // reply below.
        assertNull(shadowOf(app).getNextStartedActivity());
        Phone.reply(avPortReply());
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPhoneActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(0, screen.getIntExtra("videoType", -1));
    }

    @Test
    public void anIncomingCallRingsAndIsAnsweredUnlockedAndHungUp() {
        Phone.reply(dCall(1, 0, "一号门口机"));
        // The phone answers a ringing D_call with a type-4 packet that has 2 at offset 12 and the
        // caller id the D_call carried ("door2001") as a 32-byte string at offset 100.
        byte[] ringing = Phone.lastSent(4);
        assertEquals(2, Phone.intAt(ringing, 12));
        assertEquals("door2001", Phone.stringAt(ringing, 100, 32));
        Phone.reply(avPortReply());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("一号门口机", intent.getStringExtra("doorName"));

        // The screen is built from the very intent the app started, so it sees the door name and
        // the other extras that the call handling put there.
        VideoPhoneActivity screen = Robolectric.buildActivity(VideoPhoneActivity.class, intent).setup().get();
        assertTrue(screen.findViewById(R.id.vi_panel_opendoorlayout).isShown());
        // Each button queues one type-4 packet, read at offset 12: answering gives 4, unlocking
        // gives 6 and hanging up gives 5, after which the screen finishes.
        screen.findViewById(R.id.vi_panel_jietingguaduan).performClick();
        assertEquals(4, Phone.intAt(Phone.lastSent(4), 12));
        screen.findViewById(R.id.vi_panel_opendoorlayout).performClick();
        assertEquals(6, Phone.intAt(Phone.lastSent(4), 12));
        screen.findViewById(R.id.btn_hungup).performClick();
        assertEquals(5, Phone.intAt(Phone.lastSent(4), 12));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theFarEndHangingUpClosesTheCallScreen() {
        Phone.reply(dCall(1, 0, "一号门口机"));
        ActivityController<VideoPhoneActivity> screen = Robolectric.buildActivity(VideoPhoneActivity.class,
                new Intent(app, VideoPhoneActivity.class).putExtra("doorName", "一号门口机")).setup();
        // Counts the type-4 packets already queued, so the check below can show that the far end's
        // hang-up adds none.
        int queued = Phone.sent(4).size();
        // A command-5 D_call from the door is the far end hanging up, and the screen closes
        // itself.
        Phone.reply(dCall(5, 0, "一号门口机"));
        assertTrue(screen.get().isFinishing());
        // Runs the rest of the lifecycle so the screen's teardown has happened before the busy
        // flag is checked.
        screen.pause().stop().destroy();
        assertEquals("no hang-up is sent back", queued, Phone.sent(4).size());
        assertFalse(VideoParameters.CALL_BUSY);
    }

    @Test
    public void aCallWhileBusyIsDropped() {
        // With the busy flag set, the incoming D_call gets no reply of any kind.
        VideoParameters.CALL_BUSY = true;
        Phone.reply(dCall(1, 0, "一号门口机"));
        assertTrue(Phone.sent(4).isEmpty());
    }

    @Test
    public void aPhoneCallMakesTheIntercomBusyAndARingingPhoneHangsItUp() {
        ActivityController<VideoPhoneActivity> screen = Robolectric.buildActivity(VideoPhoneActivity.class,
                new Intent(app, VideoPhoneActivity.class).putExtra("doorName", "一号门口机")).setup();
        PhoneReceiver receiver = new PhoneReceiver();
        // An outgoing phone call marks the intercom busy. After that, PhoneReceiver reads the call
        // state from TelephonyManager on each state-change broadcast.
        receiver.onReceive(app, new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        assertTrue(VideoParameters.CALL_BUSY);

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // IDLE clears the busy flag. RINGING sets it again and, once Phone.idle() has run, leaves
        // the open call screen finishing.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        receiver.onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        assertFalse(VideoParameters.CALL_BUSY);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        receiver.onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        Phone.idle();
        assertTrue(VideoParameters.CALL_BUSY);
        assertTrue(screen.get().isFinishing());
    }

    /** D_call from the server, as a door station sends it. */
    static byte[] dCall(int command, int videoType, String door) {
        // Builds the packet with the app's own UDPProtocol and CFGUtils, so the bytes have the
        // layout the app parses. The frame size and the other fixed values are the same for every
        // call.
        UDPProtocol call = new UDPProtocol(SocketServerManager.get().getUDPSocketManager().getCFGUtils());
        call.D_call(command, videoType, 640, 480, door, 1, "door2001", Phone.IMEI, 2, door, "127.0.0.2");
        return call.getData();
    }

    /** The AV port reply: type 5, command 2. */
    static byte[] avPortReply() {
        // A 52-byte type-5 packet whose only set field is the command, 2, at offset 12. The
        // absolute put leaves the position alone, so array() returns the whole buffer.
        ByteBuffer reply = Phone.packet(5, 52);
        reply.putInt(12, 2);
        return reply.array();
    }
}
