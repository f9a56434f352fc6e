/*
 * Supplies grid cells in one of two modes. When a Door list is set, each cell shows the trimmed
 * door name; otherwise each cell shows an entry of a String array followed by a localized unit
 * word chosen by the host type. getCount, getItem and getView all pick the mode by checking
 * whether the list is null, so the list or the array must be non-null. Each cell is a newly built
 * TextView inside a centered vertical LinearLayout, with its background chosen by devType.
 */
package com.ralraren.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirolor.intercom.net.model.Door;
import com.ralraren.R;
import com.ralraren.process.HostSelectProcess;

import java.io.Serializable;
import java.util.List;

public class DoorAdapter extends BaseAdapter {

	private Context mContext;
	private List<Door> mLists;
	/**
	 * 1, 2 and 3 select the gate, manage and user button backgrounds in getView; any other value
	 * leaves the cell without a background.
	 */
	private int devType;// 门口机、管理中心、用户
	private String[] mNames;
	private int mHostType;

	public DoorAdapter(Context context, int devType, List<Door> Lists) {
		this.mContext = context;
		this.devType = devType;
		this.mLists = Lists;
	}

	public DoorAdapter(Context context, int devType, int hostType,
			String[] names) {
		this.mContext = context;
		this.devType = devType;
		this.mHostType = hostType;
		this.mNames = names;

	}

	/**
	 * Only swaps the reference; the caller must then call notifyDataSetChanged for the grid to
	 * redraw, as DoorActivity does.
	 */
	public void setData(List<Door> doors) {
		this.mLists = doors;
	}

	public int getCount() {
		return mLists == null ? mNames.length : mLists.size();
	}

	public Object getItem(int position) {
		// In list mode the Door is cast to Serializable, so Door must implement that interface.
		return mLists == null ? mNames[position] : (Serializable) mLists.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) { // 界面展示
		// convertView is not reused; every call builds a new TextView and LinearLayout.
		TextView mTxtName = new TextView(mContext);
		if (mLists != null) {
			Door retInfo = mLists.get(position);
			// getName must return a non-null name here, because trim is called on it.
			mTxtName.setText(retInfo.getName().trim());

		} else {
			// For example, with names {"3"} and mHostType DEVADDR_DH the cell reads "3 " followed
			// by the text_dong string.
			mTxtName.setText(mNames[position] + " " + getText());
			
		}
		mTxtName.setTextSize(16);
		mTxtName.setTextColor(Color.WHITE);
		mTxtName.setPadding(10, 0, 10, 20);
		mTxtName.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

		// 为了设置按钮的背景和符合要求的宽高
		if (devType == 1) {
			mTxtName.setBackgroundResource(R.drawable.btn_gate_name_style);
		} else if (devType == 2) {
			mTxtName.setBackgroundResource(R.drawable.btn_manage_name_style);
		} else if (devType == 3) {
			mTxtName.setBackgroundResource(R.drawable.btn_user_name_style);
		}

		LinearLayout lp = new LinearLayout(mContext);
		// The fixed width and height come from the default_icon180 and default_icon190 dimensions,
		// truncated to whole pixels by the int cast.
		lp.addView(mTxtName, 
				new LinearLayout.LayoutParams((int)mContext.getResources().getDimension(R.dimen.default_icon180),(int)mContext.getResources().getDimension(R.dimen.default_icon190)));
		lp.setGravity(Gravity.CENTER);
		lp.setOrientation(LinearLayout.VERTICAL);
		return lp;
	}

	/**
	 * Any host type not listed gives the empty string, so the cell then shows the name plus a
	 * trailing space.
	 */
	private String getText() {
		String text = "";
		switch (mHostType) {
		case HostSelectProcess.DEVADDR_QH: // 期
			text = mContext.getResources().getString(R.string.text_qi);
			break;
		case HostSelectProcess.DEVADDR_DH: // 栋
			text = mContext.getResources().getString(R.string.text_dong);
			break;
		case HostSelectProcess.DEVADDR_DYH: // 单元
			text = mContext.getResources().getString(R.string.text_dan_yuan);
			break;
		case HostSelectProcess.DEVADDR_CH: // 层
			text = mContext.getResources().getString(R.string.text_ceng);
			break;
		case HostSelectProcess.DEVADDR_FH: // 房
			text = mContext.getResources().getString(R.string.text_fang);
			break;
		case HostSelectProcess.DEVADDR_FJH: // 分机
			text = mContext.getResources().getString(R.string.text_fen_ji);
			break;

		default:
			break;
		}
		return text;
	}

}
