package com.brirolor.u9.cameraviewer.codec;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.mpeg4.MPEG4Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.Transform;

import java.nio.ByteBuffer;

/**
 * 视频解码：H.264（Annex-B NAL 单元）或 MPEG-4，输出 init 时给定大小的一幅 RGB565 图像
 * （小端，每像素两字节，即 RGB_565 位图 copyPixelsFromBuffer 所要的格式）。<br />
 * 只含码流头（SPS/PPS、VOS/VOL）而没有图像的数据被保存下来，放在下一帧之前一起解码。
 */
public class VideoDecoder {

	public static final int CODEC_MPEG4 = 1;
	public static final int CODEC_H264 = 5;

	private org.jcodec.common.VideoDecoder mDecoder;
	private int mCodec;
	private int mOutWidth;
	private int mOutHeight;
	private byte[][] mBuffer;
	private byte[] mHeaders = new byte[0];
	private boolean mLastWasHeader = false;

	/**
	 * @return 0 成功，-1 不支持的编码类型或大小
	 */
	public int init(int codec, int inWidth, int inHeight, int outWidth, int outHeight) {
		if (inWidth <= 0 || inHeight <= 0 || outWidth <= 0 || outHeight <= 0) {
			return -1;
		}
		if (codec == CODEC_H264) {
			mDecoder = new H264Decoder();
		} else if (codec == CODEC_MPEG4) {
			mDecoder = new MPEG4Decoder();
		} else {
			return -1;
		}
		mCodec = codec;
		mOutWidth = outWidth;
		mOutHeight = outHeight;
		mBuffer = Picture.create((inWidth + 15) & ~15, (inHeight + 15) & ~15, ColorSpace.YUV444).getData();
		mHeaders = new byte[0];
		mLastWasHeader = false;
		return 0;
	}

	/**
	 * 解码 in 的前 len 字节。
	 *
	 * @return 写入 out 的图像字节数；只含码流头时为 0；没有解出图像时为 -1
	 */
	public int decode(byte[] in, int len, byte[] out) {
		if (mDecoder == null || len <= 0 || len > in.length) {
			return -1;
		}
		if (!hasPicture(in, len)) {
			byte[] kept = mLastWasHeader ? mHeaders : new byte[0];
			mHeaders = new byte[kept.length + len];
			System.arraycopy(kept, 0, mHeaders, 0, kept.length);
			System.arraycopy(in, 0, mHeaders, kept.length, len);
			mLastWasHeader = true;
			return 0;
		}
		mLastWasHeader = false;
		byte[] stream = new byte[mHeaders.length + len];
		System.arraycopy(mHeaders, 0, stream, 0, mHeaders.length);
		System.arraycopy(in, 0, stream, mHeaders.length, len);
		Picture picture;
		try {
			picture = mDecoder.decodeFrame(ByteBuffer.wrap(stream), mBuffer);
		} catch (RuntimeException e) {
			return -1;
		}
		if (picture == null) {
			return -1;
		}
		return toRgb565(picture, out);
	}

	public void release() {
		mDecoder = null;
		mBuffer = null;
		mHeaders = new byte[0];
	}

	/** H.264：含 slice NAL（类型 1 或 5）；MPEG-4：含 VOP 起始码 00 00 01 B6 */
	private boolean hasPicture(byte[] in, int len) {
		for (int i = 0; i + 3 < len; i++) {
			if (in[i] == 0 && in[i + 1] == 0 && in[i + 2] == 1) {
				int code = in[i + 3] & 0xFF;
				if (mCodec == CODEC_H264 && ((code & 0x1F) == 1 || (code & 0x1F) == 5)) {
					return true;
				}
				if (mCodec == CODEC_MPEG4 && code == 0xB6) {
					return true;
				}
			}
		}
		return false;
	}

	private int toRgb565(Picture picture, byte[] out) {
		int length = mOutWidth * mOutHeight * 2;
		if (out.length < length) {
			return -1;
		}
		Picture rgb = Picture.create(picture.getWidth(), picture.getHeight(), ColorSpace.RGB);
		Transform transform = ColorUtil.getTransform(picture.getColor(), ColorSpace.RGB);
		if (transform == null) {
			return -1;
		}
		transform.transform(picture, rgb);
		byte[] pixels = rgb.getPlaneData(0);
		int srcWidth = picture.getCroppedWidth();
		int srcHeight = picture.getCroppedHeight();
		int stride = rgb.getWidth() * 3;
		int o = 0;
		for (int y = 0; y < mOutHeight; y++) {
			int row = (y * srcHeight / mOutHeight) * stride;
			for (int x = 0; x < mOutWidth; x++) {
				int p = row + (x * srcWidth / mOutWidth) * 3;
				int r = pixels[p] + 128;
				int g = pixels[p + 1] + 128;
				int b = pixels[p + 2] + 128;
				int rgb565 = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
				out[o++] = (byte) rgb565;
				out[o++] = (byte) (rgb565 >> 8);
			}
		}
		return length;
	}
}
