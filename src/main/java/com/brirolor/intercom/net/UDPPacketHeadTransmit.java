/*
 * Builds a fixed 20-byte packet header from five 4-byte fields: ID, size, type, IPv4 address and
 * port. The constructor sets defaults (zero ID and address, size 560, transmit-RTP type, port
 * 8890), setters replace single fields, and getPacketHeadTransmit joins them in that order.
 */
package com.brirolor.intercom.net;

import com.brirolor.intercom.net.util.DataConvert;
import com.brirolor.intercom.protocol.PacketTypeCommunication;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Random;

public class UDPPacketHeadTransmit implements Serializable{

	private static final long serialVersionUID = 1L;
	private final int intSize = 560;
	private byte[] id;
	private byte[] size;
	private byte[] type;
	private byte[] ip;
	private byte[] port;
	private String tempIp;
	private int tempPort;
	public UDPPacketHeadTransmit()
	{
		id = new byte[4];
		size = (DataConvert.intToByteArray(intSize));
		type = (DataConvert.intToByteArray(PacketTypeCommunication.TP_TRANSRTP));
		ip = new byte[4];
		// getPort still returns 0 until setPort is called, because it reads tempPort, not this
		// array.
		port = (DataConvert.intToByteArray(8890));
		tempIp = "";
		tempPort = 0;
	}
	public void setId()
	{
		// Without this call the ID stays all zeros.
		this.id = getPacketID();
	}
	
	public void setType()
	{
		this.type = DataConvert.intToByteArray(PacketTypeCommunication.TP_TRANCMDBYSRV);
	}
	
	public void setPort(int port)
	{
		tempPort = port;
		this.port = DataConvert.intToByteArray(port);
	}
	
	public void setIp(String ip)
	{
		tempIp = ip;
		String[] stringIp = ip.split("\\.");
		for(int i=0;i<4;i++)
		{
			int temp = Integer.valueOf(stringIp[i]);
			this.ip[i] = (byte)temp;
		}
	}
	
	public String getIp()
	{
		return tempIp;
	}
	
	public int getPort()
	{
		return tempPort;
	}
	
	public byte[] getPacketHeadTransmit()
	{
		byte[] head = new byte[20];
		System.arraycopy(id, 0, head, 0, 4);
		System.arraycopy(size, 0, head, 4, 4);
		System.arraycopy(type, 0, head, 8, 4);
		System.arraycopy(ip, 0, head, 12, 4);
		System.arraycopy(port, 0, head, 16, 4);
		return head;
	}
	
	/** 
	  * 生成包ID 
	  * @return byte[] 
	  */  
	 private byte[] getPacketID() {  
		Random ran = new Random();
		int temp  = ran.nextInt();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();  
		DataOutputStream dos = new DataOutputStream(bos);  
		try {  
			// DataOutputStream writes the int big-endian, giving exactly four bytes.
			dos.writeInt(temp);  
		} catch (IOException e) {  
		    e.printStackTrace();  
		}  
		return bos.toByteArray();  
	 } 
}
