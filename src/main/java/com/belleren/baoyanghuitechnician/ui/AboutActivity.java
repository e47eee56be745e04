/*
 * Shows the static About screen, whose back button closes it.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.belleren.baoyanghuitechnician.R;

/**
 * 关于
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_layout);
		findViewById(R.id.about_back_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing returns to whichever screen started this one; no result is set.
				finish();
			}
		});
	}
}
