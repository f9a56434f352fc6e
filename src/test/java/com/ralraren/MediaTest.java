/*
 * Tests call media over real UDP on loopback, along with the codecs beneath it. A door socket
 * sends frames to 8810 in the layout sendFrame builds, with video from jcodec through h264 and
 * audio from tone, pcm and adpcm. Results are read from SurfaceStandIn's bitmap, from the bytes
 * given to the AudioTrack listener, or from task fields through ReflectionHelpers.
 * ShadowAudioRecord's source replaces the microphone, either failing every read or producing a
 * tone at real speed. The media tasks run on their own threads, so many steps sleep real time.
 */
package com.ralraren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioRecord;
import android.view.SurfaceView;

import com.brirolor.intercom.TCVideo;
import com.brirolor.intercom.TCVideoD;
import com.brirolor.intercom.net.model.DataPacket;
import com.brirolor.intercom.net.server.Phone;
import com.brirolor.intercom.util.H264Tool;
import com.brirolor.u9.cameraviewer.codec.VideoDecoder;
import com.ralraren.host.SurfaceStandIn;
import com.ralraren.ui.VideoPhoneActivity;
import com.ralraren.util.SharedPreferencesUtil;
import com.sybetor.xmeeting.ADPCM;
import com.sybetor.xmeeting.VoiceEnhancement;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

/** Call audio and video, and the codecs they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects every byte written to any AudioTrack. It is guarded by its own monitor because the
     * writes come from the call's playback thread while the test reads from its own thread.
     */
    private final ByteArrayOutputStream speaker = new ByteArrayOutputStream();
    private final ShadowAudioTrack.OnAudioDataWrittenListener playing = (track, data, format) -> {
        synchronized (speaker) {
            speaker.write(data, 0, data.length);
        }
    };

    @After
    public void tearDown() {
        // Destroying the task ends its threads before the next test. The audio listener and record
        // source are registered through static calls, so they are removed here.
        TCVideoD.destroy();
        ShadowAudioTrack.removeAudioDataListener(playing);
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void aDoorCallShowsThePictureAndPlaysTheDoor() throws Exception {
        // A red frame, plus 12000 samples (1.5 s at 8000 Hz) of a 1000 Hz tone coded to 6000 ADPCM
        // bytes at four bits a sample.
        byte[] frame = h264(0xFF0000);
        byte[] doorTone = adpcm(tone(1000, 8000 * 3 / 2));
        // no microphone here: what the phone sends to the server address on 8810 would come back
        // to its own socket on this host, as the server is on loopback
        noMicrophone();
        ShadowAudioTrack.addAudioDataListener(playing);
        VideoPhoneActivity screen = answerADoor();

        try (DatagramSocket door = new DatagramSocket(new InetSocketAddress("127.0.0.2", 0))) {
            // 6000 / 200 gives 30 ticks. Each tick sends 200 code bytes, which is 400 samples or
            // 50 ms, then sleeps 50 ms so the audio arrives at playing speed. Every fourth tick
            // also sends the frame; video uses odd seq numbers and audio even ones, so tick 0 uses
            // 1 and 2 and tick 1 uses 4.
            for (int tick = 0; tick < doorTone.length / 200; tick++) {
                if (tick % 4 == 0) {
                    sendFrame(door, 2 * tick + 1, frame, new byte[0]);
                }
                sendFrame(door, 2 * tick + 2, new byte[0], Arrays.copyOfRange(doorTone, 200 * tick, 200 * tick + 200));
                Thread.sleep(50);
            }
        }
        // Lets the last packets be decoded and played before anything is read.
        Thread.sleep(300);

        Bitmap surface = SurfaceStandIn.surface(screen.findViewById(R.id.surface));
        int centre = surface.getPixel(surface.getWidth() / 2, surface.getHeight() / 2);
        // The centre of the surface must be red, the frame's only colour.
        assertTrue(Integer.toHexString(centre), Color.red(centre) > 200 && Color.green(centre) < 50 && Color.blue(centre) < 50);
        short[] played;
        synchronized (speaker) {
            played = samples(speaker.toByteArray());
        }
        // More than 8000 samples, one second of sound, must have played, at 1000 Hz within 30 and
        // peaking above 6000 against the tone's 8000.
        assertTrue("played " + played.length, played.length > 8000);
        assertEquals(1000, frequency(played), 30);
        assertTrue(peak(played) > 6000);
    }

    @Test
    public void framesBeforeTheCallScreenAreScaledToItsSurface() throws Exception {
        Phone.start();
        SharedPreferencesUtil.setImei_Indoor(app, "800001");
        // The D_call and the AV port reply start the call's media before any screen exists.
        Phone.reply(CallTest.dCall(1, 0, "一号门口机"));
        Phone.reply(CallTest.avPortReply());
        byte[] frame = h264(0xFF0000, 0x0000FF);
        try (DatagramSocket door = new DatagramSocket(new InetSocketAddress("127.0.0.2", 0))) {
            // The second frame, sent after createShownSurfaces, must be drawn scaled to the
            // surface.
            sendFrame(door, 1, frame, new byte[0]); // the door's media begins before the screen
            Thread.sleep(300);
            Intent intent = shadowOf(app).getNextStartedActivity();
            VideoPhoneActivity screen = Robolectric.buildActivity(VideoPhoneActivity.class, intent).setup().get();
            SurfaceStandIn.createShownSurfaces(screen);
            sendFrame(door, 2, frame, new byte[0]);
            Thread.sleep(300);
            Bitmap surface = SurfaceStandIn.surface(screen.findViewById(R.id.surface));
            // Sampling at one eighth and seven eighths of each side lands in the red area and in
            // the blue bottom-right quarter at any surface size.
            int topLeft = surface.getPixel(surface.getWidth() / 8, surface.getHeight() / 8);
            int bottomRight = surface.getPixel(surface.getWidth() * 7 / 8, surface.getHeight() * 7 / 8);
            assertTrue(Integer.toHexString(topLeft), Color.red(topLeft) > 200 && Color.blue(topLeft) < 50);
            assertTrue(Integer.toHexString(bottomRight), Color.blue(bottomRight) > 200 && Color.red(bottomRight) < 50);
        }
    }

    @Test
    public void theLibraryTaskScalesFramesBeforeBindToTheSurface() throws Exception {
        Phone.start();
        VideoPhoneActivity screen = Robolectric.buildActivity(VideoPhoneActivity.class,
                new Intent(app, VideoPhoneActivity.class).putExtra("doorName", "一号门口机")).setup().get();
        SurfaceStandIn.createShownSurfaces(screen);
        TCVideo.initVideoConfig(1, 0, "127.0.0.2", 7810);
        byte[] frame = h264(0xFF0000, 0x0000FF);
        // For example, a 1200-byte frame is (1200 + 511) / 512 = 3 parts, and that count is passed
        // as the seq.
        int parts = (frame.length + 511) / 512; // this task takes a frame's parts by their count
        SurfaceView view = screen.findViewById(R.id.surface);
        try (DatagramSocket door = new DatagramSocket(new InetSocketAddress("127.0.0.2", 0))) {
            sendFrame(door, parts, frame, new byte[0]);
            Thread.sleep(300);
            // The first frame arrives before surfaceCreated binds the view's holder. The second,
            // sent after the bind, must be drawn into that surface.
            TCVideo.surfaceCreated(view.getHolder(), 320, 240);
            sendFrame(door, parts, frame, new byte[0]);
            Thread.sleep(300);
        } finally {
            TCVideo.destroy();
        }
        Bitmap surface = SurfaceStandIn.surface(view);
        int bottomRight = surface.getPixel(surface.getWidth() * 7 / 8, surface.getHeight() * 7 / 8);
        assertTrue(Integer.toHexString(bottomRight), Color.blue(bottomRight) > 200 && Color.red(bottomRight) < 50);
    }

    @Test
    public void aRebindLeavesOneDecodeThreadAndATaskWithoutItsPortNone() throws Exception {
        Phone.start();
        TCVideo.initVideoConfig(1, 0, "127.0.0.2", 7810);
        TCVideoD.initVideoConfig(0, 2, 0, Phone.IMEI); // 8810 is the first task's
        for (int i = 0; i < 2; i++) { // a surface recreated twice
            TCVideoD.surfaceDestroyed();
            TCVideoD.surfaceCreated(null, 320, 240);
            TCVideo.surfaceDestroyed();
            TCVideo.surfaceCreated(null, 320, 240);
        }
        Thread.sleep(300);
        // threadsIn counts the threads running each named class. After two rebinds, each task must
        // have exactly one decode thread, and TCVideoD's receiving runnable must not be running.
        assertEquals(1, threadsIn("com.brirolor.intercom.VideoAudioTaskD$H264VideoDecode"));
        assertEquals(1, threadsIn("com.brirolor.intercom.VideoAudioTask$H264VideoDecode"));
        assertEquals(0, threadsIn("com.brirolor.intercom.VideoAudioTaskD$ReciveDataRunnable"));
        TCVideo.destroy();
    }

    @Test
    public void releasingACallWhileItsAudioThreadTakesAFrameEndsThatThreadCleanly() throws Exception {
        Phone.start();
        noMicrophone();
        TCVideoD.initVideoConfig(0, 2, 0, Phone.IMEI);
        TCVideoD.play();
        // Each release must end the audio thread with no uncaught throwable. awaitMediaPortFree in
        // between lets the second task start with the port free.
        assertNull(releaseWhileAudioWaits(ReflectionHelpers.getStaticField(TCVideoD.class, "mVideoAudioTask"), TCVideoD::destroy));
        Phone.awaitMediaPortFree();
        TCVideo.initVideoConfig(1, 0, "127.0.0.2", 7810);
        TCVideo.play();
        assertNull(releaseWhileAudioWaits(ReflectionHelpers.getStaticField(TCVideo.class, "mVideoAudioTask"), TCVideo::destroy));
    }

    /** Releases the call while its audio thread waits for the queue that now holds a frame; what killed the thread. */
    private static Throwable releaseWhileAudioWaits(Object task, Runnable release) throws InterruptedException {
        // Gives the task's threads time to start and reach the queue.
        Thread.sleep(200);
        Vector<DataPacket> queue = ReflectionHelpers.getField(task, "mAudioDataVector");
        AtomicReference<Throwable> died = new AtomicReference<>();
        Thread audio = null;
        // Holding the queue's monitor makes the audio thread block in Vector's synchronized
        // isEmpty. The loop spins until some BLOCKED thread shows isEmpty on top with an
        // $AudioDecode frame beneath it.
        synchronized (queue) {
            while (audio == null) {
                for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                    StackTraceElement[] stack = thread.getValue();
                    if (thread.getKey().getState() == Thread.State.BLOCKED && stack.length > 1
                            && stack[0].getMethodName().equals("isEmpty") && stack[1].getClassName().endsWith("$AudioDecode")) {
                        audio = thread.getKey();
                    }
                }
            }
            // With the lock still held, a 40-byte frame is queued and the call is released. So
            // when the audio thread wakes, it finds a frame in a task that has already been torn
            // down.
            audio.setUncaughtExceptionHandler((thread, e) -> died.set(e));
            queue.add(new DataPacket(new byte[40], 40, 1, 1, 0, 0));
            release.run();
        }
        // Allows two seconds for the thread to end, then returns what the handler recorded, which
        // is null if the thread ended cleanly.
        audio.join(2000);
        assertFalse(audio.isAlive());
        return died.get();
    }

    private static int threadsIn(String runnable) {
        int found = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // The break counts a thread only once, even when the class appears in several of
                // its frames.
                if (frame.getClassName().equals(runnable)) {
                    found++;
                    break;
                }
            }
        }
        return found;
    }

    @Test
    public void aDoorCallSendsTheMicrophoneToTheServer() throws Exception {
        byte[] expected = adpcm(tone(440, 8000));
        microphone(440);
        answerADoor();
        Thread.sleep(500);
        Object task = ReflectionHelpers.getStaticField(TCVideoD.class, "mVideoAudioTask");
        byte[] sent = ReflectionHelpers.getField(task, "bytesSend");
        // The buffer read from the task holds the IMEI at offset 16, 200 at byte 56, and 200 code
        // bytes from offset 76. Those 200 bytes are 400 samples, or 50 ms.
        assertEquals(588, Phone.intAt(sent, 4));
        assertEquals(Phone.IMEI, Phone.stringAt(sent, 16, 32));
        assertEquals(200, sent[48 + 8] & 0xFF);
        byte[] audio = Arrays.copyOfRange(sent, 76, 276);
        boolean found = false;
        // The expected one second of tone is searched in 40-byte steps, the engine's frame size.
        // Step 0 covers code bytes 0–199 and step 1 covers 40–239, so a match is found wherever in
        // the call the packet was taken.
        for (int at = 0; at + 200 <= expected.length && !found; at += 40) {
            found = Arrays.equals(audio, Arrays.copyOfRange(expected, at, at + 200));
        }
        assertTrue("the packet holds the microphone's tone, coded from the call's start", found);
    }

    /** A door calls, the phone gets its AV port, shows the call and the user answers. */
    private VideoPhoneActivity answerADoor() throws InterruptedException {
        Phone.start();
        SharedPreferencesUtil.setImei_Indoor(app, "800001");
        Phone.reply(CallTest.dCall(1, 0, "一号门口机"));
        Phone.reply(CallTest.avPortReply());
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The screen is built from the intent the call started, and it gets its surfaces before
        // the answer button is pressed.
        VideoPhoneActivity screen = Robolectric.buildActivity(VideoPhoneActivity.class, intent).setup().get();
        SurfaceStandIn.createShownSurfaces(screen);
        screen.findViewById(R.id.vi_panel_jietingguaduan).performClick();
        // Waits for the answered call's media threads to start.
        Thread.sleep(300);
        return screen;
    }

    @Test
    public void theEngineEncodesTheMicrophoneInFortyByteFramesAndStops() throws Exception {
        microphone(440);
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        List<Short> sequence = new ArrayList<>();
        // Each output frame is recorded with its sequence number under the frames monitor, because
        // the engine calls back on a thread of its own.
        VoiceEnhancement engine = new VoiceEnhancement(1, 1, 1, 1.5, 3, false) {
            @Override
            public void VoiceOutput(short seq, short size, byte[] frame) {
                synchronized (frames) {
                    sequence.add(seq);
                    frames.write(frame, 0, size);
                }
            }
        };
        // VoiceInput returns 0 while the engine runs and -1 after Stop.
        assertEquals(0, engine.VoiceInput((short) 0, (short) 0, new byte[40]));
        Thread.sleep(600);
        engine.Stop();
        assertEquals(-1, engine.VoiceInput((short) 1, (short) 40, new byte[40]));
        byte[] code;
        synchronized (frames) {
            code = frames.toByteArray();
            // There is one sequence number per 40-byte frame, counting from 0, so the fourth
            // frame's number is 3.
            assertEquals(code.length / 40, sequence.size());
            assertEquals(Short.valueOf((short) 3), sequence.get(3));
        }
        ADPCM decoder = new ADPCM();
        decoder.ADPCMCoderInit();
        // Each code byte decodes to two 16-bit samples, which is four bytes of PCM.
        byte[] pcm = new byte[code.length * 4];
        decoder.ADPCMDecoderProc(pcm, code);
        // 600 ms of microphone tone must decode back to 440 Hz, within 20.
        assertEquals(440, frequency(samples(pcm)), 20);
    }

    @Test
    public void adpcmKeepsATone() {
        short[] tone = tone(1000, 1600);
        // 1600 samples give 3200 PCM bytes and 800 code bytes, a quarter of the PCM size.
        byte[] pcm = pcm(tone);
        byte[] code = adpcm(tone);
        assertEquals(pcm.length / 4, code.length);
        byte[] decoded = new byte[pcm.length];
        ADPCM decoder = new ADPCM();
        decoder.ADPCMCoderInit();
        assertEquals(pcm.length, decoder.ADPCMDecoderProc(decoded, code));
        short[] back = samples(decoded);
        double error = 0;
        // The first 400 samples are skipped while the ADPCM step size adapts. The mean absolute
        // error over the remaining 1200 must stay under 800, a tenth of the tone's peak.
        for (int i = 400; i < tone.length; i++) {
            error += Math.abs(back[i] - tone[i]);
        }
        assertTrue("mean error " + error / 1200, error / 1200 < 800);
    }

    @Test
    public void theDecoderShowsAJcodecFrameAndKeepsHeadersForTheNextFrame() {
        byte[] frame = h264(0x00FF00);
        // The units are looked up by NAL header byte, 103 for the SPS and 104 for the PPS. Each
        // result is a start and an end offset: the frame begins with the SPS, the SPS ends on the
        // byte before the PPS, and a search for 0x41 finds nothing.
        int[] sps = H264Tool.findSPSAndPPS(frame, frame.length, 103);
        int[] pps = H264Tool.findSPSAndPPS(frame, frame.length, 104);
        assertEquals(0, sps[0]);
        assertEquals(pps[0] - 1, sps[1]);
        assertNull(H264Tool.findSPSAndPPS(frame, frame.length, 0x41));
        int sliceAt = pps[1] + 1;

        VideoDecoder decoder = new VideoDecoder();
        // init rejects 9 and accepts 5 as its first argument.
        assertEquals(-1, decoder.init(9, 640, 480, 640, 480));
        assertEquals(0, decoder.init(5, 640, 480, 640, 480));
        // Room for 640x480 pixels at two bytes each.
        byte[] out = new byte[640 * 480 * 2];
        // Given only the headers, decode returns 0. The slice alone then returns a full picture,
        // decoded with the headers kept from the previous call.
        assertEquals(0, decoder.decode(frame, sliceAt, out));
        byte[] slice = Arrays.copyOfRange(frame, sliceAt, frame.length);
        assertEquals(out.length, decoder.decode(slice, slice.length, out));
        // The centre pixel, at (320, 240), is read as little-endian RGB565: red in the top five
        // bits, green in the middle six and blue in the low five. Green must be near its maximum
        // of 63.
        int pixel = (out[2 * (240 * 640 + 320)] & 0xFF) | (out[2 * (240 * 640 + 320) + 1] & 0xFF) << 8;
        assertTrue(Integer.toHexString(pixel), (pixel >> 11) < 4 && ((pixel >> 5) & 63) > 58 && (pixel & 31) < 4);
        // A slice that does not decode returns -1.
        assertEquals(-1, decoder.decode(new byte[] {0, 0, 1, 0x65, 1, 2, 3}, 7, out));
    }

    /** One IDR frame (SPS, PPS, slice) of a 320x240 picture in one colour, from jcodec. */
    static byte[] h264(int rgb) {
        return h264(rgb, rgb);
    }

    /** The same with the bottom-right quarter in another colour. */
    static byte[] h264(int colour, int corner) {
        Picture picture = Picture.create(320, 240, ColorSpace.RGB);
        byte[] plane = picture.getPlaneData(0);
        for (int i = 0; i < plane.length; i += 3) {
            // Pixels with x >= 160 and y >= 120, the bottom-right quarter, take the corner colour,
            // and all the rest take colour.
            int rgb = (i / 3) % 320 >= 160 && (i / 3) / 320 >= 120 ? corner : colour;
            // jcodec's RGB plane holds samples shifted by -128 into signed bytes, so 0xFF becomes
            // 127 and 0 becomes -128.
            plane[i] = (byte) (((rgb >> 16) & 0xFF) - 128);
            plane[i + 1] = (byte) (((rgb >> 8) & 0xFF) - 128);
            plane[i + 2] = (byte) ((rgb & 0xFF) - 128);
        }
        Picture yuv = Picture.create(320, 240, ColorSpace.YUV420J);
        // The picture is converted to YUV 4:2:0, then encoded as one IDR frame into a buffer sized
        // by estimateBufferSize.
        ColorUtil.getTransform(ColorSpace.RGB, ColorSpace.YUV420J).transform(picture, yuv);
        H264Encoder encoder = H264Encoder.createH264Encoder();
        ByteBuffer encoded = encoder.encodeIDRFrame(yuv, ByteBuffer.allocate(encoder.estimateBufferSize(yuv)));
        byte[] data = new byte[encoded.remaining()];
        encoded.get(data);
        return data;
    }

    /** A frame as a door sends it on 8810: 28-byte head, then video and audio, 512 bytes a packet. */
    private static void sendFrame(DatagramSocket door, int seq, byte[] video, byte[] audio) throws Exception {
        byte[] all = new byte[video.length + audio.length];
        System.arraycopy(video, 0, all, 0, video.length);
        System.arraycopy(audio, 0, all, video.length, audio.length);
        // For example, 1200 bytes give 3 packets of 512, 512 and 176 bytes.
        int count = (all.length + 511) / 512;
        for (int i = 0; i < count; i++) {
            int length = Math.min(512, all.length - 512 * i);
            ByteBuffer packet = ByteBuffer.allocate(28 + length).order(ByteOrder.LITTLE_ENDIAN);
            // The 28-byte little-endian head holds: part count, 512, part index, audio length, an
            // int 0, a short 0, seq, video length, 1 if there is video and 0 otherwise, and an int
            // 0.
            packet.putInt(count).putShort((short) 512).putShort((short) i).putShort((short) audio.length)
                    .putInt(0).putShort((short) 0).putInt(seq).putShort((short) video.length)
                    .putShort((short) (video.length > 0 ? 1 : 0)).putInt(0).put(all, 512 * i, length);
            // Sent from the door's own loopback socket to the phone's port 8810.
            door.send(new DatagramPacket(packet.array(), packet.capacity(), InetAddress.getByName("127.0.0.1"), 8810));
        }
    }

    /** The phone has no microphone: every read fails. */
    private static void noMicrophone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int length, boolean blocking) {
                return AudioRecord.ERROR;
            }
        });
    }

    /** The phone's microphone hears a tone, delivered in real time as a device would. */
    private static void microphone(int hz) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The sample counter carries the tone's phase across reads, so consecutive buffers
            // join without a jump.
            private long sample;

            @Override
            public int readInByteArray(byte[] buffer, int offset, int length, boolean blocking) {
                byte[] pcm = pcm(tone(hz, length / 2, sample));
                sample += length / 2;
                System.arraycopy(pcm, 0, buffer, offset, pcm.length);
                try {
                    // Sleeps for the buffer's playing time at 16000 bytes a second (8000 16-bit
                    // samples), so 640 bytes take 40 ms.
                    Thread.sleep(length * 1000L / 16000);
                } catch (InterruptedException e) {
                    return AudioRecord.ERROR;
                }
                return length;
            }
        });
    }

    static short[] tone(int hz, int count) {
        return tone(hz, count, 0);
    }

    static short[] tone(int hz, int count, long from) {
        short[] tone = new short[count];
        for (int i = 0; i < count; i++) {
            // The tone has amplitude 8000 at a sample rate of 8000 Hz. from offsets the phase, so
            // tone(hz, n, k) continues from sample k exactly as tone(hz, k + n) would.
            tone[i] = (short) (8000 * Math.sin(2 * Math.PI * hz * (from + i) / 8000.0));
        }
        return tone;
    }

    static byte[] pcm(short[] samples) {
        // 16-bit little-endian PCM; asShortBuffer uses the order set on the byte buffer.
        ByteBuffer pcm = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        pcm.asShortBuffer().put(samples);
        return pcm.array();
    }

    static short[] samples(byte[] pcm) {
        short[] samples = new short[pcm.length / 2];
        ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        return samples;
    }

    static byte[] adpcm(short[] samples) {
        ADPCM encoder = new ADPCM();
        encoder.ADPCMCoderInit();
        // ADPCM packs two samples into each byte, so n samples give n / 2 bytes.
        byte[] code = new byte[samples.length / 2];
        encoder.ADPCMEncoderProc(code, pcm(samples));
        return code;
    }

    /** From the zero crossings of the loud part. */
    static double frequency(short[] samples) {
        int from = 0;
        // Skips leading samples quieter than 1000, so silence before the tone does not lower the
        // result.
        while (from < samples.length && Math.abs(samples[from]) < 1000) {
            from++;
        }
        int crossings = 0;
        for (int i = from + 1; i < samples.length; i++) {
            if ((samples[i - 1] < 0) != (samples[i] < 0)) {
                crossings++;
            }
        }
        // Each cycle has two sign changes. A 1000 Hz tone over one second gives about 2000
        // crossings, and 2000 / 2 / 1.0 = 1000.
        return crossings / 2.0 / ((samples.length - from) / 8000.0);
    }

    static int peak(short[] samples) {
        int peak = 0;
        for (short s : samples) {
            peak = Math.max(peak, Math.abs(s));
        }
        return peak;
    }
}
