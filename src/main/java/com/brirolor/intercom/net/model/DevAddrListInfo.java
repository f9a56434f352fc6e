/*
 * Parses a device address list reply into RetInfo records appended to one list. The count comes
 * from offset 27 and each record sits in an 80-byte slot read at fixed offsets, with the IP as
 * plain text and the name decoded as GBK.
 */
package com.brirolor.intercom.net.model;

import com.brirolor.intercom.LogTest;
import com.brirolor.intercom.net.util.DataConvert;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class DevAddrListInfo {

	private int retCnt=0;
	private ArrayList<RetInfo> retInfoLists=null;
	private static final int info_size = 80;
	
	public DevAddrListInfo(){
		retInfoLists=new ArrayList<RetInfo>();
	}
	
	/**
	 * Appends to the existing list, so calling parse twice on one instance accumulates records;
	 * getRetCnt() keeps the raw header count even when fewer records fit.
	 */
	public void parse(final byte[] packet){
		retCnt=DataConvert.getInt(packet, 27);
		// The bound keeps the last copy in range: record i's name ends at i*80+60+48 =
		// (i+1)*80+28, so the first record needs at least 108 bytes.
		for(int i=0;i<retCnt && (i+1)*info_size+28<=packet.length;i++){
			RetInfo info=new RetInfo();
			int type= DataConvert.getInt(packet, i*info_size+31);
			info.setType(type);
			int userId=DataConvert.getInt(packet, i*info_size+35);
			info.setUserId(userId);
			int comPort=DataConvert.getInt(packet, i*info_size+39);
			info.setComPort(comPort);
			int dataPort=DataConvert.getInt(packet, i*info_size+43);
			info.setDataPort(dataPort);
			byte[] tempIp=new byte[16];
			byte[] tempName=new byte[48];
			System.arraycopy(packet,i*info_size+44, tempIp, 0, 16);
			System.arraycopy(packet,i*info_size+60, tempName, 0, 48);
			String ip=new String(tempIp).trim();
			LogTest.e("ip:"+ip);
			info.setIp(ip);
			try {
				String name=new String(tempName,"GBK").trim();
				name=name.trim();
				LogTest.e("name:"+name);
				info.setName(name);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			retInfoLists.add(info);
		}
	}
	
	public int getRetCnt() {
		return retCnt;
	}
	public void setRetCnt(int retCnt) {
		this.retCnt = retCnt;
	}
	public ArrayList<RetInfo> getRetInfoLists() {
		return retInfoLists;
	}
	public void setRetInfoLists(ArrayList<RetInfo> retInfoLists) {
		this.retInfoLists = retInfoLists;
	}
	
}
