/*
 * Static facade that turns intercom actions into UDP command packets. Each sender fetches the
 * UDPSocketManager from SocketServerManager, builds a UDPProtocol over that manager's CFGUtils,
 * lets it encode one command, then queues a UDPPacket addressed to the stored DDNS server IP on
 * Config.CMDPORT. The server IP and user ID are read back from CFGUtils, so setServerIp and
 * saveUserID must run before the senders that depend on them. Call-control methods carry the
 * peer's IP and port inside a transmit header while the datagram itself still goes to the server.
 */
package com.brirolor.intercom;

import android.text.TextUtils;

import com.brirolor.intercom.db.helper.ConfigurationTable;
import com.brirolor.intercom.net.UDPPacketHeadTransmit;
import com.brirolor.intercom.net.UDPProtocol;
import com.brirolor.intercom.net.model.Door;
import com.brirolor.intercom.net.packet.UDPPacket;
import com.brirolor.intercom.net.server.Protocol;
import com.brirolor.intercom.net.server.SocketServerManager;
import com.brirolor.intercom.net.server.UDPSocketManager;
import com.brirolor.intercom.net.util.CallParameters;
import com.brirolor.intercom.util.CFGUtils;
import com.brirolor.intercom.util.Config;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TCIntercom {
    private static final String TAG = "TCIntercom:";
    /**
     * 合户门操作信息
     */
    public static void D_registerOrDelete(int use,String name,int myDevType, String myDevIDString, String otherDevIDString, int othDevType, int phoneType, String cid, String appId, String appKey, String appSecret){
        LogTest.v(TAG+"D_registerOrDelete");
        UDPSocketManager udpSocketManager = SocketServerManager.get().getUDPSocketManager();

        UDPProtocol udpProtocol = new UDPProtocol(udpSocketManager.getCFGUtils());
        // All arguments go unchanged to UDPProtocol.D_registerOrDelete; this method only adds
        // logging and queuing.
        udpProtocol.D_registerOrDelete(use, name, myDevType, myDevIDString, otherDevIDString, othDevType, phoneType, cid, appId, appKey, appSecret);
        try {
            // The destination is read from the stored DDNS IP at send time; if UDPPacket cannot
            // resolve it, UnknownHostException is caught, the trace printed, and the command is
            // dropped with no retry and no signal to the caller.
            udpSocketManager.add(new UDPPacket(udpProtocol,udpSocketManager.getCFGUtils().getDDNSIp(), Config.CMDPORT));
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    public static void D_sendBeart(String devID, int devType){
        LogTest.v(TAG+"D_sendBeart");
        UDPSocketManager udpSocketManager = SocketServerManager.get().getUDPSocketManager();

        UDPProtocol udpProtocol = new UDPProtocol(udpSocketManager.getCFGUtils());
        // Encodes devID and devType as a single packet and queues it once; nothing here repeats
        // it, so any periodic sending is up to the caller.
        udpProtocol.D_sendBeart(devID, devType);

        try {
            udpSocketManager.add(new UDPPacket(udpProtocol,udpSocketManager.getCFGUtils().getDDNSIp(), Config.CMDPORT));
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    public static void D_call(int cmd, int videoType, int videoWidth, int videoHeight, String Name, int devType, String myDevIDString, String otherDevID, int othDevType, String doorName, String doorIP){
        // Logs the command id and both device IDs before encoding, so they appear in the log even
        // if queuing later fails.
        LogTest.v(TAG+"D_call cmd:"+cmd+" devType"+devType+" myDevIDString:"+myDevIDString+" othDevType:"+othDevType+" otherDevID:"+otherDevID);
        UDPSocketManager udpSocketManager = SocketServerManager.get().getUDPSocketManager();

        UDPProtocol udpProtocol = new UDPProtocol(udpSocketManager.getCFGUtils());
        udpProtocol.D_call(cmd, videoType, videoWidth, videoHeight, Name, devType, myDevIDString, otherDevID, othDevType, doorName, doorIP);
        
        try {
            udpSocketManager.add(new UDPPacket(udpProtocol,udpSocketManager.getCFGUtils().getDDNSIp(), Config.CMDPORT));
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    public static void D_getCenterList(int cmd,int myDevType, String myDevIDString, int othDevType, String otherDevID, List<Door> doors){
        LogTest.v(TAG+"D_getCenterList");
        UDPSocketManager udpSocketManager = SocketServerManager.get().getUDPSocketManager();

        UDPProtocol udpProtocol = new UDPProtocol(udpSocketManager.getCFGUtils());
        // The argument order changes here: otherDevID is passed before othDevType, unlike this
        // method's own parameter order.
        udpProtocol.D_getCenterList(cmd, myDevType, myDevIDString, otherDevID, othDevType, doors);

        try {
            udpSocketManager.add(new UDPPacket(udpProtocol,udpSocketManager.getCFGUtils().getDDNSIp(), Config.CMDPORT));
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    public static void D_getDoorList(int cmd,int myDevType, String myDevIDString, int othDevType, String otherDevID, List<Door> doors){
        LogTest.v(TAG+"D_getDoorList");
        UDPSocketManager udpSocketManager = SocketServerManager.get().getUDPSocketManager();

        UDPProtocol udpProtocol = new UDPProtocol(udpSocketManager.getCFGUtils());
        // Same reordering of otherDevID and othDevType as in D_getCenterList.
        udpProtocol.D_getDoorList(cmd, myDevType, myDevIDString, otherDevID, othDevType, doors);

        try {
            udpSocketManager.add(new UDPPacket(udpProtocol,udpSocketManager.getCFGUtils().getDDNSIp(), Config.CMDPORT));
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置服务器IP地址
     * @param serverIp
     */
    public static void setServerIp(String serverIp){
        // Only the log text depends on emptiness; an empty or null serverIp is still written to
        // DDNSIP, and every later send will target that value.
        if(!TextUtils.isEmpty(serverIp)){
            LogTest.v(TAG+"setServerIp = "+serverIp);
        }else{
            LogTest.v(TAG+"setServerIp is null ");
        }
        UDPSocketManager udpSocketManager = SocketServerManager.get().getUDPSocketManager();
        // A missing manager or CFGUtils is logged as a warning and the value is not stored.
        if(udpSocketManager!=null){
            CFGUtils cfgUtils = udpSocketManager.getCFGUtils();
            if(cfgUtils!=null){
                cfgUtils.setProperty(ConfigurationTable.DDNSIP, serverIp);
            }else{
                LogTest.w(TAG+"setServerIp:cfgUtils = null");
            }
        }else{
            LogTest.w(TAG+"setServerIp:manager = null");
        }
    }
    /**
     * 设置设备号
     * @param devID
     */
    public static void setDevID(String devID){
        if(!TextUtils.isEmpty(devID)){
            LogTest.v(TAG+"setDevID = "+devID);
        }else{
            LogTest.v(TAG+"setDevID is null ");
        }
        // Unlike setServerIp there are no null checks here, so a missing manager or CFGUtils
        // throws NullPointerException.
        UDPSocketManager udpSocketManager = SocketServerManager.get().getUDPSocketManager();
        
        CFGUtils cfgUtils = udpSocketManager.getCFGUtils();
        cfgUtils.setProperty(ConfigurationTable.DEVICEID, devID);
    }
    /**
     * 获取服务器IP地址
     */
    public static String getServerIp(){
        // Stays an empty string when the manager or its CFGUtils is absent, so callers get ""
        // rather than null in that case.
        String ip = "";
        UDPSocketManager udpSocketManager = SocketServerManager.get().getUDPSocketManager();
        if(udpSocketManager!=null&&udpSocketManager.getCFGUtils()!=null){
            CFGUtils cfgUtils = udpSocketManager.getCFGUtils();
            ip = cfgUtils.getDDNSIp();
        }
        return ip;
    }

    /**
     * 注册设备
     */
    public static void registerDev(){
        UDPSocketManager udpSocketManager = SocketServerManager.get().getUDPSocketManager();
        CFGUtils cfgUtils = udpSocketManager.getCFGUtils();
        UDPProtocol udpProtocol = new UDPProtocol(udpSocketManager.getCFGUtils());

        // roomAddr must hold at least five entries and getUserID must be a decimal integer string,
        // as saveUserID writes it; otherwise indexing or parsing throws before anything is sent.
        String[] roomAddr = cfgUtils.getRoomAddr();
        boolean isNull = udpProtocol.devRegister(Integer.parseInt(cfgUtils.getUserID()), cfgUtils.getRoomName(), cfgUtils.getUserName(), roomAddr[0], roomAddr[1], roomAddr[2], roomAddr[3], roomAddr[4]);
        // devRegister's result decides the send: true queues the packet, false only logs that
        // parameters were empty.
        if(isNull){
	        try {
	        	udpSocketManager.add(new UDPPacket(udpProtocol,udpSocketManager.getCFGUtils().getDDNSIp(), Config.CMDPORT));
	        } catch (UnknownHostException e) {
	            e.printStackTrace();
	        }
		}else{
			LogTest.v(TAG+"registerDev:参数为空");
		}
    }

    public static void deleteDev(int userID){
    	UDPSocketManager udpSocketManager = SocketServerManager.get().getUDPSocketManager();
        UDPProtocol udpProtocol = new UDPProtocol(udpSocketManager.getCFGUtils());
        boolean isNull = udpProtocol.devDelete(userID);
        // Same send-or-log pattern as registerDev, driven by devDelete's result.
        if(isNull){
	        try {
				udpSocketManager.add(new UDPPacket(udpProtocol,udpSocketManager.getCFGUtils().getDDNSIp(), Config.CMDPORT));
	        } catch (UnknownHostException e) {
	            e.printStackTrace();
	        }
        }else{
        	LogTest.v(TAG+"deleteDev:参数为空");
        }
    }

    public static void saveUserID(int userid){
    	UDPSocketManager udpSocketManager = SocketServerManager.get().getUDPSocketManager();
    	Map<String, Object> map = new HashMap<String, Object>();
    	// Stored as a string so registerDev can read it back with Integer.parseInt; for example
    	// 1024 is saved as "1024".
    	map.put(ConfigurationTable.USERID, String.valueOf(userid));
    	udpSocketManager.getCFGUtils().set(map);
    }
    
    public static void callDefault(int userid){
    	UDPSocketManager udpSocketManager = SocketServerManager.get().getUDPSocketManager();
        UDPProtocol udpProtocol = new UDPProtocol(udpSocketManager.getCFGUtils());
        boolean isNull = udpProtocol.callDefault(userid);
        // Same send-or-log pattern as registerDev, driven by callDefault's result.
        if(isNull){
	        try {
	        	udpSocketManager.add(new UDPPacket(udpProtocol,udpSocketManager.getCFGUtils().getDDNSIp(), Config.CMDPORT));
	        } catch (UnknownHostException e) {
	            e.printStackTrace();
	        }
        }else{
        	LogTest.v(TAG+"callDefault:参数为空");
        }
    }
    
    public static void rebootDevice(int userid,String qHString,String dHString,String dYHString){
    	UDPSocketManager udpSocketManager = SocketServerManager.get().getUDPSocketManager();
        UDPProtocol udpProtocol = new UDPProtocol(udpSocketManager.getCFGUtils());
        boolean isNull = udpProtocol.rebootDevice(userid,qHString,dHString,dYHString);
        // Same send-or-log pattern, driven by rebootDevice's result.
        if(isNull){
	        try {
	        	udpSocketManager.add(new UDPPacket(udpProtocol,udpSocketManager.getCFGUtils().getDDNSIp(), Config.CMDPORT));
	        } catch (UnknownHostException e) {
	            e.printStackTrace();
	        }
        }else{
        	LogTest.v(TAG+"rebootDevice:参数为空");
        }
    }

    public static void udpCall(String bIp, int bPort, int bUserId, int bCallType){
        UDPSocketManager udpSocketManager = SocketServerManager.get().getUDPSocketManager();
        Protocol udpProtocol = new UDPProtocol(udpSocketManager.getCFGUtils());
        UDPPacketHeadTransmit iAddress = new UDPPacketHeadTransmit();
        iAddress.setId();
        iAddress.setType();
        // The peer address goes into the transmit header, not the datagram target; the IP is
        // trimmed first, and a null bIp throws NullPointerException here.
        iAddress.setIp(bIp.trim());
        iAddress.setPort(bPort);

        // The video type comes from stored configuration and must parse as an integer, or
        // NumberFormatException aborts before queuing.
        udpProtocol.call(iAddress.getPacketHeadTransmit(), bUserId, bCallType,Integer.parseInt(udpSocketManager.getCFGUtils().getVideoType()));

        try {
            udpSocketManager.add(new UDPPacket(udpProtocol,udpSocketManager.getCFGUtils().getDDNSIp(), Config.CMDPORT));
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    public static void udpCallPermitted(String bIp, int bPort,int videoType, int bUserId, int bCallType){
        UDPSocketManager udpSocketManager = SocketServerManager.get().getUDPSocketManager();
        Protocol udpProtocol = new UDPProtocol(udpSocketManager.getCFGUtils());
        UDPPacketHeadTransmit iAddress = new UDPPacketHeadTransmit();
        iAddress.setId();
        iAddress.setType();
        iAddress.setIp(bIp.trim());
        iAddress.setPort(bPort);
        // Permitted and denied replies take videoType from the caller instead of reading it from
        // configuration as udpCall does.
        udpProtocol.callPermitted(iAddress.getPacketHeadTransmit(), bUserId, bCallType,videoType);

        try {
            udpSocketManager.add(new UDPPacket(udpProtocol,udpSocketManager.getCFGUtils().getDDNSIp(), Config.CMDPORT));
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }
    
    public static void udpCallDenied(String bIp, int bPort,int videoType, int bUserId, int bCallType){
        UDPSocketManager udpSocketManager = SocketServerManager.get().getUDPSocketManager();
        Protocol udpProtocol = new UDPProtocol(udpSocketManager.getCFGUtils());
        UDPPacketHeadTransmit iAddress = new UDPPacketHeadTransmit();
        iAddress.setId();
        iAddress.setType();
        iAddress.setIp(bIp.trim());
        iAddress.setPort(bPort);

        udpProtocol.callDenied(iAddress.getPacketHeadTransmit(), bUserId, bCallType,videoType);

        try {
            udpSocketManager.add(new UDPPacket(udpProtocol,udpSocketManager.getCFGUtils().getDDNSIp(), Config.CMDPORT));
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    public static void udpCallTalk(String bIp, int bPort, int bUserId, int bCallType){
        UDPSocketManager udpSocketManager = SocketServerManager.get().getUDPSocketManager();
        Protocol udpProtocol = new UDPProtocol(udpSocketManager.getCFGUtils());
        UDPPacketHeadTransmit iAddress = new UDPPacketHeadTransmit();
        iAddress.setId();
        iAddress.setType();
        iAddress.setIp(bIp.trim());
        iAddress.setPort(bPort);
        udpProtocol.callTalk(iAddress.getPacketHeadTransmit(), bUserId, bCallType,Integer.parseInt(udpSocketManager.getCFGUtils().getVideoType()));

        try {
            udpSocketManager.add(new UDPPacket(udpProtocol,udpSocketManager.getCFGUtils().getDDNSIp(), Config.CMDPORT));
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    public static void udpCallOver(String bIp, int bPort, int bUserId, int bCallType){
        // Both call-direction flags are cleared first, so local call state resets even if encoding
        // or queuing below fails.
        CallParameters.CALL_IN = false;
        CallParameters.CALL_OUT = false;
        UDPSocketManager udpSocketManager = SocketServerManager.get().getUDPSocketManager();
        Protocol udpProtocol = new UDPProtocol(udpSocketManager.getCFGUtils());
        UDPPacketHeadTransmit iAddress = new UDPPacketHeadTransmit();
        iAddress.setId();
        iAddress.setType();
        iAddress.setIp(bIp.trim());
        iAddress.setPort(bPort);
        udpProtocol.callOver(iAddress.getPacketHeadTransmit(), bUserId, bCallType,Integer.parseInt(udpSocketManager.getCFGUtils().getVideoType()));

        try {
            udpSocketManager.add(new UDPPacket(udpProtocol,udpSocketManager.getCFGUtils().getDDNSIp(), Config.CMDPORT));
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    public static void udpUnlock(String bIp, int bPort, int bUserId, int bCallType){
        UDPSocketManager udpSocketManager = SocketServerManager.get().getUDPSocketManager();
        Protocol udpProtocol = new UDPProtocol(udpSocketManager.getCFGUtils());
        UDPPacketHeadTransmit iAddress = new UDPPacketHeadTransmit();
        iAddress.setId();
        iAddress.setType();
        iAddress.setIp(bIp.trim());
        iAddress.setPort(bPort);

        udpProtocol.unlock(iAddress.getPacketHeadTransmit(), bUserId, bCallType,Integer.parseInt(udpSocketManager.getCFGUtils().getVideoType()));

        try {
            udpSocketManager.add(new UDPPacket(udpProtocol,udpSocketManager.getCFGUtils().getDDNSIp(), Config.CMDPORT));
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    public static void udpVideoConfig(String bIp, int bPort, int dataLength, byte[] data){
        UDPSocketManager udpSocketManager = SocketServerManager.get().getUDPSocketManager();
        Protocol udpProtocol = new UDPProtocol(udpSocketManager.getCFGUtils());
        UDPPacketHeadTransmit iAddress = new UDPPacketHeadTransmit();
        iAddress.setId();
        iAddress.setType();
        iAddress.setIp(bIp.trim());
        iAddress.setPort(bPort);

        // dataLength and data pass through unchanged; this method does not compare dataLength with
        // data.length.
        udpProtocol.videoConfig(iAddress.getPacketHeadTransmit(), dataLength, data);

        try {
            udpSocketManager.add(new UDPPacket(udpProtocol,udpSocketManager.getCFGUtils().getDDNSIp(), Config.CMDPORT));
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }


    public static void udpGetDeviceListInfo(int type){
        UDPSocketManager udpSocketManager = SocketServerManager.get().getUDPSocketManager();
        Protocol udpProtocol = new UDPProtocol(udpSocketManager.getCFGUtils());
        // Only the type argument is used; no peer header is built, and the request goes straight
        // to the DDNS server.
        udpProtocol.getCenterDoorListInfo(type);
        try {
            udpSocketManager.add(new UDPPacket(udpProtocol,udpSocketManager.getCFGUtils().getDDNSIp(), Config.CMDPORT));
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    public static void udpGetDeviceInfo(int type,int userId){
    	UDPSocketManager udpSocketManager = SocketServerManager.get().getUDPSocketManager();
        Protocol udpProtocol = new UDPProtocol(udpSocketManager.getCFGUtils());
        // Like udpGetDeviceListInfo, no peer header is built; type and userId alone select the
        // device queried.
        udpProtocol.getDeviceInfobyUID(type, userId);
        try {
            udpSocketManager.add(new UDPPacket(udpProtocol,udpSocketManager.getCFGUtils().getDDNSIp(), Config.CMDPORT));
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

}
