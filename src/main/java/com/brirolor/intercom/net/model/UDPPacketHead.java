/*
 * Builds outgoing UDP packets from a 28-byte header plus a data buffer. Setters fill the header
 * fields, and setAlen() and setSlen() keep the total length tlen in step. getHead() serializes the
 * header fields into a fresh array, and getSendPacket() appends dataLength bytes of data after it.
 * The header is rebuilt from the current values on each call, so set fields and data first.
 */
package com.brirolor.intercom.net.model;

import java.io.Serializable;

/** 
 * @ClassName:UDPPacketHead.java 
 * @Description:UDP发送数据包、包头数据结构 
 */
public class UDPPacketHead implements Serializable{
	private static final long serialVersionUID = 1L;

	private int headLength = 28;	//包头长度
	private byte[] head = new byte[headLength];//头缓冲区
	
	/**
	 * Decides how many bytes of data getSendPacket() copies; it is separate from packetSize, which
	 * only goes into the header.
	 */
	private int dataLength = 512;	//数据包长度
	private byte[] data = new byte[dataLength];//数据缓冲区
	
	//需要设置以及需要获取的头参数
	private int packetCount = 1;//总包数
	
	private short packetSize = 0x0200;//512
	
	private short packetIndex = 0;//当前包号
	
	private short alen = 0;//包数据长度
	
	private short atype = 0;//数据类型，即视频、音频、对讲等
	
	/**
	 * Starts at 28 because alen and slen start at 0; only setAlen() and setSlen() change it.
	 */
	private short tlen = 28;//整个包长度（包头28字节＋包数据＋扩展包数据）
	
	private short dead = 0;//包头校验

	private int seq = 0;//包序号
	
	private short slen = 0;//扩展包数据长度
	
	private int vtype = 1;//数据包版本
	
	private int checksum = 0;//包数据校验(保留)
	
	public int getPacket_cnt() {
		return packetCount;
	}
	public void setPacketCount(int packet_cnt) {
		this.packetCount = packet_cnt;
	}
	public short getPacketSize() {
		return packetSize;
	}
	public void setPacketSize(short packet_size) {
		this.packetSize = packet_size;
	}
	public short getPacketIndex() {
		return packetIndex;
	}
	public void setPacketIndex(short packet_idx) {
		this.packetIndex = packet_idx;
	}
	public short getAlen() {
		return alen;
	}
	public void setAlen(short alen) {
		this.alen = alen;
		// Recomputed here and in setSlen(): alen 512 with slen 0 gives 28 + 512 = 540; the short
		// cast wraps sums above 32767 to negative values.
		this.tlen = (short) (this.alen + 28 + this.slen);
	}
	public short getAtype() {
		return atype;
	}
	public void setAtype(short atype) {
		this.atype = atype;
	}
	public short getTlen() {
		return tlen;
	}
	public short getDead() {
		return dead;
	}
	public void setDead(short dead) {
		this.dead = dead;
	}
	public int getSeq() {
		return seq;
	}
	public void setSeq(int seq) {
		this.seq = seq;
	}
	public short getSlen() {
		return slen;
	}
	public void setSlen(short slen) {
		this.slen = slen;
		this.tlen = (short) (this.alen + 28 + this.slen);
	}
	public int getVtype() {
		return vtype;
	}
	public void setVtype(int vtype) {
		this.vtype = vtype;
	}
	public int getChecksum() {
		return checksum;
	}
	public void setChecksum(int checksum) {
		this.checksum = checksum;
	}
	public int getDataLength() {
		return dataLength;
	}
	public void setDataLength(int dataLength) {
		this.dataLength = dataLength;
	}
	public byte[] getData() {
		return data;
	}
	public void setData(byte[] data) {
		// The stored array is the caller's own, not a copy; it must hold at least dataLength bytes
		// for getSendPacket().
		this.data = new byte[this.dataLength];
		this.data = data;
	}
	public int getHeadLength() {
		return headLength;
	}
	/**
	 * Every header position in getHead() is headLength minus a constant, so a value below 28 makes
	 * getHead() throw, and a larger value leaves zero bytes in front of the fields.
	 */
	public void setHeadLength(int headLength) {
		this.headLength = headLength;
	}
	public byte[] getHead(){
		// Each field is written low byte first at a fixed offset: packetCount 0-3, packetSize 4-5,
		// packetIndex 6-7, alen 8-9, atype 10-11, tlen 12-13, dead 14-15, seq 16-19, slen 20-21,
		// vtype 22-23, checksum 24-27. For example, packetCount 1 yields bytes 01 00 00 00.
		head = new byte[headLength];
		head[headLength - 25] = (byte) (packetCount >> 24 & 0xff);
		head[headLength - 26] = (byte) (packetCount >> 16 & 0xff);
		head[headLength - 27] = (byte) (packetCount >> 8 & 0xff);
		head[headLength - 28] = (byte) (packetCount & 0xff);
		head[headLength - 23] = (byte) (packetSize >> 8 & 0xff);
		head[headLength - 24] = (byte) (packetSize  & 0xff);
		head[headLength - 21] = (byte) (packetIndex >> 8 & 0xff);
		head[headLength - 22] = (byte) (packetIndex  & 0xff);
		head[headLength - 19] = (byte) (alen >> 8 & 0xff);
		head[headLength - 20] = (byte) (alen & 0xff);
		head[headLength - 17] = (byte) (atype >> 8 & 0xff);
		head[headLength - 18] = (byte) (atype & 0xff);
		head[headLength - 15] = (byte) (tlen >> 8 & 0xff);
		head[headLength - 16] = (byte) (tlen & 0xff);
		head[headLength - 13] = (byte) (dead >> 8 & 0xff);
		head[headLength - 14] = (byte) (dead & 0xff);
		head[headLength - 9] = (byte) (seq >> 24 & 0xff);
		head[headLength - 10] = (byte) (seq >> 16 & 0xff);
		head[headLength - 11] = (byte) (seq >> 8 & 0xff);
		head[headLength - 12] = (byte) (seq & 0xff);
		head[headLength - 7] = (byte) (slen >> 8 & 0xff);
		head[headLength - 8] = (byte) (slen & 0xff);
		// Only the low 16 bits of the int vtype are sent.
		head[headLength - 5] = (byte) (vtype >> 8 & 0xff);
		head[headLength - 6] = (byte) (vtype & 0xff);
		head[headLength - 1] = (byte) (checksum >> 24 & 0xff);
		head[headLength - 2] = (byte) (checksum >> 16 & 0xff);
		head[headLength - 3] = (byte) (checksum >> 8 & 0xff);
		head[headLength - 4] = (byte) (checksum & 0xff);
		return head;
	}
	
	public byte[] getSendPacket(){
		// Header followed by exactly dataLength bytes; a data array shorter than dataLength
		// throws, and a longer one is cut off.
		byte[] buffer = new byte[headLength + dataLength];
		System.arraycopy(getHead(), 0, buffer, 0, headLength);
		System.arraycopy(data, 0, buffer, headLength, dataLength);
		return buffer;
	}
	
}
