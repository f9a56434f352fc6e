/*
 * Presents the home screen with three image buttons. Two of them open DoorActivity with a center
 * or door request type, but only after TCIntercom reports a non-empty server ip, and the third
 * opens CallSettingActivity for a result. onCreate fixes portrait orientation, wires the buttons,
 * prepares a cancelable progress dialog and registers the push SDK services. A broadcast receiver
 * is registered in onResume and removed in onPause, so it reacts only while this screen is in
 * front; it can close the dialog, stop the fetch timer or check a received device list. A loading
 * step pairs the dialog with a one-shot timer through a shared static flag.
 */
package com.ralraren.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.igexin.sdk.PushManager;
import com.brirolor.intercom.TCIntercom;
import com.brirolor.intercom.TCService;
import com.brirolor.intercom.net.model.RetInfo;
import com.brirolor.intercom.protocol.CommandTypeDDNS;
import com.ralraren.R;
import com.ralraren.net.server.DemoIntentService;
import com.ralraren.net.server.DemoPushService;
import com.ralraren.util.DefaultToast;
import com.ralraren.util.LogTest;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/*
 * this is the main program page
 * 主页面，可以选择可视门口机呼叫、小区管理中心呼叫，还能进入设置页面
 */
public class MainActivity extends BaseActivity {
	private ImageView mMk2;
	private ImageView mMk3;
	private ImageView mMk4;
	private Timer mTimer = null;
	private ProgressDialog mProgressDialog = null;
	private ArrayList<RetInfo> mInfoLists = null;
	private int mDevType = 0;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.mokuai2:
				// Sets a shared static flag before the check: 0 for the center list, 1 for the
				// door list.
				LogTest.isKaiSuo = 0;
				// A null or empty server ip blocks navigation and shows a hint to set up the host
				// first.
				if (TCIntercom.getServerIp() != null
						&& !TCIntercom.getServerIp().equals("")) {
					intent = new Intent(MainActivity.this,
							DoorActivity.class);
					intent.putExtra("reqType",
							CommandTypeDDNS.GetDoorType.REQUEST_CENTER);
					startActivity(intent);
				} else {
					DefaultToast.showToast(getApplicationContext(),
							getString(R.string.first_host_project));
				}
				break;
			case R.id.mokuai3:
				LogTest.isKaiSuo = 1;
				if (TCIntercom.getServerIp() != null
						&& !TCIntercom.getServerIp().equals("")) {
					intent = new Intent(MainActivity.this,
							DoorActivity.class);
					intent.putExtra("reqType",
							CommandTypeDDNS.GetDoorType.REQUEST_DOOR);
					startActivity(intent);
				} else {
					DefaultToast.showToast(getApplicationContext(),
							getString(R.string.first_host_project));
				}
				break;
			case R.id.mokuai4:
				intent = new Intent(MainActivity.this,
						CallSettingActivity.class);
				// Uses request code 0; onActivityResult only forwards to the superclass.
				MainActivity.this.startActivityForResult(intent, 0);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		initView();
		initListener();
		bServer();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(true);
		// initialize runs first with DemoPushService, then DemoIntentService is registered for
		// push intents, both on the application context.
		registGTPush();
	}



	private void registGTPush() {
		PushManager.getInstance().initialize(this.getApplicationContext(),
				DemoPushService.class);
		PushManager.getInstance().registerPushIntentService(
				this.getApplicationContext(), DemoIntentService.class);

	}

	private void bServer() {
	}

	private void unbServer() {
		// Runs from onDestroy, passing this activity to TCService.uninit.
		TCService.uninit(this);
	}

	private void initView() {
		mMk2 = (ImageView) findViewById(R.id.mokuai2);
		mMk3 = (ImageView) findViewById(R.id.mokuai3);
		mMk4 = (ImageView) findViewById(R.id.mokuai4);
	}

	private void initListener() {
		mMk2.setOnClickListener(mOnClickListener);
		mMk3.setOnClickListener(mOnClickListener);
		mMk4.setOnClickListener(mOnClickListener);
	}

	private void loadData() {

		// The flag is cleared first; if anything sets it true before the 2800 ms timer fires, the
		// timer treats the load as answered.
		LogTest.GET_DEV_RETURN = false;
		startTimer();
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onPause() {
		unRegister();
		super.onPause();
	}

	@Override
	protected void onResume() {
		register();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		unbServer();
		super.onDestroy();
	}

	private void startTimer() {

		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs once on the Timer's background thread after 2800 ms. If the flag is still
				// false it closes the dialog and shows the "cannot get data" toast, otherwise it
				// only resets the flag. The timer cancels itself either way, so the task never
				// repeats.
				if (LogTest.GET_DEV_RETURN == false) {
					closeProgressDialog();
					runMain();
				} else {
					LogTest.GET_DEV_RETURN = false;
				}
				mTimer.cancel();
			}
		}, 2800);
	}
	private void runMain(){
		// The toast is posted to the UI thread because this is reached from the TimerTask thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				DefaultToast.showToast(getApplicationContext(), getString(R.string.cannot_get_data));
			}
		});
	}


	private void stopTimer() {
		// Resetting the flag and cancelling discards the pending task if it has not started; the
		// null check covers calls made before startTimer has created a timer.
		LogTest.GET_DEV_RETURN = false;
		if (mTimer != null) {
			mTimer.cancel();
		}

	}

	private void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent
					.getAction()
					.equals(DISMISSDIALOG_ACTION)) {
				closeProgressDialog();
			} else if (intent.getAction().equals(
					STOPTIMER_ACTION)) {
				stopTimer();
			} else if (intent
					.getAction()
					.equals(DOORCENTERLISTINFO_ACTION)) {
				mInfoLists = intent
						.getParcelableArrayListExtra(INTENT_DCLIST);
				// Defaults to 0 when the device-type extra is absent.
				mDevType = intent
						.getIntExtra(
								INTENT_DCDEVICETYPE,
								0);

				// A null or empty list shows the "cannot search door" toast.
				if (mInfoLists != null && mInfoLists.size() > 0) {
					for (int i = 0; i < mInfoLists.size(); i++) {
					}
				} else {
					DefaultToast.showToast(getApplicationContext(),
							getString(R.string.cannot_search_door));
				}

			}
		}
	};


	private void register() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction(DISMISSDIALOG_ACTION);
		intentFilter
				.addAction(STOPTIMER_ACTION);
		intentFilter
				.addAction(DOORCENTERLISTINFO_ACTION);
		// On API 33 and later the receiver is registered as not exported, limiting it to
		// broadcasts from this app.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mBroadcastReceiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, intentFilter);
		}
	}

	private void unRegister() {
		// Pairs with register in onResume; unregistering a receiver that is not registered throws,
		// so the two calls must stay balanced.
		unregisterReceiver(mBroadcastReceiver);
	}
}
