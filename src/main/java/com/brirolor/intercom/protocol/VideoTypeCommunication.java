/*
 * The encoding codes and the H264 resolution codes both use 0 and 1, so a value has meaning only
 * with the field it came from.
 */
package com.brirolor.intercom.protocol;

public class VideoTypeCommunication {

    /**
     * 视频H264编码
     */
    public static final int TYPE_H264 = 0x0;

    /**
     * 视频MPEG4编码
     */
    public static final int TYPE_MPEG4 = 0x1;

    /**
     * 视频编码未知
     */
    public static final int TYPE_UNKNOWN = 0x4;

	/*
	* 视频分辨率 320*240
	* */
    public static final int H264_320_240 = 0x0;
	
	/*
	* 视频分辨率 640*480
	* */
    public static final int H264_640_480 = 0x1;
	
	/*
	* 视频分辨率 未知
	* */
    public static final int H264_UNKNOWN = 0x2;
}
