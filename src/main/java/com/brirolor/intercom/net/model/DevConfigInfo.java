/*
 * Decodes a fixed-layout device configuration reply and can write its address fields into
 * configuration storage. The constructor copies header and address fields by offset, decodes the
 * room name and room number as GBK, and reads the user ID and command port near the end of the
 * buffer. saveConfig() then turns the byte fields into trimmed strings and passes them to CFGUtils
 * in one map.
 */
package com.brirolor.intercom.net.model;

import com.brirolor.intercom.db.helper.ConfigurationTable;
import com.brirolor.intercom.net.util.DataConvert;
import com.brirolor.intercom.util.CFGUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class DevConfigInfo {
	
	private byte[] id=new byte[4]; 	   //消息ID			 
	private byte[] size=new byte[4];	//size			 
	private byte[] type=new byte[4];	//type			 
	private byte[] phase=new byte[8];	//期号		 
	private byte[] building=new byte[8];    //栋号		 
	private byte[] unit=new byte[8];    //单元号			 
	private byte[] layer=new byte[8];   //层号			 
	private byte[] room=new byte[8];    //房号			 
	private byte[] dev=new byte[8];	//dev			 
	private byte[] ip=new byte[16];		//IP地址		 
	
	private int cmdPort;                 
	private int userId;                  
	private String roomName;                
	private String roomNum;                 
	
	/**
	 * Address parts are decoded with the platform default charset, unlike the GBK room fields; the
	 * same user ID goes under both MAINUSERID and USERID, and roomName or roomNum is null if its
	 * GBK decode failed.
	 */
	public void saveConfig(CFGUtils cfgUtils){
		Map<String,Object> maps=new HashMap<String,Object>();
		maps.put(ConfigurationTable.ADDR_QH, new String(phase).trim());
		maps.put(ConfigurationTable.ADDR_DH, new String(building).trim());
		maps.put(ConfigurationTable.ADDR_DYH, new String(unit).trim());
		maps.put(ConfigurationTable.ADDR_CH, new String(layer).trim());
		maps.put(ConfigurationTable.ADDR_FH, new String(room).trim());
		maps.put(ConfigurationTable.MAINUSERID, String.valueOf(userId));
		maps.put(ConfigurationTable.USERID, String.valueOf(userId));
		maps.put(ConfigurationTable.ROOMNAME, roomName);
		maps.put(ConfigurationTable.ROOMID, roomNum);
		cfgUtils.set(maps);
	}
	
	/**
	 * Layout: id, size and type at 0-11, five 8-byte address parts and dev at 12-59, IP at 60-75,
	 * room name at 108-139, room number at 140-171, user ID at 943 and command port at 947; the
	 * array copies alone need at least 172 bytes.
	 */
	public DevConfigInfo(final byte[] data){
		cmdPort=-1;
		userId=0;
		System.arraycopy(data, 0, id, 0, 4);
		System.arraycopy(data, 4, size, 0, 4);
		System.arraycopy(data, 8, type, 0, 4);
		System.arraycopy(data, 12, phase, 0, 8);
		System.arraycopy(data, 20, building, 0, 8);
		System.arraycopy(data, 28, unit, 0, 8);
		System.arraycopy(data, 36, layer, 0, 8);
		System.arraycopy(data, 44, room, 0, 8);
		System.arraycopy(data, 52, dev, 0, 8);
		System.arraycopy(data, 60, ip, 0, 16);
		
		byte[] tempName=new byte[32];
		System.arraycopy(data, 
				108, tempName, 0, 
				32);
		try {
			roomName= new String(tempName,"GBK").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] tempNum=new byte[32];
		System.arraycopy(data,
				140, tempNum, 0,
				32);
		try {
			roomNum= new String(tempNum,"GBK").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		cmdPort=DataConvert.getInt(data,947);
		userId=DataConvert.getInt(data,943);
	}
	
	public String getIp(){
		// Decoded on each call with the platform default charset and trimmed of padding.
		return new String(ip).trim();
	}
	
	public int getPort(){
		
		return cmdPort;
	}
	
	public int getBeUserId(){
		return userId;
	}
	
	public String getName(){
		return roomName;
	}
}
