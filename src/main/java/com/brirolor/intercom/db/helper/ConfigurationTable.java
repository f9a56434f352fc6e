/*
 * Defines the key strings under which configuration values are stored and looked up, for example
 * in TCService.initConfig. Lookups match the exact literal values, so changing a string here
 * leaves entries saved under the old string unreachable.
 */
package com.brirolor.intercom.db.helper;

/**
 *	配置信息杂项配置文件表结构 <br /> 
 */
public class ConfigurationTable {
	
	public static final String HETYPE = "hetype";
	
	public static final String	DEVICEID			= "deviced";
	
	public static final String	DEVTYPE				= "devType";
	
	/***
	 * 业主编号ID. <br />
	 */
	public static final String	USERID				= "userid";
	
	/***
	 * 业主名字. <br />
	 */
	public static final String	USERNAME			= "username";
	
	public static final String	MAINUSERID			= "main_userid";
	
	public static final String	ROOMID				= "roomid";
	
	public static final String	ROOMNAME			= "roomname";
	
	public static final String	ADDR_QH				= "addr_qh";
	
	public static final String	ADDR_DH				= "addr_dh";
	
	public static final String	ADDR_DYH			= "addr_dyh";

	public static final String	ADDR_FH				= "addr_fh";
	
	public static final String	ADDR_CH				= "addr_ch";
	
	public static final String VIDEOTYPE = "videotype";

	/***
	 * 服务器公网IP. <br />
	 */
	public static final String DDNSIP = "ddnsip";

}
