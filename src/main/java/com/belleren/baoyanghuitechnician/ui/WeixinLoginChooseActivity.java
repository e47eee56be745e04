/*
 * Shown after a WeChat sign-in that has no linked account. The unionid from the starting intent
 * goes to BindMerchantActivity, and a successful bind result moves on to MainActivity and closes
 * this screen. Registering opens RegistActivity without waiting for a result.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belleren.baoyanghuitechnician.R;

/**
 * 微信登录后未绑定账号时的选择：新用户注册，或老用户绑定已有账号（BindMerchantActivity）
 */
public class WeixinLoginChooseActivity extends Activity implements View.OnClickListener {
	/**
	 * Request code that onActivityResult matches to recognise the bind result.
	 */
	private static final int BIND_REQUEST = 1;
	/**
	 * Null when the starting intent carries no unionid extra; it is forwarded as it is.
	 */
	private String unionid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weixin_login_chooser);
		unionid = getIntent().getStringExtra("unionid");
		((TextView) findViewById(R.id.title1_txt)).setText("微信登录");
		findViewById(R.id.back_ll).setOnClickListener(this);
		findViewById(R.id.tv_regist).setOnClickListener(this);
		findViewById(R.id.tv_bind).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.tv_regist:
			// This screen stays on the stack beneath registration.
			startActivity(new Intent(this, RegistActivity.class));
			break;
		case R.id.tv_bind:
			Intent intent = new Intent(this, BindMerchantActivity.class);
			intent.putExtra("unionid", unionid);
			startActivityForResult(intent, BIND_REQUEST);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 绑定成功后BindMerchantActivity已保存账号并登录聊天服务器，这里进入主界面
		if (requestCode == BIND_REQUEST && resultCode == RESULT_OK) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}
}
