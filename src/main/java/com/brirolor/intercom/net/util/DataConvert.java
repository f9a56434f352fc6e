/*
 * Converts between short, int and long values and byte arrays, with the low byte first except in
 * getIntBigEndian. The methods keep no state and check no lengths, so a short array or a bad
 * offset throws ArrayIndexOutOfBoundsException.
 */
package com.brirolor.intercom.net.util;

public class DataConvert {

	/**
	 * Index 1 of {lo,hi} becomes the high byte, so hi=0x12 and lo=0x34 give 0x1234. Masking lo
	 * with 0xff stops a negative low byte from sign-extending over the high byte.
	 */
	public static final short getShort(byte hi,byte lo)
	{
		byte[] bBuffer=new byte[] {lo,hi};
		return (short)(((bBuffer[bBuffer.length-1]<<8)&0xffff)|(bBuffer[bBuffer.length-2]&0xff));
	}
	
	/**
	 * Works like getShort but skips the cast, so the result stays in 0..65535: hi=-1 and lo=-1
	 * give 65535, where getShort gives -1.
	 */
	public static final int getInt(byte hi,byte lo){
		byte[] bBuffer=new byte[] {lo,hi};
		return ((bBuffer[bBuffer.length-1]<<8)&0xffff)|(bBuffer[bBuffer.length-2]&0xff);
	}
	
	public static final short byteArrayToShort(byte[] bBuffer){
		return (short)(((bBuffer[1]<<8)&0xffff)|(bBuffer[0]&0xff));	
	}
	
	/**
	 * The loop fills high byte first, then the swap returns low byte first, the inverse of
	 * byteArrayToShort: 0x1234 gives {0x34,0x12}.
	 */
	public static byte[] shortToByteArray(short i){
		byte[] result=new byte[2];
		byte bBuffer[]=new byte[2];
		for(int n=0;n<bBuffer.length;n++){
			bBuffer[n]=(byte)(0xff & i>>>(8*(bBuffer.length-1-n)));
		}
		result[0]=bBuffer[1];
		result[1]=bBuffer[0];
		return result;
	}
	
		
	/**
	 * offset is the most significant byte, read with the three before it, so offset must be at
	 * least 3; {1,0,0,0} with offset 3 gives 1.
	 */
	public static final int getInt(byte[] bBuffer,int offset){
		return (((int)(bBuffer[offset] & 0xff)) << 24) |  
                (((int)(bBuffer[offset-1] & 0xff)) << 16) |   
                (((int)(bBuffer[offset-2] & 0xff)) << 8)  |  
                  ((int)(bBuffer[offset-3] & 0xff));          
	}
	
	/**
	 * {0,0,0,1} at offset 0 gives 1.
	 */
	public static int getIntBigEndian(byte[] bBuffer, int offset) {  
		return (((int)(bBuffer[offset] & 0xff)) << 24) |  
                (((int)(bBuffer[offset+1] & 0xff)) << 16) |   
                (((int)(bBuffer[offset+2] & 0xff)) << 8)  |  
                  ((int)(bBuffer[offset+3] & 0xff));          
	}
	
    /**
     * Gives the same result as getInt(bBuffer, 3).
     */
    public static final int byteArrayToInt(byte[] bBuffer){   
    	return (((int)(bBuffer[3] & 0xff)) << 24) |  
                (((int)(bBuffer[2] & 0xff)) << 16) |   
                (((int)(bBuffer[1] & 0xff)) << 8)  |  
                  ((int)(bBuffer[0] & 0xff));          
	} 
   
    /**
     * 0x01020304 gives {4,3,2,1}, the inverse of byteArrayToInt.
     */
    public static byte[] intToByteArray(int i){	
        byte[] result = new byte[4];   
        for(int n=0;n<result.length;n++){
    		result[3-n]=(byte)(0xff & i>>>(8*(result.length-1-n)));
    	};
    	return result; 
	}
    
    /**
     * Each byte is cast to long before shifting, because an int shift by 32 or more wraps its
     * count.
     */
    public static long byteArrayToLong(byte[] bBuffer){
    	long  res = ((long)(bBuffer[0] & 0xff)) |  
                (((long)(bBuffer[1] & 0xff)) << 8) |
                (((long)(bBuffer[2] & 0xff)) << 16) |
                (((long)(bBuffer[3] & 0xff)) << 24) |
                (((long)(bBuffer[4] & 0xff)) << 32) |
                (((long)(bBuffer[5] & 0xff)) << 40) |
        		(((long)(bBuffer[6] & 0xff)) << 48) |    
        		(((long)(bBuffer[7] & 0xff)) << 56);
    	return res;
    }
    
    public static byte[] longToByteArray(long param){
    	byte[] result = new byte[8];  
    	for(int n=0;n<result.length;n++){
    		// Takes the low byte and shifts the next one down; sign bits shifted in do no harm,
    		// since only eight bytes are kept.
    		result[n]=(new Long(param&0xff).byteValue());
    		param = param>>8;
    	}
    	return result; 
    }
}
