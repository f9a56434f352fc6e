/*
 * Binds a native recorder in tc_videophone_codec. recordInit opens the target file before audio or
 * video frames are written, and recordClose ends it. Every method is synchronized, so calls on one
 * instance run one at a time.
 */
package com.brirolor.u9.media;

public class AviRecordLib {
	public synchronized native int recordInit(int rate, int channels,
												String filePathName);

	public synchronized native int recordAudioFrame(short[] buffer, int length);

	public synchronized native int recordAudioFrameB(byte[] buffer, int length);

	public synchronized native int recordVideoFrame(byte[] buffer, int length);
	
	public synchronized native int recordClose(int length);

	static {
		System.loadLibrary("tc_videophone_codec");
	}

}
