package com.ralraren.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

public class RingtonePlayer {

    private static MediaPlayer player = null;

    /**
     * Must run before startPlayer and again after each stopPlayer, which releases the player and
     * sets it to null. Loops the default ringtone on the ring stream; when it cannot be prepared
     * there is no player and startPlayer does nothing.
     */
    public static void initPlayer(Context context) {
        if (player != null) {
            player.release(); // an idle player that stopPlayer kept
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            player.setAudioStreamType(AudioManager.STREAM_RING);
            player.setLooping(true);
            player.prepare();

        } catch (Exception e) {
            e.printStackTrace();
            player.release();
            player = null;
        }
    }

    public static void setSpeakerphoneOn(Context context) {
        // 获得手机系统服务
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // 打开扬声器
        mAudioManager.setSpeakerphoneOn(true);
        // 获得最大音量
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Sets all three streams to the music stream's maximum. Flag 0 shows no volume UI.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, max, 0);
        mAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, max, 0);
    }

    public static void startPlayer() {
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    public static void stopPlayer() {
        // Only a playing player is stopped and released. An idle or paused one is kept.
        if (player != null && player.isPlaying()) {
            player.stop();
            player.release();
            player = null;
        }
    }

}
