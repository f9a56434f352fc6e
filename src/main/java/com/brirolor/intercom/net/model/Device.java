/*
 * Serializable value object describing an intercom device: its ID, bound user, room name, room
 * number and address parts, all set once in the constructor and read through getters.
 */
package com.brirolor.intercom.net.model;

import java.io.Serializable;

/** 
 * @ClassName:Device.java 
 * @Description:设备信息 
 */
public class Device implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private String deviceId;	//设备ID
	private String userId;		//与设备绑定的用户ID
	private String roomName;	//设备名称
	private String roomId;		//设备所在住户号，数字，如309
	/**
	 * The array is stored as passed and getRoomAddress() returns that same array, so callers share
	 * it.
	 */
	private String[] roomAddress;	//设备所在楼栋单元，如1栋1单元
	
	public Device(String strDeviceId,String userId,String roomName,String roomId,String[] roomAddress){
		this.deviceId = strDeviceId;
		this.userId = userId;
		this.roomName = roomName;
		this.roomId = roomId;
		this.roomAddress = roomAddress;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getUserId() {
		return userId;
	}

	public String getRoomName() {
		return roomName;
	}

	public String getRoomId() {
		return roomId;
	}

	public String[] getRoomAddress() {
		return roomAddress;
	}
	
}
