/*
 * Runs one intercom call's media over a single UDP socket bound to Config.DATAPORT. The
 * constructor starts an AV-port request timer, a one-second heartbeat thread and a receive thread.
 * The receive thread reassembles fragmented datagrams into video and audio payloads and queues
 * them in two Vectors. The first video payload starts an H.264 or MPEG-4 decode thread that draws
 * frames onto the SurfaceHolder given to bind, while playAudio feeds received audio to a
 * VoiceEnhancement engine and sends its encoded output in five-frame packets. Watchdog timers hang
 * the call up through the TCService listeners when packets or audio stop arriving, or after a
 * fixed call length, and mediaRelease stops the threads and timers and closes the socket last.
 */
package com.brirolor.intercom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Log;
import android.view.SurfaceHolder;

import com.sybetor.xmeeting.VoiceEnhancement;
import com.brirolor.intercom.net.UDPPacketHeadTransmit;
import com.brirolor.intercom.net.UDPProtocol;
import com.brirolor.intercom.net.model.DataPacket;
import com.brirolor.intercom.net.model.UDPPacketHead;
import com.brirolor.intercom.net.server.Protocol;
import com.brirolor.intercom.net.server.SocketServerManager;
import com.brirolor.intercom.net.server.UDPSocketManager;
import com.brirolor.intercom.net.util.CallParameters;
import com.brirolor.intercom.net.util.DataConvert;
import com.brirolor.intercom.protocol.CommandTypeDDNS;
import com.brirolor.intercom.protocol.VideoTypeCommunication;
import com.brirolor.intercom.util.Config;
import com.brirolor.intercom.util.DLog;
import com.brirolor.u9.cameraviewer.codec.VideoDecoder;
import com.brirolor.u9.videophone.codecs.ADPCMCodec;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * 对讲音视频任务：接收UDP音视频数据并解码显示、播放，同时把采集到的音频编码后发送出去。<br/>
 * <p/>
 * 调用顺序：<br/>
 * 1、创建时开启接收数据线程(收到视频数据时按视频类型开启对应的视频解码线程)<br/>
 * 2、playAudio开启音频的解码播放和发送<br/>
 * 3、bind接口，绑定显示控件<br/>
 */
public class VideoAudioTask {
    private static final String TAG = "VideoAudioTask:";

    // ----视频相关变量
    // 显示操作
    private SurfaceHolder mSurfaceHolder = null;
    /**
     * Decode target reused across frames; each decode thread recycles the previous one and creates
     * a new RGB_565 bitmap of mInWidth by mInHeight.
     */
    private Bitmap mVideoBitmap;
    /**
     * RGB_565 decoder output at two bytes per pixel, so 640 x 480 x 2 = 614400 bytes at the
     * default size; its length must match the bitmap for copyPixelsFromBuffer to fill it.
     */
    private byte[] mPixel;
    // 接收数据操作
    private DatagramSocket dSocket = null;
    // 视频和音频的解码线程
    private VideoDecoder mVideoDecoder = null;
    /**
     * Kept so that bind can join the previous decode thread before it starts a new one.
     */
    private Thread mVideoDecodeThread = null;
    private AudioDecode mAudioDecode = null;
    // 接收到的数据存放
    private Vector<DataPacket> mVideoDataVector = new Vector<DataPacket>();
    /**
     * Both queues are filled by the receive thread and drained from index 0 by the decode threads;
     * Vector's own synchronization is the only guard, and no other lock is taken around them.
     */
    private Vector<DataPacket> mAudioDataVector = new Vector<DataPacket>();
    // 正在接收、正在解码标志
    private boolean mReceiving = true; // 接收端会一直开着
    /**
     * Watchdog flags: a timer task sets each one to true and the receive thread sets it back to
     * false, so a flag that is still true at the next tick means nothing arrived for a whole
     * period.
     */
    private boolean mNoReceivedAudio = false;
    private boolean mNoReceivedPacket = false;
    /**
     * Set when a decode thread is started, so the receive loop starts only one per session;
     * mediaRelease clears it.
     */
    private boolean startVideoDecode = false; // 已经开始视频解码标志
    /**
     * Decode loops run while this is true; unBind and mediaRelease clear it, and bind restarts
     * decoding only when it finds it false.
     */
    private boolean mVideoDecoding = true; // 视频解码状态
    // 同步锁
    private byte[] mReceivedDataSync = new byte[0];
    /**
     * Zero-length arrays used only as monitors: mHolderSync pairs surface changes with drawing,
     * and mReceivedDataSync guards the watchdog flags.
     */
    private byte[] mHolderSync = new byte[0];
    // 媒体信息
    private int mAudioFrameSize = 40;
    /**
     * Passed to the VoiceEnhancement constructor in playAudio; received audio is split separately
     * into mAudioFrameSize-byte frames by AudioDecode.
     */
    private int mAudioEncodeType = 1;
    /**
     * Chooses the decoder: H.264 and MPEG-4 each start a thread, and with any other value video is
     * received but never decoded.
     */
    private int mVideoType;
    // 发送音频
    private DatagramPacket packet = null;
    /**
     * Audio engine created in playAudio; its VoiceOutput callback sends the encoded audio, and
     * stopAudioPlayer stops it and nulls this field.
     */
    private VoiceEnhancement mVoiceEnhancement;
    private InetAddress address = null;
    private UDPPacketHead packetHead = null;
    /**
     * packetHead carries the audio length and checksum, and packetHeadTransmit is the 20-byte
     * prefix that carries mBIp and the AV port.
     */
    private UDPPacketHeadTransmit packetHeadTransmit = null;
    /**
     * bytesSend backs the outgoing DatagramPacket, so filling it changes what the packet sends;
     * bytesSendTmp collects encoded frames until five are ready.
     */
    private byte[] bytesSend;
    private byte[] bytesSendTmp;
    /**
     * Number of encoded frames currently held in bytesSendTmp, from 0 to 5.
     */
    private int count = 0;
    /**
     * Written into every audio packet head as its checksum field, and no code here changes it.
     */
    private int timestamp = 480;
    /**
     * Fixed length of every outgoing audio datagram: 48 header bytes plus at most 512 payload
     * bytes.
     */
    private int sendLengthTrans = 560;
    // 视频显示的分辨率
    private int mInWidth = 640;
    private int mInHeight = 480;
    /**
     * Target size set by bind; the drawing matrix scales by mScaleWidth / mInWidth and
     * mScaleHeight / mInHeight, so bind(holder, 1280, 720) gives 2.0 by 1.5.
     */
    private int mScaleWidth = 640; // Surface_width
    private int mScaleHeight = 480; // Surface_height
    // 通话时数据
    private int mCallType;
    // 多媒体服务器IP
    private String mServerIp;
    private String mBIp;
    private int mBPort;
    /**
     * Stays 0 until setAVPort is called; the heartbeat head and the audio head are updated from
     * it.
     */
    private int mBAVPort; // 基站分配的音视频端口
    // 取得AV端口定时器
    private Timer mGetPortTimer = null;
    private GetPortTask mGetPortTask = null;

    // 心跳发送
    private HeartThread mHeadThread;

    /**
     * Opens the socket before the port timer and the heartbeat start, because both send through
     * dSocket. If binding fails, dSocket stays null, the receive loop ends at once and the
     * senders' exceptions are caught and printed.
     */
    public VideoAudioTask(int callType, int videoType, String bIp,
                          int bPort) {
        UDPSocketManager udps = SocketServerManager.get().getUDPSocketManager();

        mCallType = callType;
        mVideoType = videoType;
        // Server address from the shared UDP configuration; heartbeats, port requests and audio
        // all go to this host.
        mServerIp = udps.getCFGUtils().getDDNSIp();
        mBIp = bIp;
        mBPort = bPort;

        try {
            LogTest.i(TAG + "8810 is use");
            // Bound to the fixed Config.DATAPORT, so a second instance cannot open its socket
            // while this one holds the port.
            dSocket = new DatagramSocket(Config.DATAPORT);
        } catch (SocketException e) {
            e.printStackTrace();
        }

        // The port task fires with no delay, but mBAVPort may still be 0 when HeartThread copies
        // it into its head; setAVPort later pushes the real port.
        dealAvPort();

        mHeadThread = new HeartThread();
        mHeadThread.start();

        receiveData();
    }

    // 不需要判断接听与否，接收数据和解码显示分开控制，只要通话开始，数据就会接收进来处理
    // ------------接收数据处理------------
    private void receiveData() {
        new Thread(new ReciveDataRunnable()).start();
        // 收不到数据包时挂机
        if (mNoConnTimer == null) {
            mNoConnTimer = new Timer();
            // First check after 5 s, then every 3 s. The first tick only arms the flag, so a
            // hang-up needs a full 3 s with no datagram: armed at 5 s, cleared by a packet at 6 s,
            // re-armed at 8 s, and with nothing more the 11 s tick hangs up.
            mNoConnTimer.schedule(new NoConnTask(), 5000, 3000);
        }
        // 收不到音频数据时挂机
        if (mConnTimeOutTimer == null) {
            mConnTimeOutTimer = new Timer();
            // Same two-step check for audio, but the first tick comes 30 s after start.
            mConnTimeOutTimer.schedule(new ConnTimeOutTask(), 30000, 3000);
        }
    }

    /**
     * Reassembles each media frame from its fragments: every datagram starts with a 28-byte
     * header, and the payloads after it are concatenated in arrival order into tempData.
     */
    class ReciveDataRunnable implements Runnable {
        private DatagramPacket dPacket = null;
        /**
         * Receive buffer reused for every datagram; a longer datagram is truncated to this size by
         * DatagramSocket.receive.
         */
        private byte[] receivePacket = new byte[20508];

        public ReciveDataRunnable() {
            dPacket = new DatagramPacket(receivePacket, receivePacket.length);
            // Drops anything still queued from earlier, so the decoders start on the new stream.
            mAudioDataVector.clear();
            mVideoDataVector.clear();
        }

        @Override
        public void run() {
            int i;
            int tempDataLength = 0;
            // tempData holds the reassembled payloads, which are then split into video (the first
            // vLen bytes) and audio (the next aLen bytes).
            byte[] tempData = new byte[37800];
            byte[] tempAudioData = new byte[10800];
            byte[] tempVideoData = new byte[27000];
            // Exits when mediaRelease clears mReceiving or nulls the socket; closing the socket
            // also makes a blocked receive throw.
            while (mReceiving && dSocket != null) {
                byte[] buffer;
                int length;
                int totalLength;
                int time;
                int times;
                int typeV;
                int aLen;
                int vLen;
                try {
                    dSocket.receive(dPacket);
                    buffer = dPacket.getData();
                    length = dPacket.getLength();

                    // 因为此处包没接受到时线程等着，故用此处为准
                    synchronized (mReceivedDataSync) {
                        mNoReceivedPacket = false;
                    }
                    // Header fields at fixed offsets: time is the fragment count, times is this
                    // fragment's index, aLen and vLen are the audio and video byte counts, and
                    // typeV is passed through to DataPacket.
                    totalLength = DataConvert.getInt(buffer, 19);
                    time = DataConvert.getInt(buffer, 3);
                    times = DataConvert.getShort(buffer[7], buffer[6]);
                    typeV = DataConvert.getShort(buffer[23], buffer[22]);
                    aLen = DataConvert.getShort(buffer[9], buffer[8]);
                    vLen = DataConvert.getShort(buffer[21], buffer[20]);

                    if (aLen > 0) {
                        // 因为此处包没接受到时线程等着，故用此处为准
                        synchronized (mReceivedDataSync) {
                            mNoReceivedAudio = false;
                        }
                    }

                    // Lengths come from the first fragment's header only. The first datagram with
                    // video starts the decoder that matches mVideoType, and startVideoDecode keeps
                    // later ones from starting another.
                    if (vLen > 0 && !startVideoDecode) {
                        if (mVideoType == VideoTypeCommunication.TYPE_H264) {
                            DLog.d(getClass().getSimpleName(), "-- 解码H264");
                            startVideoDecode = true;
                            playH264Video();
                        } else if (mVideoType == VideoTypeCommunication.TYPE_MPEG4) {
                            DLog.d(getClass().getSimpleName(), "-- 解码MPEG4");
                            startVideoDecode = true;
                            playMpeg4Video();
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    // A failed receive or parse skips to the next datagram, so length and the
                    // header fields are used only after a successful pass.
                    continue;
                }

                // Only a first fragment (index 0, with at most 50 fragments) starts a frame; any
                // other datagram reaching here is dropped, so a frame whose first fragment is lost
                // is discarded whole.
                if (length > 28 && times == 0 && time <= 50) {
                    System.arraycopy(buffer, 28, tempData,
                            tempDataLength, length - 28);
                    tempDataLength += length - 28;
                    int timeTemp = time;
                    // Collects the remaining time - 1 fragments and concatenates them in arrival
                    // order; each index is only checked to be below the count.
                    for (i = 1; i < time; ++i) {
                        try {
                            dSocket.receive(dPacket);
                            buffer = dPacket.getData();
                            length = dPacket.getLength();
                        } catch (Exception e) {
                            if (dSocket != null) {
                                dSocket.close();
                            }
                            e.printStackTrace();
                            break;
                        }
                        if (length <= 28) {
                            // Datagrams of 28 bytes or less carry no payload and must not count as
                            // a fragment, so i is stepped back.
                            --i;
                            continue;
                        }
                        totalLength = DataConvert.getInt(buffer, 19);
                        times = DataConvert.getShort(buffer[7], buffer[6]);
                        // A fragment that does not fit this frame ends collection; zeroing both
                        // lengths keeps the partial frame out of both queues.
                        if (totalLength != timeTemp || times >= time) {
                            vLen = aLen = 0;
                            break;
                        }
                        // The same discard applies when the payloads would overflow tempData's
                        // 37800 bytes.
                        if (tempDataLength + (length - 28) > tempData.length) {
                            vLen = aLen = 0;
                            break;
                        }
                        // 去除视频等数据头持续获取数据包
                        System.arraycopy(
                                buffer,
                                28,
                                tempData,
                                tempDataLength,
                                length - 28);
                        tempDataLength += length - 28;
                    }

                    // Example: three fragments of 1028 bytes give 3000 payload bytes; with vLen
                    // 2600 and aLen 400, video takes bytes 0-2599 and audio takes 2600-2999. A
                    // length larger than what arrived is not queued.
                    if (vLen > 0 && vLen < 25600 && vLen <= tempDataLength) {
                        System.arraycopy(tempData, 0, tempVideoData, 0,
                                vLen);
                        DataPacket dPacket = new DataPacket(tempVideoData,
                                vLen, timeTemp, time, times, typeV);
                        mVideoDataVector.add(dPacket);
                    }

                    // Audio is queued even without video (vLen 0) and sits after the video bytes,
                    // so both lengths together must fit in what arrived.
                    if (aLen > 0 && aLen < 10240 && vLen >= 0
                            && vLen + aLen <= tempDataLength) {
                        System.arraycopy(tempData, vLen, tempAudioData, 0,
                                aLen);
                        DataPacket dPacket = new DataPacket(tempAudioData,
                                aLen, timeTemp, time, times, typeV);
                        mAudioDataVector.add(dPacket);
                    }

                    // 所有数据处理完成才清空
                    tempDataLength = 0;
                }
            }
        }
    }

    // ------------解析视频------------
    private void playH264Video() {
        // Started once per decode session: either by the receive loop on the first video frame, or
        // by bind after unBind.
        mVideoDecodeThread = new Thread(new H264VideoDecode());
        mVideoDecodeThread.start();
    }

    /**
     * Decode loop that polls the video queue, decodes each frame into mPixel, copies it into
     * mVideoBitmap and draws it scaled onto the bound surface; it releases the decoder when the
     * loop ends.
     */
    class H264VideoDecode implements Runnable {
        private DataPacket videoData = null;
        private byte[] videoBytesData = new byte[25600];
        private int videoBytesLength = -1;
        private ByteBuffer byteBuffer = null;
        private Canvas canvas = null;

        byte[] header = new byte[1];

        @Override
        public void run() {
            // Replaces the previous session's bitmap before allocating one that matches the
            // decoder size.
            if (mVideoBitmap != null && !mVideoBitmap.isRecycled()) {
                mVideoBitmap.recycle();
            }
            mVideoBitmap = Bitmap.createBitmap(mInWidth, mInHeight,
                    Bitmap.Config.RGB_565);
            mVideoBitmap.setDensity(160);
            mPixel = new byte[mInWidth * mInHeight * 2];

            mVideoDecoder = new VideoDecoder();
            // On init failure the thread ends without drawing; startVideoDecode stays true, so the
            // receive loop does not retry.
            if (mVideoDecoder.init(VideoDecoder.CODEC_H264, mInWidth,
                    mInHeight, mInWidth, mInHeight) == -1) {
                DLog.d(getClass().getSimpleName(), "h264 Video Decode Init Error");
                return;
            }

            DLog.d(getClass().getSimpleName(), "h264 decode");

            // Frames queued before the decoder existed are dropped, so decoding begins on fresh
            // data.
            if (!mVideoDataVector.isEmpty()) {
                mVideoDataVector.clear();
            }

            Matrix matrix = new Matrix();

            while (mVideoDecoding) {
                if (mVideoDataVector.isEmpty()) {
                    try {
                        // Polls every 5 ms, because the Vector gives no way to wait for data.
                        Thread.sleep(5);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    continue;
                }
                videoData = mVideoDataVector.remove(0);
                videoBytesData = videoData.getData();

                Log.e("Test","videoData:" + videoData.toString());
                Log.e("Test","videoData:" + videoBytesData.toString());
                videoBytesLength = videoData.getDataLength();

                // 错误恢复防止无关帧
                if (mVideoDataVector.size() > 5) {
                    mVideoDataVector.clear();
                }

                synchronized (mHolderSync) {
                    // Without a surface the frame is discarded rather than kept, so nothing is
                    // decoded or drawn until bind supplies a holder.
                    if (mSurfaceHolder == null || videoBytesLength == -1) {
                        continue;
                    }
                    // 按 bind() 设置的显示尺寸缩放：解码线程可能在界面绑定之前就已启动
                    matrix.setScale(mScaleWidth / (float) mInWidth, mScaleHeight
                            / (float) mInHeight);
                    // Decoding and drawing happen inside mHolderSync, so unBind cannot null the
                    // holder between the check and lockCanvas; unBind waits for the current frame
                    // to finish.
                    int outLength = mVideoDecoder.decode(videoBytesData,
                            videoBytesLength, mPixel);
                    // A result of -1 means no picture for this input, and the frame is skipped
                    // without drawing.
                    if (outLength != -1) {
                        byteBuffer = ByteBuffer.wrap(mPixel);
                        mVideoBitmap.copyPixelsFromBuffer(byteBuffer);
                        byteBuffer.clear();

                        // 释放对象耗时间，要当心释放空
                        if (mVideoBitmap == null) {
                            return;
                        }
                        // A null canvas ends this thread's loop and releases the decoder, while
                        // mVideoDecoding is left true.
                        canvas = mSurfaceHolder.lockCanvas();
                        if (canvas == null) {
                            DLog.d(getClass().getSimpleName(), "canvas is null");
                            break;
                        }
                        canvas.drawBitmap(mVideoBitmap, matrix, null);

                        mSurfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
            }

            // Releases the decoder once the loop ends, either because the flag was cleared or
            // because of a null canvas.
            if (mVideoDecoder != null) {
                mVideoDecoder.release();
                mVideoDecoder = null;
            }
        }
    }

    // ------------mpeg4 解析和显示-----------
    private void playMpeg4Video() {
        mVideoDecodeThread = new Thread(new Mpeg4VideoDecode());
        mVideoDecodeThread.start();
    }

    /**
     * Same loop as the H.264 decoder, except that a configuration header is decoded before the
     * first frame and the backlog limit is 15 frames.
     */
    class Mpeg4VideoDecode implements Runnable {
        private DataPacket videoData = null;
        private byte[] videoBytesData = new byte[25600];
        private int videoBytesLength = -1;
        private ByteBuffer byteBuffer = null;
        private Canvas canvas = null;
        private boolean recordHeader = true;

        byte[] header = new byte[1];

        @Override
        public void run() {
            if (mVideoBitmap != null && !mVideoBitmap.isRecycled()) {
                mVideoBitmap.recycle();
            }
            mVideoBitmap = Bitmap.createBitmap(mInWidth, mInHeight,
                    Bitmap.Config.RGB_565);
            mVideoBitmap.setDensity(160);
            mPixel = new byte[mInWidth * mInHeight * 2];

            mVideoDecoder = new VideoDecoder();
            if (mVideoDecoder.init(VideoDecoder.CODEC_MPEG4, mInWidth,
                    mInHeight, mInWidth, mInHeight) == -1) {
                DLog.d(getClass().getSimpleName(), "Mp4 Video Decode Init Error");
                return;
            }

            if (!mVideoDataVector.isEmpty()) {
                mVideoDataVector.clear();
            }

            Matrix matrix = new Matrix();

            // The header goes to the decoder once per thread, on the first frame that finds a
            // surface bound.
            boolean firstFrame = true;

            while (mVideoDecoding) {
                if (mVideoDataVector.isEmpty()) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    continue;
                }
                videoData = mVideoDataVector.remove(0);
                videoBytesData = videoData.getData();
                videoBytesLength = videoData.getDataLength();

                // 错误恢复防止无关帧
                if (mVideoDataVector.size() > 15) {
                    // A backlog of more than 15 frames is dropped.
                    mVideoDataVector.clear();
                }

                synchronized (mHolderSync) {
                    if (mSurfaceHolder == null) {
                        continue;
                    }
                    matrix.setScale(mScaleWidth / (float) mInWidth, mScaleHeight
                            / (float) mInHeight);
                    if (firstFrame) {
                        firstFrame = false;
                        // A header received from the peer takes priority and is used once: its
                        // length is reset to 0, so a later decode thread falls back to the fixed
                        // header for mCallType.
                        if (CallParameters.VIDEO_CONFIG_LENGTH != 0) {
                            DLog.d(getClass().getSimpleName(), "使用对方发送过来的视频头");
                            CallParameters.VIDEO_CONFIG_LENGTH = 0;
                            header = CallParameters.VIDEO_CONFIG_DATA;
                        } else {
                            DLog.d(getClass().getSimpleName(), "直接解码固定视频头信息");
                            // Fixed headers exist for call types 1, 0 and 3; any other type ends
                            // the thread before any frame is decoded.
                            if (mCallType == 1) {
                                header = new byte[]{0, 0, 1, -80, 2, 0, 0,
                                        1, -75, -111, 19, 0, 0, 1, 0, 0, 0, 1,
                                        32, 0, -56, -120, -128, 3, -48, -96,
                                        65, -31, 65, 3};
                            } else if (mCallType == 0) {
                                header = new byte[]{0, 0, 1, -80, 3, 0, 0,
                                        1, -75, 9, 0, 0, 1, 0, 0, 0, 1, 32, 0,
                                        -122, -60, 0, 103, 12, 44, 16, -112,
                                        81, -113, 0, 0, 1, -78, 88, 118, 105,
                                        68, 48, 48, 52, 49};
                            } else if (mCallType == 3) {
                                header = new byte[]{0, 0, 1, -80, 40, 0,
                                        0, 1, -75, -119, 19, 0, 0, 1, 0, 0, 0, 1,
                                        32, 0, -56, -120, -115, -84, 80, -96,
                                        65, -31, 65, -125};
                            } else {
                                DLog.d(getClass().getSimpleName(), "CallType is Undefined");
                                return;
                            }
                        }
                        // If the decoder rejects the header, the thread returns without decoding
                        // any frame.
                        if (mVideoDecoder.decode(header, header.length, mPixel) == -1) {
                            DLog.d(getClass().getSimpleName(), "Video Header Decode Failed");
                            return;
                        }
                    }

                    if (videoBytesLength == -1) {
                        continue;
                    }
                    int outLength = mVideoDecoder.decode(videoBytesData,
                            videoBytesLength, mPixel);
                    if (outLength != -1) {
                        byteBuffer = ByteBuffer.wrap(mPixel);
                        mVideoBitmap.copyPixelsFromBuffer(byteBuffer);
                        byteBuffer.clear();

                        // 释放对象耗时间，要当心释放空
                        if (mVideoBitmap == null) {
                            return;
                        }
                        canvas = mSurfaceHolder.lockCanvas();
                        if (canvas == null) {
                            DLog.d(getClass().getSimpleName(), "canvas is null");
                            break;
                        }
                        canvas.drawBitmap(mVideoBitmap, matrix, null);

                        mSurfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
            }

            if (mVideoDecoder != null) {
                mVideoDecoder.release();
                mVideoDecoder = null;
            }
        }
    }

    public interface ActivityCallBackListener {
        void onCallBack(boolean isStart);
    }

    // ------------显示回调--------------
    public void bind(SurfaceHolder holder, int screenWidth, int screenHeight) {
        synchronized (mHolderSync) {
            mSurfaceHolder = holder;
        }
        mScaleHeight = screenHeight;
        mScaleWidth = screenWidth;

        if (!mVideoDecoding) {
            // 上一个解码线程结束后再开新的，两个线程不能共用解码器和位图
            if (mVideoDecodeThread != null) {
                try {
                    mVideoDecodeThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            mVideoDecoding = true;
            if (mVideoType == VideoTypeCommunication.TYPE_H264) {
                DLog.d(getClass().getSimpleName(), "-- 解码H264");
                startVideoDecode = true;
                playH264Video();
            } else if (mVideoType == VideoTypeCommunication.TYPE_MPEG4) {
                DLog.d(getClass().getSimpleName(), "-- 解码MPEG4");
                startVideoDecode = true;
                playMpeg4Video();
            }
        }
    }

    /**
     * Only clears the flag and the holder; the decode thread sees the flag at its next loop check
     * and releases its decoder itself.
     */
    public void unBind() {
        mVideoDecoding = false; // 先置标志，停止解码
        synchronized (mHolderSync) {
            mSurfaceHolder = null;
        }
    }

    // ----------发送数据-----------
    /**
     * 心跳循环发送线程内部类
     */
    class HeartThread extends Thread {
        /**
         * heartPacket wraps heartData, so the bytes copied into heartData each second are what is
         * sent: a 20-byte head with mBIp and the AV port, followed by a fresh UDPPacketHead.
         */
        private UDPPacketHeadTransmit heartHeadTransmit = null;
        private DatagramPacket heartPacket = null;
        private byte[] heartData;
        private boolean isStopHeart = false;

        public HeartThread() {
            InetAddress iaHeart = null;
            try {
                iaHeart = InetAddress.getByName(mServerIp);
                heartData = new byte[48];
                heartHeadTransmit = new UDPPacketHeadTransmit();
                heartHeadTransmit.setIp(mBIp);
                heartHeadTransmit.setPort(mBAVPort);
                heartPacket = new DatagramPacket(heartData, heartData.length,
                        iaHeart, Config.DATAPORT);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }

        public void stopThread() {
            isStopHeart = true;
        }

        /**
         * Called from setAVPort so that heartbeats follow the newly assigned port.
         */
        public void setAVPort(int port) {
            heartHeadTransmit.setPort(port);
        }

        @Override
        public void run() {
            UDPPacketHead head;
            // Rebuilds the packet each second from a fresh UDPPacketHead; send errors are ignored,
            // so a failed send does not stop the heartbeat.
            while (!isStopHeart) {
                try {
                    head = new UDPPacketHead();
                    System.arraycopy(heartHeadTransmit.getPacketHeadTransmit(),
                            0, heartData, 0, 20);
                    System.arraycopy(head.getHead(), 0, heartData,
                            20, head.getHeadLength());

                    try {
                        dSocket.send(heartPacket);
                    } catch (IOException e) {
                    }

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts two-way audio. It prepares the outgoing packet, creates the VoiceEnhancement engine
     * whose VoiceOutput callback sends audio, and starts AudioDecode to feed it received audio. It
     * then arms the audio watchdog and the call-length timer. A name-resolution failure returns
     * before any of that.
     */
    public void playAudio() {
        // 发送相关
        packetHead = new UDPPacketHead();
        try {
            address = InetAddress.getByName(mServerIp);
            packetHeadTransmit = new UDPPacketHeadTransmit();
            packetHeadTransmit.setIp(mBIp);
            packetHeadTransmit.setPort(mBAVPort);
            bytesSend = new byte[sendLengthTrans];
            bytesSendTmp = new byte[sendLengthTrans];
            // packet wraps bytesSend and sends all 560 bytes every time, whatever the payload
            // length.
            packet = new DatagramPacket(bytesSend, sendLengthTrans, address,
                    Config.DATAPORT);
        } catch (UnknownHostException e1) {
            return;
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }

        mVoiceEnhancement = new VoiceEnhancement(1,
                1, mAudioEncodeType, 1.5, 3, false) {
            // 回调获取编码后的数据，凑够5帧后发送出去
            @Override
            public void VoiceOutput(short sFrameSeq, short sFrameSize,
                                    byte[] bFrameData) {
                // Sends when a sixth frame arrives: the five held frames go out first, and then
                // the new frame becomes frame 0. With 100-byte frames, alen is 500, the head sits
                // at 20 and the payload at 48-547 inside the 560-byte packet. Frames must not
                // exceed 102 bytes, since 48 + 5 x 102 = 560.
                if (count > 4) {
                    short length = (short) (count * sFrameSize);
                    packetHead.setAlen(length);
                    packetHead.setChecksum(timestamp);
                    System.arraycopy(
                            packetHeadTransmit.getPacketHeadTransmit(), 0,
                            bytesSend, 0,
                            20);
                    System.arraycopy(
                            packetHead.getHead(),
                            0,
                            bytesSend,
                            20,
                            28);
                    System.arraycopy(
                            bytesSendTmp,
                            0,
                            bytesSend,
                            48,
                            length);
                    try {
                        dSocket.send(packet);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    count = 0;
                }
                // Each frame is stored at count * sFrameSize, so all frames of one packet must
                // have the same size.
                System.arraycopy(bFrameData, 0, bytesSendTmp,
                        count * sFrameSize, sFrameSize);
                ++count;
            }
        };

        // 播放音频
        mAudioDecode = new AudioDecode();
        new Thread(mAudioDecode).start();
        // Usually already present from receiveData, and then its 30 s first check stays in force;
        // otherwise checks start at once and repeat every 3 s.
        if (mConnTimeOutTimer == null) {
            mConnTimeOutTimer = new Timer();
            mConnTimeOutTimer.schedule(new ConnTimeOutTask(), 0, 3000);
        }
        // 超时自动挂机
        if (mAutoCallOverTimer == null) {
            mAutoCallOverTimer = new Timer();
            int timeCallOver;
            // Message-leaving calls end after 30 s and other calls after 180 s; the task runs
            // once.
            if (com.brirolor.intercom.net.util.CallParameters.ISLEAVEMESSAGE) {
                timeCallOver = 30000;
            } else {
                timeCallOver = 180000;
            }
            mAutoCallOverTimer.schedule(new AutoCallOver(), timeCallOver);
        }
    }

    /**
     * Splits received audio into mAudioFrameSize-byte frames and feeds them in sequence to
     * VoiceEnhancement.VoiceInput, carrying any incomplete tail over to the next packet.
     */
    class AudioDecode implements Runnable {
        boolean playing = true;
        boolean firstAviRecord = true;
        private ADPCMCodec adpcmDecoder = null;

        private DataPacket audioData = null;
        private byte[] audioBytesData = new byte[10800];
        private byte[] audioBytesDataTmp = new byte[10800];
        private int audioBytesDataLength = -1;
        private short[] audioDecodedData = new short[8192];
        private int audioDecodedDataLength = -1;
        // 释放时字段被置空，本线程用创建时的音频引擎，已停止的引擎返回负数
        private final VoiceEnhancement voiceEnhancement = mVoiceEnhancement;

        public AudioDecode() {
            adpcmDecoder = new ADPCMCodec();
            adpcmDecoder.codecInit();
        }

        @Override
        public void run() {
            short sequenceNumberTraversalT = 0;
            byte[] buff = new byte[mAudioFrameSize];
            int iAudioSizeBack = 0;
            byte[] bytesBack = new byte[mAudioFrameSize];
            // Primes the engine with an empty frame numbered 0 before reading any data; real
            // frames start at 1.
            voiceEnhancement.VoiceInput(sequenceNumberTraversalT++, (short) 0,
                    buff);
            // Audio received before playback starts is discarded.
            mAudioDataVector.clear();

            while (playing) {
                try {
                    if (mAudioDataVector.isEmpty()) {
                        Thread.sleep(5);
                        continue;
                    }
                    audioData = mAudioDataVector.remove(0);
                    audioBytesData = audioData.getData();
                    audioBytesDataLength = audioData.getDataLength();

                    // Prepends the previous packet's tail: 15 leftover bytes plus a 90-byte packet
                    // give 105 bytes, fed as two 40-byte frames with 25 bytes kept for the next
                    // packet.
                    if (iAudioSizeBack > 0) {
                        System.arraycopy(bytesBack, 0, audioBytesDataTmp, 0,
                                iAudioSizeBack);
                        System.arraycopy(audioBytesData, 0, audioBytesDataTmp,
                                iAudioSizeBack, audioBytesDataLength);
                        audioBytesDataLength += iAudioSizeBack;
                        System.arraycopy(audioBytesDataTmp, 0, audioBytesData,
                                0, audioBytesDataLength);
                    }

                    int iAudioBack = 0;
                    for (; iAudioBack < audioBytesDataLength; ) {
                        // A remainder shorter than a frame is saved in bytesBack; iAudioSizeBack
                        // is reset to 0 whenever a full frame is taken, so only the final
                        // remainder is kept.
                        if ((audioBytesDataLength - iAudioBack) < mAudioFrameSize) {
                            iAudioSizeBack = audioBytesDataLength - iAudioBack;
                            System.arraycopy(audioBytesData, iAudioBack,
                                    bytesBack, 0, iAudioSizeBack);
                            break;
                        } else {
                            iAudioSizeBack = 0;
                        }
                        System.arraycopy(audioBytesData, iAudioBack, buff, 0,
                                mAudioFrameSize);
                        iAudioBack += mAudioFrameSize;
                        // A negative result ends this packet's frames, and the rest are dropped
                        // with no tail saved.
                        if (voiceEnhancement.VoiceInput(
                                sequenceNumberTraversalT,
                                (short) mAudioFrameSize, buff) < 0) {
                            break;
                        }
                        sequenceNumberTraversalT++;
                        // The sequence runs from 1 to 18000 and then wraps back to 1, so 0 is used
                        // only for the priming frame.
                        if (sequenceNumberTraversalT > 18000) {
                            // 防止溢出
                            sequenceNumberTraversalT = 1;
                        }
                    }

                    // 错误恢复
                    if (mAudioDataVector.size() > 5) {
                        mAudioDataVector.clear();
                    }
                } catch (NoSuchElementException e) {
                    System.out.println("<VideoDisplay>No Audio Elements Exception");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Clears playing so the loop ends at its next check, within about 5 ms when the queue is
         * empty, then stops the engine held in the field and drops the field's reference.
         */
        public void stopAudioPlayer() {
            playing = false;
            if (mVoiceEnhancement != null) {
                mVoiceEnhancement.Stop();
                mVoiceEnhancement = null;
            }
            System.gc();
        }
    }

    // 停止发送心跳
    public void stopUdpHeartBeat() {
        if (mHeadThread != null) {
            mHeadThread.stopThread();
        }
    }

    // 取得基站分配的AV端口的回复， 两次请求之间间隔500ms
    class GetPortTask extends TimerTask {
        /**
         * Each tick builds a GET_AV_PORT command whose head carries mBIp and the call port mBPort,
         * not the AV port. It sends the command from the media socket to the server's
         * Config.CMDPORT.
         */
        @Override
        public void run() {
            try {
                UDPSocketManager udps = SocketServerManager.get()
                        .getUDPSocketManager();
                Protocol protocol = new UDPProtocol(udps.getCFGUtils());
                UDPPacketHeadTransmit heartHeadTransmit = new UDPPacketHeadTransmit();
                heartHeadTransmit.setId();
                heartHeadTransmit.setType();
                heartHeadTransmit.setIp(mBIp);
                heartHeadTransmit.setPort(mBPort);
                protocol.getAvPort(heartHeadTransmit.getPacketHeadTransmit(), CommandTypeDDNS.GET_AV_PORT);

                InetAddress ia = InetAddress.getByName(mServerIp);
                DatagramPacket packet = new DatagramPacket(protocol.getData(),
                        protocol.getLength(), ia, Config.CMDPORT);
                dSocket.send(packet);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Sends the same message with command argument 1 in place of GET_AV_PORT, on a new thread
         * so that the caller of setAVPort does not wait for the name lookup and send.
         */
        public void replyPortTask() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        UDPSocketManager udps = SocketServerManager.get()
                                .getUDPSocketManager();
                        UDPProtocol protocol = new UDPProtocol(
                                udps.getCFGUtils());
                        UDPPacketHeadTransmit heartHeadTransmit = new UDPPacketHeadTransmit();
                        heartHeadTransmit.setId();
                        heartHeadTransmit.setType();
                        heartHeadTransmit.setIp(mBIp);
                        heartHeadTransmit.setPort(mBPort);
                        protocol.getAvPort(
                                heartHeadTransmit.getPacketHeadTransmit(), 1);

                        InetAddress ia = InetAddress.getByName(mServerIp);
                        DatagramPacket packet = new DatagramPacket(
                                protocol.getData(), protocol.getLength(), ia,
                                Config.CMDPORT);
                        dSocket.send(packet);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Starts the request loop at once and repeats it every 500 ms until cancelGetAVPortTimer;
     * setAVPort does not cancel it.
     */
    private void dealAvPort() {
        mGetPortTimer = new Timer();
        mGetPortTask = new GetPortTask();
        mGetPortTimer.schedule(mGetPortTask, 0, 500);
    }

    /**
     * Stores a new port and pushes it into the audio head (once playAudio has built it) and the
     * heartbeat head. The reply message is sent on every call with a non-zero port, even when the
     * port is unchanged, and the result is always true.
     */
    public boolean setAVPort(int port) {
        Log.d("--------------", "-------------------------port : " + port);
        try {
            if (port != mBAVPort) {
                mBAVPort = port;
                if (packetHeadTransmit != null) {
                    packetHeadTransmit.setPort(mBAVPort);
                }
                if (mHeadThread != null) {
                    mHeadThread.setAVPort(mBAVPort);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mGetPortTask != null && mBAVPort != 0) {
            mGetPortTask.replyPortTask();
        }
        return true;
    }

    /**
     * Only cancels the timer; mGetPortTask stays set, so setAVPort keeps sending replies
     * afterwards.
     */
    public void cancelGetAVPortTimer() {
        Log.d("--------------", "-------------------------cancel port  ");
        if (mGetPortTimer != null) {
            mGetPortTimer.cancel();
        }
    }

    // 收不到数据包时挂机
    class NoConnTask extends TimerTask {
        @Override
        public void run() {
            // Two-step check: a flag still true from the previous tick means no datagram arrived
            // since then; otherwise the flag is armed for the next tick.
            if (mNoReceivedPacket) {
                Log.d("--------------", "-------------------------NoConnTask : ");
                Iterator<TCIntercomListener> iterator = TCService.getTCIntercomListenerLists().iterator();
                while (iterator.hasNext()) {
                    TCIntercomListener callUtilsImpl = iterator.next();
                    // Each registered TCService listener is told to hang up with code 1.
                    callUtilsImpl.onHungup(1);
                }
                // Cancels only this task, so the hang-up is reported once; the Timer itself stays
                // until mediaRelease cancels mNoConnTimer.
                this.cancel();
                DLog.d(getClass().getSimpleName(), "没有检测到心跳包, 挂机");
            } else {
                synchronized (mReceivedDataSync) {
                    mNoReceivedPacket = true;
                }
            }
        }
    }

    // 收不到音频数据时挂机
    private Timer mNoConnTimer = null;
    private Timer mConnTimeOutTimer = null;

    class ConnTimeOutTask extends TimerTask {
        @Override
        public void run() {
            // Same two-step check as NoConnTask, but the flag is cleared only by datagrams whose
            // header has a non-zero audio length.
            if (mNoReceivedAudio) {
                Log.d("--------------", "-------------------------ConnTimeOutTask : ");
                Iterator<TCIntercomListener> iterator = TCService.getTCIntercomListenerLists().iterator();
                while (iterator.hasNext()) {
                    TCIntercomListener callUtilsImpl = iterator.next();
                    callUtilsImpl.onHungup(1);
                }
                this.cancel();
                DLog.d(getClass().getSimpleName(), "没有检测到音频数据, 挂机");
            } else {
                synchronized (mReceivedDataSync) {
                    mNoReceivedAudio = true;
                }
            }
        }
    }

    // 停止逻辑
    public void mediaRelease() {
        // Stops the heartbeat and the timers, clears the loop flags and stops the audio engine,
        // with the socket closed last.
        startVideoDecode = false;
        stopUdpHeartBeat();
        cancelGetAVPortTimer();
        // 自动挂机定时器
        if (mAutoCallOverTimer != null) {
            mAutoCallOverTimer.cancel();
        }
        if (mConnTimeOutTimer != null) {
            mConnTimeOutTimer.cancel();
        }
        if (mNoConnTimer != null) {
            mNoConnTimer.cancel();
        }

        mVideoDecoding = false;
        mReceiving = false;
        if (mAudioDecode != null) {
            mAudioDecode.stopAudioPlayer();
        }
        // Closing the socket makes a blocked receive throw; the receive loop then sees the cleared
        // flag or the null socket and exits.
        if (dSocket != null) {
            dSocket.close();
            dSocket = null;
        }
    }

    // 挂机
    private Timer mAutoCallOverTimer = null;

    class AutoCallOver extends TimerTask {
        @Override
        public void run() {
            // One-shot: after the call-length delay, every listener is told to hang up with code
            // 1, without checking whether media is still flowing.
            Log.d("--------------", "-------------------------AutoCallOver : ");
            Iterator<TCIntercomListener> iterator = TCService.getTCIntercomListenerLists().iterator();
            while (iterator.hasNext()) {
                TCIntercomListener callUtilsImpl = iterator.next();
                callUtilsImpl.onHungup(1);
            }
            this.cancel();
            DLog.d(getClass().getSimpleName(), "超时180秒, 挂机");
        }
    }

}
