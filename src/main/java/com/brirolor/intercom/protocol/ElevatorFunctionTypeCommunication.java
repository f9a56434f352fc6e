/*
 * Lists elevator function IDs in three bands, where the high nibble separates 0x1 to 0x3 from 0x11
 * and 0x21.
 */
package com.brirolor.intercom.protocol;

public class ElevatorFunctionTypeCommunication {

	   /**
	    * 刷卡功能ID
	    */
	   public static final int FUNC_ID_CARD= 0x1;

	   /**
	    * 远程开门功能ID
	    */
	   public static final int FUNC_UNLOCK = 0x2;
	   
	   /**
	    * 室内机来电时的访客卡信息
	    */
	   public static final int FUNC_VISIT=0x3; 
	
	   /**
	    * 用户注册、删除功能ID
	    */
	   public static final int FUNC_USER = 0x11;
	   
	
	   /**
	    * 状态查询功能Id
	    */
	   public static final int FUNC_STATUS = 0x21;
}
