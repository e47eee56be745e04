/*
 * Splash screen: it stores isFisrtStart as false in the loginConfig preferences, then after
 * FLASH_TIME milliseconds opens LoginActivity and finishes itself so Back does not return here.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.util.Constant;

/**
 * 启动页：记下引导页已看过（WellcomeActivity读取的isFisrtStart），稍后进入登录界面
 */
public class FlashActivity extends Activity {
	private static final int FLASH_TIME = 1500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flash_layout);
		// commit() writes synchronously, so the flag is already stored when the delayed switch
		// runs.
		getSharedPreferences(Constant.loginConfig, 0).edit().putBoolean("isFisrtStart", false).commit();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(FlashActivity.this, LoginActivity.class));
				finish();
			}
		}, FLASH_TIME);
	}
}
