/*
 * Binds a native audio codec from tc_videophone_codec. codecInit runs the decoder init and then
 * the encoder init, ignores both results and always returns 0.
 */
package com.brirolor.u9.videophone.codecs;

public class ADPCMCodec {

	public int codecInit() {
		decodeInit();
		encodeInit();
		return 0;
	}

	public native int audiodecode(byte[] indata, int indata_len,
								  short[] outdata);

	public native int audioencode(short[] indata, int indata_len,
								  byte[] outdata);

	public native int decodeInit();

	public native int encodeInit();

	static {
		System.loadLibrary("tc_videophone_codec");
	}

}
