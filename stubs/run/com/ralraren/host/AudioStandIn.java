/*
 * Part of the start (see AppHost): stands in for the phone's microphone and speaker. The
 * microphone plays a WAV file the user names ("mic FILE", 16-bit PCM, taken as 8 kHz mono, looped),
 * paced in real time as a device would deliver it, or silence; the speaker writes what the app
 * plays into a WAV file ("speaker FILE").
 */
package com.ralraren.host;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

final class AudioStandIn {

    private static final int BYTES_PER_SECOND = 8000 * 2;

    private static volatile byte[] micPcm = new byte[0];
    private static int micPosition;
    private static long micStart;
    private static long micDelivered;
    private static RandomAccessFile speakerOut;
    private static int speakerRate;
    private static long speakerBytes;

    private AudioStandIn() {
    }

    static void install() {
        ShadowAudioRecord.setSourceProvider((AudioRecord record) -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int length, boolean blocking) {
                return readMicrophone(buffer, offset, length);
            }
        });
        ShadowAudioTrack.addAudioDataListener((AudioTrack track, byte[] data, AudioFormat format) ->
                writeSpeaker(data, format.getSampleRate()));
    }

    static void microphone(File wav) throws IOException {
        micPcm = pcmOf(Files.readAllBytes(wav.toPath()));
        micPosition = 0;
        System.out.println("  microphone: " + wav + " (" + micPcm.length / 2 + " samples)");
    }

    static synchronized void speaker(File wav) throws IOException {
        close();
        speakerOut = new RandomAccessFile(wav, "rw");
        speakerOut.setLength(0);
        speakerOut.write(new byte[44]);
        speakerBytes = 0;
        speakerRate = 8000;
        System.out.println("  speaker: " + wav);
    }

    static synchronized void close() throws IOException {
        if (speakerOut != null) {
            writeHeader();
            speakerOut.close();
            speakerOut = null;
        }
    }

    private static int readMicrophone(byte[] buffer, int offset, int length) {
        synchronized (AudioStandIn.class) {
            long now = System.nanoTime();
            if (micStart == 0 || now - micStart > 1_000_000_000L * 60 * 60) {
                micStart = now;
                micDelivered = 0;
            }
            long due = micStart + (micDelivered + length) * 1_000_000_000L / BYTES_PER_SECOND;
            micDelivered += length;
            long sleep = due - now;
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return 0;
                }
            } else if (sleep < -1_000_000_000L) {
                micStart = now;
                micDelivered = length;
            }
            byte[] pcm = micPcm;
            for (int i = 0; i < length; i++) {
                if (pcm.length == 0) {
                    buffer[offset + i] = 0;
                } else {
                    buffer[offset + i] = pcm[micPosition];
                    micPosition = (micPosition + 1) % pcm.length;
                }
            }
            return length;
        }
    }

    private static synchronized void writeSpeaker(byte[] data, int rate) {
        if (speakerOut == null) {
            return;
        }
        try {
            speakerRate = rate;
            speakerOut.seek(44 + speakerBytes);
            speakerOut.write(data);
            speakerBytes += data.length;
            writeHeader();
        } catch (IOException e) {
            System.out.println("! speaker: " + e);
        }
    }

    private static void writeHeader() throws IOException {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt((int) (36 + speakerBytes)).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(speakerRate).putInt(speakerRate * 2).putShort((short) 2).putShort((short) 16);
        header.put("data".getBytes()).putInt((int) speakerBytes);
        speakerOut.seek(0);
        speakerOut.write(header.array());
    }

    /** The samples of a 16-bit PCM WAV file, first channel, resampled to 8 kHz. */
    static byte[] pcmOf(byte[] wav) throws IOException {
        ByteBuffer in = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        int channels = 1;
        int rate = 8000;
        in.position(12);
        while (in.remaining() >= 8) {
            byte[] id = new byte[4];
            in.get(id);
            int size = in.getInt();
            String chunk = new String(id);
            if (chunk.equals("fmt ")) {
                int at = in.position();
                in.getShort();
                channels = in.getShort();
                rate = in.getInt();
                in.position(at + size);
            } else if (chunk.equals("data")) {
                int frames = Math.min(size, in.remaining()) / (2 * channels);
                int out = (int) ((long) frames * 8000 / rate);
                byte[] pcm = new byte[out * 2];
                int start = in.position();
                for (int i = 0; i < out; i++) {
                    int from = start + (int) ((long) i * rate / 8000) * 2 * channels;
                    pcm[2 * i] = wav[from];
                    pcm[2 * i + 1] = wav[from + 1];
                }
                return pcm;
            } else {
                in.position(in.position() + size + (size & 1));
            }
        }
        throw new IOException("no PCM data in the WAV file");
    }
}
