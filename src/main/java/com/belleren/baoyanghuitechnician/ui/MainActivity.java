/*
 * Hosts five tab pages as child activities of an ActivityGroup. The tab view at index i of tabIds
 * opens the class at index i of tabActivities, and showTab swaps that child's window into
 * main_body. onCreate shows the first tab; onResume checks the application-wide isExit flag on
 * every return to this screen.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.belleren.baoyanghuitechnician.MApplication;
import com.belleren.baoyanghuitechnician.R;

/**
 * 主界面：底部五个标签（首页、订单、消息、财务、设置），每个标签页是一个Activity，显示在main_body中
 */
public class MainActivity extends ActivityGroup implements View.OnClickListener {
	/**
	 * 被强制下线时置为true，消息页回到前台时据此关闭主界面
	 */
	public static boolean isForcedOffline = false;

	private LinearLayout mainBody;
	/**
	 * Parallel to tabActivities: index i of both arrays is one tab, so the two must keep the same
	 * length and order.
	 */
	private final int[] tabIds = { R.id.home_tab, R.id.order_tab, R.id.msg_tab,
			R.id.financial_tab, R.id.setting_tab };
	private final Class<?>[] tabActivities = { HomeActivity.class, OrderActivity.class,
			ChatListActivity.class, FinancialActivity.class, SettingActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Reset on every creation so a new main screen does not start in the forced-offline state.
		isForcedOffline = false;
		mainBody = (LinearLayout) findViewById(R.id.main_body);
		for (int id : tabIds) {
			findViewById(id).setOnClickListener(this);
		}
		showTab(0);
	}

	/**
	 * 商家资料的退出按钮置isExit：回到主界面时退出聊天服务器和账号，回到登录界面
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MApplication app = MApplication.getInstance();
		if (app.isExit) {
			app.isExit = false;
			app.logoutChatService();
			app.logout(true);
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabIds.length; i++) {
			if (v.getId() == tabIds[i]) {
				showTab(i);
			}
		}
	}

	private void showTab(int index) {
		for (int i = 0; i < tabIds.length; i++) {
			findViewById(tabIds[i]).setSelected(i == index);
		}
		Class<?> cls = tabActivities[index];
		// Each child is registered under its class's simple name, so every tab keeps a single id
		// in the local activity manager.
		Window window = getLocalActivityManager().startActivity(cls.getSimpleName(),
				new Intent(this, cls));
		// Only one tab's window is attached at a time; the previous one is removed before the new
		// one is added.
		mainBody.removeAllViews();
		mainBody.addView(window.getDecorView(), new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
