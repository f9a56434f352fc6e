/*
 * Holds one audio frame's sequence number, size and payload buffer, sized by encoding type.
 */
package com.sybetor.xmeeting;

class AudioFrame
{
	public short		sFrameSeq;		//帧序号
	public short		sFrameSize;		//帧长度
	public byte[]		data;
	
	public AudioFrame(int iEncodeType)
	{
		// Type 0 gets 10 bytes, 1 gets 40, 2 gets 80, any other value 160; sFrameSeq and
		// sFrameSize start at 0.
		if(0 == iEncodeType){
			data = new byte[10];
		}else if(2 == iEncodeType){
			data = new byte[80];
		}else if(1 == iEncodeType){
			data = new byte[40];
		}else{
			data = new byte[160];
		}
	}
}
