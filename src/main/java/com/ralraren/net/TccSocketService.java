/*
 * Registers the phone with the intercom library and turns each listener callback into a broadcast
 * or an activity launch for the UI. onCreate initialises the library with an identifier from
 * CommonUtils.getIMEI, subscribes this service, and fetches the power and keyguard managers that
 * acquireLock needs. Call handling spreads state across callbacks: static flags in
 * VideoParameters, ApplicationIT and Constant, plus isCall, beCallType and the door fields set by
 * onD_Call or onD_AswOk and read by onD_GetAVPort. After onD_Call or onD_AswOk, a thread checks
 * after ten seconds whether an audio/video port arrived. onHungup releases the wake and keyguard
 * locks.
 */
package com.ralraren.net;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import com.brirolor.intercom.TCIntercom;
import com.brirolor.intercom.TCIntercomListener;
import com.brirolor.intercom.TCService;
import com.brirolor.intercom.TCVideoD;
import com.brirolor.intercom.db.helper.ConfigurationTable;
import com.brirolor.intercom.net.model.Door;
import com.brirolor.intercom.net.model.RetInfo;
import com.brirolor.intercom.net.server.SocketServerManager;
import com.brirolor.intercom.net.server.UDPSocketManager;
import com.brirolor.intercom.protocol.CommandTypeDDNS;
import com.brirolor.intercom.protocol.DeviceTypeCommunication;
import com.brirolor.intercom.protocol.VideoTypeCommunication;
import com.brirolor.intercom.util.CommonUtils;
import com.ralraren.process.HostSelectProcess;
import com.ralraren.ui.ApplicationIT;
import com.ralraren.ui.BaseActivity;
import com.ralraren.ui.CallSettingActivity;
import com.ralraren.ui.VideoPhoneActivity;
import com.ralraren.util.BroadCastAction;
import com.ralraren.util.Constant;
import com.ralraren.util.LogTest;
import com.ralraren.util.RingtonePlayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据分发服务
 * 
 */
public class TccSocketService extends Service implements
		TCIntercomListener {
	private static String TAG = "TccSocketService:Phone:";// 设置TAG，方便日志管理 方便查问题


	private Context mContext;

	/**
	 * Action of the broadcast sent by onDevRegis. Receivers must filter on this exact string.
	 */
	public static String register_action = "register_action";
	/**
	 * Read once in onCreate. When it is empty, onIncomingCall and onAcceptCall skip the video
	 * setup.
	 */
	String Imei;

	@Override
	public void onCreate() {
		super.onCreate();
		LogTest.v("TccSocketService start");
		
		mContext = this;
		
		Imei = CommonUtils.getIMEI(mContext);
		int deviceType = DeviceTypeCommunication.DEV_TYPE_PHONE;
		// The library is initialised before the listener is added, and initLock follows so
		// pManager and mKeyguardManager are set before any onD_GetAVPort can call acquireLock.
		TCService.init(mContext, Imei, deviceType);
		TCService.addTCIntercomListener(this);
		
		initLock();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogTest.v("TccSocketService onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onRegirstOrDelete(int type, int result, String reason) {
		LogTest.i(TAG + ":onRegirstOrDelete:" + result + " " + reason);
		// type, result and reason are forwarded unchanged as extras.
		Intent resultIntent = new Intent(BroadCastAction.ACTION_REGISTER_OR_DELETE);
		resultIntent.putExtra("type", type);
		resultIntent.putExtra("result", result);
		resultIntent.putExtra("reason", reason);
		mContext.sendBroadcast(resultIntent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding isn't supported, so the service is used only as a started service.
		return null;
	}

	@Override
	public void onDeviceAddress(int type, int count, String[] names) {
		
		LogTest.e(TAG + ":" + "receive:" + "onDeviceAddress");
		LogTest.i("type" + type);
		// names must not be null, because this loop dereferences it before the broadcast is built.
		for (int i = 0; i < names.length; i++) {
			LogTest.i(i + ":" + names[i]);
		}
		
		// CallSettingActivity's receiver reads type, count and names under the HostSelectProcess
		// keys.
		Bundle bundle = new Bundle();
		bundle.putInt(HostSelectProcess.INTENT_TYPE, type);
		bundle.putInt(HostSelectProcess.INTENT_COUNT, count);
		bundle.putStringArray(HostSelectProcess.INTENT_NAMES, names);
		Intent addressIntent = new Intent(CallSettingActivity.RETURNADDRESS_ACTION);
		addressIntent.putExtras(bundle);
		mContext.sendBroadcast(addressIntent);

		
	}

	@Override
	public void onDeviceConfig() {
		LogTest.i(TAG + ":" + "receive:" + "onDeviceConfig");
		// Carries no extras and only signals that configuration arrived.
		Intent configIntent = new Intent(CallSettingActivity.RETURNCONFIG_ACTION);
		mContext.sendBroadcast(configIntent);
	}

	@Override
	public void onDeviceLists(ArrayList<RetInfo> retc) {
		LogTest.i(TAG + ":" + "receive:" + "onDeviceLists");
		if(retc != null){
			//先停止定时器
			sendBroadcast(new Intent(BaseActivity.STOPTIMER_ACTION));
			//dismiss对话框
			sendBroadcast(new Intent(BaseActivity.DISMISSDIALOG_ACTION));
			
			// An empty list is still broadcast, only without the device-type extra, so receivers
			// need a default for that extra.
			Intent centerlistIntent = new Intent(BaseActivity.DOORCENTERLISTINFO_ACTION);
			centerlistIntent.putParcelableArrayListExtra(BaseActivity.INTENT_DCLIST, retc);
			if (!retc.isEmpty()) { // 列表里的设备同属一类，界面按类型选背景
				centerlistIntent.putExtra(BaseActivity.INTENT_DCDEVICETYPE, retc.get(0).getType());
			}
			sendBroadcast(centerlistIntent);
		}else{
			LogTest.e("onDeviceLists:信息为空");
		}
		
	}

	@Override
	public void onDeviceCenterConfig(String ip, int port, int userId) {
		LogTest.i(TAG + ":" + "receive:" + "onDeviceCenterConfig");
	}

	@Override
	public void onDeviceDoorConfig(String ip, int port,
			int userId) {
		LogTest.i(TAG + ":" + "receive:" + "onDeviceDoorConfig");
	}

	@Override
	public void onMessage(String sender, String content) {
		LogTest.i(TAG + ":" + "receive:" + "onMessage");
	}

	/**
	 * Only onD_GetAVPort touches this field: it becomes "1" when empty and is then sent as the
	 * "type" extra.
	 */
	String nameString;

	@Override
	public void onIncomingCall(String dstIP, int dstPort, int userId,
			String roomName, int callType, int videoType) {
		LogTest.i(TAG + ":" + "receive:接收到呼叫命令" + "onIncomingCall");
		// While CALL_BUSY is set, an incoming call is dropped entirely: no reply, no activity and
		// no ringtone.
		if(!VideoParameters.CALL_BUSY){
			VideoParameters.CALL_IN = true;
			VideoParameters.CALL_OUT = false;
			VideoParameters.CALL_NOTIFICATION = true;
			
			// 传回应答表示接收到了呼叫
			TCIntercom.udpCallPermitted(dstIP, dstPort, videoType, userId,
					callType);
	
			// 如果收到了呼叫，进行视频的配置
			if(!TextUtils.isEmpty(Imei)){
				int deviceType = DeviceTypeCommunication.DEV_TYPE_PHONE;
				// The resolution argument is fixed at 320x240 here, whereas onD_Call chooses it
				// from the video width.
				TCVideoD.initVideoConfig(videoType, deviceType, VideoTypeCommunication.H264_320_240, Imei);
			}
	
			// roomName must be non-null since it is trimmed. The caller's address, port, user id,
			// call type and video type go to the activity.
			Intent connect = new Intent().setClass(mContext,
					VideoPhoneActivity.class)
					.addFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
					.putExtra("sendPort", 7800)
					.putExtra("dstIP", dstIP)
					.putExtra("dstPort", dstPort)
					.putExtra("doorName", roomName.trim())
					.putExtra("UserId", userId)
					.putExtra("callType", callType)
					.putExtra("videoType", videoType)
					.putExtra("trans", true);
			startActivity(connect);
			// Music is paused before the ringtone starts, so the two don't play together.
			pauseMusic(mContext);
	
			// Stop, init, start: the same sequence every ringtone restart in this class uses.
			RingtonePlayer.stopPlayer();
			RingtonePlayer.initPlayer(mContext);
			RingtonePlayer.startPlayer();
		}
	}

	/**
	 * Set by onAcceptCall and onD_AswOk and cleared in onD_GetAVPort, where it picks which of the
	 * two activity launches runs.
	 */
	boolean isCall=false;
	
	@Override
	public void onAcceptCall(String dstIP, int dstPort, int userId,
			String roomName, int callType, int videoType) {
		LogTest.i(TAG + ":" + "receive:接收到呼叫对方有应答" + "onAcceptCall");
		
		VideoParameters.CALL_IN = false;
		VideoParameters.CALL_OUT = true;
		VideoParameters.CALL_NOTIFICATION = false;
		VideoParameters.CALL_RETURN = true;
		
		// The ringtone restarts for every callType except 1.
		if (callType != 1) {
			// 重新播放铃声
			RingtonePlayer.stopPlayer();
			RingtonePlayer.initPlayer(mContext);
			RingtonePlayer.startPlayer();
		}

		// 如果收到了呼叫，进行视频的配置
		if(!TextUtils.isEmpty(Imei)){
			int deviceType = DeviceTypeCommunication.DEV_TYPE_PHONE;
			TCVideoD.initVideoConfig(videoType, deviceType, VideoTypeCommunication.H264_320_240, Imei);
		}
		// 对方已应答：随后的 onD_GetAVPort 走应答分支，与 onD_AswOk 相同
		beCallType = videoType;
		isCall = true;
		Intent connect = new Intent().setClass(mContext,
				VideoPhoneActivity.class)
				.addFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
				.putExtra("sendPort", 7800)
				.putExtra("dstIP", dstIP).putExtra("dstPort", dstPort)
				.putExtra("doorName", roomName.trim())
				.putExtra("callType", callType)
				.putExtra("videoType", videoType).putExtra("trans", true);
		// Unlike onIncomingCall, this call passes no UserId extra.
		startActivity(connect);
	}

	@Override
	public void onAnswer() {
		LogTest.i(TAG + ":" + "receive:接收到对方摘机命令" + "onAnswer");
		// The ringtone stops before VideoPhoneActivity is told the other side picked up.
		RingtonePlayer.stopPlayer();
		// 广播对方已摘机
		mContext.sendBroadcast(new Intent(VideoPhoneActivity.ACTION_CALL_ANSWER_OK));
	}

	@Override
	public void onCallFail() {
		LogTest.i(TAG + ":" + "receive:接收到拒绝呼叫命令 " + "onCallFail");
		// Only CALL_IN, CALL_OUT and IS_CALL are reset. CALL_NOTIFICATION and CALL_RETURN keep
		// their values.
		VideoParameters.CALL_IN = false;
		VideoParameters.CALL_OUT = false;
		ApplicationIT.IS_CALL = false;
	}
	
	

	@Override
	public void onHungup(int status) {
		LogTest.i(TAG + ":" + "receive:接收到挂机命令" + "onHungup");
		//释放唤醒锁，允许手机休眠。
		releaseLock();
		
		// 停止播放来电铃声
		RingtonePlayer.stopPlayer();

		// 0 closes the call screen and 1 ends the UDP session. Any other status is only logged,
		// after the locks and ringtone have already been stopped.
		if (status == 0) {
			LogTest.d("对方挂机");
			// 通知结束界面
			sendBroadcast(new Intent(VideoPhoneActivity.ACTION_FINISHACTIVITY));
		} else if (status == 1) {
			LogTest.d("已方挂机");
			// 通知结束udp通信
			sendBroadcast(new Intent(VideoPhoneActivity.ACTION_UDPCALLOVER));
		} else {
			LogTest.e("status = " + status);
		}

	}

	@Override
	public void onDevRegis(int state, String msg) {
		LogTest.i(TAG + ":" + "receive:注册设备" + msg + msg);
		// state goes out as the "status" extra on register_action.
		Intent registerIntent = new Intent(register_action);
		registerIntent.putExtra("status", state);
		mContext.sendBroadcast(registerIntent);
	}

	@Override
	public void onDevDelete(int isSuccess, String msg) {
		// 删除设备反馈
		LogTest.i(TAG + ":" + "receive:删除设备" + isSuccess + msg);

	}

	@Override
	public void onCallDefault(int isSuccess, String msg) {
		// 设置默认设备反馈
		LogTest.i(TAG + ":" + "receive:设置默认设备" + isSuccess
				+ msg);
	}

	@Override
	public void onRebootDevice(int isSuccess, String msg) {
		// 重启设备反馈
		LogTest.i(TAG + ":" + "receive:重启设备" + isSuccess + msg);
	}

	/**
	 * Sends the music-service pause command as a broadcast. Only a player listening for that
	 * action reacts.
	 */
	private void pauseMusic(Context context) {
		Intent i = new Intent();
		i.setAction("com.android.music.musicservicecommand.pause");
		i.putExtra("command", "pause");
		context.sendBroadcast(i);
	}

	/**
	 * Saved by onD_Call and read by the non-isCall branch of onD_GetAVPort. If onD_Call is skipped
	 * because the line is busy, they keep the previous call's values.
	 */
	String mDoorName,mDoorIp;
	int mVideoType;
	/**
	 * videoType saved by onD_AswOk or onAcceptCall for the isCall branch of onD_GetAVPort.
	 */
	int beCallType;
	@Override
	public void onD_Call(int videoType, int videoWidth, int videoHeight, String otherName, int otherType,
			String otherDevId, String doorName, String doorIp) {
		LogTest.i(TAG + ":" + "receive:onD_Call");
		LogTest.i(TAG + ":" + "receive:onD_Call " + "videoType = " + videoType + " " + videoWidth + " " + videoHeight);
		int floatOrBig = 0;
		// Example: width 640 gives H264_640_480, while 320 or any other width gives H264_320_240.
		if(videoWidth == 640){
			floatOrBig = VideoTypeCommunication.H264_640_480;
		}else{
			floatOrBig = VideoTypeCommunication.H264_320_240;
		}
		
		// doorName must be non-null. "0" sets CALL_TYPE to "0", and any other name sets "1".
		if(doorName.equals("0")){
			ApplicationIT.CALL_TYPE = "0";
		}else{
			ApplicationIT.CALL_TYPE = "1";
		}
		//先查询当前设备状态，如果不处于呼出状态，才能呼出
		if(!VideoParameters.CALL_BUSY){
			ApplicationIT.IS_CALL = false;
			
			UDPSocketManager udpsocketmanager = SocketServerManager.get()
					.getUDPSocketManager();
			// The alias is the configured device id plus a fixed suffix, for example "A1" becomes
			// "A1手机".
			String deviceNo = udpsocketmanager.getCFGUtils().getProperty(ConfigurationTable.DEVICEID);
			String deviceAlias = deviceNo + "手机";
			// Replies ASW_OK to the door identified by otherDevId, doorName and doorIp, with this
			// phone as DEV_TYPE_PHONE.
			TCIntercom.D_call(CommandTypeDDNS.ASW_OK, videoType, videoWidth, videoHeight, deviceAlias,
					DeviceTypeCommunication.DEV_TYPE_PHONE, deviceNo, otherDevId, DeviceTypeCommunication.DEV_TYPE_IN_DOOR, doorName, doorIp);
			// Video is set up with the resolution chosen above, and the port-timeout thread starts
			// before the door fields are stored.
			TCVideoD.initVideoConfig(videoType, DeviceTypeCommunication.DEV_TYPE_PHONE, floatOrBig, deviceNo);
			noAVPort();
			mDoorName = doorName;
			mDoorIp = doorIp;
			mVideoType = videoType;
			
		}
	}

	@Override
	public void onD_AswOk(int videoType, int videoWidth, int videoHeight, String otherName, int otherType,
			String otherDevId) {
		LogTest.i(TAG + ":" + "receive:onD_AswOk");
		LogTest.i(TAG + ":" + "receive:onD_AswOk " + "videoType = " + videoType + " " + videoWidth + " " + videoHeight);
		
		// IS_CALL becomes true here, while onD_Call and onCallFail set it back to false.
		ApplicationIT.IS_CALL = true;
		
		UDPSocketManager udpsocketmanager = SocketServerManager.get()
				.getUDPSocketManager();
		String deviceNo = udpsocketmanager.getCFGUtils().getProperty(ConfigurationTable.DEVICEID);
		String deviceAlias = deviceNo + "手机";
		// The width and height aren't mapped here, so the resolution is passed as H264_UNKNOWN.
		TCVideoD.initVideoConfig(videoType, DeviceTypeCommunication.DEV_TYPE_PHONE, VideoTypeCommunication.H264_UNKNOWN, deviceNo);
		noAVPort();
		// Same state as onAcceptCall sets, so the next ASW_OK port callback takes the isCall
		// branch.
		beCallType = videoType;
		isCall = true;
	}
	@Override
	public void onD_GetAVPort(int key) {
		LogTest.i(TAG + "onD_GetAVPort" + key);
		// Only the ASW_OK key acts. Any other key is logged and ignored.
		if(key == CommandTypeDDNS.ASW_OK){
			// Read by the noAVPort thread when its wait ends, to decide whether to destroy the
			// video.
			Constant.HAS_AV_PORT = true;
			TCVideoD.cancelGetAVPort();
			if(isCall){
				isCall=false;
				if(TextUtils.isEmpty(nameString)){
					nameString = "1";
				}
				// This branch sends empty doorName and doorIp strings, while the other branch
				// omits them when empty.
				Intent connect = new Intent().setClass(mContext,
						VideoPhoneActivity.class)
						.addFlags(
								Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
						.putExtra("doorName", "")
						.putExtra("doorIp", "").putExtra("type", nameString).putExtra("videoType", beCallType);
				startActivity(connect);
			}else{
				//点亮屏幕
				acquireLock();
				
				// The ringtone restarts only here in the port callback, after the screen lock has
				// been taken.
				RingtonePlayer.stopPlayer();
				RingtonePlayer.initPlayer(mContext);
				RingtonePlayer.startPlayer();
				Intent connect = new Intent().setClass(mContext,
						VideoPhoneActivity.class)
						.addFlags(
								Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				// When a field is empty, the extra is left out rather than sent as "".
				if(!TextUtils.isEmpty(mDoorName)){
					connect.putExtra("doorName", mDoorName);
				}
				if(!TextUtils.isEmpty(mDoorIp)){
					connect.putExtra("doorIp", mDoorIp);
				}
				connect.putExtra("videoType", mVideoType);
				startActivity(connect);
			}
		}
	}

	@Override
	public void onUnlock() {
		
	}
	@Override
	public void onD_GetRoomDoorInf(int cmd, int number, int otherType, String otherImei,
			List<Door> list) {
		LogTest.i(TAG + "onD_GetRoomDoorInf");
		// list must be non-null, since toString is called on it before the broadcast.
		LogTest.v(TAG + "onD_GetRoomDoorInf" + list.toString());
		Intent intent = new Intent(BroadCastAction.ACTION_GET_DOORINF);
		Bundle bundle = new Bundle();
		// The cast throws ClassCastException unless the list is Serializable. An ArrayList passes.
		bundle.putSerializable("doors", (Serializable)list);
		intent.putExtras(bundle);
		mContext.sendBroadcast(intent);
	}

	@Override
	public void onD_GetCenterInf(int cmd, int number, int otherType, String otherImei,
			List<Door> list) {
		LogTest.i(TAG + "onD_GetCenterInf");
		
		LogTest.v(TAG + "onD_GetCenterInf" + list.toString());
		// Same bundle layout as onD_GetRoomDoorInf under the key "doors", but with the centre
		// action.
		Intent intent = new Intent(BroadCastAction.ACTION_GET_CENTERINF);
		Bundle bundle = new Bundle();
		bundle.putSerializable("doors", (Serializable)list);
		intent.putExtras(bundle);
		mContext.sendBroadcast(intent);
		
	}
	/**
	 * Static so the static acquireLock and releaseLock can reach them. pManager and
	 * mKeyguardManager stay null until initLock runs, and acquireLock needs both.
	 */
	private static PowerManager pManager = null;
	private static PowerManager.WakeLock mWakeLock = null;
	private static KeyguardManager mKeyguardManager = null;
	private static KeyguardManager.KeyguardLock mKeyguardLock = null;
	private void initLock() {
		LogTest.v(TAG+"initLock");
		pManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		mKeyguardManager = (KeyguardManager) this.getSystemService(KEYGUARD_SERVICE);
	}
	
	@SuppressWarnings("deprecation")
	public static void acquireLock() {
		LogTest.v(TAG+"acquireLock");
		// A held lock is released first, so at most one wake lock and one keyguard lock are held
		// at a time.
		if(mWakeLock != null)
			releaseLock();
		
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, SCREEN_BRIGHT keeps it
		// bright, and ON_AFTER_RELEASE keeps it on briefly after release.
		mWakeLock = pManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE
				| PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "VideoPhoneTag");
		mWakeLock.acquire();
		mKeyguardLock = mKeyguardManager.newKeyguardLock("VideoPhoneTag");
		// The lock screen stays disabled until releaseLock calls reenableKeyguard.
		mKeyguardLock.disableKeyguard();

	}
	
	public static void releaseLock() {
		LogTest.v(TAG+"releaseLock");
		// The null checks let releaseLock run when nothing is held, for example on a hang-up with
		// no earlier port callback.
		if(mWakeLock != null){
			mWakeLock.release();
			mWakeLock = null;
		}
		
		if(mKeyguardLock != null){
			mKeyguardLock.reenableKeyguard();
			mKeyguardLock = null;
		}
		
	}
	
	/**
	 * 超时获取不到端口，关闭摄像头。
	 */
	private void noAVPort() {
		// Each call starts its own thread with no cancellation, so two quick calls make two
		// separate checks.
		new Thread() {
			@Override
			public void run() {
				try {

					// 等待获取音视频端口
					sleep(10000);
					// 判断是否获取到了音视频端口
					if (!Constant.HAS_AV_PORT) {
						LogTest.w(TAG
								+ "onCMD_CALL: 获取音视频端口超时");
						TCVideoD.cancelGetAVPort();
						TCVideoD.destroy();
					} else {
						LogTest.i(TAG
								+ "onCMD_CALL: 成功获取音视频端口");
						TCVideoD.cancelGetAVPort();
					}

				} catch (InterruptedException e) {
					// An interrupt only prints the stack trace, and neither cancel nor destroy
					// runs.
					e.printStackTrace();
				}
			};
		}.start();
	}

}
