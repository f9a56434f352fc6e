/*
 * Holds one outgoing command packet, built by the handler, plus the time this object was created.
 */
package com.brirolor.intercom.net.packet;

import com.brirolor.intercom.net.server.Protocol;

import java.net.UnknownHostException;
import java.util.Date;

public class UDPPacket extends UDPPacketHandler {

    /**
     * Set once, when the object is created, and not updated when the packet is resent.
     */
    public Date sendDate = new Date();
    public UDPPacket(Protocol protocol, String ip, int port) throws UnknownHostException {
        super(protocol, ip, port);
    }
}
