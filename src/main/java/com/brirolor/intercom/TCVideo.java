/*
 * Holds at most one static VideoAudioTask for a call. initVideoConfig creates it from the call
 * type, video type, address and port. The play, port and surface methods forward to it, and
 * destroy releases its media and clears it. Each forwarding method does nothing when no task
 * exists, so calls made before initVideoConfig or after destroy are silently ignored.
 */
package com.brirolor.intercom;

import android.util.Log;
import android.view.SurfaceHolder;

public class TCVideo {

	private static VideoAudioTask mVideoAudioTask;

	public static void initVideoConfig(int callType, int videoType, String bIp, int bPort) {
		mVideoAudioTask = new VideoAudioTask(callType, videoType, bIp, bPort);
	}

	public static void play() {
		if (mVideoAudioTask != null) {
			// Audio playback is started before the UDP heartbeat is stopped.
			mVideoAudioTask.playAudio();
			mVideoAudioTask.stopUdpHeartBeat();
		}
	}

	public static void setAVPort(int avPort) {
		if (mVideoAudioTask != null) {
			mVideoAudioTask.setAVPort(avPort);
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
			// Clearing the field turns later calls into no-ops until initVideoConfig runs again.
			mVideoAudioTask = null;
		}
	}

}
