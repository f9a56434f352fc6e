/*
 * Decodes a device address reply: nine 4-byte header fields at offsets 0 to 35, then a list of
 * 8-byte entries from offset 36. The entry count read from the header is clamped to what the
 * buffer can hold, and the last 4 bytes of each entry become a trimmed string returned by
 * getRetInfo().
 */
package com.brirolor.intercom.net.model;

import com.brirolor.intercom.net.util.DataConvert;

public class DevAddrInfo {
	private byte[] id=new byte[4];							//消息ID
	private byte[] size=new byte[4];				        //包大小
	private byte[] type=new byte[4];					    //数据帧类型
	private byte[] loDevId=new byte[4];			            //本机号低32位
	private byte[] hiDevId=new byte[4];			            //本机号高32位
	private byte[] retType=new byte[4];			            //返回类型
	private byte[] packetCnt=new byte[4];
	private byte[] packetIdx=new byte[4];
	private byte[] retCnt=new byte[4];	                    //返回信息个数
	private byte[][] TXCInfo=null;                          //根据返回信息个数进行初始化，每项8字节
	
	private int revertType=-1;					            //返回的消息类型
	private int revertCount=-1;								//返回信息的个数
	private String[] revertInfo=null;                       //每项后4字节解析出的信息
	
	
	public DevAddrInfo(final byte[] data){
		// Entries start right after the nine 4-byte header fields (9 × 4 = 36); a buffer shorter
		// than 36 bytes makes the copies below throw.
		int Left=36;
		System.arraycopy(data, 0, id, 0, 4);
		System.arraycopy(data, 4, size, 0, 4);
		System.arraycopy(data, 8, type, 0, 4);
		System.arraycopy(data, 12, loDevId, 0, 4);
		System.arraycopy(data, 16, hiDevId, 0, 4);
		System.arraycopy(data, 20, retType, 0, 4);
		System.arraycopy(data, 24, packetCnt, 0, 4);
		System.arraycopy(data, 28, packetIdx, 0, 4);
		System.arraycopy(data, 32, retCnt, 0, 4);
		
		revertType =DataConvert.byteArrayToInt(retType);
		revertCount=DataConvert.byteArrayToInt(retCnt);
		int available=(data.length-Left)/8;
		// Clamps the claimed count to [0, available]: with a 60-byte buffer, available is
		// (60-36)/8 = 3, so a header count of 5 becomes 3 and a negative count becomes 0;
		// getRetCount() reports this clamped value.
		revertCount=Math.max(0, Math.min(revertCount, available));
		TXCInfo=new byte[revertCount][8];
		revertInfo=new String[revertCount];
		byte[][] tem=new byte[revertCount][4];
		for(int i=0;i<revertCount&&Left<=data.length - 8;i++,Left+=8){
			System.arraycopy(data, Left, TXCInfo[i], 0, 8);
			System.arraycopy(TXCInfo[i], 4, tem[i], 0, 4);
			// Decoded with the platform default charset; only bytes 4 to 7 of each entry become
			// text, and the full 8 bytes stay in TXCInfo.
			revertInfo[i]= new String(tem[i]).trim();
		}
	}
	
	public int getRetType(){
		return revertType;
	}
	
	public int getRetCount(){
		return revertCount;
	}
	
	public String[] getRetInfo(){
		return revertInfo;
	}
}
