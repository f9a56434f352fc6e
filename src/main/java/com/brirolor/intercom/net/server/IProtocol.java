package com.brirolor.intercom.net.server;

import com.brirolor.intercom.net.model.Door;

import java.util.List;

public interface IProtocol {
    void D_getDoorList(int optid, int index, String devId, String data, int r, List<Door> returnData);

    void D_getCenterList(int optid, int index, String devId, String data, int r, List<Door> returnData);

    void D_registerOrDelete(int optid, String action, int state, String uid,
                            String ip, int beartTime, int mTranferType,
                            String p4pserver, String resVer, String portMap, String audioType);

    /**
     * 音视频端口的信息
     */
    void D_getAvPort(String uid, int port);

    /**
     * 设备拨打的信息
     */
    void D_call(int optid, int ret_code, int sessionID,
                int nCallId, String remoteip,
                int remoteport, String remoteuid,
                String nickname, int resultId, String ct, String metaData);


    /**
     * 设备心跳
     */
    void D_sendBeart(String devId, int type);


    /**
     * 分机的绑定扩展
     */
    void bindorExtension(int type, int result, int haveN, String data);

    /**
     * 呼叫
     */
    void call(byte[] uid, int type, int callId, int ct);

    /**
     * 允许呼叫
     */
    void callPermitted(byte[] devId, int type, int sessionID, int scrType);

    /**
     * 拒绝呼叫
     */
    void callDenied(byte[] devId, int type, int sessionID, int scrType);


    void callOver(byte[] devId, int type, int scrType, int packIndex);

    void getExtensionList(int type, int needNewest);

    /**
     * 通话中
     */
    void callTalk(byte[] devId, int type, int scrType, int packIndex);

    void getAvPort(byte[] uid, int type);

    void getCenterDoorListInfo(int type);

    void getDoorCenterConfig(int type, int haveNew, String ddnsAddr, String ddnsDomain,
                             String SIP, String SUID, String SPwd, String STurn);

    void getDeviceInfobyUID(int type, int result);

    void videoConfig(byte[] uid, int type, byte[] videoCfg);

    void natConnect(byte[] sessionid);

    void getDevAddress(int type, String uid, String ip, String uidOfDoor,
                       String uid2, String ip2);

    /**
     * 设备参数配置
     */
    void getDevConfig(String devcie_id, String ddns, String device_uid, String device_pwd,
                      String update_server, String dsServerIp);

    void udpRegister(int type, int result, String uid, int port);

    void unlock(byte[] devId, int type, int scrType, int packId);
}
