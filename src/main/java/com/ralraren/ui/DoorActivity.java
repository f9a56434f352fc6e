/*
 * Shows a grid of either door units or management centers, chosen by the "reqType" intent extra,
 * and places a call to the device the user taps. onCreate runs initData, initView, initListener
 * and loadView in that order. initData builds the adapter over the doors list and registers the
 * broadcast receiver, and loadView needs the header view and the adapter from the earlier steps
 * before it sets the title, picks the video type and asks TCIntercom for the list. The list
 * arrives later by broadcast and replaces doors and the adapter's data together, and callDoor
 * reads the tapped entry from that same list.
 */
package com.ralraren.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolor.intercom.LogTest;
import com.brirolor.intercom.TCIntercom;
import com.brirolor.intercom.net.model.Door;
import com.brirolor.intercom.protocol.CommandTypeDDNS;
import com.brirolor.intercom.protocol.DeviceTypeCommunication;
import com.brirolor.intercom.protocol.VideoTypeCommunication;
import com.brirolor.intercom.util.CommonUtils;
import com.ralraren.R;
import com.ralraren.util.BroadCastAction;
import com.ralraren.util.DefaultToast;
import com.ralraren.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *  门口机列表、管理中心列表
 */
public class DoorActivity extends BaseActivity {
	
    private static final String TAG = "DoorActivity:";
    
    private TextView mHeaderText;
	private GridView mGridView;
	private DoorAdapter doorAdapter;
	private AdapterView.OnItemClickListener mOnItemClickListener;
	private ImageView mBottomBackImage;
	
	/**
	 * imei identifies this phone and doorImei is the indoor unit read from preferences; both must
	 * be non-empty before the list is requested or a call is made, otherwise the user is asked to
	 * scan the QR code.
	 */
	private String imei=null, doorImei = null,name;
	private int reqType;
	private Context context;
	/**
	 * Set only in loadView: H.264 for reqType 0, MPEG-4 for reqType 2, and left at 0 for any other
	 * value; every call passes it on.
	 */
	int videoType;
	/**
	 * The adapter holds this same list until the first non-empty broadcast, after which both refer
	 * to the received list; tap positions index into it.
	 */
	private List<Door> doors;
	private BroadcastReceiver mBroadcastReceiver;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_door);
        
        initData();
        initView();
        initListener();
        loadView();
    }
    @Override
	protected void onDestroy() {
    	// unregisterReceiver throws if the receiver is not registered, so the failure is only
    	// logged and super.onDestroy still runs.
    	try {

			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {

			LogTest.e(TAG + "onDestroy e:" + e.toString());
		}
		super.onDestroy();
	}
    private void initData(){
    	context = this;
		// Defaults to -1 when the extra is missing; loadView then leaves the title and video type
		// unset and takes the center-list branch.
		reqType = getIntent().getIntExtra("reqType", -1);// 0 门口机， 2管理中心
		// Stores the call type in shared static state: "1" for door units, "0" for every other
		// request type.
		if(reqType == 0)
			ApplicationIT.CALL_TYPE = "1";
		else
			ApplicationIT.CALL_TYPE = "0";
		doors = new ArrayList<Door>();
		doorAdapter = new DoorAdapter(context, 1, doors);
    	imei = CommonUtils.getIMEI(context); // 手机的imei
		doorImei = SharedPreferencesUtil.getImei_Indoor(context); // 门口机的imei 
		name = imei+" is Test";
		// Registering here, inside onCreate, means the receiver is listening before loadView sends
		// the request; onDestroy holds the matching unregister.
		register();
    }
    private void initView(){
    	mGridView = (GridView)findViewById(R.id.layout_gridview);
    	mHeaderText = (TextView)findViewById(R.id.header_text);
    	mBottomBackImage = (ImageView)findViewById(R.id.bottom_back_image);
    }
    private void initListener(){
    	mOnItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				callDoor(position);
			}
    	};
    	mBottomBackImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	mGridView.setOnItemClickListener(mOnItemClickListener);
    	
    }
    private void loadView(){
    	if(reqType == 0){
    		videoType = VideoTypeCommunication.TYPE_H264;
			mHeaderText.setText(getString(R.string.jian_kong_men_kou_ji_lie_biao)); // 可视门口机列表
		}else if(reqType ==2){
			videoType = VideoTypeCommunication.TYPE_MPEG4;
			mHeaderText.setText(getString(R.string.guan_li_zhong_xin_lie_biao)); // 管理中心列表
		}
    	mGridView.setAdapter(doorAdapter);
    	if(TextUtils.isEmpty(imei) || TextUtils.isEmpty(doorImei)){
			DefaultToast.showToast(context, R.string.please_scan_qrcode);
		}else{
			
			if(reqType == 0){
				TCIntercom.D_getDoorList(reqType, DeviceTypeCommunication.DEV_TYPE_PHONE, imei, DeviceTypeCommunication.DEV_TYPE_IN_DOOR, doorImei, doors); //抓取可视门口机列表
			}else{
				// This branch is taken for every reqType other than 0, and its first argument is
				// the fixed 0 rather than reqType.
				TCIntercom.D_getCenterList(0, DeviceTypeCommunication.DEV_TYPE_PHONE, imei, DeviceTypeCommunication.DEV_TYPE_IN_DOOR, doorImei, doors); // 抓取管理中心列表
			}
		}
    }
    private void register(){
		initBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadCastAction.ACTION_GET_DOORINF);
		intentFilter.addAction(BroadCastAction.ACTION_GET_CENTERINF);
		// From API 33 the receiver is registered as not exported, so only broadcasts sent from
		// this app reach it; older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, intentFilter);
		}
	}
 private void initBroadCast(){
    	
    	mBroadcastReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals(BroadCastAction.ACTION_GET_DOORINF) || intent.getAction().equals(BroadCastAction.ACTION_GET_CENTERINF)){
					
					Object extra;
					// Deserializing the extra can throw; the error is logged and the broadcast is
					// ignored so the activity keeps running.
					try {
						extra = intent.getSerializableExtra("doors");
					} catch (RuntimeException e) {
						LogTest.e(TAG + "onReceive e:" + e.toString());
						return;
					}
					// A missing extra (null) or any non-List value is dropped; the element type is
					// not checked here.
					if (!(extra instanceof List)) {
						return;
					}
					List<Door> received = (List<Door>) extra;
					// An empty list leaves the shown doors, and the list that taps index, as they are.
					if(received.size() > 0){
						doors = received;
						doorAdapter.setData(doors);
						doorAdapter.notifyDataSetChanged();
					}
				}
			}
		};	
    }   
    private void callDoor(int position){
		// Checked again at tap time, because the screen stays open even when the identifiers were
		// missing at load.
		if(TextUtils.isEmpty(imei) || TextUtils.isEmpty(doorImei)){
			DefaultToast.showToast(context, R.string.please_scan_qrcode);
		}else{
			// position comes from the grid, whose rows come from the same list the receiver stored
			// in doors, so the index matches the shown entry.
			Door door = doors.get(position);
			String ip = null;
			String name = null;
			if(door != null){
				ip = door.getIp();
				name = door.getName();
			}
			if(TextUtils.isEmpty(ip) || TextUtils.isEmpty(name)){
				DefaultToast.showToast(context, R.string.door_is_null);
			}else{
				// Calls by the door's ip; the door's name is passed in two argument places
				// together with the phone and indoor-unit identifiers.
				TCIntercom.D_call(CommandTypeDDNS.CMD_CALL, videoType, 320, 240, name, DeviceTypeCommunication.DEV_TYPE_PHONE, imei, doorImei, DeviceTypeCommunication.DEV_TYPE_IN_DOOR, name, ip); //根据ip进行的呼叫
			}
		}
	}
}
