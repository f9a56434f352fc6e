/*
 * Loads the adpcmAndroid native library on class initialization and declares its ADPCM coder init,
 * encode and decode calls.
 */
package com.sybetor.xmeeting;

public class ADPCM {
	static {
		System.loadLibrary("adpcmAndroid");
	}
    
	public native short ADPCMCoderInit();
    
	public native short ADPCMDecoderProc(byte[] cDecData , byte[] cCodeData );
    
	public native short ADPCMEncoderProc(byte[] cCodeData , byte[] cEncData );
}
