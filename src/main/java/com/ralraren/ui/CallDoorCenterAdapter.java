/*
 * Turns either a list of RetInfo entries or an array of names into tiles, each a white centred
 * label wrapped in a LinearLayout. Whether the constructor supplied a non-null list decides which
 * source the count, item and view methods read. The device type picks the tile background; in
 * names mode, the host type adds a unit word to each name.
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

import com.brirolor.intercom.net.model.RetInfo;
import com.ralraren.R;
import com.ralraren.process.HostSelectProcess;

import java.util.ArrayList;

public class CallDoorCenterAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<RetInfo> mLists;
	/**
	 * Picks the background in getView: 1, 2 and 3 each map to a drawable, and any other value
	 * leaves the label with no background.
	 */
	private int devType = 1;
	private String[] mNames;
	private int mHostType;

	public CallDoorCenterAdapter(Context context, int type, ArrayList<RetInfo> lists) {
		this.mContext = context;
		this.devType = type;
		this.mLists = lists;
	}

	public CallDoorCenterAdapter(Context context, int type, int hostType, String[] names) {
		this.mContext = context;
		this.devType = type;
		this.mHostType = hostType;
		this.mNames = names;
	}

	@Override
	public int getCount() {
		// A null list means the names constructor was used, so the array length gives the count.
		if(mLists == null) {
			return mNames.length;
		}
		return mLists.size();
	}

	@Override
	public Object getItem(int position) {
		if(mLists == null) {
			return mNames[position];
		}
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new label and wrapper are built on every call, and convertView is not reused.
		TextView mTxtName = new TextView(mContext);

		if (mLists != null) {
			RetInfo retInfo = mLists.get(position);
			mTxtName.setText(retInfo.getName().trim());
		} else {
			// Names mode appends the unit word for mHostType, so with DEVADDR_DH and name "3" the
			// label reads "3 " followed by the text_dong string.
			mTxtName.setText(mNames[position] + " " + getText());
		}
		mTxtName.setTextSize(16);
		mTxtName.setTextColor(Color.WHITE);
		mTxtName.setPadding(10, 0, 10, 20);
		mTxtName.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

        if (devType == 1) {
			mTxtName.setBackgroundResource(R.drawable.btn_gate_name_style);
		} else if (devType == 2) {
			mTxtName.setBackgroundResource(R.drawable.btn_manage_name_style);
		} else if (devType == 3) {
			mTxtName.setBackgroundResource(R.drawable.btn_user_name_style);
		}

		LinearLayout lp = new LinearLayout(mContext);
		// getDimension returns pixels as a float, which is cut to int for the label's fixed width
		// and height.
		lp.addView(mTxtName, new LinearLayout.LayoutParams((int)mContext.getResources().getDimension(R.dimen.default_icon180), (int)mContext.getResources().getDimension(R.dimen.default_icon190)));
		lp.setGravity(Gravity.CENTER);
		lp.setOrientation(LinearLayout.VERTICAL);

		return lp;
	}


	/**
	 * Returns an empty string when mHostType matches none of the six cases, so the label keeps
	 * only the trailing space.
	 */
	private String getText() {
		String text = "";

		switch (mHostType) {
			case HostSelectProcess.DEVADDR_QH:
				text = mContext.getResources().getString(R.string.text_qi);
				break;
			case HostSelectProcess.DEVADDR_DH:
				text = mContext.getResources().getString(R.string.text_dong);
				break;
			case HostSelectProcess.DEVADDR_DYH:
				text = mContext.getResources().getString(R.string.text_dan_yuan);
				break;
			case HostSelectProcess.DEVADDR_CH:
				text = mContext.getResources().getString(R.string.text_ceng);
				break;
			case HostSelectProcess.DEVADDR_FH:
				text = mContext.getResources().getString(R.string.text_fang);
				break;
			case HostSelectProcess.DEVADDR_FJH:
				text = mContext.getResources().getString(R.string.text_fen_ji);
				break;
		}

		return text;
	}

}
