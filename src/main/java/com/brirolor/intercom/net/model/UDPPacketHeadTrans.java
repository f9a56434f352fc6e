/*
 * Builds a 48-byte header for commands relayed through the server: message ID, packet size, frame
 * type, device type, then the device ID string padded or cut to 32 bytes. Call setID(),
 * setMyDevType() and setMyDevIdString() before getBytes(), because getBytes() copies whatever the
 * fields hold at that moment.
 */
package com.brirolor.intercom.net.model;

import android.text.TextUtils;

import com.brirolor.intercom.net.util.DataConvert;
import com.brirolor.intercom.protocol.PacketTypeCommunication;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Random;

public class UDPPacketHeadTrans implements Serializable
{

    private static final long serialVersionUID = 14521L;

    /**
     * Written into the size field; it is not the length of the 48 bytes that getBytes() returns.
     */
    public final static int intSize = 588;   /* 数据帧大小*/
    private byte[] id=new byte[4];   				/* 消息ID */

    private byte[] size = DataConvert.intToByteArray(intSize);        				/* 包大小 */

    private byte[] type = DataConvert.intToByteArray(PacketTypeCommunication.TP_TRANCMDBYSRV);        				/* 数据帧类型 */

    private byte[] MyDevType=new byte[4];   		/* 本机设备类型 */

    private byte[] MyDevIdString = new byte[0];           	/* 本机号 */

    public void setID()
    {
        this.id = getPacketID ();
    }

    public void setMyDevType(int myDevType)
    {
        this.MyDevType=DataConvert.intToByteArray(myDevType);
    }

    public void setMyDevIdString(String MyDevIdString)
    {
        // Null or empty input is ignored, so the previous ID string, empty by default, is kept.
        if(!TextUtils.isEmpty(MyDevIdString)){
            this.MyDevIdString = MyDevIdString.getBytes();
        }
    }


    public byte[] getBytes()
    {
        // Four 4-byte fields plus a 32-byte ID area; bytes the ID string does not fill stay zero.
        byte[] b=new byte[4*4 + 32];
        int pos=0;
        System.arraycopy(id, 0, b, pos, id.length);pos+=id.length;
        System.arraycopy(size, 0, b, pos, size.length);pos+=size.length;
        System.arraycopy(type, 0, b, pos, type.length);pos+=type.length;
        System.arraycopy(MyDevType, 0, b, pos, MyDevType.length);pos+=MyDevType.length;
        // IDs longer than 32 bytes are truncated; the string was encoded with the platform default
        // charset.
        System.arraycopy(MyDevIdString, 0, b, pos, MyDevIdString.length<=32?MyDevIdString.length:32);
        return b;
    }

    private byte[] getPacketID ()
    {
        // A new Random on each call; DataOutputStream writes the int high byte first, giving
        // exactly 4 bytes.
        Random ran = new Random ();
        int temp = ran.nextInt ();
        ByteArrayOutputStream bos = new ByteArrayOutputStream ();
        DataOutputStream dos = new DataOutputStream (bos);
        try
        {
            dos.writeInt (temp);
        } catch (IOException e)
        {
            e.printStackTrace ();
        }

        return bos.toByteArray ();
    }
}
