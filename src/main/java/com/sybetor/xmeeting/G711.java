/*
 * Loads the G711Android native library at class initialization and declares its encoder and
 * decoder init and process calls, each returning a short.
 */
package com.sybetor.xmeeting;

public class G711 {
	static {
        System.loadLibrary("G711Android");
	}
	public native short G711EncoderInit(int iEncodeType);
    
	public native short G711EncoderProc(byte[] cCodeData , byte[] cEncData );
    
	public native short G711DecoderInit(int iEncodeType , int bytPktLen , int ucKeeplen);
    
	public native short G711DecoderProc(byte[] cDecData , byte[] cCodeData  ,int iLenFlag , int iPktLen);
}
