package com.ralraren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.brirolor.intercom.TCIntercom;
import com.brirolor.intercom.TCService;
import com.brirolor.intercom.net.UDPProtocol;
import com.brirolor.intercom.net.model.UDPPacketHead;
import com.brirolor.intercom.net.model.UDPPacketHeadTrans;
import com.brirolor.intercom.net.packet.UDPPacket;
import com.brirolor.intercom.net.packet.UDPPacketHandler;
import com.brirolor.intercom.net.server.Phone;
import com.brirolor.intercom.net.server.SocketServerManager;
import com.brirolor.intercom.net.util.DataConvert;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** The protocol rules: byte order, packet ids, receipts, duplicates and resends. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    /**
     * JUnit makes a new instance per test, so each test starts with an empty list.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        Phone.start();
        // Each test registers a listener on its own list, so the exact-list assertions see only
        // that test's events.
        TCService.addTCIntercomListener(new RecordingListener(heard));
    }

    @Test
    public void numbersAreLittleEndian() {
        // 640 is 0x0280, so the low byte 0x80 (-128 as a signed byte) comes first, then 0x02, then
        // two zero bytes.
        assertArrayEquals(new byte[] {-128, 2, 0, 0}, DataConvert.intToByteArray(640));
        assertEquals(-2, DataConvert.byteArrayToInt(DataConvert.intToByteArray(-2)));
        // With 3 as the second argument the first byte ends up lowest, giving 0x04030201.
        assertEquals(0x04030201, DataConvert.getInt(new byte[] {1, 2, 3, 4}, 3));
        // The big-endian reader at offset 0 gives the opposite order, 0x01020304.
        assertEquals(0x01020304, DataConvert.getIntBigEndian(new byte[] {1, 2, 3, 4}, 0));
        // The first byte is the high one: 1 and -32 (0xE0) make 0x01E0, which is 480.
        assertEquals(480, DataConvert.getShort((byte) 1, (byte) -32));
        // Both bytes count as unsigned, so two -1 bytes give 0xFFFF, not a negative value.
        assertEquals(65535, DataConvert.getInt((byte) -1, (byte) -1));
        assertEquals((short) 640, DataConvert.byteArrayToShort(DataConvert.shortToByteArray((short) 640)));
        assertEquals(-5L, DataConvert.byteArrayToLong(DataConvert.longToByteArray(-5L)));
    }

    @Test
    public void everyPacketHasItsOwnNonZeroIdAndAHead() {
        UDPProtocol first = new UDPProtocol(SocketServerManager.get().getUDPSocketManager().getCFGUtils());
        // The heartbeat's bytes and id are captured before the same protocol object builds the
        // next command.
        first.D_sendBeart(Phone.IMEI, 2);
        byte[] heartbeat = first.getData();
        int firstId = first.getId();
        first.D_getAvPort(Phone.IMEI, 2);
        assertNotEquals(firstId, first.getId());
        assertTrue(firstId != 0 && first.getId() != 0);
        // Head layout: id at offset 0, total length at 4 (48 for a heartbeat), command at 8 (3 for
        // the heartbeat, 5 for the port request).
        assertEquals(firstId, Phone.intAt(heartbeat, 0));
        assertEquals(48, Phone.intAt(heartbeat, 4));
        assertEquals(3, Phone.intAt(heartbeat, 8));
        assertEquals(5, Phone.intAt(first.getData(), 8));
        assertEquals(first.getLength(), Phone.intAt(first.getData(), 4));
        UDPPacketHead media = new UDPPacketHead();
        media.setAlen((short) 200);
        assertEquals(200, media.getSendPacket()[8] & 0xFF); // its head as set, with no getHead() first
        assertEquals(48, new UDPPacketHeadTrans().getBytes().length); // no device id yet
    }

    @Test
    public void commandsGetAReceiptAndARepeatWithinThreeSecondsIsDropped() throws Exception {
        try (DatagramSocket server = new DatagramSocket(new InetSocketAddress("127.0.0.2", 0))) {
            // Bounds each receive, so a missing receipt fails the test instead of hanging it.
            server.setSoTimeout(2000);
            send(server, callDefaultReply(901, 0));
            assertEquals(901, receipt(server));
            // Id 901 again still gets a receipt but must not reach the listener twice; 902 is new
            // and does.
            send(server, callDefaultReply(901, 0));
            assertEquals(901, receipt(server));
            send(server, callDefaultReply(902, 1));
            assertEquals(902, receipt(server));
            // Lets the listener calls land before the list is compared.
            Thread.sleep(200);
            assertEquals(List.of("default 0", "default 1"), heard);
        }
    }

    @Test
    public void aReceiptClearsThePacketFromTheResendList() throws Exception {
        // Two commands for user 100001 go onto the queue.
        TCIntercom.callDefault(100001);
        TCIntercom.rebootDevice(100001, "00", "03", "02");
        UDPPacketHandler answered = Phone.queue().get(0);
        try (DatagramSocket server = new DatagramSocket(new InetSocketAddress("127.0.0.2", 0))) {
            // A receipt is only the 4-byte packet id; the socket closes without waiting for a
            // reply.
            send(server, DataConvert.intToByteArray(answered.getPacketID()));
        }
        // Gives the library time to handle the receipt; only the other command should remain.
        Thread.sleep(300);
        List<UDPPacketHandler> left = Phone.queue();
        assertFalse(left.contains(answered));
        assertEquals(1, left.size());
    }

    @Test
    public void aPacketIsSentThreeTimesHalfASecondApartThenDropped() throws Exception {
        UDPProtocol protocol = new UDPProtocol(SocketServerManager.get().getUDPSocketManager().getCFGUtils());
        protocol.D_sendBeart(Phone.IMEI, 2);
        UDPPacket packet = new UDPPacket(protocol, "127.0.0.1", 7810);
        int sends = 0;
        long end = System.currentTimeMillis() + 2000;
        // Polls every 50 ms for at most two seconds; a poll counts when isValid is true, and
        // exactly three such polls must come before isDiacard turns true.
        while (System.currentTimeMillis() < end && !packet.isDiacard()) {
            if (packet.isValid()) {
                sends++;
            }
            Thread.sleep(50);
        }
        assertEquals(3, sends);
        assertTrue(packet.isDiacard());
        assertFalse(packet.isValid());
    }

    /**
     * Reply to command 37122, 152 bytes, with the answered packet id at offset 0 and the result at
     * 20; the listener hears callDefaultReply(902, 1) as "default 1".
     */
    private static byte[] callDefaultReply(int id, int result) {
        ByteBuffer reply = Phone.packet(37122, 152);
        reply.putInt(0, id).putInt(20, result);
        return reply.array();
    }

    private static void send(DatagramSocket from, byte[] data) throws Exception {
        from.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), 7810));
    }

    private static int receipt(DatagramSocket server) throws Exception {
        // The buffer has room to spare; the receipt itself must be exactly 4 bytes, the id it
        // acknowledges.
        DatagramPacket receipt = new DatagramPacket(new byte[64], 64);
        server.receive(receipt);
        assertEquals(4, receipt.getLength());
        return Phone.intAt(receipt.getData(), 0);
    }
}
