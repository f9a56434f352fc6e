/*
 * Runs one video call between this phone and the indoor unit saved in preferences, incoming or
 * outgoing according to static flags in VideoParameters and ApplicationIT. onCreate registers the
 * receiver, reads the intent and device id, builds the views and sets the header and buttons.
 * answer sends a talk command and starts playback. guaji sends a hang-up command unless the far
 * side has already ended the call, which the ACTION_FINISHACTIVITY broadcast records in beHungUp.
 * Video goes through TCVideoD, tied to the SurfaceView's lifecycle, and onDestroy resets the
 * shared static flags so the next call does not inherit them.
 */
package com.ralraren.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirolor.intercom.TCIntercom;
import com.brirolor.intercom.TCVideoD;
import com.brirolor.intercom.db.helper.ConfigurationTable;
import com.brirolor.intercom.net.server.SocketServerManager;
import com.brirolor.intercom.net.server.UDPSocketManager;
import com.brirolor.intercom.protocol.CommandTypeDDNS;
import com.brirolor.intercom.protocol.DeviceTypeCommunication;
import com.brirolor.intercom.util.Config;
import com.ralraren.R;
import com.ralraren.net.VideoParameters;
import com.ralraren.util.Constant;
import com.ralraren.util.LogTest;
import com.ralraren.util.RingtonePlayer;
import com.ralraren.util.SharedPreferencesUtil;

import java.util.Date;

/**
 * 视频通话界面
 */
public class VideoPhoneActivity extends BaseActivity implements
		SurfaceHolder.Callback {
	protected static final String TAG = "VideoPhoneActivity:";

	private String name, imei, otherid_string;
	private String doorIp = "";

	/**
	 * Static, so it outlives the activity; each onCreate overwrites it from the intent, and it is
	 * null when the extra is missing.
	 */
	private static String doorName = "";
	/**
	 * Defaults to 1 when the intent has no videoType extra, and is sent with every D_call.
	 */
	private static int videoType;
	private LinearLayout mOpenDoorLayout;
	private Button mJGButton;
	private SurfaceView mSurfaceView;

	private SurfaceHolder mSurfaceHolder;
	/** 播放器的宽高 */
	private int widthPixels, heightPixels;
	/**
	 * Times of the last two taps on the surface, used for double-tap detection.
	 */
	private long mLastTime = 0;
	private long mCurTime = 0;
	/** 是否接听了 */
	private static boolean isTalk = false;
	private Context context;

	/**
	 * Of these, register() listens for the five actions, not for the extra key.
	 */
	public static final String INTENT_AVPORT = "intent_avport";
	public static final String ACTION_SETAVPORT = "com.ralraren.ui.action_setavport";
	public static final String ACTION_STOPSENDAVPORT = "com.ralraren.ui.action_stopsendavport";
	public static final String ACTION_FINISHACTIVITY = "com.ralraren.ui.action_finishactivity";
	public static final String ACTION_CALL_ANSWER_OK = "com.ralraren.ui.action_call_answer_ok";
	public static final String ACTION_UDPCALLOVER = "com.ralraren.ui.action_udpCallOver";
	/** 是否被对方挂机了 */
	private boolean beHungUp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		register();
		initData();
		initView();
		loadView();

	}

	private void initData() {
		// Marks the phone busy while this screen exists; onDestroy clears it.
		VideoParameters.CALL_BUSY = true;

		initWH();
		initIntent();
		otherid_string = SharedPreferencesUtil.getImei_Indoor(context);
		UDPSocketManager uDPSocketManager = SocketServerManager.get()
				.getUDPSocketManager();
		imei = uDPSocketManager.getCFGUtils().getProperty(ConfigurationTable.DEVICEID);
		// A missing "deviced" property gives the text "null".
		name = imei + " is Test";
	}

	private void loadView() {
		// During an outgoing call that has not been answered, the button stays disabled until
		// ACTION_CALL_ANSWER_OK enables it.
		if (!isTalk && VideoParameters.CALL_OUT && !VideoParameters.CALL_IN)
			mJGButton.setClickable(false);
		if (mHeaderText != null)
			if (isTalk) {
				mHeaderText.setText(getString(R.string.zheng_zai_yu) + doorName + getString(R.string.tonghuazhong));
			} else if (VideoParameters.CALL_IN) {
				mHeaderText.setText(getString(R.string.lai_zi) + doorName.trim() + getString(R.string.de_hu_jiao));
			} else if (VideoParameters.CALL_OUT) {
				mHeaderText.setText(getString(R.string.hu_jiao) + doorName.trim());
			}
		// Type "1" shows the unlock panel; any other type hides it and, when IS_CALL is set,
		// answers at once with the button removed.
		if (ApplicationIT.CALL_TYPE.equals("1")) {
			mOpenDoorLayout.setVisibility(View.VISIBLE);
		} else {
			mOpenDoorLayout.setVisibility(View.INVISIBLE);
			if (ApplicationIT.IS_CALL){
				mJGButton.setVisibility(View.GONE);
				answer();
			}
		}

	}

	private void initWH() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		widthPixels = dm.widthPixels;
		// Height keeps a 640:480 ratio with integer division: a 1080-pixel-wide screen gives
		// 1080*480/640 = 810.
		heightPixels = widthPixels * 480 / 640;
	}

	private void initIntent() {
		Intent intent = getIntent();
		doorName = intent.getStringExtra("doorName");
		doorIp = intent.getStringExtra("doorIp");
		videoType = intent.getIntExtra("videoType", 1);
	}

	private void initView() {
		setContentView(R.layout.layout_vi_port);
		mHeaderText = (TextView) findViewById(R.id.header_text);
		mSurfaceView = (SurfaceView) findViewById(R.id.surface);
		mOpenDoorLayout = (LinearLayout) findViewById(R.id.vi_panel_opendoorlayout);
		mJGButton = (Button) findViewById(R.id.vi_panel_jietingguaduan);
		btn_hungup = (Button) findViewById(R.id.btn_hungup);

		mSurfaceView.setKeepScreenOn(true);
		mSurfaceHolder = mSurfaceView.getHolder();
		// surfaceCreated fires once the surface is ready and passes it to TCVideoD.
		mSurfaceHolder.addCallback(VideoPhoneActivity.this);
		mSurfaceView.setOnClickListener(mClickListener);
		if (isTalk) {
			mJGButton.setText(getString(R.string.gua_duan));
			mJGButton.setBackgroundResource(R.drawable.guaji);
		}
		mOpenDoorLayout.setOnClickListener(mClickListener);
		mJGButton.setOnClickListener(mClickListener);
		btn_hungup.setOnClickListener(mClickListener);
		mSurfaceView.setVisibility(View.VISIBLE);
	}

	private TextView mHeaderText;
	Button btn_hungup;

	/**
	 * Field initializers run before onCreate, so this listener exists when initView attaches it.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.vi_panel_opendoorlayout: {// 开锁
				if(!TextUtils.isEmpty(otherid_string)){
					// Sends the unlock command with the fixed 640x480 size.
					TCIntercom.D_call(CommandTypeDDNS.CMD_UNLOCK, videoType, 640, 480, name, DeviceTypeCommunication.DEV_TYPE_PHONE, imei, otherid_string, DeviceTypeCommunication.DEV_TYPE_IN_DOOR, "", "");
				}else{
					Toast.makeText(context, getResources().getString(R.string.please_set_qrcode), Toast.LENGTH_LONG).show();

				}
			}
				break;
			case R.id.vi_panel_jietingguaduan: {// 接听 挂断
				// answer returns at once when isTalk is already true.
				answer();
			}
				break;

			case R.id.btn_hungup: {
				// The hang-up command is sent before the screen closes.
				guaji();
				finish();
			}
				break;
			// 双击检测，暂无处理
			case R.id.surface: {
				// Two taps less than 300 ms apart count as a double tap; taps at 1000 and 1250 ms
				// give 250 < 300.
				mLastTime = mCurTime;
				mCurTime = System.currentTimeMillis();
				if (mCurTime - mLastTime < 300) {
					int orientation = getResources().getConfiguration().orientation;
				}
			}
				break;
			case R.id.surface2: {
				mLastTime = mCurTime;
				mCurTime = System.currentTimeMillis();
				if (mCurTime - mLastTime < 300) {
					int orientation = getResources().getConfiguration().orientation;
				}
			}
				break;
			}
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while ringing or dialling sends the hang-up; during a talk the key is left to
		// super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK && !isTalk) {
			guaji();
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onResume() {
		super.onResume();
		// Cleared each time the screen returns to the foreground.
		beHungUp = false;
	}

	protected void onPause() {
		super.onPause();
	};

	/**
	 * The hang-up goes out before TCVideoD is destroyed and the receiver removed.
	 */
	protected void onDestroy() {
		LogTest.d(TAG + "onDestroy");
		ApplicationIT.IS_CALL = false;
		VideoParameters.CALL_BUSY = false;
		guaji();
		Constant.HAS_AV_PORT = false;
		TCVideoD.destroy();
		// isTalk is read here before it is reset a few lines below.
		if (!isTalk)
			RingtonePlayer.stopPlayer();
		if (VideoParameters.CALL_NOTIFICATION)
			VideoParameters.CALL_NOTIFICATION = false;
		isTalk = false;
		VideoParameters.ISSENDVIDEO = false;
		System.gc();
		unRegister();
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Config gets the width-derived size rather than the surface's own size, before TCVideoD
		// receives the holder.
		Config.VIDEO_WIDTH = widthPixels;
		Config.VIDEO_HEIGHT = heightPixels;
		TCVideoD.surfaceCreated(holder, widthPixels, heightPixels);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		TCVideoD.surfaceDestroyed();
	}

	class MyOrientationEventListener extends OrientationEventListener {

		public MyOrientationEventListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int rotation) {
		}
	}

	private void answer() {
		// The isTalk guard means the talk command and playback start at most once per call.
		if (!isTalk) {
			isTalk = true;
			RingtonePlayer.stopPlayer();
			// isTalk is already true even when no indoor id is set and no command is sent.
			if (!TextUtils.isEmpty(otherid_string)) {
				TCIntercom.D_call(CommandTypeDDNS.CMD_TALK, videoType, 640, 480, name, DeviceTypeCommunication.DEV_TYPE_PHONE, imei, otherid_string, DeviceTypeCommunication.DEV_TYPE_IN_DOOR, "", "");
			} else {
				Toast.makeText(context, getResources().getString(R.string.please_set_qrcode), Toast.LENGTH_LONG).show();

			}
			// Without an AV port only a log line is written; the ACTION_CALL_ANSWER_OK handler
			// also calls play.
			if (Constant.HAS_AV_PORT) {
				LogTest.e("-----------isTalkplay:");
				TCVideoD.play();
			} else {
				LogTest.e("-----------no av port:");
			}
		}
	}

	private void register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SETAVPORT);
		filter.addAction(ACTION_STOPSENDAVPORT);
		filter.addAction(ACTION_FINISHACTIVITY);
		filter.addAction(ACTION_CALL_ANSWER_OK);
		filter.addAction(ACTION_UDPCALLOVER);
		registerReceiver(mBroadcastReceiver, filter);

	}

	private void unRegister() {
		unregisterReceiver(mBroadcastReceiver);
	}

	private void guaji() {
		// beHungUp is set by ACTION_FINISHACTIVITY, so no over command is sent when the far side
		// ended the call.
		if (!beHungUp) {
			UDPSocketManager uDPSocketManager = SocketServerManager.get()
					.getUDPSocketManager();
			// The device id is read again and name rebuilt as that id followed by Date.toString().
			imei = uDPSocketManager.getCFGUtils().getProperty(ConfigurationTable.DEVICEID);
			name = imei + new Date().toString();
			TCIntercom.D_call(CommandTypeDDNS.CMD_OVER, videoType, 640, 480, name, DeviceTypeCommunication.DEV_TYPE_PHONE, imei, otherid_string, DeviceTypeCommunication.DEV_TYPE_IN_DOOR, "", "");
		} else {// 对方挂机 不发送挂机命令
			LogTest.i(TAG + "guaji:对方挂机 不发送挂机命令");
		}
	}

	/**
	 * Built as a field initializer, so register() in onCreate can use it.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_SETAVPORT)) {
				// 不处理
			} else if (intent.getAction().equals(ACTION_STOPSENDAVPORT)) {
				// 不处理
			} else if (intent.getAction().equals(ACTION_FINISHACTIVITY)) {
				// Set before finish so that onDestroy's guaji skips the over command.
				beHungUp = true;
				LogTest.d(TAG + "接收到对方挂机广播");
				finish();
			} else if (intent.getAction().equals(ACTION_CALL_ANSWER_OK)) {
				LogTest.d(TAG + "接收到对方摘机广播");
				if (mHeaderText != null)
					mHeaderText.setText(getString(R.string.zheng_zai_yu) + doorName + getString(R.string.tonghuazhong));
				// The far side answered: switch to the talk state and start playback; setting
				// isTalk also stops answer from sending CMD_TALK again.
				mJGButton.setText(getString(R.string.gua_duan));
				mJGButton.setBackgroundResource(R.drawable.guaji);
				mJGButton.setClickable(true);
				isTalk = true;
				TCVideoD.play();
			} else if (intent.getAction().equals(ACTION_UDPCALLOVER)) {
				LogTest.d(TAG + "接收到己方挂机广播");
				// beHungUp stays false here, so onDestroy still sends the over command.
				finish();
			}

		}
	};

}
