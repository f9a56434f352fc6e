/*
 * Settings screen that shows the app version and, once the intercom service is configured, the
 * room name, and sends taps on to the edit, host-address and QR scanning screens. A scanned code
 * leads to a bind request, and the unbind row asks for confirmation before it sends a delete
 * request; both requests go through TCIntercom.D_registerOrDelete. Each request shows a progress
 * dialog and schedules a MyTimerTask on stopTimer. Whichever comes first, the timer firing through
 * mHandler or the ACTION_REGISTER_OR_DELETE broadcast, closes the dialog. The receiver is
 * registered in onResume and removed in onPause, so replies that arrive while the screen is paused
 * are not handled.
 */
package com.ralraren.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirolor.intercom.TCIntercom;
import com.brirolor.intercom.TCService;
import com.brirolor.intercom.protocol.CommandTypeDDNS;
import com.brirolor.intercom.protocol.DeviceTypeCommunication;
import com.brirolor.intercom.util.CommonUtils;
import com.ralraren.R;
import com.ralraren.process.HostSelectProcess;
import com.ralraren.util.BroadCastAction;
import com.ralraren.util.DefaultToast;
import com.ralraren.util.LogTest;
import com.ralraren.util.ProgressDlgUtils;
import com.ralraren.util.SharedPreferencesUtil;
import com.zxing.activity.CaptureActivity;

import java.util.Timer;
import java.util.TimerTask;

public class CallSettingActivity extends BaseActivity {
	
	protected static final String TAG = "CallSettingActivity";

	private Context context;

	private LinearLayout mDDNSLayout;
	private LinearLayout mRoomNameLayout;
	private LinearLayout mVideoTypeLayout;
	private LinearLayout mHostLayout;

	private TextView mTextRoomName;
	private ImageView mBackImage;
	private TextView mVersionCode;
	private LinearLayout ll_setting_unbind;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int T_BIND = 0;
	public static final int T_UNBIND = 1;

    private int mBType = T_BIND;

	/**
	 * Broadcast actions this screen filters for: RETURNADDRESS carries host address options, and
	 * RETURNCONFIG reports a finished host configuration.
	 */
	public static final String RETURNBACK_ACTION = "com.ralraren.videophone_returnback_action";
	public static final String RETURNADDRESS_ACTION = "com.ralraren.videophone_returnaddress_action";
	public static final String RETURNCONFIG_ACTION = "com.ralraren.videophone_returnconfig_action";
	private HostSelectProcess mHostSelectProcess;
	/**
	 * Timer of the host query flow, cancelled in stopTimer(); it is separate from the stopTimer
	 * field, which times bind and unbind requests.
	 */
	private Timer mTimer;
	private int mCurrentUserId;

	/**
	 * Message code that the timeout task sends to mHandler, which then closes the progress dialog
	 * and shows the timeout toast.
	 */
	final int HANDER_STOPPRO = 0;
	private LinearLayout set_host_layout2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting);
		context = this;
		init();
		initHandler();
		initBroadCast();
	}

	/**
	 * View组件初始化
	 */
	private void init() {
		mVersionCode = (TextView)findViewById(R.id.set_version_code);
		// getVersion returns null when the package lookup fails, and isEmpty treats null as empty,
		// so the label then keeps its layout text.
		if(!TextUtils.isEmpty(getVersion())) {
			mVersionCode.setText(getVersion());
		}

		ll_setting_unbind = (LinearLayout) findViewById(R.id.ll_setting_unbind);
		mDDNSLayout = (LinearLayout) findViewById(R.id.set_ddns_layout);
		mRoomNameLayout = (LinearLayout) findViewById(R.id.set_roomname_layout);
		mVideoTypeLayout = (LinearLayout) findViewById(R.id.set_videotype_layout);
		mHostLayout = (LinearLayout) findViewById(R.id.set_host_layout);
		set_host_layout2 = (LinearLayout) findViewById(R.id.set_host_layout2);

		mTextRoomName = (TextView) findViewById(R.id.set_roomname);
		mBackImage = (ImageView) findViewById(R.id.bottom_back_image);

		ll_setting_unbind.setOnClickListener(mOnClickListener);
		mDDNSLayout.setOnClickListener(mOnClickListener);
		mBackImage.setOnClickListener(mOnClickListener);
		mVideoTypeLayout.setOnClickListener(mOnClickListener);
		mHostLayout.setOnClickListener(mOnClickListener);
		set_host_layout2.setOnClickListener(mOnClickListener);

		changedHE();
		// initData runs again in onResume, so the room name row also refreshes after the user
		// returns from the other screens.
		initData();

		// Made once per activity and cancelled in onDestroy; every bind and unbind request
		// schedules its timeout task on it.
		stopTimer = new Timer();
	}

	private Handler mHandler;
    @SuppressLint("HandlerLeak")
	private void initHandler() {
		// The handler is built on the main thread, so timeout messages sent from the Timer's
		// background thread are handled on the UI thread, where dialogs and toasts must run.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case HANDER_STOPPRO:
						ProgressDlgUtils.stopProgressDlg();
						Toast.makeText(context, R.string.regist_timeout, Toast.LENGTH_LONG).show();
						break;
				}
			};
		};
	}
	private void initBroadCast() {
		 
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.set_ddns_layout: {
					Intent intent = new Intent(CallSettingActivity.this, SettingEditActivity.class);
					startActivity(intent);
					break;
				}
				case R.id.set_videotype_layout: {
					Intent intent = new Intent(CallSettingActivity.this, SettingEditActivity.class);
					startActivity(intent);
					break;
				}
				case R.id.set_host_layout://主机地址设置
					// Scans with request code T_BIND; a scanned result then leads to submit().
					Intent intent = new Intent(context, CaptureActivity.class);
					startActivityForResult(intent, T_BIND);
					break;
				case R.id.ll_setting_unbind:
					// Unbinding needs a stored indoor device ID. With one, a confirmation dialog
					// appears; without one, the user is asked to scan a code first.
					String devIDString = SharedPreferencesUtil.getImei_Indoor(context);
					if(!TextUtils.isEmpty(devIDString)){
						showDialog(devIDString);
					}else{
						Toast.makeText(context, getResources().getString(R.string.please_set_qrcode), Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.set_host_layout2://主机地址设置
					Intent intent2 = new Intent(context, SetHostActivity.class);
					startActivity(intent2);
					break;
				case R.id.bottom_back_image:
					finish();
					break;
				default:
					break;
			}
		}
	};

	private void changedHE() {
		mHostLayout.setVisibility(View.VISIBLE);
		mDDNSLayout.setVisibility(View.VISIBLE);
	}

	private void initData() {
		// The room name row shows only while the service reports a configuration, and hides again
		// if it is no longer configured when the screen resumes.
		if (TCService.isConfiged()) {
			if (mRoomNameLayout.getVisibility() == View.GONE) {
				mRoomNameLayout.setVisibility(View.VISIBLE);
			}
			String name = TCService.getDeviceInfo().getRoomName();
			mTextRoomName.setText(name);
		} else {
			mRoomNameLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		changedHE();
		initData();
		// Pairs with unRegister in onPause, so the receiver holds one registration at a time.
		register();
		super.onResume();
	}

	@Override
	protected void onPause() {
		unRegister();
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case T_BIND:
				// A cancelled scan is ignored without a toast, and any other result but a scanned code
				// reports a scan failure.
				if (resultCode == CaptureActivity.RESULT_SCANNED) {
					submit();
				} else if(resultCode!=CaptureActivity.RESULT_CANCEL) {
					Toast.makeText(context, "scan fail", Toast.LENGTH_SHORT).show();
				}

				break;
			// Follows the same result rules as T_BIND, but a scanned code calls unbind().
			case T_UNBIND:
				if (resultCode == CaptureActivity.RESULT_SCANNED) {
					unbind();
				} else if(resultCode!=CaptureActivity.RESULT_CANCEL) {
					Toast.makeText(context, "scan fail", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	private void excuteHostAddressConfig() {
		LogTest.v(TAG + " excuteHostAddressConfig start");
		// The host process is made on first use and then reused; reset() runs before every
		// loadData().
		if(mHostSelectProcess == null) {
			mHostSelectProcess = new HostSelectProcess(context);
		}
		mHostSelectProcess.reset();

		mHostSelectProcess.loadData();
	}

	private void setHostAddressConfigInfo(int type, int count, String[] lists) {
		LogTest.v("setHostAddressConfigInfo");
		// Does nothing until a host query has created mHostSelectProcess.
		if(mHostSelectProcess != null) { 
			mHostSelectProcess.setHostAddressConfigInfo(type, count, lists);
		}
	}

	protected void  onDestroy() {
		super.onDestroy();
		// Cancels any pending timeout task so none fires after the activity is gone.
		stopTimer.cancel();
	}

	private void runMain() {
		// Posts to the UI thread so callers on any thread can show the unbind failure toast and
		// close the screen.
		runOnUiThread(new Runnable() {
			public void run() {
				DefaultToast.showToast(getApplicationContext(), getString(R.string.unbind_failure));
				CallSettingActivity.this.finish();
			}
		});
	}

	private void stopTimer() {
		// Clears the shared GET_DEV_RETURN flag and cancels the host query timer if one was
		// started.
		LogTest.GET_DEV_RETURN = false;
		if(mTimer != null)
			mTimer.cancel();
	}

	// 接收主机配置及绑定、解绑结果的广播
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DISMISSDIALOG_ACTION)) {
            } else if (intent.getAction().equals(STOPTIMER_ACTION)) {
            	stopTimer();
            } else if (intent.getAction().equals(RETURNADDRESS_ACTION)) {
            	LogTest.e(TAG + " return address br");
           
            	// The reply ends the host query's timer and progress dialog before the options are
            	// passed on.
            	if(mHostSelectProcess != null) { 
            		mHostSelectProcess.stopTimer();
            		mHostSelectProcess.closeProgressDialog();
            	}
            	
            	// Extras are read through getExtras(), so the broadcast must carry a bundle;
            	// missing int keys read as 0 and a missing array as null.
            	int type = intent.getExtras().getInt(HostSelectProcess.INTENT_TYPE);
            	int count = intent.getExtras().getInt(HostSelectProcess.INTENT_COUNT);
            	String[] lists = intent.getExtras().getStringArray(HostSelectProcess.INTENT_NAMES);
            	
            	setHostAddressConfigInfo(type, count, lists);
            } else if (intent.getAction().equals(RETURNCONFIG_ACTION )) {
            	
            	if(mHostSelectProcess != null) { 
            		mHostSelectProcess.stopTimer();
            		mHostSelectProcess.closeProgressDialog();
            	}
            	
            	initData();
          		DefaultToast.showToast(getApplicationContext(), getString(R.string.project_success));
            }else if ((intent.getAction().equals(BroadCastAction.ACTION_REGISTER_OR_DELETE))) {
				// A reply closes the progress dialog and cancels the timeout task, so the timeout
				// toast does not follow it.
				ProgressDlgUtils.stopProgressDlg();
				if(stopProTask != null)
					stopProTask.cancel();
				// Missing extras read as -1, so a reply with no result counts as a failure and
				// shows the failure text followed by -1.
				int type = intent.getIntExtra("type", -1);
				int result = intent.getIntExtra("result", -1);
				String reason = intent.getStringExtra("reason");
				if (type == CommandTypeDDNS.RegisterType.USERUNREGIST) {//解绑
					if(result == 1) {
						// A successful unbind clears the stored indoor ID, so the unbind row then
						// asks for a scanned code again.
						SharedPreferencesUtil.setImei_Indoor(CallSettingActivity.this,"");
						DefaultToast.showToast(getApplicationContext(), getString(R.string.logout_success));
					} else {
						if(!TextUtils.isEmpty(reason)){
							Toast.makeText(context,reason, Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(context,  getResources().getString(R.string.logout_fail)+result, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					// Any type other than the unregister one is handled as a registration reply.
					if(result == 1) {
						DefaultToast.showToast(getApplicationContext(), getString(R.string.success_regist));
					} else {
						if(!TextUtils.isEmpty(reason)){
							Toast.makeText(context,reason, Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(context,  getResources().getString(R.string.fail_regist)+result, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
        }
    };

    // 启动注册广播
    private void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DISMISSDIALOG_ACTION); 
        intentFilter.addAction(STOPTIMER_ACTION);
        intentFilter.addAction(RETURNBACK_ACTION);
		intentFilter.addAction(RETURNADDRESS_ACTION);
		intentFilter.addAction(RETURNCONFIG_ACTION);
		intentFilter.addAction(BroadCastAction.ACTION_REGISTER_OR_DELETE);
        // Context.RECEIVER_NOT_EXPORTED exists from API 33 (TIRAMISU); with it, broadcasts from
        // other apps do not reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, intentFilter);
        }
    }

    // 注销注册广播
    private void unRegister() {
        unregisterReceiver(mBroadcastReceiver);
    }

	private MyTimerTask stopProTask;
    private Timer stopTimer;

	private void submit(){
		// Binds this phone, identified by its IMEI, to the indoor unit ID saved from the scan;
		// with no saved ID, no request is sent.
		String myDevIDString = CommonUtils.getIMEI(context);
		String otherDevIDString = SharedPreferencesUtil.getImei_Indoor(context);
		int othDevType = DeviceTypeCommunication.DEV_TYPE_IN_DOOR;
		if (!TextUtils.isEmpty(otherDevIDString)) {
			ProgressDlgUtils.showProgressDlg(getResources().getString(R.string.regist_loading), context);
			stopProTask = new MyTimerTask();
			// If no reply arrives within 3000 ms, MyTimerTask closes the dialog and shows the
			// timeout toast.
			stopTimer.schedule(stopProTask, 3000);
			TCIntercom.D_registerOrDelete(CommandTypeDDNS.RegisterType.USERREGIST, "cellPhone", DeviceTypeCommunication.DEV_TYPE_PHONE, myDevIDString, otherDevIDString, othDevType, 1,
					SharedPreferencesUtil.getGtCid(this), "APP_ID_PLACEHOLDER",
					"APP_KEY_PLACEHOLDER","MASTER_SECRET_PLACEHOLDER");
		}else{
			Toast.makeText(context,  getResources().getString(R.string.please_set_qrcode), Toast.LENGTH_LONG).show();
		}
	}

	private void unbind(){
		String myDevIDString = CommonUtils.getIMEI(context);
		String unBindString = SharedPreferencesUtil.getImei_Indoor_unbind(context);
		String otherDevIDString = SharedPreferencesUtil.getImei_Indoor(context);
		int othDevType = DeviceTypeCommunication.DEV_TYPE_IN_DOOR;
		// Sends the delete only when the saved indoor ID is set and equals the saved unbind ID;
		// for example, saved "A" with unbind ID "B" shows error_unbind_code instead.
		if (!TextUtils.isEmpty(otherDevIDString)) {
			if(otherDevIDString.equals(unBindString)){
				if (!TextUtils.isEmpty(unBindString)) {
					ProgressDlgUtils.showProgressDlg(getResources().getString(R.string.regist_loading), context);
					stopProTask = new MyTimerTask();
					stopTimer.schedule(stopProTask, 3000);
					TCIntercom.D_registerOrDelete(CommandTypeDDNS.RegisterType.USERUNREGIST, "cellPhone",
							DeviceTypeCommunication.DEV_TYPE_PHONE, myDevIDString, unBindString,
							othDevType, 1, SharedPreferencesUtil.getGtCid(this),
							"APP_ID_PLACEHOLDER","APP_KEY_PLACEHOLDER",
							"MASTER_SECRET_PLACEHOLDER");
				}else{
					Toast.makeText(context,  getResources().getString(R.string.please_set_qrcode), Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(context,  getResources().getString(R.string.error_unbind_code), Toast.LENGTH_LONG).show();
			}
		}else{
			DefaultToast.showToast(context, R.string.unbind_code);
		}
	}
	
	/**
	 * Unbinds the device ID confirmed in the dialog directly, with a 5000 ms timeout instead of
	 * the 3000 ms that the other requests use.
	 */
	private void unBind(String devid){
		String myDevIDString = CommonUtils.getIMEI(context);
		int othDevType = DeviceTypeCommunication.DEV_TYPE_IN_DOOR;
		if (!TextUtils.isEmpty(devid)) {
			ProgressDlgUtils.showProgressDlg(getResources().getString(R.string.regist_loading), context);
			stopProTask = new MyTimerTask();
			stopTimer.schedule(stopProTask, 5000);
			TCIntercom.D_registerOrDelete(CommandTypeDDNS.RegisterType.USERUNREGIST, "cellPhone",
					DeviceTypeCommunication.DEV_TYPE_PHONE, myDevIDString, devid,
					othDevType, 1, SharedPreferencesUtil.getGtCid(this),
					"APP_ID_PLACEHOLDER","APP_KEY_PLACEHOLDER",
					"MASTER_SECRET_PLACEHOLDER");
		}else{
			DefaultToast.showToast(context, R.string.unbind_code);
		}
	}

	/**
	 * Only the positive button sends the unbind; the negative button just closes the dialog.
	 */
	private void showDialog(final String devId) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.tips);
		alertDialog.setMessage(R.string.is_unbind);
			alertDialog.setPositiveButton(R.string.que_ding, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					unBind(devId);
				}
			});
		alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.create().show();
	}

	/**
	 * Returns the package's versionName, or null if the lookup throws.
	 */
	public String getVersion() {
		String ver = null;
		PackageManager pm = getPackageManager();
		PackageInfo pinfo = null;
		try {
			pinfo = pm.getPackageInfo(getPackageName(), 0);
			ver = pinfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ver;
	}

	/**
	 * 定时
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's thread, so it only posts HANDER_STOPPRO to mHandler and does not
			// touch views itself.
			mHandler.sendEmptyMessage(HANDER_STOPPRO);
		}
	}
}
