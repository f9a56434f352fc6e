/*
 * Checks the library's static entry points as a caller sees them: TCService's configuration and
 * listener calls, TCIntercom's packet senders, TCVideo's media port and the two content providers.
 * Each sender's packet is read back from Phone by type and offset. config() reaches the CFGUtils
 * the library writes, so stored values can be checked directly. openFiles lists /proc/self/fd, so
 * that check needs Linux.
 */
package com.ralraren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.brirolor.intercom.TCIntercom;
import com.brirolor.intercom.TCService;
import com.brirolor.intercom.TCVideo;
import com.brirolor.intercom.net.model.Door;
import com.brirolor.intercom.net.server.Phone;
import com.brirolor.intercom.util.CFGUtils;
import com.ralraren.db.IntercomProvider;
import com.ralraren.db.helper.MessageTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.BindException;
import java.net.DatagramSocket;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** What the library and the app's provider offer their callers. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() {
        Phone.start();
    }

    @Test
    public void theConfigurationIsSetReadAndCleared() {
        assertFalse(TCService.isConfiged());
        TCService.initConfig(100001, "阳光花园", "张三", "01", "03", "02", "05", "02");
        assertTrue(TCService.isConfiged());
        assertEquals("阳光花园", TCService.getDeviceInfo().getRoomName());
        // getRoomId returns the room name, the same value as getRoomName, not any of the short
        // codes passed to initConfig.
        assertEquals("阳光花园", TCService.getDeviceInfo().getRoomId());
        assertEquals("100001", TCService.getDeviceInfo().getUserId());
        TCService.clearConfiged();
        assertFalse(TCService.isConfiged());
    }

    @Test
    public void listenersAreAddedAndRemoved() {
        List<String> heard = new ArrayList<>();
        RecordingListener listener = new RecordingListener(heard);
        TCService.addTCIntercomListener(listener);
        // A command-5 D_call reaches the added listener. After the listener is removed, the same
        // packet leaves heard at one entry.
        Phone.reply(CallTest.dCall(5, 0, "一号门口机"));
        TCService.removeTCIntercomListener(listener);
        Phone.reply(CallTest.dCall(5, 0, "一号门口机"));
        assertEquals(1, heard.size());
    }

    @Test
    public void everySenderQueuesItsPacketForTheServer() {
        TCService.initConfig(100001, "阳光花园", "张三", "01", "03", "02", "05", "02");
        List<Door> none = new ArrayList<>();
        // Sixteen senders run in a row, and the checks below account for one recorded packet from
        // each of them.
        TCIntercom.D_sendBeart(Phone.IMEI, 2);
        TCIntercom.D_getDoorList(0, 2, Phone.IMEI, 1, "800001", none);
        TCIntercom.D_getCenterList(0, 2, Phone.IMEI, 1, "800001", none);
        TCIntercom.registerDev();
        TCIntercom.deleteDev(100001);
        TCIntercom.callDefault(100001);
        TCIntercom.rebootDevice(100001, "00", "03", "02");
        TCIntercom.udpGetDeviceListInfo(2);
        TCIntercom.udpGetDeviceInfo(1, 100001);
        TCIntercom.udpVideoConfig("127.0.0.2", 7810, 3, new byte[] {1, 2, 3});
        TCIntercom.udpCall("127.0.0.2", 7810, 2001, 0);
        TCIntercom.udpCallPermitted("127.0.0.2", 7810, 0, 2001, 0);
        TCIntercom.udpCallDenied("127.0.0.2", 7810, 0, 2001, 0);
        TCIntercom.udpCallTalk("127.0.0.2", 7810, 2001, 0);
        TCIntercom.udpCallOver("127.0.0.2", 7810, 2001, 0);
        TCIntercom.udpUnlock("127.0.0.2", 7810, 2001, 0);
        // The type-3 packet carries the IMEI as a 32-byte string at offset 16.
        assertEquals(Phone.IMEI, Phone.stringAt(Phone.lastSent(3), 16, 32));
        for (int type : new int[] {6, 7, 32786, 32788}) {
            assertEquals(1, Phone.sent(type).size());
        }
        // The type-37120 packet carries the room name from initConfig as a 48-byte string at
        // offset 24.
        assertEquals("阳光花园", Phone.stringAt(Phone.lastSent(37120), 24, 48));
        for (int type : new int[] {37121, 37122, 37123}) {
            assertEquals(100001, Phone.intAt(Phone.lastSent(type), 16));
        }
        // The type-1536 packet holds 3 at offset 96, the value passed to udpVideoConfig alongside
        // its three bytes.
        assertEquals(3, Phone.intAt(Phone.lastSent(1536), 96));
        // The six udp call senders share type 4 and are told apart by the command at offset 32,
        // numbered 1 to 6 in the order they were called. Each packet also holds 2001 at offset 100
        // and the configured user id at 104.
        List<byte[]> calls = Phone.sent(4);
        assertEquals(6, calls.size());
        for (int i = 0; i < calls.size(); i++) {
            assertEquals(i + 1, Phone.intAt(calls.get(i), 32));
            assertEquals(2001, Phone.intAt(calls.get(i), 100));
            assertEquals(100001, Phone.intAt(calls.get(i), 104));
        }
        TCIntercom.saveUserID(-1);
        assertEquals("-1", config().getUserID());
    }

    @Test
    public void aVideoTaskHoldsThePortUntilDestroyed() throws Exception {
        TCVideo.initVideoConfig(1, 0, "127.0.0.2", 7810);
        TCVideo.setAVPort(8890);
        TCVideo.cancelGetAVPort();
        // Binding 8810 here must fail while TCVideo's task holds the port. If the bind succeeds,
        // the AssertionError is not a BindException, so it escapes the catch.
        try (DatagramSocket taken = new DatagramSocket(8810)) {
            throw new AssertionError("8810 is free during the call");
        } catch (BindException expected) {
            // the call's media socket holds it
        }
        // Destroying the task frees 8810. Waiting for that lets later tests bind the port.
        TCVideo.destroy();
        Phone.awaitMediaPortFree();
    }

    @Test
    public void theConfigurationProviderGetsPutsAndRemoves() throws Exception {
        ContentValues values = new ContentValues();
        values.put("ddnsip", "127.0.0.5");
        values.put("roomname", "502");
        values.put("userid", 100001);
        // The values are written through the resolver, and the int user id comes back from
        // CFGUtils as the string "100001".
        resolver.insert(Uri.parse(CFGUtils.CFG_CONTENT_PUT), values);
        assertEquals("100001", config().getUserID());
        // Counts descriptors whose link ends in config.ini; none may stay open after the insert.
        assertEquals("the file is closed after each write", 0, openFiles("config.ini"));
        // One row comes back with the requested columns in order, and a key that is not stored
        // reads as null.
        Cursor cursor = resolver.query(Uri.parse(CFGUtils.CFG_CONTENT_GET), new String[] {"roomname", "ddnsip", "nothing"}, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("502", cursor.getString(0));
        assertEquals("127.0.0.5", cursor.getString(1));
        assertNull(cursor.getString(2));
        // Removing "roomname" clears only that key, and ddnsip is kept.
        resolver.delete(Uri.parse(CFGUtils.CFG_CONTENT_REMOVE), "roomname", null);
        assertNull(config().getRoomName());
        assertEquals("127.0.0.5", config().getDDNSIp());
        // The reload path answers a query with null instead of a cursor.
        assertNull(resolver.query(Uri.parse("content://com.tcintercom.tcintercom.data.config.ini/reload"), new String[] {"x"}, null, null, null));
    }

    @Test
    public void theIntercomProviderKeepsRecordsAndMessages() {
        ContentValues record = new ContentValues();
        record.put("RecordType", "call");
        record.put("RecordUID", "2001");
        resolver.insert(IntercomProvider.TABLE_CONTACT_URI, record);
        ContentValues message = new ContentValues();
        message.put(MessageTable.MESSAGE_NAME, "物业中心");
        message.put(MessageTable.MESSAGE_CONTENT, "今晚停水");
        resolver.insert(IntercomProvider.TABLE_MESSAGE_URI, message);

        // The selection filters records by RecordUID, and exactly one matches.
        Cursor records = resolver.query(IntercomProvider.TABLE_CONTACT_URI, new String[] {"RecordUID"}, "RecordUID = ?", new String[] {"2001"}, null);
        assertTrue(records.moveToFirst());
        assertEquals("2001", records.getString(0));
        assertEquals(1, records.getCount());
        Cursor messages = resolver.query(IntercomProvider.TABLE_MESSAGE_URI, null, null, null, null);
        assertTrue(messages.moveToFirst());
        assertEquals("今晚停水", messages.getString(messages.getColumnIndex(MessageTable.MESSAGE_CONTENT)));
        // Deleting from the message table with no selection removes its single row and leaves the
        // record in the contact table.
        assertEquals(1, resolver.delete(IntercomProvider.TABLE_MESSAGE_URI, null, null));
        assertEquals(0, resolver.query(IntercomProvider.TABLE_MESSAGE_URI, null, null, null, null).getCount());
        assertEquals(1, resolver.query(IntercomProvider.TABLE_CONTACT_URI, null, null, null, null).getCount());
    }

    private static int openFiles(String name) throws java.io.IOException {
        int open = 0;
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    // Each fd entry is a symbolic link to what it has open, and only links ending
                    // in the given name are counted.
                    open += Files.readSymbolicLink(fd).endsWith(name) ? 1 : 0;
                } catch (java.io.IOException closedMeanwhile) {
                    // the listing's own descriptor
                }
            }
        }
        return open;
    }

    private static CFGUtils config() {
        return com.brirolor.intercom.net.server.SocketServerManager.get().getUDPSocketManager().getCFGUtils();
    }
}
