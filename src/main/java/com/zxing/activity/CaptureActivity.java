package com.zxing.activity;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralraren.R;
import com.ralraren.util.LogTest;
import com.ralraren.util.SharedPreferencesUtil;

import java.io.IOException;

/**
 * 扫描室内机的二维码：识别出的文字保存为室内机编号，并以结果码 10 返回；取消时返回 5。
 * 没有二维码的预览帧被忽略，继续扫描。
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

	public static final int RESULT_SCANNED = 10;
	public static final int RESULT_CANCEL = 5;

	private final QRCodeReader mReader = new QRCodeReader();
	private SurfaceView mPreviewView;
	private Camera mCamera;
	private boolean mHasSurface = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		mPreviewView = (SurfaceView) findViewById(R.id.preview_view);
		findViewById(R.id.btn_cancel_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = mPreviewView.getHolder();
		if (mHasSurface) {
			openCamera(holder);
		} else {
			holder.addCallback(this); // 预览须等到 surface 创建之后
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		if (!mHasSurface) {
			mPreviewView.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!mHasSurface) {
			mHasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
	}

	private void openCamera(SurfaceHolder holder) {
		try {
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (IOException | RuntimeException e) {
			LogTest.e("CaptureActivity open camera: " + e.toString());
		}
	}

	@Override
	public void onBackPressed() {
		cancel();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			LogTest.i("CaptureActivity scanned: " + result.getText());
			closeCamera();
			SharedPreferencesUtil.setImei_Indoor(this, result.getText());
			setResult(RESULT_SCANNED);
			finish();
		} catch (ReaderException e) {
			// 这一帧里没有二维码，继续扫描
		}
	}

	private void cancel() {
		closeCamera();
		setResult(RESULT_CANCEL);
		finish();
	}

	private void closeCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
}
