/*
 * Runs one call's audio and video over a single UDP socket bound to a fixed local port. The
 * constructor binds the socket and starts a 500 ms request timer, a receive thread and two
 * watchdog timers. The receive thread reassembles fragmented frames and splits each into a video
 * part and an audio part, which go onto two Vector queues. An H.264 or MPEG-4 decode thread drains
 * the video queue onto the SurfaceHolder given to bind(). The audio thread started by playAudio()
 * feeds the audio queue into a VoiceEnhancement engine, whose VoiceOutput callback batches frames
 * into outgoing datagrams; mediaRelease() stops everything.
 */
package com.brirolor.intercom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

import com.sybetor.xmeeting.VoiceEnhancement;
import com.brirolor.intercom.net.UDPProtocol;
import com.brirolor.intercom.net.model.DataPacket;
import com.brirolor.intercom.net.model.UDPPacketHead;
import com.brirolor.intercom.net.model.UDPPacketHeadTrans;
import com.brirolor.intercom.net.server.SocketServerManager;
import com.brirolor.intercom.net.server.UDPSocketManager;
import com.brirolor.intercom.net.util.CallParameters;
import com.brirolor.intercom.net.util.DataConvert;
import com.brirolor.intercom.net.util.TimeFormat;
import com.brirolor.intercom.protocol.VideoTypeCommunication;
import com.brirolor.intercom.util.Config;
import com.brirolor.intercom.util.DLog;
import com.brirolor.intercom.util.H264Tool;
import com.brirolor.u9.cameraviewer.codec.VideoDecoder;
import com.brirolor.u9.videophone.codecs.ADPCMCodec;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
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
 * One instance covers one call. Its constructor opens the socket and starts threads and timers at
 * once, so callers must end each instance with mediaRelease() before creating another, because the
 * next one binds the same local port.
 */
public class VideoAudioTaskD {
    private static final String TAG = "VideoAudioTaskD:";
    private static final String TAG_RECEIVED_PPS = TAG + "received PPS";
    /**
     * Used both as the local bind port and as the destination port for transPacket and the audio
     * datagrams; request and 76-byte packets go to Config.CMDPORT instead.
     */
    private static final int AVPORT_DDNS = 8810;

    /**
     * Static, so the values outlive this instance and are shared by all of them; written by
     * H264VideoDecode the first time a queued frame contains the searched marker.
     */
    public static byte[] SPS = null;
    public static byte[] PPS = null;

    // 320*240 手动添加的 SPS/PPS 视频头
    static final byte[] h264SPS_320 = new byte[]{
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0x67, (byte) 0x42,
            (byte) 0x00, (byte) 0x1E, (byte) 0xA6, (byte) 0x81, (byte) 0x41, (byte) 0xF9
    };
    /**
     * The 320 and 640 PPS tables are byte-identical, so only the SPS tables differ. addSPSPPS
     * queues one SPS and PPS pair before qualifying key frames when H264Resolution matches a size.
     */
    static final byte[] h264PPS_320 = new byte[]{
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0x68, (byte) 0xCE, (byte) 0x38, (byte) 0x80
    };
    // 640*480 手动添加的 SPS/PPS 视频头
    static final byte[] h264SPS_640 = new byte[]{
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0x67, (byte) 0x42,
            (byte) 0x00, (byte) 0x1E, (byte) 0xA6, (byte) 0x80, (byte) 0xA0, (byte) 0x3D, (byte) 0x90
    };
    static final byte[] h264PPS_640 = new byte[]{
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0x68, (byte) 0xCE, (byte) 0x38, (byte) 0x80
    };

    private SurfaceHolder mSurfaceHolder = null;
    /**
     * Shared by the receive thread, VoiceOutput, GetPortTask and HeartThread. It is nulled only by
     * mediaRelease, and stays null for the whole session if binding fails.
     */
    private DatagramSocket dSocket = null;

    /**
     * Created by whichever decode thread runs, then released and nulled when that thread's loop
     * ends.
     */
    private VideoDecoder mVideoDecoder = null;
    /**
     * Holds the most recently started decode thread; bind() joins it before starting a
     * replacement.
     */
    private Thread mVideoDecodeThread = null;
    /**
     * Recycled and recreated at the start of each decode thread, at mInWidth x mInHeight in
     * RGB_565.
     */
    private Bitmap mVideoBitmap;

    /**
     * Set only by playAudio(); mediaRelease() stops it through stopAudioPlayer() when it is
     * non-null.
     */
    private AudioDecode mAudioDecode = null;

    private HeartThread mHeadThread;

    /**
     * Vectors used as FIFO queues: the receive thread appends and the decode threads remove index
     * 0. Both sides also clear them wholesale to drop a backlog.
     */
    private Vector<DataPacket> mVideoDataVector = new Vector<>();
    private Vector<DataPacket> mAudioDataVector = new Vector<>();

    /**
     * RGB_565 output of the decoder at two bytes per pixel, so 640*480*2 = 614,400 bytes; it is
     * copied into mVideoBitmap after every successful decode.
     */
    private byte[] mPixel;
    /**
     * Loop condition of the receive thread; only mediaRelease() clears it.
     */
    private boolean mReceiving = true;
    /**
     * Two-phase watchdog flags: a timer task sets a flag to true, and the receive thread resets it
     * to false. A flag still true on the task's next tick means nothing arrived during that
     * interval.
     */
    private boolean mNoReceivedAudio = false;
    private boolean mNoReceivedPacket = false;
    /**
     * Set before a decode thread starts, so the receive loop starts at most one decoder per
     * session; bind() and mediaRelease() also write it.
     */
    private boolean startVideoDecode = false;

    /**
     * Starts true, so the first bind() after construction starts no thread and the receive loop
     * starts the decoder instead. unBind() clears it to stop the decode loop, and the next bind()
     * restarts decoding.
     */
    private boolean mVideoDecoding = true;

    /**
     * Zero-length arrays used only as monitors: one for the watchdog flags, one for
     * mSurfaceHolder.
     */
    private byte[] mReceivedDataSync = new byte[0];
    private byte[] mHolderSync = new byte[0];

    /**
     * Size in bytes of each chunk the audio thread hands to VoiceInput; leftover bytes shorter
     * than this are carried to the next packet.
     */
    private int mAudioFrameSize = 40;

    /**
     * Passed as the third argument of the VoiceEnhancement constructor in playAudio().
     */
    private int mAudioEncodeType = 1;//采样点

    private DatagramPacket packet = null;
    private InetAddress address = null;
    private UDPPacketHead packetHead = null;
    /**
     * Number of engine output frames held in bytesSendTmp, from 0 to 5; VoiceOutput sends when the
     * sixth frame arrives.
     */
    private int count = 0;//包个数
    /**
     * Written as the checksum of every outgoing audio head; no shown code changes it.
     */
    private int timestamp = 480;//时间戳
    private byte[] bytesSendTmp, bytesSend;
    /**
     * Size of both audio send buffers and of every outgoing audio datagram, whatever the batch
     * length.
     */
    private int sendLengthTrans = UDPPacketHeadTrans.intSize;

    /**
     * The decode size stays 640x480; bind() overwrites the scale size with the display size, and
     * the draw matrix maps one to the other.
     */
    private int mInWidth = 640, mInHeight = 480;
    private int mScaleWidth = 640, mScaleHeight = 480;

    /**
     * 每500毫秒获取一次音视频端口
     */
    private Timer mGetPortTimer = null;
    /**
     * 获取DSP服务器分配音视频端口
     */
    private GetPortTask mGetPortTask = null;
    /**
     * 自动挂机定时器
     */
    private Timer mAutoCallOverTimer = null;
    /**
     * First check at 5 s, then every 3 s; it fires when no packet of any kind arrived between two
     * ticks.
     */
    private Timer mNoConnTimer = null;
    /**
     * First check at 30 s, then every 3 s; it hangs up when no packet with audio arrived between
     * two ticks.
     */
    private Timer mConnTimeOutTimer = null;

    /**
     * transPacket wraps this buffer. The constructor gives it the server address and AVPORT_DDNS
     * only when TCIntercom.getServerIp() is non-empty.
     */
    private byte[] transSendbuf = new byte[UDPPacketHeadTrans.intSize];
    private DatagramPacket transPacket = null;

    boolean showLog;
    /**
     * Stays false until the first frame of type 1 is decoded; from then on, every frame is passed
     * to the H.264 decoder.
     */
    boolean findedIDR;

    //视频编号
    private int videoCount = 0;
    /**
     * Raw-stream dump location on external storage; the file name takes its time prefix once, at
     * construction, so rebinding appends to the same file.
     */
    String saveFiles = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "saveCamera";
    String saveFilePath = saveFiles + File.separator + TimeFormat.easyDetailTime() + "h264Test.h264";
    /**
     * Opened lazily by initSaveFile() when H.264 decoding starts and closed in mediaRelease();
     * while it is null, frames are not dumped.
     */
    FileOutputStream saveFileFos = null;

    /**
     * One-shot flags: the PPS search starts only after an SPS is found, and neither search repeats
     * once it succeeds.
     */
    private boolean findSPS = false;
    private boolean findPPS = false;
    int spsLen = -1;
    int ppsLen = -1;
    /**
     * Holds the inclusive start and end indexes returned by H264Tool.findSPSAndPPS for the marker
     * just searched.
     */
    int[] videoDataInt = null;
    /**
     * Cap on fragments per frame. It sizes the reassembly buffer as 100*540 = 54,000 bytes and the
     * video length limit as 100*512 = 51,200 bytes.
     */
    int videoPacketCount = 100;
    int H264Resolution = 0;

    /**
     * The constructor sets 1 and no shown code changes it, so Mpeg4VideoDecode takes its first
     * built-in header unless the peer sent one.
     */
    private int mCallType;

    /**
     * Chooses the H.264 or MPEG-4 decode thread; any other value starts no decoder, and frames
     * then only pile up in the queue.
     */
    private int mVideoType;

    /**
     * DDNS 服务器IP地址
     */
    private String mServerIp;

    /**
     * Identify this device in the port request sent by GetPortTask and in the transport header.
     */
    private int devType;
    private String devIDString;

    /**
     * One transport header shared by VoiceOutput and HeartThread; each send calls setID() before
     * copying its bytes.
     */
    private UDPPacketHeadTrans udpPacketHeadTrans;

    public VideoAudioTaskD(int videoType, int devType, int H264Resolution, String devIDString) {

        UDPSocketManager udpSocketManager = SocketServerManager.get().getUDPSocketManager();

        mCallType = 1;//主动呼叫
        mVideoType = videoType;
        //服务器IP
        mServerIp = udpSocketManager.getCFGUtils().getDDNSIp();

        this.devType = devType;
        this.devIDString = devIDString;
        this.H264Resolution = H264Resolution;
        LogTest.v(TAG + "mCallType = " + mCallType +
                " mVideoType = " + mVideoType +
                " mServerIp = " + mServerIp +
                " devType = " + devType +
                " devIDString = " + devIDString +
                " H264Resolution = " + H264Resolution
        );

        //实例化传输协议头
        udpPacketHeadTrans = new UDPPacketHeadTrans();
        // The ID is set here and renewed before each send by VoiceOutput and HeartThread.
        udpPacketHeadTrans.setID();
        udpPacketHeadTrans.setMyDevType(devType);
        udpPacketHeadTrans.setMyDevIdString(devIDString);

        try {
            //用于开启receive接收 注意开始位置
            LogTest.i(TAG + AVPORT_DDNS + " is use");
            // The bind must come first because the request timer and the receive thread both use
            // dSocket. If the port is taken, the exception is only logged: dSocket stays null, the
            // receive loop exits at once, and every request send throws inside GetPortTask's
            // catch.
            dSocket = new DatagramSocket(AVPORT_DDNS);
        } catch (SocketException e) {
            LogTest.e(TAG + "VideoAudioTaskD e : " + e.toString());
        }
        // The first request runs immediately on the timer's thread, so the receive thread started
        // next may already have a reply waiting.
        dealAvPort();
        receiveData();

        transPacket = new DatagramPacket(transSendbuf, transSendbuf.length);

        // The address is resolved from the configured DDNS IP, not from this string, which only
        // decides whether the address is set at all.
        ddnsIPString = TCIntercom.getServerIp();
        if (!TextUtils.isEmpty(ddnsIPString)) {
            try {
                InetAddress address = InetAddress.getByName(udpSocketManager.getCFGUtils().getDDNSIp());
                transPacket.setAddress(address);
                transPacket.setPort(AVPORT_DDNS);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }

    }

    String ddnsIPString;

    //-----------------------------------------------------------------------------------
    private void initSaveFile() {
        // Returns early so that a second start after bind() keeps writing to the stream that is
        // already open.
        if (saveFileFos != null) {
            return; // 重新绑定后接着写已打开的文件
        }
        try {

            File file = new File(saveFiles);
            // The result of mkdirs is ignored. If the open below still fails, saveFileFos stays
            // null and the decode thread logs instead of writing.
            if (!file.exists()) {
                file.mkdirs();
            }
            saveFileFos = new FileOutputStream(saveFilePath);
            LogTest.w("filePath:" + saveFilePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogTest.w(TAG + "initSaveFile:e = " + e.toString());
        }
    }

    //-----------------------------------------------------------------------------------

    /**
     * 开始接收数据
     */
    private void receiveData() {
        //启动接收数据线程
        new Thread(new ReciveDataRunnable()).start();

        // 检测心跳包
        if (mNoConnTimer == null) {
            // Delay 5000 ms and period 3000 ms: the first verdict comes at about 8 s, after one
            // full interval with the flag set.
            mNoConnTimer = new Timer();
            mNoConnTimer.schedule(new NoConnTask(), 5000L, 3000L);
        }
        // 检测音频数据
        if (mConnTimeOutTimer == null) {
            mConnTimeOutTimer = new Timer();
            // Because the constructor always creates this timer, playAudio() finds it non-null and
            // keeps this 30 s start instead of its own zero-delay one.
            mConnTimeOutTimer.schedule(new ConnTimeOutTask(), 30000L, 3000L);
        }
    }

    //********************************************************************************************************************************************

    /**
     * 接收数据处理线程
     */
    class ReciveDataRunnable implements Runnable {

        /**
         * One packet and one 20,508-byte buffer are reused for every receive, so packetData always
         * aliases receivePacket and is overwritten by the next receive.
         */
        private DatagramPacket dPacket = null;
        private byte[] receivePacket = new byte[20508];

        /**
         * Runs on the thread that constructs the outer object, and empties both queues before any
         * packet is read.
         */
        public ReciveDataRunnable() {
            LogTest.v(TAG + "ReciveDataRunnable start");
            dPacket = new DatagramPacket(receivePacket, receivePacket.length);
            mAudioDataVector.clear();
            mVideoDataVector.clear();
        }

        /**
         * Header fields of the current packet; the inner fragment loop overwrites frameSeq and
         * packetIndex as it reads.
         */
        private int frameSeq, frameType, packetIndex, packetCount, frameLen;

        @Override
        public void run() {
            int audioLen;
            // Reassembly buffer of 54,000 bytes for one frame's payloads; tempAudioData (10,800
            // bytes) receives the audio slice cut from it.
            byte[] tempData = new byte[videoPacketCount * 540];
            byte[] tempAudioData = new byte[1800 * 6];
            int tempDataLength = 0;

            while (mReceiving && dSocket != null) {
                byte[] packetData;
                int packetLength;
                try {
                    // 首包 目的:丢弃与本次数据无关的数据
                    dSocket.receive(dPacket);
                    packetData = dPacket.getData();
                    packetLength = dPacket.getLength();
                    // Any packet at all resets the no-packet watchdog.
                    synchronized (mReceivedDataSync) {
                        mNoReceivedPacket = false;
                    }
                    // Header layout as read here: packet count from offset 3, fragment index from
                    // bytes 6-7, audio length from 8-9, frame sequence from 19, video length from
                    // 20-21 and frame type from 22-23; payload starts at byte 28.
                    frameSeq = DataConvert.getInt(packetData, 19);
                    packetCount = DataConvert.getInt(packetData, 3);
                    packetIndex = DataConvert.getShort(packetData[7], packetData[6]);
                    frameType = DataConvert.getShort(packetData[23], packetData[22]);
                    audioLen = DataConvert.getShort(packetData[9], packetData[8]);
                    LogTest.i(TAG + "-------" + audioLen);
                    frameLen = DataConvert.getInt(packetData[21], packetData[20]);
                    // Remembers the last accepted fragment index, which the inner loop uses for
                    // its consecutive-index check.
                    videoCount = packetIndex;

                    if (frameLen >= 0) {
                        if (packetCount > videoPacketCount) {
                            LogTest.w(TAG + "ReciveDataRunnable receiving Video数据超过存储长度帧类型" + frameType + " 视频数据长度=" + frameLen + " 帧序号 =" + frameSeq + " 分包数量=" + packetCount + " No=" + packetIndex);
                        }

                        if (frameType == 1) {
                            LogTest.i(TAG + "ReciveDataRunnable receiving Video\n关键帧" + frameType + " 视频数据长度=" + frameLen + " 帧序号 =" + frameSeq + " 分包数量=" + packetCount + " No=" + packetIndex);
                        } else {
                            LogTest.d(TAG + "ReciveDataRunnable receiving Video\n普通帧" + frameType + " 视频数据长度=" + frameLen + " 帧序号 " + frameSeq + " 分包数量=" + packetCount + " No=" + packetIndex);
                        }
                    }

                    // Only packets that declare audio reset the audio watchdog.
                    if (audioLen > 0) {
                        synchronized (mReceivedDataSync) {
                            mNoReceivedAudio = false;
                        }
                    }

                    // The first packet that declares video starts the decoder thread matching
                    // mVideoType; startVideoDecode is set first, so later packets skip this block.
                    if (frameLen > 0 && !startVideoDecode) {
                        if (mVideoType == VideoTypeCommunication.TYPE_H264) {
                            //播放H.264格式视频
                            DLog.d(getClass().getSimpleName(), "-- 解码H264");
                            startVideoDecode = true;
                            playH264Video();
                        } else if (mVideoType == VideoTypeCommunication.TYPE_MPEG4) {
                            //播放MPEG4格式视频
                            DLog.d(getClass().getSimpleName(), "-- 解码MPEG4");
                            startVideoDecode = true;
                            playMpeg4Video();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }


                // Only a fragment with index 0 that carries payload and announces at most 100
                // fragments starts a frame; any other packet reaching this point is logged and
                // dropped.
                if (packetLength > 28 && packetIndex == 0 && packetCount <= videoPacketCount) {
                    int flag = frameSeq;

                    System.arraycopy(packetData, 28, tempData, tempDataLength, packetLength - 28);
                    tempDataLength += packetLength - 28;

                    // The remaining packetCount-1 fragments are read here, synchronously. Packets
                    // arriving meanwhile are judged only by the checks in this loop, never by the
                    // index-0 check above.
                    for (int i = 1; i < packetCount; i++) {
                        try {
                            dSocket.receive(dPacket);
                            packetData = dPacket.getData();
                            packetLength = dPacket.getLength();

                            //log打印
                            AVPacketLog(packetData);
                        } catch (Exception e) {
                            // A receive failure closes the shared socket, so later sends and
                            // receives on it fail until mediaRelease().
                            if (dSocket != null) {
                                LogTest.e(TAG + "ReciveDataRunnable ex close = " + e.toString());
                                dSocket.close();
                            }
                            e.printStackTrace();
                            break;
                        }
                        if (packetLength > 28) {
                            frameSeq = DataConvert.getInt(packetData, 19);
                            packetIndex = DataConvert.getShort(packetData[7], packetData[6]);

                            /**
                             * 正确处理视频数据
                             * 排除错误包
                             *
                             */
                            if (frameSeq == flag && packetIndex < packetCount) {
                                // Only the next consecutive index is appended. A skipped or
                                // repeated index is logged without copying, but videoCount still
                                // moves: for indexes 0,1,3,4, fragment 3 is skipped and fragment 4
                                // is appended directly after fragment 1.
                                if (packetIndex - videoCount == 1) {
                                    // Guards the copy: a fragment that would run past the
                                    // 54,000-byte buffer drops the frame.
                                    if (packetLength - 28 > tempData.length - tempDataLength) {
                                        // 数据超出缓冲区, 丢弃本帧的音视频数据
                                        audioLen = 0;
                                        frameLen = 0;
                                        break;
                                    }
                                    System.arraycopy(packetData, 28, tempData, tempDataLength, packetLength - 28);
                                    tempDataLength += packetLength - 28;
                                } else {
                                    LogTest.w(TAG + "ReciveDataRunnable receiving Video\n帧" + packetData.length + " 帧序号 =" + frameSeq + " 分包数量=" + packetCount + " No=" + packetIndex);
                                }
                                videoCount = packetIndex;
                            } else {
                                // 丢弃本帧的音视频数据
                                audioLen = 0;
                                frameLen = 0;
                                break;
                            }
                        } else {
                            // Fragments of 28 bytes or less carry no payload; decrementing i keeps
                            // their slot, so the loop still waits for packetCount-1 real
                            // fragments.
                            i--;
                        }
                    }

                    // Video occupies the first frameLen bytes of the reassembled payload, and must
                    // be shorter than 51,200 bytes. addSPSPPS runs before the frame is queued, so
                    // any injected header pair precedes it.
                    if (frameLen > 0 && frameLen < videoPacketCount * 512) {
                        LogTest.i(TAG + "frameLen" + frameLen + "tempData" + tempData.length);
                        byte[] tempVideoData = new byte[frameLen];
                        System.arraycopy(tempData, 0, tempVideoData, 0, frameLen);
                        addSPSPPS(frameSeq, packetCount, packetIndex, frameType, frameLen, flag);
                        DataPacket videoPacket = new DataPacket(tempVideoData, frameLen, flag, packetCount, packetIndex, frameType);
                        mVideoDataVector.add(videoPacket);
                    }

                    // Audio follows the video in the same payload: with frameLen 3000 and audioLen
                    // 320, bytes 3000 to 3319 are copied. A packet with frameLen 0 queues audio
                    // only, because the video check above requires a positive length.
                    if (audioLen > 0 && audioLen < 1024 * 10 && audioLen <= tempAudioData.length
                            && frameLen >= 0 && frameLen <= tempData.length - audioLen) {
                        System.arraycopy(tempData, frameLen, tempAudioData, 0, audioLen);
                        DataPacket audioPacket = new DataPacket(tempAudioData, audioLen, flag, packetCount, packetIndex, frameType);
                        mAudioDataVector.add(audioPacket);
                    }

                    // Resets the write position so the next frame fills the buffer from offset 0.
                    tempDataLength = 0;
                } else {
                    LogTest.w(TAG + "音视频第一个包错误:包长度=" + packetLength + " 包索引=" + packetIndex + " 包数量=" + packetCount);
                }

            }
        }

        /**
         * Queues a fixed SPS then PPS ahead of a key frame, only in H.264 mode, when the frame
         * sequence is above 5, the type is 1, and the frame spans several fragments with the last
         * one read (for packetCount 4, index 3 gives 3+1 == 4). A single-fragment key frame gets
         * no headers, and the other branches only log.
         */
        private void addSPSPPS(int frameSeq, int packetCount, int packetIndex, int frameType, int frameLen, int flag) {
            if (mVideoType == VideoTypeCommunication.TYPE_H264) {
                if (frameSeq > 5) {
                    if (frameType == 1 && frameSeq > 1) {
                        if (packetCount > 1 && packetIndex + 1 == packetCount) {
                            Log.i("222222", "手动加视频头 ");
                            Log.i("222222", "frameType = " + frameType + " frameSeq = " + frameSeq);
                            Log.i("222222", "packetIndex = " + packetIndex + " packetCount = " + packetCount);

                            // The constant matching the call's resolution selects the table pair;
                            // any other value injects nothing.
                            if (H264Resolution == VideoTypeCommunication.H264_320_240) {
                                LogTest.i(TAG + "H264Resolution = " + H264Resolution + "被动呼叫320*240，手动添加视频头");
                                DataPacket videoPacketSPS = new DataPacket(h264SPS_320, h264SPS_320.length, flag, packetCount, packetIndex, frameType);
                                mVideoDataVector.add(videoPacketSPS);
                                DataPacket videoPacketPPS = new DataPacket(h264PPS_320, h264PPS_320.length, flag, packetCount, packetIndex, frameType);
                                mVideoDataVector.add(videoPacketPPS);
                            } else if (H264Resolution == VideoTypeCommunication.H264_640_480) {
                                LogTest.i(TAG + "H264Resolution = " + H264Resolution + "被动呼叫640*480，手动添加视频头");
                                DataPacket videoPacketSPS = new DataPacket(h264SPS_640, h264SPS_640.length, flag, packetCount, packetIndex, frameType);
                                mVideoDataVector.add(videoPacketSPS);
                                DataPacket videoPacketPPS = new DataPacket(h264PPS_640, h264PPS_640.length, flag, packetCount, packetIndex, frameType);
                                mVideoDataVector.add(videoPacketPPS);
                            } else {
                                LogTest.w(TAG + "H264Resolution = " + H264Resolution + "主动呼叫，不手动添加视频头");
                            }
                        } else {
                            Log.i("222222", "packetIndex = " + packetIndex + " packetCount = " + packetCount);
                        }
                    } else {
                        Log.d("222222", "frameType = " + frameType + " frameSeq = " + frameSeq);
                    }
                } else {
                    Log.v("222222", "frameSeq = " + frameSeq);
                }
            } else {
                Log.v("222222", "mVideoType = " + mVideoType);
            }
        }
    }

    //*************************************************************************************************************

    /**
     * 开始处理接收到的数据
     */
    class H264VideoDecode implements Runnable {

        private DataPacket videoData = null;
        /**
         * Initial buffer only: each loop replaces it with the queued packet's own array.
         */
        private byte[] videoBytesData = new byte[512 * 50];
        private int videoBytesLength = -1;

        private ByteBuffer byteBuffer = null;
        private Canvas canvas = null;
        byte[] header = new byte[1];

        @Override
        public void run() {
            // Frees the bitmap left by an earlier decode thread before allocating this thread's
            // own.
            if (mVideoBitmap != null && !mVideoBitmap.isRecycled()) {
                mVideoBitmap.recycle();
            }

            mVideoBitmap = Bitmap.createBitmap(mInWidth, mInHeight, Bitmap.Config.RGB_565);
            mVideoBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            mPixel = new byte[mInWidth * mInHeight * 2];

            mVideoDecoder = new VideoDecoder();

            LogTest.i(TAG + " mInWidth =" + mInWidth + ", mInHeight =" + mInHeight + ", mInWidth =" + mInWidth + ", mInHeight =" + mInHeight);
            // A return value of -1 ends the thread before it reads any frames, so nothing is
            // drawn.
            if (mVideoDecoder.init(VideoDecoder.CODEC_H264, mInWidth, mInHeight, mInWidth, mInHeight) == -1) {
                DLog.d(this.getClass().getSimpleName(), "h264 Video Decode Init Error");
                return;
            }
            DLog.d(this.getClass().getSimpleName(), "h264 decode");

            // Drops frames queued before the decoder was ready; decoding then waits for the next
            // type-1 frame, because findedIDR is still false.
            if (!mVideoDataVector.isEmpty()) {
                mVideoDataVector.clear();
            }

            Matrix matrix = new Matrix();

            // Polls every 5 ms while the queue is empty, and exits when unBind() or mediaRelease()
            // clears mVideoDecoding.
            while (mVideoDecoding) {
                if (mVideoDataVector.isEmpty()) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                videoData = mVideoDataVector.remove(0);
                videoBytesData = videoData.getData();
                videoBytesLength = videoData.getDataLength();
                try {
                    // Each queued array is exactly its data length, so writing the whole array
                    // dumps the raw stream, including the injected header pairs.
                    if (saveFileFos != null) {
                        saveFileFos.write(videoBytesData, 0, videoBytesData.length);
                    } else {
                        Log.v("Test", "saveFileFos is null");
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The captured length is inclusive of both indexes: a match spanning 4 to 15
                // yields a 12-byte SPS.
                if (!findSPS) {
                    if ((videoDataInt = H264Tool.findSPSAndPPS(videoBytesData, videoBytesLength, 103)) != null) {
                        findSPS = true;
                        int len = videoDataInt[1] - videoDataInt[0] + 1;
                        SPS = new byte[len];
                        LogTest.w(TAG_RECEIVED_PPS + "getSPSPPSPacket SPS " + len);
                        spsLen = len;
                        System.arraycopy(videoBytesData, videoDataInt[0], SPS, 0, len);
                        if (SPS != null && spsLen > 0) {
                            LogTest.i(TAG_RECEIVED_PPS + "getSPSPPSPacket SPS" + H264Tool.byte2hex(SPS));
                        }
                    }
                }

                if (findSPS && !findPPS) {
                    if ((videoDataInt = H264Tool.findSPSAndPPS(videoBytesData, videoBytesLength, 104)) != null) {
                        findPPS = true;
                        int len = videoDataInt[1] - videoDataInt[0] + 1;
                        PPS = new byte[len];
                        LogTest.w(TAG_RECEIVED_PPS + "getSPSPPSPacket PPS " + len);
                        ppsLen = len;
                        System.arraycopy(videoBytesData, videoDataInt[0], PPS, 0, len);
                        if (PPS != null && ppsLen > 0) {
                            LogTest.i(TAG_RECEIVED_PPS + "getSPSPPSPacket PPS" + H264Tool.byte2hex(PPS));
                        }
                    }
                }

                // If more than five frames still wait after taking this one, the backlog is
                // dropped to keep latency low, at the cost of skipped frames.
                if (mVideoDataVector.size() > 5) {
                    mVideoDataVector.clear();
                }

                // Decoding and drawing hold mHolderSync, so unBind() cannot clear the holder
                // mid-draw; it waits until the current frame is posted.
                synchronized (mHolderSync) {
                    // With no surface bound, the frame has already been taken from the queue and
                    // is simply discarded.
                    if (mSurfaceHolder == null) {
                        continue;
                    }
                    // 按 bind() 设置的显示尺寸缩放：解码线程可能在界面绑定之前就已启动
                    if (mScaleWidth == 640) {
                        // A width of exactly 640 falls back to Config.VIDEO_WIDTH/HEIGHT;
                        // otherwise, bind(…, 1280, 960) gives scale factors of 2.0 and 2.0.
                        matrix.setScale((float) Config.VIDEO_WIDTH / (float) 640, (float) Config.VIDEO_HEIGHT / (float) 480);
                    } else {
                        matrix.setScale((float) mScaleWidth / (float) 640, (float) mScaleHeight / (float) 480);
                    }
                    if (videoBytesLength == -1) {
                        continue;
                    }
                    // Frames are skipped until the first type-1 frame; findedIDR is then set
                    // whether or not that decode produced a picture.
                    if (videoData.getFrameType() == 1 || findedIDR) {
                        int outLength = mVideoDecoder.decode(videoBytesData, videoBytesLength, mPixel);
                        findedIDR = true;
                        // -1 means no picture came out. Otherwise mPixel holds one RGB_565 image,
                        // which is copied into the bitmap and drawn scaled by the matrix.
                        if (outLength != -1) {
                            byteBuffer = ByteBuffer.wrap(mPixel);
                            mVideoBitmap.copyPixelsFromBuffer(byteBuffer);
                            byteBuffer.clear();

                            if (mVideoBitmap == null) {
                                return;
                            }
                            // When lockCanvas returns null the loop ends, the decoder is released
                            // and the thread stops.
                            canvas = mSurfaceHolder.lockCanvas();
                            if (canvas != null) {
                                canvas.drawBitmap(mVideoBitmap, matrix, null);
                                mSurfaceHolder.unlockCanvasAndPost(canvas);
                            } else {
                                DLog.d(this.getClass().getSimpleName(), "canvas is null");
                                break;
                            }
                        }
                    } else {
                        LogTest.v(TAG + "H264VideoDecode has not decode. videoData.getFrameType()="
                                + videoData.getFrameType() + " findedIDR = " + findedIDR);
                    }
                }
            }

            // Releases the decoder so the next decode thread can create its own.
            if (mVideoDecoder != null) {
                mVideoDecoder.release();
                mVideoDecoder = null;
            }
        }
    }

    //********************************************************************************************************************************************
    class Mpeg4VideoDecode implements Runnable {

        private DataPacket videoData = null;
        private byte[] videoBytesData = new byte[512 * 50];
        private int videoBytesLength = -1;

        private ByteBuffer byteBuffer = null;
        private Canvas canvas = null;

        byte[] header = new byte[1];

        @Override
        public void run() {
            // The stream header is decoded once, on the first frame taken while a surface is
            // bound, before that frame itself.
            boolean firstFrame = true;

            LogTest.i(TAG + "Mpeg4VideoDecode run");
            if (mVideoBitmap != null && !mVideoBitmap.isRecycled()) {
                mVideoBitmap.recycle();
            }

            mVideoBitmap = Bitmap.createBitmap(mInWidth, mInHeight, Bitmap.Config.RGB_565);
            mVideoBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            mPixel = new byte[mInWidth * mInHeight * 2];

            mVideoDecoder = new VideoDecoder();

            if (mVideoDecoder.init(VideoDecoder.CODEC_MPEG4, mInWidth, mInHeight, mInWidth, mInHeight) == -1) {
                DLog.d(this.getClass().getSimpleName(), "Mp4 Video Decode Init Error");
                return;
            }

            if (!mVideoDataVector.isEmpty()) {
                mVideoDataVector.clear();
            }

            Matrix matrix = new Matrix();

            while (mVideoDecoding) {
                if (mVideoDataVector.isEmpty()) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                videoData = mVideoDataVector.remove(0);
                videoBytesData = videoData.getData();
                videoBytesLength = videoData.getDataLength();

                // Backlog limit here is 15 frames, not the 5 used for H.264.
                if (mVideoDataVector.size() > 15) {
                    mVideoDataVector.clear();
                }

                synchronized (mHolderSync) {
                    if (mSurfaceHolder == null) {
                        continue;
                    }
                    // Scales from the fixed 640x480 decode size to the bound display size; with
                    // the default 640x480, both factors are 1.0.
                    matrix.setScale((float) mScaleWidth / (float) 640, (float) mScaleHeight / (float) 480);

                    if (firstFrame) {
                        firstFrame = false;
                        // A zero VIDEO_CONFIG_LENGTH selects a built-in header by mCallType.
                        // Otherwise the header the peer supplied is used, and the length is reset
                        // to 0 so later sessions fall back to the built-in ones.
                        if (CallParameters.VIDEO_CONFIG_LENGTH == 0) {
                            DLog.d(this.getClass().getSimpleName(), "直接解码固定视频头信息");
                            if (mCallType == 1) {
                                header = new byte[]{
                                        (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0xB0, (byte) 0x02,
                                        (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0xB5, (byte) 0x91, (byte) 0x13,
                                        (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0x00, (byte) 0x00,
                                        (byte) 0x00, (byte) 0x01, (byte) 0x20, (byte) 0x00, (byte) 0xC8, (byte) 0x88,
                                        (byte) 0x80, (byte) 0x03, (byte) 0xD0, (byte) 0xA0, (byte) 0x41, (byte) 0xE1, (byte) 0x41,
                                        (byte) 0x03
                                };
                            } else if (mCallType == 0) {
                                header = new byte[]{
                                        (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0xB0, (byte) 0x03,
                                        (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0xB5, (byte) 0x09,
                                        (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0x00, (byte) 0x00,
                                        (byte) 0x00, (byte) 0x01, (byte) 0x20, (byte) 0x00, (byte) 0x86,
                                        (byte) 0xC4, (byte) 0x00, (byte) 0x67, (byte) 0x0C, (byte) 0x2C, (byte) 0x10,
                                        (byte) 0x90, (byte) 0x51, (byte) 0x8F, (byte) 0x00, (byte) 0x00,
                                        (byte) 0x01, (byte) 0xB2, (byte) 0x58, (byte) 0x76, (byte) 0x69,
                                        (byte) 0x44, (byte) 0x30, (byte) 0x30, (byte) 0x34, (byte) 0x31
                                        //58 76 69 44 30 30 34 31 这8个数字代表的字符串（固定）
                                };
                            } else if (mCallType == 3) {
                                header = new byte[]{
                                        (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0xB0, (byte) 0x28,
                                        (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0xB5, (byte) 0x89,
                                        (byte) 0x13, (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0x00,
                                        (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0x20, (byte) 0x00, (byte) 0xC8,
                                        (byte) 0x88, (byte) 0x8D, (byte) 0xAC, (byte) 0x50, (byte) 0xA0,
                                        (byte) 0x41, (byte) 0xE1, (byte) 0x41, (byte) 0x83
                                };
                            } else {
                                // An unknown call type ends the thread without decoding anything.
                                DLog.d(this.getClass().getSimpleName(), "CallType is Undefined");
                                return;
                            }
                        } else {
                            DLog.d(this.getClass().getSimpleName(), "使用对方发送过来的视频头");
                            CallParameters.VIDEO_CONFIG_LENGTH = 0;
                            header = CallParameters.VIDEO_CONFIG_DATA;
                        }

                        // The header is fed through the same decoder and buffer as frames; -1 ends
                        // the thread.
                        if (mVideoDecoder.decode(header, header.length, mPixel) == -1) {
                            DLog.d(this.getClass().getSimpleName(), "Video Header Decode Failed");
                            return;
                        }
                    }

                    if (videoBytesLength == -1) {
                        continue;
                    }
                    // After the header, every queued frame is decoded; unlike H.264, there is no
                    // wait for a key frame.
                    int outLength = mVideoDecoder.decode(videoBytesData, videoBytesLength, mPixel);
                    if (outLength != -1) {
                        byteBuffer = ByteBuffer.wrap(mPixel);
                        mVideoBitmap.copyPixelsFromBuffer(byteBuffer);
                        byteBuffer.clear();

                        if (mVideoBitmap == null) {
                            return;
                        }
                        canvas = mSurfaceHolder.lockCanvas();
                        if (canvas != null) {
                            canvas.drawBitmap(mVideoBitmap, matrix, null);
                            mSurfaceHolder.unlockCanvasAndPost(canvas);
                        } else {
                            DLog.d(this.getClass().getSimpleName(), "canvas is null");
                            break;
                        }
                    }
                }
            }

            if (mVideoDecoder != null) {
                mVideoDecoder.release();
                mVideoDecoder = null;
            }
        }
    }

    //********************************************************************************************************************************************
    class AudioDecode implements Runnable {

        /**
         * Loop flag of the audio thread, cleared only by stopAudioPlayer().
         */
        boolean playing = true;
        boolean firstAviRecord = true;
        private ADPCMCodec adpcmDecoder = null;
        private DataPacket audioData = null;
        /**
         * Sized 10,800 bytes to match the receive thread's audio buffer; audioBytesData is
         * replaced by each queued packet's array.
         */
        private byte[] audioBytesData = new byte[10800];
        private byte[] audioBytesDataTmp = new byte[10800];
        private int audioBytesDataLength = -1;
        // 释放时字段被置空，本线程用创建时的音频引擎，已停止的引擎返回负数
        private final VoiceEnhancement voiceEnhancement = mVoiceEnhancement;

        /**
         * Must be constructed after mVoiceEnhancement is set, because the field initializer copies
         * it at construction; playAudio() keeps that order.
         */
        public AudioDecode() {
            adpcmDecoder = new ADPCMCodec();
            adpcmDecoder.codecInit();
        }

        @Override
        public void run() {
            byte[] buff_in = new byte[mAudioFrameSize];
            short sFrameSeq = 0;
            byte[] buff_in_remaining = new byte[mAudioFrameSize];
            int remainingSize = 0;

            // A zero-length call with sequence 0 primes the engine; real frames are numbered from
            // 1.
            voiceEnhancement.VoiceInput(sFrameSeq, (short) 0, buff_in);
            sFrameSeq = 1;

            // Drops audio that queued up before playback started.
            mAudioDataVector.clear();

            while (playing) {
                try {

                    if (!mAudioDataVector.isEmpty()) {
                        audioData = mAudioDataVector.remove(0);
                        audioBytesData = audioData.getData();
                        audioBytesDataLength = audioData.getDataLength();

                        // Bytes left from the previous packet go in front of this one: 15 left
                        // over plus 320 new gives 335 bytes, i.e. eight 40-byte frames with 15
                        // bytes carried forward again.
                        if (remainingSize > 0) {
                            System.arraycopy(buff_in_remaining, 0, audioBytesDataTmp, 0, remainingSize);
                            System.arraycopy(audioBytesData, 0, audioBytesDataTmp, remainingSize, audioBytesDataLength);
                            audioBytesDataLength += remainingSize;
                            System.arraycopy(audioBytesDataTmp, 0, audioBytesData, 0, audioBytesDataLength);
                        }

                        int pointer = 0;
                        while (pointer < audioBytesDataLength) {
                            // A tail shorter than one frame is saved for the next packet instead
                            // of being fed to the engine.
                            if (audioBytesDataLength - pointer < mAudioFrameSize) {
                                remainingSize = audioBytesDataLength - pointer;
                                System.arraycopy(audioBytesData, pointer, buff_in_remaining, 0, remainingSize);
                                break;
                            }

                            System.arraycopy(audioBytesData, pointer, buff_in, 0, mAudioFrameSize);
                            remainingSize = 0;
                            pointer += mAudioFrameSize;
                            // On a negative return, the rest of this packet is not fed and any
                            // carried tail is left as it was.
                            if (voiceEnhancement.VoiceInput(sFrameSeq, (short) mAudioFrameSize, buff_in) < 0) {
                                break;
                            }
                            sFrameSeq++;
                            // Wraps to 1 after 18000, keeping the value within short range and
                            // leaving 0 to the priming call.
                            if (sFrameSeq > 18000)//包个数
                            {
                                sFrameSeq = 1;//在此重置
                            }
                        }

                        // Drops the audio backlog when more than five packets are waiting.
                        if (mAudioDataVector.size() > 5) {
                            mAudioDataVector.clear();
                        }
                    } else {
                        Thread.sleep(5);
                    }
                } catch (NoSuchElementException e) {
                    System.out.println("<VideoDisplay>" + "No Audio Elements Exception");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Stops the loop and the shared engine and nulls the field; the running thread keeps its
         * own reference until it sees playing go false.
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

    /**
     * 处理音频信号
     */
    private VoiceEnhancement mVoiceEnhancement;

    /**
     * 播放报文
     */
    public void playAudio() {
        // A fresh audio head for this call; VoiceOutput sets its length and checksum before each
        // send.
        packetHead = new UDPPacketHead();
        try {
            // If the server address cannot be resolved, the method returns before creating the
            // engine, the audio thread or the timers.
            address = InetAddress.getByName(mServerIp);

            bytesSend = new byte[sendLengthTrans];
            bytesSendTmp = new byte[sendLengthTrans];

            // The packet wraps bytesSend, so filling bytesSend and then sending sends the newest
            // contents, always with length sendLengthTrans.
            packet = new DatagramPacket(bytesSend, sendLengthTrans, address, AVPORT_DDNS);
        } catch (UnknownHostException e1) {
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // VoiceOutput receives engine output frames and batches them into outgoing datagrams on
        // dSocket.
        mVoiceEnhancement = new VoiceEnhancement(1, 1, mAudioEncodeType, 1.5, 3, false) {
            @Override
            public void VoiceOutput(short sFrameSeq, short sFrameLength, byte[] bFrameData) {
                // The first five frames are stored. The sixth call sends those five and then
                // stores itself as the first frame of the next batch.
                if (count <= 4) {
                    System.arraycopy(bFrameData, 0, bytesSendTmp, count * sFrameLength, sFrameLength);
                    count++;
                } else {
                    // With 40-byte frames, allLength is 5*40 = 200, and the datagram holds 48 + 28
                    // + 200 = 276 meaningful bytes; sendLengthTrans must be at least that large.
                    short allLength = (short) (count * sFrameLength);
                    packetHead.setAlen(allLength);
                    packetHead.setChecksum(timestamp);
                    udpPacketHeadTrans.setID();

                    int returnBytesSendLength = 0;

                    // 传输协议头 48 字节
                    System.arraycopy(udpPacketHeadTrans.getBytes(), 0, bytesSend, returnBytesSendLength, 48);
                    returnBytesSendLength += 48;

                    // 音视频包头 28 字节
                    System.arraycopy(packetHead.getHead(), 0, bytesSend, returnBytesSendLength, 28);
                    returnBytesSendLength += 28;

                    System.arraycopy(bytesSendTmp, 0, bytesSend, returnBytesSendLength, allLength);
                    LogTest.v("VoiceEnhancementto...." + packet.getAddress() + " and " + packet.getPort() + " length=" + packet.getData().length);
                    try {
                        // A failed send is only logged; the batch is cleared either way.
                        dSocket.send(packet);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    count = 0;
                    System.arraycopy(bFrameData, 0, bytesSendTmp, count * sFrameLength, sFrameLength);
                    count++;
                }
            }
        };

        //播放音频
        mAudioDecode = new AudioDecode();
        // The audio thread starts only after the engine exists, because AudioDecode captures it at
        // construction.
        new Thread(mAudioDecode).start();

        // 通话超时检测
        if (mConnTimeOutTimer == null) {
            mConnTimeOutTimer = new Timer();
            mConnTimeOutTimer.schedule(new ConnTimeOutTask(), 0L, 3000L);
        }

        // 自动挂机检测
        if (mAutoCallOverTimer == null) {
            // One-shot hang-up deadline: 30 s when CallParameters.ISLEAVEMESSAGE is set, 180 s
            // otherwise.
            mAutoCallOverTimer = new Timer();
            int timeCallOver;
            if (CallParameters.ISLEAVEMESSAGE) {
                timeCallOver = 30000;
            } else {
                timeCallOver = 180000;
            }
            mAutoCallOverTimer.schedule(new AutoCallOver(), timeCallOver);
        }
    }

    /**
     * 回调函数
     */
    public interface ActivityCallBackListener {
        void onCallBack(boolean flag);
    }

    /**
     * Each run builds a request with D_getAvPort for this device and sends it from dSocket to the
     * server's Config.CMDPORT, so replies come back to the bound port. Any failure is swallowed
     * and the next 500 ms tick tries again, until cancelGetAVPortTimer().
     */
    class GetPortTask extends TimerTask {

        @Override
        public void run() {
            try {
                LogTest.v(TAG + "GetPortTask:start");
                UDPSocketManager  udpSocketManager = SocketServerManager.get().getUDPSocketManager();
                UDPProtocol udpProtocol = new UDPProtocol(udpSocketManager.getCFGUtils());
                udpProtocol.D_getAvPort(devIDString, devType);

                InetAddress ia = InetAddress.getByName(mServerIp);
                LogTest.v(TAG + "GetPortTask:devIDString = " + devIDString);
                LogTest.v(TAG + "GetPortTask:devType = " + devType);

                DatagramPacket packet = new DatagramPacket(udpProtocol.getData(), udpProtocol.getLength(), ia, Config.CMDPORT);
                dSocket.send(packet);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Creates a new timer on each call; the first request goes out at once, then every 500 ms.
     */
    private void dealAvPort() {
        mGetPortTimer = new Timer();
        mGetPortTask = new GetPortTask();
        mGetPortTimer.schedule(mGetPortTask, 0, 500);
    }

    /**
     * Cancelling the Timer stops all further runs; both null checks let this be called more than
     * once, including from mediaRelease().
     */
    public void cancelGetAVPortTimer() {
        Log.d("--------------", "-------------------------cancel port  ");
        if (mGetPortTimer != null) {
            mGetPortTimer.cancel();
        }
        if (mGetPortTask != null) {
            mGetPortTask.cancel();
        }
    }

    public void stopUdpHeartBeat() {
        if (mHeadThread != null) {
            mHeadThread.stopThread();
        }
    }

    /**
     * 绑定View
     *
     * @param surfaceHolder 显示视频的 SurfaceHolder
     * @param widthPixels   显示宽度
     * @param heightPixels  显示高度
     */
    public void bind(SurfaceHolder surfaceHolder, int widthPixels, int heightPixels) {
        // The holder is swapped under mHolderSync, so a decode thread sees either the old holder
        // or the new one between frames, never a change mid-draw.
        synchronized (mHolderSync) {
            mSurfaceHolder = surfaceHolder;
        }
        LogTest.i(TAG + "widthPixels = " + widthPixels + " heightPixels = " + heightPixels);
        // The scale fields are written outside the lock; the decode thread reads them on its next
        // frame.
        mScaleHeight = heightPixels;
        mScaleWidth = widthPixels;

        // Restarts decoding only after an unBind(); after construction, the receive loop starts
        // the first decoder instead.
        if (!mVideoDecoding) {
            // 上一个解码线程结束后再开新的，两个线程不能共用解码器和像素缓冲
            if (mVideoDecodeThread != null) {
                try {
                    // Waits for the old thread to leave its loop, which it checks at least every 5
                    // ms plus one decode, so the two threads never share the decoder, bitmap or
                    // pixel buffer.
                    mVideoDecodeThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Set before the new thread starts, so its loop does not exit immediately.
            mVideoDecoding = true;

            if (mVideoType == VideoTypeCommunication.TYPE_H264) {
                //播放H.264格式视频
                DLog.d(this.getClass().getSimpleName(), "-- 解码H264");
                startVideoDecode = true;
                playH264Video();
            } else if (mVideoType == VideoTypeCommunication.TYPE_MPEG4) {
                //播放MPEG4格式视频
                DLog.d(this.getClass().getSimpleName(), "-- 解码MPEG4");
                startVideoDecode = true;
                playMpeg4Video();
            }
        }
    }

    /**
     * 解绑View
     */
    public void unBind() {
        // The flag is cleared first so the decode loop ends; clearing the holder then waits for
        // any frame being drawn.
        mVideoDecoding = false;
        synchronized (mHolderSync) {
            mSurfaceHolder = null;
        }
    }

    /**
     * 播放H.264格式视频
     */
    private void playH264Video() {
        // Only the H.264 path dumps the raw stream to a file.
        initSaveFile();
        mVideoDecodeThread = new Thread(new H264VideoDecode());
        mVideoDecodeThread.start();
    }

    /**
     * 播放MPEG4格式视频
     */
    private void playMpeg4Video() {
        mVideoDecodeThread = new Thread(new Mpeg4VideoDecode());
        mVideoDecodeThread.start();
    }

    /**
     * 释放资源
     */
    public void mediaRelease() {

        // The dump stream is flushed and closed, but the field keeps its reference.
        if (saveFileFos != null) {
            try {
                saveFileFos.flush();
                saveFileFos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        startVideoDecode = false;
        stopUdpHeartBeat();
        cancelGetAVPortTimer();

        // 关闭自动挂机
        if (mAutoCallOverTimer != null) {
            mAutoCallOverTimer.cancel();
        }

        // 通话超时检测
        if (mConnTimeOutTimer != null) {
            mConnTimeOutTimer.cancel();
        }

        // 检测心跳包
        if (mNoConnTimer != null) {
            mNoConnTimer.cancel();
        }

        // Stops the decode and receive loops; closing the socket below also unblocks a receive()
        // that is waiting.
        mVideoDecoding = false;
        mReceiving = false;

        // 停止播放音频
        if (mAudioDecode != null) {
            // Audio stops before the socket is closed, because VoiceOutput sends on dSocket.
            mAudioDecode.stopAudioPlayer();
        }

        if (dSocket != null) {
            LogTest.e(TAG + "mediaRelease ex close");
            dSocket.close();
            dSocket = null;
        }

    }

    /**
     * UDP 发送包头
     */
    class HeartThread extends Thread {

        private byte[] heartData;
        private DatagramPacket heartPacket;
        private boolean isStopHeart = false;

        /**
         * Builds one 76-byte datagram aimed at the server's Config.CMDPORT. If the host cannot be
         * resolved, heartPacket stays null and every send in run() throws inside the catch.
         */
        public HeartThread() {
            super();

            try {
                InetAddress address = InetAddress.getByName(mServerIp);
                heartData = new byte[76];
                heartPacket = new DatagramPacket(heartData, heartData.length, address, Config.CMDPORT);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }

        public void stopThread() {
            isStopHeart = true;
        }

        @Override
        public void run() {
            UDPPacketHead packetHead;
            while (!isStopHeart) {
                try {
                    packetHead = new UDPPacketHead();

                    int returnHeartDataLength = 0;
                    // Each round renews the ID, copies the first 20 bytes of the transport header,
                    // then the AV head right after it; heartPacket wraps heartData, so each send
                    // carries the new bytes.
                    udpPacketHeadTrans.setID();

                    System.arraycopy(udpPacketHeadTrans.getBytes(), 0, heartData, returnHeartDataLength, 20);
                    returnHeartDataLength += 20;

                    System.arraycopy(packetHead.getHead(), 0, heartData, returnHeartDataLength, packetHead.getHeadLength());

                    // 发送心跳包
                    try {
                        dSocket.send(heartPacket);
                    } catch (IOException e) {
                    }

                    try {
                        // Sends once a second until stopThread() sets the flag.
                        sleep(1000);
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
     * 自动挂机任务
     */
    class AutoCallOver extends TimerTask {

        @Override
        public void run() {
            Log.d("--------------", "-------------------------AutoCallOver : ");
            // Calls onHungup(1) on every registered listener, then cancels itself, so the hang-up
            // happens once.
            Iterator<TCIntercomListener> its = TCService.getTCIntercomListenerLists().iterator();
            while (its.hasNext()) {
                TCIntercomListener listener = its.next();
                listener.onHungup(1);
            }

            cancel();
            DLog.d(getClass().getSimpleName(), "超时180秒, 挂机");
        }
    }

    /**
     * 通话超时检测
     */
    class ConnTimeOutTask extends TimerTask {

        @Override
        public void run() {
            // Two-tick check: a tick sets the flag, and a packet with audio clears it. The first
            // tick at 30 s sets it; with no audio by the 33 s tick, listeners get onHungup(1) and
            // the task cancels itself.
            if (mNoReceivedAudio) {
                Log.d("--------------", "-------------------------ConnTimeOutTask : ");
                Iterator<TCIntercomListener> its = TCService.getTCIntercomListenerLists().iterator();
                while (its.hasNext()) {
                    TCIntercomListener listener = its.next();
                    listener.onHungup(1);
                }
                cancel();
                DLog.d(getClass().getSimpleName(), "没有检测到音频数据, 挂机");
            } else {
                synchronized (mReceivedDataSync) {
                    mNoReceivedAudio = true;
                }
            }
        }

    }

    /**
     * 无数据连接检测
     */
    class NoConnTask extends TimerTask {
        @Override
        public void run() {
            // Same two-tick pattern for packets of any kind; when it fires, it logs and cancels
            // itself.
            if (mNoReceivedPacket) {
                Log.d("--------------", "-------------------------NoConnTask : ");
                Iterator<TCIntercomListener> its = TCService.getTCIntercomListenerLists().iterator();
                while (its.hasNext()) {
                    its.next();
                }
                cancel();

                DLog.d(getClass().getSimpleName(), "没有检测到心跳包, 挂机");
            } else {
                synchronized (mReceivedDataSync) {
                    mNoReceivedPacket = true;
                }
            }
        }
    }

    /**
     * Reads the same header fields as the receive loop, for logging only; it never changes receive
     * state.
     */
    private void AVPacketLog(byte[] in) {
        int packetCount_protocol = DataConvert.getInt(in, 3);// 数据包总数
        int packetIndex_protocol = DataConvert.getShort(in[7], in[6]);// 分包索引
        int frameSeq_protocol = DataConvert.getInt(in, 19);// 帧序号
        int frameLen_protocol = DataConvert.getShort(in[21], in[20]);// 该帧数据长度
        int frameType_protocol = DataConvert.getShort(in[23], in[22]);// 帧类型

        if (frameLen_protocol >= 0) {
            if (packetCount_protocol > videoPacketCount) {
                LogTest.w(TAG + "ReciveDataRunnable receiving Video数据超过存储长度帧类型" + frameType_protocol +
                        " 视频数据长度=" + frameLen_protocol + " 帧序号 =" + frameSeq_protocol + " 分包数量=" +
                        packetCount_protocol + " No=" + packetIndex_protocol);
            }

            if (frameType_protocol == 1) {
                LogTest.i(TAG + "ReciveDataRunnable receiving Video\n关键帧" +
                        frameType_protocol + " 视频数据长度=" + frameLen_protocol + " 帧序号 =" +
                        frameSeq_protocol + " 分包数量=" + packetCount_protocol + " No=" + packetIndex_protocol);
            } else {
                LogTest.d(TAG + "ReciveDataRunnable receiving Video\n普通帧" + frameType_protocol +
                        " 视频数据长度=" + frameLen_protocol + " 帧序号 " + frameSeq_protocol + " 分包数量=" +
                        packetCount_protocol + " No=" + packetIndex_protocol);
            }
        }


    }

}
