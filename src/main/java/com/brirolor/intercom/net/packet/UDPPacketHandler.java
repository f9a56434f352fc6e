/*
 * Wraps one outgoing protocol message with its retry state so the send loop can resend it until it
 * is acknowledged or out of tries. The datagram is built once, in the constructor, from the
 * protocol's bytes and the resolved host. The send loop calls isValid before each attempt and
 * isDiacard afterwards.
 */
package com.brirolor.intercom.net.packet;

import com.brirolor.intercom.net.server.Protocol;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 对本地socket数据包的处理类
 */

public abstract class UDPPacketHandler {
    private int DATA_RETRY_INTERVAL = 500;// 重试间隔 MS
    private int DATA_RETRY_TIMES = 3;//初始化重试次数 3次

    /**
     * Defaults to three attempts. The four-argument constructor can replace it.
     */
    private int mTotalTimes = DATA_RETRY_TIMES;// 总共重试的次数
    private long mLastSendTime = 0;// 上次发送时间
    private int mCurrentTimes = 0;// 当前发送的总次数

    protected DatagramPacket mPacket;
    protected Protocol mProtocol;
    private String mHost;
    private int mPort;

    public UDPPacketHandler(Protocol protocol, String addr, int port) throws UnknownHostException {
        mProtocol = protocol;
        mHost = addr;
        mPort = port;
        // InetAddress.getByName may do a DNS lookup and throws UnknownHostException if the name
        // cannot be resolved. Later changes to the protocol's data do not rebuild this packet.
        mPacket = new DatagramPacket(protocol.getData(), protocol.getLength(), InetAddress.getByName(mHost), mPort);
    }

    public UDPPacketHandler(Protocol protocol, String addr, int port, int total_times) throws UnknownHostException {
        this(protocol, addr, port);
        // A total of 0 keeps the default of three attempts.
        if (total_times != 0) {
            mTotalTimes = total_times;
        }
    }

    /**
     * 当前包是否有效
     */
    public boolean isValid() {
        // Returns true, and counts the attempt, only if more than 500 ms have passed and attempts
        // remain. For example, with three tries the first call passes at once because
        // mLastSendTime starts at 0. Each later call passes only once 500 ms have passed since the
        // previous send. After the third send every call returns false.
        long now = System.currentTimeMillis();
        if ((now - mLastSendTime) > DATA_RETRY_INTERVAL && mCurrentTimes < mTotalTimes) {
            mLastSendTime = now;
            ++mCurrentTimes;
            return true;
        }

        return false;
    }

    /**
     * 是否要抛弃
     */
    public boolean isDiacard() {
        // Becomes true straight after the last allowed send, so a packet is dropped without
        // waiting for an acknowledgement of its final attempt.
        return mCurrentTimes >= mTotalTimes;
    }

    public DatagramPacket getPacket() {
        return mPacket;
    }

    public byte[] getData() {
        return mProtocol.getData();
    }

    public int getPacketID() {
        return (mProtocol != null) ? mProtocol.getId() : 0;
    }

    public int getPacketSize() {
        return (mProtocol != null) ? mProtocol.getSize() : 0;
    }

    public int getPacketType() {
        return (mProtocol != null) ? mProtocol.getType() : 0;
    }

    public String getHost() {
        return this.mHost;
    }

    public int getPort() {
        return this.mPort;
    }

}
