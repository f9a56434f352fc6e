/*
 * Numbers DDNS call commands 0 to 6, plus door and center request and reply codes and user
 * register and unregister codes.
 */
package com.brirolor.intercom.protocol;

public class CommandTypeDDNS 
{
	/**
	 * 取远端数据包类型
	 */
	public final static int GET_AV_PORT = 0;
	
	/**
	 * 呼叫
	 */
	public final static int CMD_CALL  = 1;

	/**
	 * 回应
	 */
	public final static int ASW_OK   = 2;

	/**
	 * 失败
	 */
	public final static int ASW_FAIL = 3;
	/**
	 * 通话
	 */
	public final static int CMD_TALK = 4;
	/**
	 * 结束
	 */
	public final static int CMD_OVER = 5;
	/**
	 * 开锁
	 */
	public final static int CMD_UNLOCK = 6;
	
	/**
	 * These fields and those of RegisterType are not final, so any code can reassign them; even
	 * values are requests, odd values replies.
	 */
	public final static class GetDoorType{
		public static int REQUEST_DOOR = 0;
		public static int RESPONSE_DOOR = 1;
		public static int REQUEST_CENTER = 2;
		public static int RESPONSE_CENTER = 3;
	}
	
	public final static class RegisterType{
		public static int USERREGIST = 0;
		public static int USERUNREGIST = 1;
	}
		
}
