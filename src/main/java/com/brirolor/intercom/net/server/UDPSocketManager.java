/*
 * Runs a command channel over one UDP socket bound to Config.CMDPORT, with acknowledgements and
 * retransmission. The constructor binds the socket and starts three threads. A receive thread
 * acknowledges and deduplicates incoming commands and hands them to the subclass's receiveLoop. A
 * send thread cycles through queued UDPPacketHandlers. A registration thread sends a heartbeat
 * every ten seconds. Packets enter the queue through add. They leave when a 4-byte acknowledgement
 * with their id arrives, or when their retries run out. mReqCond parks the send thread while the
 * queue is empty.
 */
package com.brirolor.intercom.net.server;

import android.content.Context;
import android.os.ConditionVariable;
import android.text.TextUtils;
import android.util.Log;

import com.brirolor.intercom.LogTest;
import com.brirolor.intercom.net.UDPProtocol;
import com.brirolor.intercom.net.model.ReceivedData;
import com.brirolor.intercom.net.packet.UDPPacket;
import com.brirolor.intercom.net.packet.UDPPacketHandler;
import com.brirolor.intercom.net.util.DataConvert;
import com.brirolor.intercom.util.CFGUtils;
import com.brirolor.intercom.util.CommonUtils;
import com.brirolor.intercom.util.Config;
import com.brirolor.intercom.util.DLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * udp socket 管理类
 */

public abstract class UDPSocketManager {

    protected static final String TAG = "UDPSocketManager:";
    /**
     * Datagrams longer than this are cut to 1024 bytes by DatagramPacket.
     */
    private static final int RECEIVEPACKET_SIZE = 1024;
    /**
     * A repeat of the same id from the same address within 3200 ms counts as a duplicate.
     */
    private static final int PACKET_REC_TIMEOUT = 3200;
    
    /**
     * Shared by the receive, send and caller threads, so every access locks on the list itself.
     */
    protected ArrayList<UDPPacketHandler> mUDPPacketLists = new ArrayList<>();// 重发列表
    /**
     * In the code here only the receive thread touches this list, so it is not locked.
     */
    protected ArrayList<ReceivedPacket> mUDPPacketReceivedLists = new ArrayList<>();//去重列表
    /**
     * Starts closed, so block waits until add or close opens it.
     */
    private ConditionVariable mReqCond = new ConditionVariable(false);
    protected CFGUtils mCfgUtils;
    protected Context mContext;

    private DatagramSocket mSocket;
    /**
     * Volatile so all three loops see close without locking.
     */
    private volatile boolean mClosed = false;
    private Thread mReceiveThread;

    public UDPSocketManager(Context context, CFGUtils cfgUtils) {
        // Must run before the threads start because they use mSocket. If binding fails, the
        // IllegalStateException stops construction and no thread is started.
        init(context, cfgUtils);

        //开启接受和发送循环
        mReceiveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] receiveByte = new byte[RECEIVEPACKET_SIZE];
                DatagramPacket dp = new DatagramPacket(receiveByte, receiveByte.length);
                log("cmd socket receive thread start!");
                while (!mClosed) {
                    try {
                        mSocket.receive(dp);
                        int length = dp.getLength();
                        if (length > 0) {//只接受有内容的数据
                            // The copy is needed because dp's buffer is overwritten by the next
                            // receive.
                            byte[] buffer = new byte[length];
                            System.arraycopy(dp.getData(), 0, buffer, 0, length);
                            InetAddress inetAddress = dp.getAddress();// 对端地址
                            int port = dp.getPort();

                            if (CommonUtils.isLocalAddress(inetAddress)) {
                                //本地的数据不接收
                                continue;
                            }

                            // The message id needs at least 4 bytes.
                            if (length < 4) {
                                //不足消息ID长度的数据不处理
                                continue;
                            }

                            int id = DataConvert.getInt(buffer, 3);// 消息ID
                            // An exact 4-byte datagram is an acknowledgement from the peer, so
                            // nothing is replied.
                            if (length == 4) {//收到回执消息，去除重发列表中对应数据包
                                remove(id);
                                continue;
                            }

                            // Datagrams of 5 to 12 bytes get neither an acknowledgement nor
                            // handling.
                            if (length > 12) {//内容大于12字节，定义为是一条有效指令
                                DLog.d(" << ", "receive data from : " + inetAddress.toString() + ":" + port + "; data: " + CommonUtils.getFormatHex(buffer));
                                byte[] sendData = new byte[4];
                                // The acknowledgement echoes the first four bytes so the sender's
                                // remove can match the same id. It is sent even for duplicates,
                                // because a repeat usually means the earlier acknowledgement was
                                // lost.
                                System.arraycopy(buffer, 0, sendData, 0, 4);//准备回执消息

                                DatagramPacket sendPacket = new DatagramPacket(sendData,
                                        sendData.length, inetAddress, port);//构造回执消息
                                send(sendPacket);//发送回执消息

                                boolean isReceive = false;

                                // Id 0 is never checked or recorded, so every such packet is
                                // handled. For example, with a non-zero id, a repeat from the same
                                // address 2 s later is dropped and one 4 s later is handled again.
                                if (id != 0) {
                                    for (int i = 0; i < mUDPPacketReceivedLists.size(); i++) {
                                        ReceivedPacket receivedPacket = mUDPPacketReceivedLists.get(i);
                                        // 3秒内，收到同一个包，丢弃。
                                        if (receivedPacket.receivedTime + PACKET_REC_TIMEOUT > System.currentTimeMillis()) {
                                            if (receivedPacket.id == id && inetAddress.equals(receivedPacket.inetAddress)) {
                                                isReceive = true;
                                            }
                                        }
                                    }
                                }

                                if (!isReceive) {
                                    if (id != 0) {
                                        ReceivedPacket received = new ReceivedPacket(inetAddress, id);
                                        mUDPPacketReceivedLists.add(received);
                                    }

                                    //解析数据，进入具体的事件处理环节
                                    ReceivedData receivedData = new ReceivedData(inetAddress, port, buffer);
                                    // Runs on the receive thread, so slow handling delays the next
                                    // receive.
                                    UDPSocketManager.this.receiveLoop(receivedData);
                                }
                            }
                        }
                    } catch (IOException e) {
                        // After close, the blocked receive throws, and the loop ends because
                        // mClosed is already true.
                        log("cmd socket receive thread receiving error!");
                        e.printStackTrace();
                    }
                }
            }
        });
        mReceiveThread.start();

        // The thread is not kept; it ends through mClosed and the mReqCond.open in close.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendLoop();
            }
        }).start();

        register();//定时向服务器注册
    }

    public CFGUtils getCFGUtils() {
        return this.mCfgUtils;
    }

    private void init(Context context, CFGUtils cfgUtils) {
        mContext = context;
        mCfgUtils = cfgUtils;
        try {
            mSocket = new DatagramSocket(Config.CMDPORT);
        } catch (SocketException e) {
            log("cmd socket init failure!");
            throw new IllegalStateException("cmd socket init failure", e);
        }
    }

    /**
     * 关闭命令端口并停止收发和注册线程，端口释放后才返回
     */
    public void close() {
        // The flag is set first, then the socket is closed to wake the blocked receive, then the
        // condition is opened to wake the send loop. The join waits at most 1 s, and only for the
        // receive thread.
        mClosed = true;
        mSocket.close();
        mReqCond.open();
        try {
            mReceiveThread.join(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void add(UDPPacketHandler packet) {
        synchronized (mUDPPacketLists) {
            mUDPPacketLists.add(packet);
        }
        // Opened after the lock is released so a send loop blocked on an empty queue wakes up.
        mReqCond.open();
    }

    public void send(DatagramPacket datagramPacket) {
        try {
            // Errors are only printed. Used for acknowledgements, which are sent once and not
            // retried.
            mSocket.send(datagramPacket);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void remove(int id) {
        UDPPacketHandler target = null;
        synchronized (mUDPPacketLists) {
            // If several handlers share the id, the last match is removed and the others stay.
            for (UDPPacketHandler handler : mUDPPacketLists) {
                if (handler.getPacketID() == id) {
                    target = handler;
                }
            }
            if (target != null) {
                mUDPPacketLists.remove(target);
            }
        }
    }

    private void sendLoop() {
        log("cmd socket send thread start!");
        while (!mClosed) {
            UDPPacketHandler handler = null;
            synchronized (mUDPPacketLists) {
                handler = getNextHandler();//去重发列表获取待重发的消息，没有则返回null
                if (null == handler) {
                    // The condition is closed while still holding the lock, so any add that
                    // follows reopens it and block returns.
                    mReqCond.close();
                }
            }
            if (null != handler) {
                boolean valid = handler.isValid();
                // When false, the handler is skipped this round and retried on a later pass.
                if (valid) {
                    try {
                        mSocket.send(handler.getPacket());

                        DLog.d(" >> ", "send data to : " + handler.getHost() + ":" + handler.getPort() + ";data:" + CommonUtils.getFormatHex(handler.getData()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (handler.isDiacard()) {
                    synchronized (mUDPPacketLists) {
                        mUDPPacketLists.remove(handler);
                    }
                }
            } else {
                mReqCond.block();//没有需要发送的指令，阻塞当前线程
            }
        }
    }

    //获取到当前要处理的UDPPacketHandler
    private UDPPacketHandler getNextHandler() {
        synchronized (mUDPPacketLists) {
            // Returns the first non-null handler and moves the head of the list to the end. For
            // example, [A,B,C] returns A and leaves [B,C,A].
            for (UDPPacketHandler handler : mUDPPacketLists) {
                if (handler != null) {
                    // 轮流发送：取出的包移到队尾，后面的包不必等它确认或丢弃
                    Collections.rotate(mUDPPacketLists, -1);
                    return handler;
                }
            }
            return null;
        }
    }

    /**
     * Starts a thread that registers every 10 s until close, and only when both the DDNS address
     * and the device ID are set. Exceptions are caught so the loop keeps running.
     */
    public void register() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (!mClosed) {
                    try {
                        String ddnsIp = mCfgUtils.getDDNSIp();
                        String imei = mCfgUtils.getDeviceID();
                        if (!TextUtils.isEmpty(ddnsIp) && !TextUtils.isEmpty(imei)) {
                            LogTest.v(TAG + "register" + ddnsIp);
                            udpRegister(ddnsIp, imei, 2, mSocket);//UDP发送注册信息
                        } else {
                            Log.d(getClass().getSimpleName(), "no ddns to register! ");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Thread.sleep(10 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Sends the heartbeat once, straight on the socket, bypassing the retry queue, so it is
     * neither tracked nor acknowledged. The target port is the same CMDPORT.
     */
    public void udpRegister(String ddnsIp, String imei, int type, DatagramSocket socket) throws IOException {
        UDPSocketManager manager = this;
        Protocol protocol = new UDPProtocol(manager.getCFGUtils());
        //注册信息
        protocol.D_sendBeart(imei, type);
        //待发送信息
        UDPPacketHandler packetHandler = new UDPPacket(protocol, ddnsIp, Config.CMDPORT);
        //发送
        socket.send(packetHandler.getPacket());
    }

    /**
     * 由子类实现的方法、继承此类的子类必须实现
     * @param data 收到的数据
     */
    protected abstract void receiveLoop(ReceivedData data);

    /**
     * 用来记录收到的数据包，便于当同个数据包第二次收到时，不再去对此包处理
     */
    class ReceivedPacket {

        /**
         * 收到数据包的时间，超过三秒后不再视为重复包
         */
        private long receivedTime = System.currentTimeMillis();

        /**
         * 数据包的id
         */
        private int id;

        /**
         * 发送方地址
         */
        private InetAddress inetAddress;

        /**
         * receivedTime is taken when the entry is created, which starts its 3200 ms window.
         */
        public ReceivedPacket(InetAddress address, int id) {
            this.id = id;
            this.inetAddress = address;
        }
    }

    private void log(String desc) {
        DLog.d(getClass().getSimpleName(), "--" + desc);
    }
}
