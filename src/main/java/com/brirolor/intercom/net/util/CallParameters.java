/*
 * Keeps call flags, the caller address and video settings in public static fields that any code in
 * the process can change. The flags start false and CALL_FROMADDRESS starts at -1.
 */
package com.brirolor.intercom.net.util;

public class CallParameters {

	public static int VIDEO_CONFIG_LENGTH = 0;
	public static byte[] VIDEO_CONFIG_DATA = new byte[] {};

	/**
	 * final fixes only the array reference, so a changed element is seen by every reader.
	 */
	public static final byte[] VIDEO_TYPE_H264 = new byte[] { 0, 0, 0, 0 };
	public static final byte[] VIDEO_TYPE_MPEG4 = new byte[] { 1, 0, 0, 0 };

	public static final byte[] VIDEO_WIDTH = new byte[] { -128, 2 };
	public static final byte[] VIDEO_HEIGHT = new byte[] { -32, 1 };

	//标记为正在通话中
	public static boolean CALL_BUSY = false;
	
	//标记为接听
	public static boolean CALL_IN = false;
	
	//标记为呼出
	public static boolean CALL_OUT = false;
	
	//标记为通知
	public static boolean CALL_NOTIFICATION = false;
	
	//标记为留影留言
	public static boolean ISLEAVEMESSAGE = false;
	
	//标记为发送视频
	public static boolean ISSENDVIDEO = false;
	
	//呼叫过来的ＩＰ地址
	public static int CALL_FROMADDRESS = -1;
	
	//是否呼叫回拨
	public static boolean CALL_RETURN = false;
}
