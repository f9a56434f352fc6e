/*
 * Walks the user through a device address one level at a time: phase, building, unit, floor, room,
 * then extension, keyed by the DEVADDR_* indexes. Each chosen name is stored in mStoreInfo under
 * its level. setHostAddressConfigInfo receives the names for one level. With a single name it
 * takes that name at once; with several it shows a grid dialog, and a tap does the same work.
 * Either way mType advances and loadData shows a progress dialog and starts a 5500 ms timeout. If
 * GET_DEV_RETURN is still false at the deadline, a "cannot get data" toast appears; stopTimer
 * cancels this. The Context must be an Activity.
 */
package com.ralraren.process;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralraren.R;
import com.ralraren.ui.CallDoorCenterAdapter;
import com.ralraren.util.DefaultToast;
import com.ralraren.util.LogTest;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HostSelectProcess  {

	private static final String TAG = "HostSelectProcess";

	private Context mContext;
	private Map<Integer, String> mStoreInfo = null;

	/**
	 * Index of the level being chosen, matching the DEVADDR_* constants. It is incremented after
	 * each choice, so after the extension level it reaches 6.
	 */
	private int mType = 0;// 期-->栋-->单元-->层-->房号-->分机号
	private ProgressDialog mProgressDialog = null;
	/**
	 * The timeout task reads this flag: false at the deadline counts as no reply.
	 */
	private boolean GET_DEV_RETURN = false;
	private Timer mTimer;

	private View mDialogView;
	private TextView mDialogTitle;
	private GridView mDialogGridView;
	private ImageView mDialogBack;
	private Dialog mDialog;

	public final static String INTENT_TYPE = "type";
	public final static String INTENT_COUNT = "count";
	public final static String INTENT_NAMES = "names";

	public final static int DEVADDR_QH = 0; //期号
	public final static int DEVADDR_DH = 1; //栋号
	public final static int DEVADDR_DYH = 2; //单元号
	public final static int DEVADDR_CH = 3; //层号
	public final static int DEVADDR_FH = 4; //房号
	public final static int DEVADDR_FJH = 5; //分机号/户号/unit_id

	public HostSelectProcess(Context context){
		this.mContext = context;
		mStoreInfo = new HashMap<Integer, String>();

		// 创建进度条
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setCancelable(true);
	}

	/**
	 * Returns to the first level and drops every stored choice.
	 */
	public void reset(){
		mType = 0;
		mStoreInfo.clear();
	}

	public void loadData() {
		LogTest.v(TAG + " loadData start");
		// Once mType reaches DEVADDR_FJH, the four upper levels are logged. For example, picking a
		// room moves mType from 4 to 5, and this block runs.
		if(mType >= DEVADDR_FJH){
			LogTest.e("loadData:getDeviceConfig");
			LogTest.e("期号" + mStoreInfo.get(DEVADDR_QH));
			LogTest.e("栋号" + mStoreInfo.get(DEVADDR_DH));
			LogTest.e("单元号" + mStoreInfo.get(DEVADDR_DYH));
			LogTest.e("层号" + mStoreInfo.get(DEVADDR_CH));
			LogTest.e("loadData:getDeviceConfig");
		}
		// The flag is cleared before the timer is armed, so a true value left over from an earlier
		// load cannot make this load look answered.
		GET_DEV_RETURN = false;
		startTimer();
		showprogressDialog();
	}

	/**
	 * type is the level the names belong to. With count 1 or less, names[0] is taken, so names
	 * must hold at least one entry.
	 */
	public void setHostAddressConfigInfo(int type,int count,final String[] names) {
		LogTest.v(TAG + "setHostAddressConfigInfo");
		this.mType = type;
		LogTest.e("type" + type);
		if(count > 1){
			showUsersDialog(names);
		} else {
			mStoreInfo.put(this.mType, names[0]);
			this.mType++;
			loadData();
		}

	}

	/**
	 * Each call creates a new Timer whose single task fires once after 5500 ms and then cancels
	 * its own Timer.
	 */
	private void startTimer(){
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// No reply in time: hide the progress dialog and show the toast. If a reply came,
				// only reset the flag for the next load.
				if (!GET_DEV_RETURN) {
					closeProgressDialog();
					runMain();
				} else {
					GET_DEV_RETURN = false;
				}
				mTimer.cancel();
			}
		}, 5500);
	}

	/**
	 * Timer tasks run off the UI thread, so the toast is posted through the Activity cast of
	 * mContext.
	 */
	private void runMain() {
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DefaultToast.showToast(mContext,mContext.getString(R.string.cannot_get_data));
			}
		});
	}

	/**
	 * Stops any pending timeout before it fires. Before the first load mTimer is null, so only the
	 * flag is reset.
	 */
	public void stopTimer(){
		GET_DEV_RETURN = false;
		if(mTimer != null){
			mTimer.cancel();
		}
	}

	public void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private void showprogressDialog() {
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	/**
	 * Does nothing while the dialog is already showing. The view and Dialog are built once and
	 * reused. The title, adapter and listeners are set again on each call, so they use the current
	 * mType and names.
	 */
	public void showUsersDialog(final String[] names){
		if (mDialog == null || !mDialog.isShowing()) {
			if (mDialogView == null) {
				mDialogView = View.inflate(mContext,R.layout.dialog_user, null);
				mDialogTitle = (TextView) mDialogView.findViewById(R.id.header_text);
				mDialogGridView = (GridView) mDialogView.findViewById(R.id.layout_gridview);
				mDialogBack = (ImageView) mDialogView.findViewById(R.id.bottom_back_image);
			}

			String title = "";
			switch (mType) {
			case DEVADDR_QH:
				title = mContext.getResources().getString(R.string.text_qi_hao);
				break;
			case DEVADDR_DH:
				title = mContext.getResources().getString(R.string.text_dong_hao);
				break;
			case DEVADDR_DYH:
				title = mContext.getResources().getString(R.string.text_dan_yuan_hao);
				break;
			case DEVADDR_CH:
				title = mContext.getResources().getString(R.string.text_ceng_hao);
				break;
			case DEVADDR_FH:
				title = mContext.getResources().getString(R.string.text_fang_hao);
				break;
			case DEVADDR_FJH:
				title = mContext.getResources().getString(R.string.text_fen_ji_hao);
				break;
			}
			mDialogTitle.setText(title);
			mDialogGridView.setSelected(false);

			mDialogBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mDialog != null && mDialog.isShowing()){
						mDialog.dismiss();
					}
				}
			});

			mDialogGridView.setAdapter(new CallDoorCenterAdapter(mContext, 3, mType, names));
			mDialogGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					LogTest.e(mType + " " + names[position]);
					// Stores the tapped name under the current level, advances to the next level
					// and reloads. mDialog is non-null here because it is created before show().
					mStoreInfo.put(mType, names[position]);
					mType++;
					loadData();
					mDialog.dismiss();
				}
			});
			if(mDialog == null){
				mDialog = new Dialog(mContext, R.style.panel);
				mDialog.setContentView(mDialogView);
				mDialog.setCanceledOnTouchOutside(true);
			}
			mDialog.show();

		}
	}

}
