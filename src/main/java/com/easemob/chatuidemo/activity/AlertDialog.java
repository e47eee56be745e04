/*
 * Started with an intent whose "msg" extra holds the text; onCreate sets that text once, and the
 * button's handler only finishes the activity.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belleren.baoyanghuitechnician.R;

/**
 * A message box as an activity: shows the extra "msg" and closes on 确定.
 */
public class AlertDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		TextView message = (TextView) findViewById(R.id.alert_message);
		// Without the extra, getStringExtra gives null and the box shows no text.
		message.setText(getIntent().getStringExtra("msg"));
	}

	public void ok(View view) {
		finish();
	}
}
