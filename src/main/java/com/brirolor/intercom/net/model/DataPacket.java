/*
 * Holds one packet fragment: the constructor copies the caller's buffer and records its used
 * length, frame sequence, total fragment count, fragment index and frame type, and the getters
 * return them unchanged.
 */
package com.brirolor.intercom.net.model;

import java.io.Serializable;

/** 
 * @ClassName:DataPacket.java 
 * @Description:数据包结构 
 */
public class DataPacket implements Serializable{
	private static final long serialVersionUID = 1L;

	private byte[] data= null;		//数据缓存区
	private int usedlen= 0;			//数据缓存长度
	private int frameSeq = 0;		//帧序号
	private int packetCount = 0;	//总包个数
	private int packetIndex = 0;	//包序号
	private int frameType = 0;		//帧类型
	
	public DataPacket(byte[] data,int usedlen,int frameSeq,int packetCount,int packetIndex,int frameType){
		// Cloning keeps later changes to the caller's buffer out of this packet; a null buffer
		// throws here.
		this.data = data.clone();
		this.usedlen = usedlen;
		this.frameSeq = frameSeq;
		this.packetCount = packetCount;
		this.packetIndex = packetIndex;
		this.frameType = frameType;
	}
	
	/**
	 * Returns the internal copy itself, so a caller that edits it changes this packet; usedlen is
	 * stored separately and is not checked against the array length.
	 */
	public byte[] getData() {
		return data;
	}

	public int getDataLength() {
		return usedlen;
	}

	public int getFrameSeq() {
		return frameSeq;
	}

	public int getPacketCount() {
		return packetCount;
	}

	public int getPacketIndex() {
		return packetIndex;
	}

	public int getFrameType() {
		return frameType;
	}

}
