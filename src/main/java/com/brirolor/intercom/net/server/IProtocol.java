/*
 * Declares one method per intercom message or request, each taking that message's fields as
 * parameters. Implementations are not shown here. In this code only D_sendBeart is used: it is
 * called on a Protocol before that protocol's data is wrapped into a packet for registration. The
 * D_-prefixed methods identify both ends by a device type and an ID string. Most call-related
 * methods instead take a transHead byte array plus a user ID, call type and video type.
 */
package com.brirolor.intercom.net.server;

import com.brirolor.intercom.net.model.Door;

import java.util.List;

public interface IProtocol {
    /**
     * Both list methods take the same parameters: a command code, both ends' type and ID, and a
     * door list.
     */
    void D_getDoorList(int cmd, int myDevType, String myDevIDString, String otherDevID, int othDevType, List<Door> doors);

    void D_getCenterList(int cmd, int myDevType, String myDevIDString, String otherDevID, int othDevType, List<Door> doors);

    /**
     * use selects register or delete for the same set of fields.
     */
    void D_registerOrDelete(int use, String name, int myDevType, String myDevIDString,
                            String otherDevIDString, int othDevType, int phoneType,
                            String cid, String appId, String appKey, String appSecret);

    /**
     * 音视频端口的信息
     */
    void D_getAvPort(String devID, int devType);

    /**
     * 设备拨打的信息
     */
    void D_call(int cmd, int videoType, int videoWidth,
                int videoHeight, String Name,
                int myDevType, String myDevIDString,
                String otherDevID, int othDevType, String doorName, String doorIP);


    /**
     * 设备心跳
     */
    void D_sendBeart(String devID, int devType);


    /**
     * 分机的绑定扩展
     */
    void bindorExtension(int type, int userId, int eUserId, String imei);

    /**
     * 呼叫
     */
    void call(byte[] transHead, int bUserId, int bCallType, int videoType);

    /**
     * 允许呼叫
     */
    void callPermitted(byte[] transHead, int bUserId, int bCallType, int videoType);

    /**
     * 拒绝呼叫
     */
    void callDenied(byte[] transHead, int bUserId, int bCallType, int videoType);


    void callOver(byte[] transHead, int bUserId, int bCallType, int videoType);

    void getExtensionList(int type, int userId);

    /**
     * 通话中
     */
    void callTalk(byte[] transHead, int bUserId, int bCallType, int videoType);

    /**
     * Takes a transHead like the call methods, unlike D_getAvPort, which identifies the device by
     * ID and type.
     */
    void getAvPort(byte[] transHead, int type);

    void getCenterDoorListInfo(int type);

    void getDoorCenterConfig(int packetType, int dType, String phase, String building,
                             String unit, String floor, String room, String dev);

    void getDeviceInfobyUID(int type, int userId);

    /**
     * dataLen is passed separately from data and gives the length to use.
     */
    void videoConfig(byte[] transHead, int dataLen, byte[] data);

    void natConnect(byte[] transHead);

    void getDevAddress(int type, String phase, String building, String unit,
                       String floor, String room);

    /**
     * 设备参数配置
     */
    void getDevConfig(String phase, String building, String unit, String floor,
                      String room, String dev);

    /**
     * heType is the value UDPSocketServer stores under HETYPE when none is configured.
     */
    void udpRegister(int remotePort, int userId, String devId, int heType);

    void unlock(byte[] transHead, int bUserId, int bCallType, int videoType);
}
