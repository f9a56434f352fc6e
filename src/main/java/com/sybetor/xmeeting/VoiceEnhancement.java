package com.sybetor.xmeeting;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

/**
 * 通话音频引擎：8kHz 单声道 16 位。<br />
 * 启动后采集麦克风，每 80 个采样点编码为一帧（编码类型 1：ADPCM，40 字节），按序号交给
 * VoiceOutput；VoiceInput 解码收到的一帧并播放。大小为 0 的 VoiceInput 启动采集和播放。
 */
public abstract class VoiceEnhancement {

	private static final int SAMPLE_RATE = 8000;
	private static final int SAMPLES_PER_FRAME = 80;
	private static final int PCM_FRAME_BYTES = SAMPLES_PER_FRAME * 2;

	private final ADPCM mCodec = new ADPCM();
	private final int mFrameSize;
	private AudioRecord mRecord;
	private AudioTrack mTrack;
	private Thread mCaptureThread;
	private volatile boolean mRunning = false;
	private volatile boolean mStopped = false;

	/**
	 * @param upChannels   采集声道数（调用方为 1）
	 * @param downChannels 播放声道数（调用方为 1）
	 * @param encodeType   编码类型（调用方为 1：ADPCM）
	 * @param gain         增益（未使用）
	 * @param delay        延迟帧数（未使用）
	 * @param echoCancel   回声消除（未使用，调用方为 false）
	 */
	public VoiceEnhancement(int upChannels, int downChannels, int encodeType, double gain, int delay, boolean echoCancel) {
		mFrameSize = new AudioFrame(encodeType).data.length;
		mCodec.ADPCMCoderInit();
	}

	/**
	 * 编码后的一帧采集音频
	 */
	public abstract void VoiceOutput(short sFrameSeq, short sFrameSize, byte[] bFrameData);

	/**
	 * 解码并播放一帧；大小为 0 时启动采集和播放。
	 *
	 * @return 播放的字节数，已停止或出错时为负数
	 */
	public synchronized int VoiceInput(short sFrameSeq, short sFrameSize, byte[] bFrameData) {
		if (mStopped) {
			return -1;
		}
		if (sFrameSize == 0) {
			start();
			return 0;
		}
		if (mTrack == null) {
			return -1;
		}
		byte[] code = new byte[Math.min(sFrameSize, mFrameSize)];
		System.arraycopy(bFrameData, 0, code, 0, code.length);
		byte[] pcm = new byte[code.length * 4];
		int length = mCodec.ADPCMDecoderProc(pcm, code);
		return mTrack.write(pcm, 0, length);
	}

	/**
	 * 停止采集和播放，释放录音和放音
	 */
	public synchronized void Stop() {
		mStopped = true;
		mRunning = false;
		if (mRecord != null) {
			if (mRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				mRecord.stop();
			}
			if (mCaptureThread != null) {
				try {
					mCaptureThread.join(500);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				mCaptureThread = null;
			}
			mRecord.release();
			mRecord = null;
		}
		if (mTrack != null) {
			if (mTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				mTrack.stop();
			}
			mTrack.release();
			mTrack = null;
		}
	}

	private void start() {
		if (mRunning) {
			return;
		}
		mRunning = true;
		int playBuffer = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT), PCM_FRAME_BYTES * 4);
		mTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, playBuffer, AudioTrack.MODE_STREAM);
		mTrack.play();

		int recordBuffer = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), PCM_FRAME_BYTES * 4);
		mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, recordBuffer);
		final AudioRecord record = mRecord;
		record.startRecording();
		mCaptureThread = new Thread(new Runnable() {
			@Override
			public void run() {
				capture(record);
			}
		}, "VoiceEnhancement-capture");
		mCaptureThread.start();
	}

	private void capture(AudioRecord record) {
		byte[] pcm = new byte[PCM_FRAME_BYTES];
		byte[] code = new byte[mFrameSize];
		short seq = 0;
		while (mRunning) {
			int filled = 0;
			while (filled < pcm.length && mRunning) {
				int read = record.read(pcm, filled, pcm.length - filled);
				if (read < 0) {
					return;
				}
				filled += read;
			}
			if (!mRunning) {
				return;
			}
			mCodec.ADPCMEncoderProc(code, pcm);
			VoiceOutput(seq++, (short) mFrameSize, code);
		}
	}
}
