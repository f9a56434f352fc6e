/*
 * Defines two separate device numberings: TYPE_* runs from 0x0 to 0x9, with TYPE_ALL at -1 to
 * stand for any type, and DEV_TYPE_* uses 0x01 to 0x03.
 */
package com.brirolor.intercom.protocol;

/**
 * The sets overlap: DEV_TYPE_IN_DOOR and TYPE_DOOR are both 1, DEV_TYPE_PHONE and TYPE_XC both 2.
 * A stored value means something only with its set.
 */
public class DeviceTypeCommunication {

	 /**
	    * 中心机类型
	    */
	   public static final int TYPE_CENTER = 0x0;

	   /**
	    * 门口机类型
	    */
	   public static final int TYPE_DOOR = 0x1;
	   
	   /**
	    * 另一类门口机类型
	    */
	   public static final int TYPE_XC = 0x2;

	   /**
	    * 用户类型
	    */
	   public static final int TYPE_USER =0x3; 
	
	   /**
	    * 遗留下来的设备类型，后面不能再用
	    */
	   public static final int TYPE_REMOTE = 0x4;
	   
	   /**
	    * 区口机
	    */
	   public static final int TYPE_XCDOOR = 0x5;
	   
	   /**
	    * 防拆口机
	    */
	   public static final int TYPE_FDOOR = 0x6;
	   
	   /**
	    * 拍摄口机
	    */
	   public static final int TYPE_ZNBOX = 0x7;
	   
	   /**
	    * NETRF分机
	    */
	   public static final int TYPE_NETRF = 0x8;
	   
	   /**
	    * 移动端设备
	    */
	   public static final int TYPE_MOBILE = 0x9;
	   
	   /**
	    * 各种类型
	    */
	   public static final int TYPE_ALL = -1;
	   
	   /**
	    * 室内机
	    */
	   public static final int DEV_TYPE_IN_DOOR = 0x01;
	   
	   /**
	    * 手机
	    */
	   public static final int DEV_TYPE_PHONE = 0x02;
	   
	   /**
	    * 门口机
	    */
	   public static final int DEV_TYPE_OUT_DOOR = 0x03;
	   
}
