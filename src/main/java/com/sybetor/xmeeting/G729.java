/*
 * Loads the G729Android native library at class initialization and declares its encoder and
 * decoder init and process calls, each returning a short.
 */
package com.sybetor.xmeeting;

public class G729 {
	static {
        System.loadLibrary("G729Android");
	}
	public native short G729EncoderInit(int iEncodeType);
    
	public native short G729EncoderProc(byte[] cCodeData , byte[] cEncData );
    
	public native short G729DecoderInit(int iEncodeType , int bytPktLen);
    
	public native short G729DecoderProc(byte[] cDecData , byte[] cCodeData  ,int iLenFlag , int iPktLen);
}
