/*
 * Holds at most one static VideoAudioTaskD, built from the video type, device type, resolution and
 * device id string. Play, timer-cancel and surface calls forward to it, and destroy releases it.
 * Unlike TCVideo there is no setAVPort. Each method is a no-op while the task is null.
 */
package com.brirolor.intercom;

import android.util.Log;
import android.view.SurfaceHolder;

public class TCVideoD {

	private static VideoAudioTaskD mVideoAudioTask;

	public static void initVideoConfig(int videoType, int devType, int resolution, String devIDString) {
		mVideoAudioTask = new VideoAudioTaskD(videoType, devType, resolution, devIDString);
	}

	public static void play() {
		if (mVideoAudioTask != null) {
			mVideoAudioTask.playAudio();
			mVideoAudioTask.stopUdpHeartBeat();
		}
	}

	public static void cancelGetAVPort() {
		if (mVideoAudioTask != null) {
			mVideoAudioTask.cancelGetAVPortTimer();
		}
	}

	public static void surfaceCreated(SurfaceHolder holder, int w, int h) {
		Log.v("Test", "TCVideo:surfaceCreated");
		if (mVideoAudioTask != null) {
			mVideoAudioTask.bind(holder, w, h);
		}
	}

	public static void surfaceDestroyed() {
		Log.v("Test", "TCVideo:surfaceDestroyed");
		if (mVideoAudioTask != null) {
			mVideoAudioTask.unBind();
		}
	}

	public static void destroy() {
		Log.v("Test", "TCVideo:destroy");
		if (mVideoAudioTask != null) {
			mVideoAudioTask.mediaRelease();
			// Nulling the task makes later calls no-ops until the next initVideoConfig.
			mVideoAudioTask = null;
		}
	}

}
