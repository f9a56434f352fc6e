/*
 * Decodes UDP packets handed in by the UDPSocketManager base class and turns each one into
 * callbacks on every listener in TCService's listener list. receiveLoop reads the packet type at
 * offset 11 and routes the raw bytes to one handler per type. Server-forwarded packets take a
 * second dispatch in typeTrancmdbysrv, which reads an inner type at offset 31. Handlers pull
 * fields from fixed byte offsets, with text decoded as GBK and trimmed. Some handlers also change
 * shared state before notifying listeners: the stored user ID, the saved configuration, the static
 * video config in CallParameters, and the devAddrListInfo field, which builds up a device list
 * across several packets.
 */
package com.brirolor.intercom.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.brirolor.intercom.LogTest;
import com.brirolor.intercom.TCIntercom;
import com.brirolor.intercom.TCIntercomListener;
import com.brirolor.intercom.TCService;
import com.brirolor.intercom.net.model.DevAddrInfo;
import com.brirolor.intercom.net.model.DevAddrListInfo;
import com.brirolor.intercom.net.model.DevConfigInfo;
import com.brirolor.intercom.net.model.Door;
import com.brirolor.intercom.net.model.ReceivedData;
import com.brirolor.intercom.net.server.UDPSocketManager;
import com.brirolor.intercom.net.util.CallParameters;
import com.brirolor.intercom.net.util.DataConvert;
import com.brirolor.intercom.protocol.CommandTypeDDNS;
import com.brirolor.intercom.protocol.PacketTypeCommunication;
import com.brirolor.intercom.util.CFGUtils;
import com.brirolor.intercom.util.Tools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * UDP连接监听器，处理数据接收事件
 */
public class UDPSocketReceivedImpl extends UDPSocketManager {

    private static final String TAG = "UDPSocketReceivedImpl";
    public static Boolean GET_DEV_RETURN = false;
    public static String roomName = null;
    /**
     * Holds the device list while a multi-packet reply is being assembled. It survives between
     * receiveLoop calls, so the packets of one reply are parsed into the same object until the
     * last one arrives.
     */
    DevAddrListInfo devAddrListInfo = null;

    /**
     * 数据接收后的处理方式
     *
     * @param context   上下文
     * @param cfgUtils  配置文件
     */
    public UDPSocketReceivedImpl(Context context, CFGUtils cfgUtils) {
        super(context, cfgUtils);
    }

    /**
     * 接收对方数据
     *
     */
    @Override
    protected void receiveLoop(ReceivedData rData) {
        byte[] receivedData = rData.getData();
        final int receivedDataLength = receivedData.length;
        // The packet type is read at offset 11 for every packet, so any packet shorter than that
        // fails here, before dispatch. A type that matches no case below is dropped with no
        // callback.
        final int receivedPacketType = DataConvert.getInt(receivedData, 11);

        final int receivedPort = rData.getPort();
        final String receivedIp = rData.getAddress().getHostAddress();

        final String dstIp = null;
        final int dstPort = 0;
        // Logs the length and a hex dump of every packet before dispatch.
        Log.d("receiveLoop", "777leng" + receivedData.length + Tools.getFormatHexStr(receivedData));
        switch (receivedPacketType) {
            case PacketTypeCommunication.TP_RESPDEVADDR:
                typeRespdevaddr(receivedData, receivedDataLength, receivedIp, receivedPort);
                break;
            case PacketTypeCommunication.TP_RESCONFIGADDR:
                typeResconfigaddr(receivedData, receivedDataLength, receivedIp, receivedPort);
                break;
            case PacketTypeCommunication.TP_RETALLDEVINFO:
                typeAllDevListInfo(receivedData, receivedDataLength, receivedIp, receivedPort);
                break;
            case PacketTypeCommunication.TP_TRANCMDBYSRV:
                typeTrancmdbysrv(receivedData, receivedDataLength, receivedIp, receivedPort);
                break;
            case PacketTypeCommunication.TP_RETCENTERINFO:
                typeCenterInfo(receivedData, receivedDataLength, receivedIp, receivedPort);
                break;

            case PacketTypeCommunication.TP_DEV_ADDDEL_R:
                typeRegirstOrDelete(receivedData);
                break;

            case PacketTypeCommunication.TP_CALL:
                typeD_Call(receivedData);
                break;

            case PacketTypeCommunication.TP_GETAVPORT:
                typeD_getAVPort(receivedData);
                break;
            case PacketTypeCommunication.TP_GETROOMDOORINF:
                typeD_getDoorList(receivedData);
                break;
            case PacketTypeCommunication.TP_GETCENTERINF:
                typeD_getCenterList(receivedData);
                break;
            case PacketTypeCommunication.TP_ZM_USERREGISTER:
                typeRegisterDevice(receivedData);
                break;
            case PacketTypeCommunication.TP_ZM_USERDELETE:
                typeDeleteDevice(receivedData);
                break;
            case PacketTypeCommunication.TP_ZM_SETDEFAULTUSER:
                typeCallDefault(receivedData);
                break;
            case PacketTypeCommunication.TP_ZM_DEV_RESTART:
                typeRebootDevice(receivedData);
                break;
            case PacketTypeCommunication.TP_RETDOOR_REQINFO:
                // dstIp and dstPort are the fixed locals above (null and 0), not values read from
                // this packet.
                typeDoorInfo(receivedData, receivedDataLength, receivedIp, receivedPort, dstIp, dstPort);
                break;
        }
    }

    /**
     * 管理机列表信息返回
     *
     * @param receivedData
     */
    private void typeD_getCenterList(byte[] receivedData) {
        // The log tag says typeD_getDoorList although this is the center-list handler; only the
        // callback at the end differs from typeD_getDoorList.
        LogTest.i(TAG + "typeD_getDoorList");
        List<Door> doors = new ArrayList<Door>();
        // Each entry is 48 bytes: a 32-byte name followed by a 16-byte IP.
        int doorLength = 48;//门结构长度
        int nameLength = 32;
        int ipLenghth = 16;
        int imeiLenghth = 32;

        int cmd = DataConvert.getInt(receivedData, 15);
        LogTest.v(TAG + "cmd" + cmd);

        int otherType = DataConvert.getInt(receivedData, 19);
        String otherImei = getString(receivedData, 20, imeiLenghth);
        // The entry count is taken from the packet itself, and entries start at offset 92. For
        // number entries the packet must hold at least 92 + 48 * number bytes, or getString's
        // arraycopy throws.
        int number = DataConvert.getInt(receivedData, 91);
        LogTest.v(TAG + "number" + number);
        // Entries are parsed only for a RESPONSE_DOOR command with a positive count. In any other
        // case listeners still get called, with an empty list.
        if (cmd == CommandTypeDDNS.GetDoorType.RESPONSE_DOOR && number > 0) {
            for (int i = 0; i < number; i++) {
                Door door = new Door();
                // For entry i the name starts at 92 + 48 * i. Example: i = 1 puts the name at 140
                // and the IP at 172.
                String name = getString(receivedData, i * doorLength + 92, nameLength);
                String ip = getString(receivedData, i * doorLength + 92 + nameLength, ipLenghth);
                door.setName(name);
                door.setIp(ip);
                doors.add(door);
            }
        }

        // Every listener registered with TCService gets the same values in list order. The same
        // loop pattern is used by every handler in this class.
        Iterator<TCIntercomListener> its = TCService.getTCIntercomListenerLists().iterator();
        while (its.hasNext()) {
            TCIntercomListener listener = its.next();
            listener.onD_GetCenterInf(cmd, number, otherType, otherImei, doors);
        }
    }

    /**
     * Parses the same door-entry layout as typeD_getCenterList (48-byte entries from offset 92,
     * with cmd, type and IMEI ahead of them). The only difference is that it reports through
     * onD_GetRoomDoorInf.
     */
    private void typeD_getDoorList(byte[] receivedData) {
        LogTest.i(TAG + "typeD_getDoorList");
        List<Door> doors = new ArrayList<Door>();
        int doorLength = 48;//门结构长度
        int nameLength = 32;
        int ipLenghth = 16;
        int imeiLenghth = 32;

        int cmd = DataConvert.getInt(receivedData, 15);
        LogTest.v(TAG + "cmd" + cmd);

        int otherType = DataConvert.getInt(receivedData, 19);
        String otherImei = getString(receivedData, 20, imeiLenghth);
        int number = DataConvert.getInt(receivedData, 91);
        LogTest.v(TAG + "number" + number);
        // Doors are filled in only when cmd is RESPONSE_DOOR and number is positive. Otherwise
        // onD_GetRoomDoorInf gets an empty list.
        if (cmd == CommandTypeDDNS.GetDoorType.RESPONSE_DOOR && number > 0) {
            for (int i = 0; i < number; i++) {
                Door door = new Door();
                String name = getString(receivedData, i * doorLength + 92, nameLength);
                String ip = getString(receivedData, i * doorLength + 92 + nameLength, ipLenghth);
                door.setName(name);
                door.setIp(ip);
                doors.add(door);
            }
        }

        Iterator<TCIntercomListener> its = TCService.getTCIntercomListenerLists().iterator();
        while (its.hasNext()) {
            TCIntercomListener listener = its.next();
            listener.onD_GetRoomDoorInf(cmd, number, otherType, otherImei, doors);
        }
    }

    private void typeD_getAVPort(byte[] receivedData) {
        LogTest.i(TAG + "typeD_getAVPort");
        int cmdType = DataConvert.getInt(receivedData, 15);//cmd

        int videoType = DataConvert.getInt(receivedData, 19);//videoType

        // devID is read only so it can be logged. Listeners get just the command value.
        String devID = getString(receivedData, 20, 32);

        LogTest.v(TAG + "cmdType" + cmdType);
        LogTest.v(TAG + "videoType" + videoType);
        if (!TextUtils.isEmpty(devID)) {
            LogTest.v(TAG + "devID" + devID);
        } else {
            LogTest.v(TAG + "devID is null");
        }

        Iterator<TCIntercomListener> its = TCService.getTCIntercomListenerLists().iterator();
        while (its.hasNext()) {
            TCIntercomListener listener = its.next();
            listener.onD_GetAVPort(cmdType);
        }

    }

    /**
     * 门口机命令呼叫
     *
     * @param receivedData
     */
    private void typeD_Call(byte[] receivedData) {
        // Reads every field up front, whichever command follows, so the packet must reach offset
        // 180 (the door IP spans 164 to 179) even for commands that use none of these fields.
        int cmdType = DataConvert.getInt(receivedData, 15);
        int videoType = DataConvert.getInt(receivedData, 19);
        int videoWidth = DataConvert.getInt(receivedData, 23);
        int videoHeight = DataConvert.getInt(receivedData, 27);
        // Room name, device ID, peer ID and door name are 32-byte GBK fields, and the door IP is
        // 16 bytes. getString trims trailing NUL padding from each.
        String name = getString(receivedData, 28, 32);//roomname

        DataConvert.getInt(receivedData, 63);
        String devID = getString(receivedData, 64, 32);

        int otherType = DataConvert.getInt(receivedData, 99);
        String otherID = getString(receivedData, 100, 32);

        String doorName = getString(receivedData, 132, 32);
        String doorIp = getString(receivedData, 164, 16);

        LogTest.i(TAG + "typeD_Call = " + cmdType);

        Log.i("", "typecall cmdType=" + cmdType + " devID" + devID + " otherID=" + otherID);

        // The command value picks one callback. Only CMD_CALL passes the door name and IP, and
        // ASW_OK passes the video parameters without them. Any other value notifies no one.
        if (cmdType == CommandTypeDDNS.CMD_CALL) {//进入请求呼叫
            Iterator<TCIntercomListener> its = TCService.getTCIntercomListenerLists().iterator();
            while (its.hasNext()) {
                TCIntercomListener listener = its.next();
                listener.onD_Call(videoType, videoWidth, videoHeight, name, otherType, devID, doorName, doorIp);
            }

        } else if (cmdType == CommandTypeDDNS.ASW_OK) {//响应呼叫同意应答
            Iterator<TCIntercomListener> its = TCService.getTCIntercomListenerLists().iterator();
            while (its.hasNext()) {
                TCIntercomListener listener = its.next();
                listener.onD_AswOk(videoType, videoWidth, videoHeight, name, otherType, devID);
            }

        } else if (cmdType == CommandTypeDDNS.ASW_FAIL) {//呼叫失败
            Iterator<TCIntercomListener> its = TCService.getTCIntercomListenerLists().iterator();
            while (its.hasNext()) {
                TCIntercomListener listener = its.next();
                listener.onCallFail();
            }

        } else if (cmdType == CommandTypeDDNS.CMD_TALK) {//应答
            Iterator<TCIntercomListener> its = TCService.getTCIntercomListenerLists().iterator();
            while (its.hasNext()) {
                TCIntercomListener listener = its.next();
                listener.onAnswer();
            }

        } else if (cmdType == CommandTypeDDNS.CMD_OVER) {//挂断
            Iterator<TCIntercomListener> its = TCService.getTCIntercomListenerLists().iterator();
            while (its.hasNext()) {
                TCIntercomListener listener = its.next();
                // onHungup always gets 0 from this path.
                listener.onHungup(0);
            }

        } else if (cmdType == CommandTypeDDNS.CMD_UNLOCK) {//解锁
            Iterator<TCIntercomListener> its = TCService.getTCIntercomListenerLists().iterator();
            while (its.hasNext()) {
                TCIntercomListener listener = its.next();
                listener.onUnlock();
            }

        }
    }

    private void typeRegirstOrDelete(byte[] receivedData) {
        // 15+4+32+4+32=87

        int type = DataConvert.getInt(receivedData, 15);
        getString(receivedData, 16, 32);
        DataConvert.getInt(receivedData, 51);
        getString(receivedData, 52, 32);
        // The result sits right after the two 32-byte names, at the 87 given in the layout comment
        // above. Any bytes past offset 88 are taken as a GBK failure reason, so a packet of
        // exactly 88 bytes or fewer gives an empty reason.
        int result = DataConvert.getInt(receivedData, 87);
        String failReason = "";
        if (receivedData.length > 88) {
            failReason = getString(receivedData, 88, receivedData.length - 88);
        }

        Iterator<TCIntercomListener> its = TCService.getTCIntercomListenerLists().iterator();
        while (its.hasNext()) {
            TCIntercomListener listener = its.next();
            listener.onRegirstOrDelete(type, result, failReason);
        }
    }


    private void typeRebootDevice(byte[] receivedData) {
        // Listeners get the result value read at offset 23 with the fixed text "result:".
        int result = DataConvert.getInt(receivedData, 23);
        Iterator<TCIntercomListener> its = TCService.getTCIntercomListenerLists().iterator();
        while (its.hasNext()) {
            TCIntercomListener listener = its.next();
            listener.onRebootDevice(result, "result:");
        }
    }

    private void typeCallDefault(byte[] receivedData) {
        int result = DataConvert.getInt(receivedData, 23);

        Iterator<TCIntercomListener> its = TCService.getTCIntercomListenerLists().iterator();
        while (its.hasNext()) {
            TCIntercomListener listener = its.next();
            listener.onCallDefault(result, "result:");
        }
    }

    private void typeDeleteDevice(byte[] receivedData) {
        int result = DataConvert.getInt(receivedData, 23);
        // A result of 0 resets the stored user ID to -1 before the listeners run, so they already
        // see the cleared ID.
        if (result == 0) {
            TCIntercom.saveUserID(-1);
        }
        Iterator<TCIntercomListener> its = TCService.getTCIntercomListenerLists().iterator();
        while (its.hasNext()) {
            TCIntercomListener listener = its.next();
            listener.onDevDelete(result, "result:");
        }
    }

    private void typeRegisterDevice(byte[] receivedData) {
        //返回结果
        int result = DataConvert.getInt(receivedData, 71);
        byte[] content = new byte[32];
        System.arraycopy(receivedData, 20, content, 0, 32);
        String contentText = "";
        int user_id = -1;

        try {
            // The 32-byte GBK text at offset 20 is decoded only for the log line below; it is not
            // trimmed and not passed to listeners.
            contentText = new String(content, "GBK");
        } catch (UnsupportedEncodingException e) {
            LogTest.e("UnsupportedEncodingException" + e.toString());
        }
        LogTest.e("regis" + result + contentText);
        if (result == 0 || result == 1) {
            user_id = DataConvert.getInt(receivedData, 19);
            LogTest.i(TAG + user_id);
            TCIntercom.saveUserID(user_id);
        }
        Iterator<TCIntercomListener> its = TCService.getTCIntercomListenerLists().iterator();
        while (its.hasNext()) {
            TCIntercomListener listener = its.next();
            listener.onDevRegis(result, "result:userid = " + user_id);
        }


    }

    private void typeVideoConfig(byte[] receivedData, int receivedDataLength, String receivedIp, int receivedPort, boolean trans) {
        // Forwarded packets (trans true) put the length at 99 and the data at 100, and the other
        // layout uses 79 and 80. In this class it is only called with trans true.
        int offset = trans ? 100 : 80;
        int length = DataConvert.getInt(receivedData, trans ? 99 : 79);
        // Rejects a negative length or one that runs past the packet end. Example: a 150-byte
        // forwarded packet with length 40 passes (40 <= 150 - 100) and copies bytes 100 to 139,
        // while length 60 is rejected and the last stored config is kept.
        if (length < 0 || offset > receivedData.length || length > receivedData.length - offset) {
            LogTest.e("video config length out of range: " + length);
            return;
        }
        // The config is stored in static fields of CallParameters, so each valid packet replaces
        // the previous length and data for all users of those fields.
        CallParameters.VIDEO_CONFIG_LENGTH = length;
        CallParameters.VIDEO_CONFIG_DATA = new byte[CallParameters.VIDEO_CONFIG_LENGTH];
        System.arraycopy(receivedData, offset, CallParameters.VIDEO_CONFIG_DATA, 0,
                CallParameters.VIDEO_CONFIG_LENGTH);
    }

    private void typeCall(byte[] receivedData, int receivedDataLength, String receivedIp, int receivedPort, String dstIp, int dstPort) {
        int cmdType = DataConvert.getInt(receivedData, 35);
        int callType = DataConvert.getInt(receivedData, 87);
        int videoType = DataConvert.getInt(receivedData, 91);
        // This local hides the static roomName field, so the decoded name is passed to listeners
        // but never stored in that field.
        String roomName = null;
        byte[] content = new byte[32];
        System.arraycopy(receivedData, 52, content, 0, 32);
        try {
            // The 32-byte name at offset 52 is decoded without trim, so any NUL padding stays in
            // the string listeners get.
            roomName = new String(content, "GBK");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        if (cmdType == CommandTypeDDNS.CMD_CALL) {
            // An incoming call is reported only once the configuration says it is configured,
            // which typeResconfigaddr sets up through saveConfig. Before that, CMD_CALL packets
            // are dropped with no callback.
            if (getCFGUtils().isConfigured()) { // 已配置
                int bUserId = DataConvert.getInt(receivedData, 107);

                Iterator<TCIntercomListener> its = TCService.getTCIntercomListenerLists().iterator();
                while (its.hasNext()) {
                    TCIntercomListener listener = its.next();
                    listener.onIncomingCall(dstIp, dstPort, bUserId, roomName, callType, videoType);
                }
            }

        } else if (cmdType == CommandTypeDDNS.ASW_OK) { // 接受呼叫请求

            // The caller's user ID at offset 107 is read only for CMD_CALL and ASW_OK, the two
            // branches that report it.
            int bUserId = DataConvert.getInt(receivedData, 107);

            Iterator<TCIntercomListener> its = TCService.getTCIntercomListenerLists().iterator();
            while (its.hasNext()) {
                TCIntercomListener listener = its.next();
                listener.onAcceptCall(dstIp, dstPort, bUserId, roomName, callType, videoType);
            }

        } else if (cmdType == CommandTypeDDNS.ASW_FAIL) {
            Iterator<TCIntercomListener> its = TCService.getTCIntercomListenerLists().iterator();
            while (its.hasNext()) {
                TCIntercomListener listener = its.next();
                listener.onCallFail();
            }

        } else if (cmdType == CommandTypeDDNS.CMD_TALK) {
            Iterator<TCIntercomListener> its = TCService.getTCIntercomListenerLists().iterator();
            while (its.hasNext()) {
                TCIntercomListener listener = its.next();
                listener.onAnswer();
            }

        } else if (cmdType == CommandTypeDDNS.CMD_OVER) {
            Iterator<TCIntercomListener> its = TCService.getTCIntercomListenerLists().iterator();
            while (its.hasNext()) {
                TCIntercomListener listener = its.next();
                listener.onHungup(0);
            }

        }
    }

    /**
     * 接收服务器主动转发到UDP监听端口的命令
     *
     * @param receivedData
     * @param receivedDataLength
     * @param receivedIp
     * @param receivedPort
     */
    private void typeTrancmdbysrv(byte[] receivedData, int receivedDataLength, String receivedIp, int receivedPort) {
        byte[] IP = new byte[4];
        System.arraycopy(receivedData, 12, IP, 0, 4);
        String dstIp = (IP[0] & 0x000000FF) + "." + (IP[1] & 0x000000FF) + "." + (IP[2] & 0x000000FF) + "." + (IP[3] & 0x000000FF);
        int dstPort = DataConvert.getInt(receivedData, 19);
        // The inner packet type of the forwarded command is at offset 31. Types other than the
        // four below are ignored.
        int tranType = DataConvert.getInt(receivedData, 31);

        if (tranType == PacketTypeCommunication.TP_VIDEO_CONFIG) {
            typeVideoConfig(receivedData, receivedDataLength, receivedIp, receivedPort, true);

        } else if (tranType == PacketTypeCommunication.TP_CALL) {// 呼叫
            typeCall(receivedData, receivedDataLength, receivedIp, receivedPort, dstIp, dstPort);

        } else if (tranType == PacketTypeCommunication.TP_GETAVPORT) { //音视频端口
            typeAVPort(receivedData, receivedDataLength, receivedIp, receivedPort, dstIp, dstPort);

        } else if (tranType == PacketTypeCommunication.TP_MESSAGE) { // 消息
            // Messages take the same path whether or not they were forwarded, because typeMessage
            // always strips a 20-byte prefix and does not read its trans flag.
            typeMessage(receivedData, receivedDataLength, receivedIp, receivedPort, false);
        }
    }

    /**
     * 设备信息返回
     *
     * @param receivedData
     * @param receivedDataLength
     * @param receivedIp
     * @param receivedPort
     */
    private void typeRespdevaddr(byte[] receivedData, int receivedDataLength, String receivedIp, int receivedPort) {
        // Field layout is handled entirely by DevAddrInfo. This method only passes its type, count
        // and strings to the listeners.
        DevAddrInfo packetInfo = new DevAddrInfo(receivedData);
        int type = packetInfo.getRetType();
        int count = packetInfo.getRetCount();
        String info[] = packetInfo.getRetInfo();

        Iterator<TCIntercomListener> its = TCService.getTCIntercomListenerLists().iterator();
        while (its.hasNext()) {
            TCIntercomListener listener = its.next();
            listener.onDeviceAddress(type, count, info);
        }
    }

    /**
     * 门信息返回
     *
     * @param receivedData
     * @param receivedDataLength
     * @param receivedIp
     * @param receivedPort
     */
    private void typeDoorInfo(byte[] receivedData, int receivedDataLength, String receivedIp, int receivedPort, String dstIp, int dstPort) {
        // The IP is 16 bytes at offset 36, converted one byte per char. trim removes the NUL
        // padding.
        char[] IPChar = new char[16];
        for (int i = 0; i < 16; i++) {
            IPChar[i] = (char) receivedData[36 + i];
        }
        String IP = new String(IPChar).trim();
        // Port and user ID come from 367 and 363, so the packet must be at least 371 bytes long.
        int port = DataConvert.getInt(receivedData, 367);
        int bUserId = DataConvert.getInt(receivedData, 363);

        Iterator<TCIntercomListener> its = TCService.getTCIntercomListenerLists().iterator();
        while (its.hasNext()) {
            TCIntercomListener listener = its.next();
            listener.onDeviceDoorConfig(IP, port, bUserId);
        }
    }


    /**
     * 管理机信息返回
     *
     * @param receivedData
     * @param receivedDataLength
     * @param receivedIp
     * @param receivedPort
     */
    private void typeCenterInfo(byte[] receivedData, int receivedDataLength, String receivedIp, int receivedPort) {
        char[] IPChar = new char[16];
        for (int i = 0; i < 16; i++) {
            // Center IP is 16 bytes at offset 28, with port at 83 and user ID at 79, so the packet
            // must reach offset 87.
            IPChar[i] = (char) receivedData[28 + i];
        }
        String IP = new String(IPChar).trim();
        int port = DataConvert.getInt(receivedData, 83);
        int bUserId = DataConvert.getInt(receivedData, 79);

        Iterator<TCIntercomListener> its = TCService.getTCIntercomListenerLists().iterator();
        while (its.hasNext()) {
            TCIntercomListener listener = its.next();
            listener.onDeviceCenterConfig(IP, port, bUserId);
        }
    }

    /**
     * 所有列表信息返回
     *
     * @param receivedData
     * @param receivedDataLength
     * @param receivedIp
     * @param receivedPort
     */
    private void typeAllDevListInfo(byte[] receivedData, int receivedDataLength, String receivedIp, int receivedPort) {
        DataConvert.getInt(receivedData, 15);
        int packetCount = DataConvert.getInt(receivedData, 19);
        int packetNo = DataConvert.getInt(receivedData, 23);
        if (packetCount > 1) {
            // A first packet, or a continuation with no accumulator yet, starts a fresh list.
            // Later packets are parsed into the list already held in the field.
            if (packetNo == 1 || devAddrListInfo == null) {
                devAddrListInfo = new DevAddrListInfo();
            }
            devAddrListInfo.parse(receivedData);
            // Listeners are notified only when the packet number equals the count. Example: with a
            // count of 3, packet 1 creates the list, packet 2 is parsed into it, and packet 3 is
            // parsed and then delivered. If the last packet never arrives, nothing is delivered.
            if (packetCount == packetNo) {
                Iterator<TCIntercomListener> its = TCService.getTCIntercomListenerLists().iterator();
                while (its.hasNext()) {
                    TCIntercomListener listener = its.next();
                    listener.onDeviceLists(devAddrListInfo.getRetInfoLists());
                }
            }
        } else {
            // A count of 1 or less, including 0, is treated as a complete reply: it replaces any
            // partial list and is delivered at once.
            devAddrListInfo = new DevAddrListInfo();
            devAddrListInfo.parse(receivedData);
            Iterator<TCIntercomListener> its = TCService.getTCIntercomListenerLists().iterator();
            while (its.hasNext()) {
                TCIntercomListener listener = its.next();
                listener.onDeviceLists(devAddrListInfo.getRetInfoLists());
            }
        }
    }

    /**
     * 配置地址信息返回
     *
     * @param receivedData
     * @param receivedDataLength
     * @param receivedIp
     * @param receivedPort
     */
    private void typeResconfigaddr(byte[] receivedData, int receivedDataLength, String receivedIp, int receivedPort) {
        DevConfigInfo packetInfo = new DevConfigInfo(receivedData);
        // The configuration is saved before onDeviceConfig runs, so listeners reading it see the
        // new values.
        packetInfo.saveConfig(getCFGUtils());

        Iterator<TCIntercomListener> its = TCService.getTCIntercomListenerLists().iterator();
        while (its.hasNext()) {
            TCIntercomListener listener = its.next();
            listener.onDeviceConfig();
        }
    }

    /**
     * 视频音频端口信息返回
     *
     * @param receivedData
     * @param receivedDataLength
     * @param receivedIp
     * @param receivedPort
     * @param dstIp
     * @param dstPort
     */
    private void typeAVPort(byte[] receivedData, int receivedDataLength, String receivedIp, int receivedPort, String dstIp, int dstPort) {
        DataConvert.getInt(receivedData, 35);
    }

    /**
     * 消息信息返回
     *
     * @param receivedData
     * @param receivedDataLength
     * @param receivedIp
     * @param receivedPort
     * @param trans
     */
    private void typeMessage(byte[] receivedData, int receivedDataLength, String receivedIp, int receivedPort, boolean trans) {
        byte[] bAddr = new byte[16];
        byte[] bContent = new byte[192];
        // At least 52 bytes are needed: the 20-byte prefix, 16 skipped bytes and the 16-byte
        // address. The given length must also fit the buffer.
        if (receivedDataLength < 52 || receivedDataLength > receivedData.length) {
            LogTest.e("message length out of range: " + receivedDataLength);
            return;
        }
        byte[] receivedNewData = new byte[receivedDataLength - 20];
        // Offsets below are relative to the stripped copy. The address is at 16 to 31 (36 to 51 in
        // the packet) and the content starts at 32 (52 in the packet).
        System.arraycopy(receivedData, 20, receivedNewData, 0, receivedDataLength - 20);
        System.arraycopy(receivedNewData, 16, bAddr, 0, 16);
        // The content is capped at 192 bytes, and shorter content leaves zeros that trim removes.
        // Example: a length of 100 leaves 80 stripped bytes and copies 48 bytes of content.
        System.arraycopy(receivedNewData, 32, bContent, 0, Math.min(receivedNewData.length - 32, bContent.length));
        String addr = null;
        String content = null;
        try {
            // If GBK cannot be decoded, addr and content stay null and listeners get nulls.
            addr = new String(bAddr, "GBK").trim();
            content = new String(bContent, "GBK").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Iterator<TCIntercomListener> its = TCService.getTCIntercomListenerLists().iterator();
        while (its.hasNext()) {
            TCIntercomListener listener = its.next();
            listener.onMessage(addr, content);
        }
    }

    /**
     * 根据接收到的数组中的值获取字符串
     *
     * @param obj   接收到的数组
     * @param dstPos 读取起始为止
     * @param count  缓冲区字节长度
     * @return 字符串
     */

    private String getString(byte[] obj, int dstPos, int count) {
        String bRes = "";
        // Copies count bytes starting at dstPos. A range past the array end throws from arraycopy
        // rather than returning a short string.
        byte[] temp = new byte[count];
        System.arraycopy(obj, dstPos, temp, 0, count);
        try {
            // trim removes leading and trailing characters at or below a space, which includes the
            // NUL padding in fixed-width fields. If GBK is unsupported, the empty string is
            // returned.
            bRes = new String(temp, "GBK").trim();
        } catch (UnsupportedEncodingException e) {
            LogTest.e("UnsupportedEncodingException" + e.toString());
        }
        return bRes;
    }


    /**
     * Builds a hex dump of buf, two uppercase digits per byte each followed by a space.
     */
    public static String cmdFormat(byte[] buf) {
        String msg = "";
        try {
            for (int i = 0; i < buf.length; i++) {
                // 每20字节换行，每4字节加空隔
                if (i % 20 == 0) {
                    msg += '\n';
                } else if (i % 4 == 0) {
                    msg += "  ";
                }
                // Shifting the byte keeps its sign, so the mask to 0x0F is what keeps the high
                // nibble in the range 0 to 15 for negative bytes.
                msg += Character.forDigit((buf[i] >> 4) & 0x0F, 16);
                msg += Character.forDigit(buf[i] & 0x0F, 16);
                msg += ' ';
            }
            msg = msg.toUpperCase();
        } catch (Throwable t) {
            msg = "Throwable caught when dumping = " + t;
        }
        return msg;
    }
}
