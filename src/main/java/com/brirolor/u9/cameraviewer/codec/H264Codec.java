/*
 * Exposes JNI bindings from the H264Android library, which loads when the class initializes.
 * InitDecoder returns a handle that DecoderNal and the size queries take and UninitDecoder
 * releases. CompressBegin likewise returns an encoder handle for CompressBuffer, and CompressEnd
 * releases it. Byte-order conversion helpers are included.
 */
package com.brirolor.u9.cameraviewer.codec;

public class H264Codec {
	public static native long InitDecoder();

	public static native int DecoderNal(long h, byte[] in, int insize,
			byte[] out);

	public static native int GetH264Width(long h);
	public static native int GetH264Height(long h);
	public static native short htons(short a);
	public static native short ntohs(short a);
	public static native int htonl(int a);
	public static native int ntohl(int a);

	public static native int UninitDecoder(long h);
	
	public static native long CompressBegin(int width, int height);
	public static native int CompressEnd(long encoder);
	public static native int CompressBuffer(long encoder, int type, byte[] in, int in_size, byte[] out);
	
	
	static {
		System.loadLibrary("H264Android");
	}
}
