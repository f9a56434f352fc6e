/*
 * Holds process-wide video stream settings and call-state flags as public static fields. Any class
 * can read or change them directly, and PhoneReceiver writes CALL_BUSY.
 */
package com.ralraren.net;

/**
 * 视频传送参数配置
 * 
 */
public class VideoParameters {
	public static int VIDEO_CONFIG_LENGTH = 0; // 配置信息长度
	public static byte[] VIDEO_CONFIG_DATA = new byte[0]; // 配置信息
	public static final byte[] VIDEO_TYPE_H264 = new byte[] { 0, 0, 0, 0 };
	public static final byte[] VIDEO_TYPE_MPEG4 = new byte[] { 1, 0, 0, 0 };
	public static final byte[] VIDEO_WIDTH = new byte[] { (byte) 0x80, 0x02 };
	public static final byte[] VIDEO_HEIGHT = new byte[] { (byte) 0xe0, 0x01 };
	/**
	 * PhoneReceiver sets this true on an outgoing call, a ringing phone or an off-hook phone. It
	 * goes back to false only when the phone returns to idle.
	 */
	public static boolean CALL_BUSY = false; // Phone正在通话
	public static boolean CALL_IN = false; // 播放呼入铃声的标志
	public static boolean CALL_OUT = false;
	public static boolean CALL_NOTIFICATION = false; // 首页重设状态的标志
	public static boolean ISLEAVEMESSAGE = false; // 是否是留言信息
	public static boolean ISSENDVIDEO = false; // 是否可以发送视频数据流的标志
	public static int CALL_FROMADDRESS = -1; // 呼叫主机的地址
	public static boolean CALL_RETURN = false; // 向管理机回拨的标志
}
