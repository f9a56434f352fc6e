/*
 * Holds app-wide constants: the update location and file name, video format codes, the
 * host/extension codes that CFGUtils.isExtension compares against, the configuration file name and
 * the ports. VIDEO_WIDTH, VIDEO_HEIGHT and otherIDString are mutable statics with no initializer,
 * so they start at 0, 0 and null.
 */
package com.brirolor.intercom.util;

public class Config {

	public static final String UPDATE_URL = "http://update.example/appupdate/mobile/";
	public static final String UPDATE_JFILE = "update.json";

	public static final int VIDEO_H264 = 0;
	public static final int VIDEO_MP4 = 1;
	public static int VIDEO_WIDTH;
	public static int VIDEO_HEIGHT;

	public static final int SET_HOST = 0;
	public static final int SET_EXTENSION = 1;

	public static final String CONFIGURATION_NAME = "config.ini";
	/**
	 * 控制端口
	 */
	public static final int CMDPORT = 7810;

	public static final int DATAPORT = 8810;

	public static String otherIDString;
}
