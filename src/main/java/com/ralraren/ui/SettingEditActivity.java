/*
 * Edits the intercom server address: it shows a default IP, replaced by TCIntercom's current value
 * when one is set, and on confirm stores the field text through TCIntercom.setServerIp and closes.
 */
package com.ralraren.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brirolor.intercom.TCIntercom;
import com.ralraren.R;

public class SettingEditActivity extends Activity {
	public static final String INTENT_TYPE="intent_type";
	private EditText layout_edit;
	private Button layout_sure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting_edit);
		layout_edit = (EditText) findViewById(R.id.layout_edit);
		layout_sure = (Button) findViewById(R.id.layout_sure);
		layout_edit.setText("192.168.107.136");
		// The field keeps the default when getServerIp returns null or an empty string.
		if(TCIntercom.getServerIp()!=null && !TCIntercom.getServerIp().equals("")){
			layout_edit.setText(TCIntercom.getServerIp());
		}

		layout_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whatever is typed, including empty text, is passed as is.
				TCIntercom.setServerIp(layout_edit.getText().toString());
				finish();
			}
		});	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
