/*
 * Lets the user register this phone with the indoor unit whose identifier is stored in
 * preferences, and send delete, default-call and reboot commands to a numeric user id through
 * TCIntercom. In onCreate, init must run before register and initListener, because it builds the
 * receiver, the list and the timer they use. A register request shows a progress dialog and
 * schedules a three-second MyTimerTask. Whichever comes first dismisses the dialog: the
 * ACTION_REGISTER_OR_DELETE broadcast, or the task posting HANDER_STOPPRO to mHandler. onDestroy
 * unregisters the receiver and cancels the timer.
 */
package com.ralraren.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brirolor.intercom.TCIntercom;
import com.brirolor.intercom.TCService;
import com.brirolor.intercom.protocol.DeviceTypeCommunication;
import com.brirolor.intercom.util.CommonUtils;
import com.ralraren.R;
import com.ralraren.net.TccSocketService;
import com.ralraren.util.BroadCastAction;
import com.ralraren.util.DefaultToast;
import com.ralraren.util.LogTest;
import com.ralraren.util.ProgressDlgUtils;
import com.ralraren.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SetHostActivity extends BaseActivity {

	TextView tv_imei;
	EditText et_qi;
	EditText et_dong;
	EditText et_ceng;
	EditText et_fang;
	EditText et_dan_yuan;
	Button bn_sure;
	Button bn_reboot;
	Button bn_call_def;
	Button bn_delete;
	EditText et_userid;
	Context context;
	/**
	 * Reused buffer for the five address fields, cleared and refilled on each confirm click.
	 */
	List<String> list;
	BroadcastReceiver mBroadcastReceiver;
	/**
	 * Read once in init and checked by the confirm button, while submit reads the preference
	 * again.
	 */
	String imei_indoor;
	private Handler mHandler;
	/**
	 * Latest timeout task; a register/delete result cancels it so the timeout toast does not
	 * follow.
	 */
	private MyTimerTask stopProTask;
	/**
	 * One timer for every timeout task; once cancelled in onDestroy it cannot schedule again.
	 */
	private Timer stopTimer;
	final int HANDER_STOPPRO = 0;
	/**
	 * Operation code passed as the first argument of D_registerOrDelete.
	 */
	static int USE_REGIST = 0;
	/**
	 * Filled by setCid as the last step of onCreate and sent with each register request; empty
	 * until then.
	 */
	String cid="";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_set_host);
		init();
		initHandler();
		initView();
		register();
		initListener();
		loadView();
		setCid();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with register() in onCreate.
		unregisterReceiver(mBroadcastReceiver);
		// Discards any pending timeout so it cannot post to mHandler after the screen is gone.
		stopTimer.cancel();
	}
	

	
	private void setCid(){
		this.cid = SharedPreferencesUtil.getGtCid(this);
	}
	
	@SuppressLint("HandlerLeak") 
	private void initHandler(){
		// The no-argument Handler binds to the looper of the thread that creates it, here the main
		// thread, so the timer thread's message is handled where UI calls are allowed.
		mHandler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				// Posted by MyTimerTask three seconds after submit, unless a result broadcast
				// cancels the task first.
				case HANDER_STOPPRO:
					ProgressDlgUtils.stopProgressDlg();
					Toast.makeText(context, R.string.regist_timeout , Toast.LENGTH_LONG).show();
					break;
				}
			};
		};
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	private void loadView() {
		//查看ime号
		String myDevIDString = CommonUtils.getIMEI(context);
		if(!TextUtils.isEmpty(myDevIDString)) {
			tv_imei.setText(myDevIDString);
		} else {
			// The literal text null is shown when no device id is available.
			tv_imei.setText("null");
		}
		
		et_qi.setText("33");
		et_dong.setText("34");
		et_dan_yuan.setText("35");
		et_ceng.setText("01");
		et_fang.setText("02");
		et_userid.setText("100001"); 
	}

	private void initListener() {

		bn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// submit receives this list but builds its request from identifiers, preferences
				// and the cid.
				list.clear();
				list.add(et_qi.getText().toString());
				list.add(et_dong.getText().toString());
				list.add(et_dan_yuan.getText().toString());
				list.add(et_ceng.getText().toString());
				list.add(et_fang.getText().toString());
				// Uses the value cached in init, so an id saved while this screen is open is not
				// seen until the activity is created again.
				if(!TextUtils.isEmpty(imei_indoor)){
					submit(list);
				}else{
					Toast.makeText(context, R.string.please_set_qrcode, Toast.LENGTH_LONG).show();

				}
			}
		});

		bn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userIDString = et_userid.getText().toString();
				if(userIDString!=null && !userIDString.equals("")){
					// Integer.valueOf throws NumberFormatException for non-numeric text or for
					// values outside the int range, such as 3000000000.
					int userID = Integer.valueOf(userIDString);
					TCIntercom.deleteDev(userID);
				}else{
					Toast.makeText(context, "", Toast.LENGTH_LONG).show();
				}
			}
		});
		bn_call_def.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String userIDString = et_userid.getText().toString();
				if(userIDString!=null && !userIDString.equals("")){
					int userID = Integer.valueOf(userIDString);
					TCIntercom.callDefault(userID);
				}else{
					Toast.makeText(context, "", Toast.LENGTH_LONG).show();
				}
			}
		});
		bn_reboot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String userIDString = et_userid.getText().toString();
				if(userIDString!=null && !userIDString.equals("")){
					int userID = Integer.valueOf(userIDString);
					// With the prefilled values this sends 100001, "00", "34", "35".
					TCIntercom.rebootDevice(userID, "00",et_dong.getText().toString(),et_dan_yuan.getText().toString());
				}else{
					Toast.makeText(context, "", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void init() {
		context = this;
		imei_indoor = SharedPreferencesUtil.getImei_Indoor(context);		

		list = new ArrayList<String>();
		mBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The filter built in register admits only these three actions.
				if(intent.getAction().equals(CallSettingActivity.RETURNCONFIG_ACTION)){
					initData();
					DefaultToast.showToast(getApplicationContext(), getString(R.string.project_success));
				}else if(intent.getAction().equals(TccSocketService.register_action)){
					// -1 marks a missing status extra.
					int status=intent.getIntExtra("status", -1);
					Toast.makeText(context, "receive:注册设备"+status, Toast.LENGTH_LONG).show();
				}else if(intent.getAction().equals(BroadCastAction.ACTION_REGISTER_OR_DELETE)){
					// A result ends the wait: the dialog is dismissed and the pending timeout task
					// is cancelled.
					ProgressDlgUtils.stopProgressDlg();
					if(stopProTask!=null){
						stopProTask.cancel();
					}
					int result = intent.getIntExtra("result", -1);
					String reason = intent.getStringExtra("reason");
					// A non-empty reason is shown as is; otherwise the numeric result, -1 if it is
					// absent.
					if(!TextUtils.isEmpty(reason)){
						Toast.makeText(context, reason, Toast.LENGTH_LONG).show();

					}else{
						Toast.makeText(context, "receive:注册设备"+result, Toast.LENGTH_LONG).show();
					}
				}
			}
		};
		
		stopTimer = new Timer();
	}

	private void initView() {
		tv_imei = (TextView) findViewById(R.id.tv_imei);
		et_qi = (EditText) findViewById(R.id.et_qi);
		bn_sure = (Button) findViewById(R.id.bn_sure);
		et_ceng = (EditText) findViewById(R.id.et_ceng);
		et_dan_yuan = (EditText) findViewById(R.id.et_dan_yuan);
		et_dong = (EditText) findViewById(R.id.et_dong);
		et_fang = (EditText) findViewById(R.id.et_fang);
		et_userid = (EditText) findViewById(R.id.et_userid);
		bn_delete = (Button) findViewById(R.id.bn_delete);
		bn_call_def = (Button) findViewById(R.id.bn_call_def);
		bn_reboot = (Button) findViewById(R.id.bn_reboot);
	}

	private void register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(CallSettingActivity.RETURNCONFIG_ACTION);
		filter.addAction(TccSocketService.register_action);
		filter.addAction(BroadCastAction.ACTION_REGISTER_OR_DELETE);
		registerReceiver(mBroadcastReceiver, filter);
	}


	/**
	 * Sends a register request to the indoor unit saved in preferences, with a three-second
	 * timeout.
	 */
	private void submit(List<String> list) {

		// Registering does not use the user id, so an empty field does not stop it.
		String userIDString = et_userid.getText().toString();
		int userID = TextUtils.isEmpty(userIDString) ? 0 : Integer.valueOf(userIDString);

		String myDevIDString = CommonUtils.getIMEI(context);
		// Read fresh here rather than taken from imei_indoor.
		String otherDevIDString = SharedPreferencesUtil.getImei_Indoor(context);

		int othDevType = DeviceTypeCommunication.DEV_TYPE_IN_DOOR;
		if(!TextUtils.isEmpty(otherDevIDString)){
			ProgressDlgUtils.showProgressDlg(getResources().getString(R.string.regist_loading), context);
			// A new task is needed on each call because a TimerTask cannot be scheduled twice.
			stopProTask = new MyTimerTask();
			// If no result broadcast arrives within 3000 ms, the task posts HANDER_STOPPRO and the
			// timeout toast appears.
			stopTimer.schedule(stopProTask, 3000);
			TCIntercom.D_registerOrDelete(USE_REGIST, "cellPhone", DeviceTypeCommunication.DEV_TYPE_PHONE, myDevIDString, otherDevIDString,
					othDevType, 1, cid, "YOUR_APP_ID", "YOUR_APP_KEY", "YOUR_APP_SECRET");
		}else{
			Toast.makeText(context, getResources().getString(R.string.please_set_qrcode), Toast.LENGTH_LONG).show();
		}

	}


	/**
	 * Runs when the config-return broadcast arrives, and only logs the room name when TCService
	 * reports a configuration.
	 */
	private void initData(){
		if(TCService.isConfiged()){
			String name = TCService.getDeviceInfo().getRoomName();
			LogTest.v("initData:"+name);
		}
	}

	/**
	 * Runs on the Timer's background thread, so it hands off to mHandler instead of touching the
	 * dialog directly.
	 */
	class MyTimerTask extends TimerTask{

		@Override
		public void run() {
			mHandler.sendEmptyMessage(HANDER_STOPPRO);
		}
	}

	private boolean IsNull(List<String> list){
		for(int i=0;i<list.size();i++){
			if(!list.get(i).equals("") && list.get(i)==null){
				return false;
			}
		}

		return true;
	}
}
