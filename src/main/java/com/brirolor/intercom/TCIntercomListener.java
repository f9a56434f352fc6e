package com.brirolor.intercom;

import com.brirolor.intercom.net.model.Door;
import com.brirolor.intercom.net.model.RetInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Callbacks for intercom events. LogTest.codeCaches calls onDevRegis, onDevDelete, onCallDefault
 * and onRebootDevice on every listener in TCService's list, passing the result code and message
 * through unchanged. A result whose type matches none of those codes reaches no callback.
 */
public interface TCIntercomListener {

    /**
     * 合户门注册或注销的结果
     * @param type 注册(0)或注销(1)
     * @param result 结果，1 为成功
     * @param reason 失败原因，可能为空
     */
    void onRegirstOrDelete(int type, int result, String reason);


    /**
     * 呼出后从对方接听的回调
     * @param p_bIp:对方IP
     * @param p_wPort:端口
     * @param p_dwUserId:底端用户自己的ID
     * @param p_remoteUserID:对方ID
     * @param p_dwMMode:通信模式
     * @param p_dwMType:通信类型
     */
    void onAcceptCall(final String p_bIp, final int p_wPort, final int p_dwUserId, final String p_remoteUserID, int p_dwMMode, int p_dwMType);

    /**
     * 挂断事件
     * @param p_type:呼叫类型
     */
    void onHungup(int p_type);

    /**
     * 来电事件
     * @param callIp:对方IP
     * @param callPort:对方端口
     * @param dwUserId:用户自身的ID
     * @param remoteUserID:对方ID
     * @param dwMMode:媒体模式
     * @param dwMType:呼叫模式
     */
    void onIncomingCall(String callIp, int callPort, int dwUserId, String remoteUserID, int dwMMode, int dwMType);

    /**
     * 通话建立成功事件
     */
    void onAnswer();

    /**
     * 通话建立失败事件
     */
    void onCallFail();

    /**
     * 开锁事件
     */
    void onUnlock();

    /**
     * :门口机的补充地址信息推送
     * @param p_type
     * @param p_len
     * @param p_value
     */
    void onDeviceAddress(int p_type, int p_len, String[] p_value);

    /**
     * :呼叫视频支持协商事件
     */
    void onDeviceConfig();

    /**
     * :消息推送
     * @param type:推送标识
     * @param msg:推送内容
     */
    void onMessage(String type, String msg);

    /**
     * :监控平台设备列表回复
     * @param deviceDatas:设备列表信息
     */
    void onDeviceLists(ArrayList<RetInfo> deviceDatas);

    /**
     * 呼出默认设备结果回调事件
     */
    void onCallDefault(int code,String msg);
    
    /**
     * 注册设备事件回调
     * @param pi_iFlag 结果标识
     * @param pi_sMsg 消息
     */
    void onDevRegis(int pi_iFlag,String pi_sMsg);
    
    /**
     * 删除设备事件回调
     * @param pi_iFlag 结果标识
     * @param pi_sMsg 消息
     */
    void onDevDelete(int pi_iFlag,String pi_sMsg);
    
    /**
     * 重启设备事件回调
     * @param pi_iFlag 结果标识
     * @param pi_sMsg 消息
     */
    void onRebootDevice(int pi_iFlag,String pi_sMsg);
    
    /**
     * 设置中心机保活状态回调
     * @param p_ID：设备ID
     * @param p_dwDevType：设备类型
     * @param p_type：状态
     */
    void onDeviceCenterConfig(String p_ID,int p_dwDevType,int p_type);
    
    /**
     * 设置门口机保活状态回调
     * @param p_ID：设备ID
     * @param p_dwDevType：设备类型
     * @param p_type：状态
     */
    void onDeviceDoorConfig(String p_ID,int p_dwDevType,int p_type);
    /**
     * D_GetAVPort
     * @param p_Port 端口
     */
    void onD_GetAVPort(int p_Port);
    
    /**
	 * D_AswOk 户户通话应答结果返回
	 * @param dwCmdID 命令
	 * @param dwMyDevType 自身设备类型
	 * @param dwOthDevType 返回方设备类型
	 * @param bOthDevID 返回方设备ID
	 * @param dwRet 返回结果
	 * @param bmsg 返回消息
	 */
    void onD_AswOk(int dwCmdID,int dwMyDevType,int dwOthDevType,String bOthDevID,int dwRet,String bmsg);
	
    /**
	 * D_GetCenterInf
	 * @param dwCmdID 命令
	 * @param dwMyDevType 本机设备类型
	 * @param dwOthDevType 返回方设备类型
	 * @param bOthDevID 返回方设备ID
	 * @param p_values 返回消息
	 */
    void onD_GetCenterInf(int dwCmdID,int dwMyDevType,int dwOthDevType,String bOthDevID,List<Door> p_values);
    
    /**
	 * D_GetRoomDoorInf
	 * @param dwCmdID 命令
	 * @param dwMyDevType 本机设备类型
	 * @param dwOthDevType 返回方设备类型
	 * @param bOthDevID 返回方设备ID
	 * @param p_values 返回消息
	 */
    void onD_GetRoomDoorInf(int dwCmdID,int dwMyDevType,int dwOthDevType,String bOthDevID,List<Door> p_values);
	
	
    /**
	 * D_Call
	 * @param dwCmdID 命令
	 * @param dwVoipport 返回端口
	 * @param dwDevWidth 返回视频宽度
	 * @param dwDevNetType 返回网络状态
	 * @param bOthDevID 返回方设备ID
	 */
    void onD_Call(int dwCmdID,int dwVoipport,int dwDevWidth,String bAgentIP,int dwDevNetType,String bOthDevID,String bUserName,String lockName);
}
