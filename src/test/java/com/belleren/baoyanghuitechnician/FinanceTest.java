/*
 * Drives the finance screens of the seeded technician against the stub server: the income totals
 * and chart popup, the monthly detail with its category wheel, the balance with its movements, and
 * the withdrawal with the checks it makes before submitting. Tests run in name order. The static
 * helpers withdrawal, pickPayee and incomes are shared steps. incomes writes straight into the
 * server's "home" seed area, so it must run before the screen that reads it is opened.
 */
package com.belleren.baoyanghuitechnician;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belleren.baoyanghuitechnician.ui.AccountbalanceActivity;
import com.belleren.baoyanghuitechnician.ui.FinancialActivity;
import com.belleren.baoyanghuitechnician.ui.FinancialDetailActivity;
import com.belleren.baoyanghuitechnician.ui.GetMyGoldActivity;
import com.belleren.baoyanghuitechnician.ui.MainActivity;
import com.belleren.baoyanghuitechnician.ui.widget.time.WheelView;

import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The finance tab, the account balance and withdrawal (seed "home": account flows, bank accounts). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FinanceTest extends Screens {

	@Test
	public void a_overviewAndChart() {
		FinancialActivity f = open(FinancialActivity.class);
		// waitText blocks until the async load fills the total. The month total is the sum of the
		// two month parts: 88.00 coupon plus 150.50 service gives 238.50.
		waitText(f, R.id.total_txt, "2018.50");
		assertEquals("238.50", text(f, R.id.month_total_txt));
		assertEquals("88.00", text(f, R.id.month_coupon_txt));
		assertEquals("150.50", text(f, R.id.month_service_txt));

		// The chart is the only child placed in the linear container. It is sized and drawn by
		// hand into an off-screen bitmap so that it has computed its point positions before it
		// receives the touch.
		View chart = ((ViewGroup) f.findViewById(R.id.linear)).getChildAt(0);
		chart.layout(0, 0, 1100, 600);
		chart.draw(new Canvas(Bitmap.createBitmap(1100, 600, Bitmap.Config.ARGB_8888)));
		// this month's point (x 1000) lies between y 418 and 473 whatever the months before hold
		chart.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1000, 445, 0));
		// The popup prints the amount as a plain decimal number, so 238.50 shows as "238.5".
		assertEquals("238.5", ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getText());
		// a redraw keeps the width the first draw gave, so it asks for no new layout (and so no new draw)
		chart.layout(0, 0, 1100, 600);
		chart.draw(new Canvas(Bitmap.createBitmap(1100, 600, Bitmap.Config.ARGB_8888)));
		assertFalse(chart.isLayoutRequested());

		// Both the service row and save_layout lead to the detail screen, and each is checked on
		// its own.
		click(f, R.id.month_service_layout);
		next(f, FinancialDetailActivity.class);
		click(f, R.id.save_layout);
		next(f, FinancialDetailActivity.class);
	}

	@Test
	public void b_monthlyDetailAndSelector() {
		FinancialDetailActivity d = open(FinancialDetailActivity.class);
		// The current date is read so that the title and the day rows can be checked in any month.
		LocalDate today = LocalDate.now();
		int m = today.getMonthValue();
		assertEquals(m + "月总收入", text(d, R.id.title1_txt));
		waitText(d, R.id.total_txt, "238.5");
		ViewGroup days = (ViewGroup) d.findViewById(R.id.content_layout);
		assertEquals(today.lengthOfMonth(), days.getChildCount());
		// Rows run newest first, so today sits at lengthOfMonth minus dayOfMonth. On day 10 of a
		// 31-day month that is index 21.
		View todayRow = days.getChildAt(today.lengthOfMonth() - today.getDayOfMonth());
		assertEquals(today + "     238.50", text(todayRow, R.id.data_txt));
		// The bar takes the whole part of the day's amount, so 238.50 gives 238.
		assertEquals(238, ((ProgressBar) todayRow.findViewById(R.id.progress_horizontal)).getProgress());

		click(d, R.id.title_wrap_txt);
		AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
		((WheelView) a.findViewById(R.id.input_type)).setCurrentItem(2);
		// The negative button is the one that applies the wheel pick, as the changed title after
		// it shows. Item 2 narrows the total to service income, 150.5.
		press(a, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(m + "月服务收入", text(d, R.id.title1_txt));
		waitText(d, R.id.total_txt, "150.5");
	}

	@Test
	public void c_balanceAndMovements() {
		AccountbalanceActivity b = open(AccountbalanceActivity.class);
		waitText(b, R.id.tv_account_balance, "1018.50");
		waitRows(b, R.id.lv_account_balance, 6);
		// Row 0 is the newest movement and carries the balance after it. 1018.50 is the 2018.50
		// income total less the -1000.00 movement at row 3.
		assertEquals("+150.50", text(row(b, R.id.lv_account_balance, 0), R.id.tv_accountchange));
		assertEquals("1018.50", text(row(b, R.id.lv_account_balance, 0), R.id.item_account_balance));
		assertEquals("-1000.00", text(row(b, R.id.lv_account_balance, 3), R.id.tv_accountchange));
	}

	/** Opens the withdrawal from the balance screen, as its "提现" does. */
	static GetMyGoldActivity withdrawal(String balance) {
		AccountbalanceActivity b = open(AccountbalanceActivity.class);
		// The test waits for the balance before clicking, so the withdrawal screen starts from a
		// loaded amount. follow returns the activity that the click started.
		waitText(b, R.id.tv_account_balance, balance);
		click(b, R.id.tv_withdrawal);
		return follow(b, GetMyGoldActivity.class);
	}

	static void pickPayee(GetMyGoldActivity g) {
		click(g, R.id.category_layout);
		// The payee list dialog only appears once its data has arrived, so the test polls for both
		// the dialog and its list before picking row 0.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_Listview) != null);
		pickInDialog(0);
	}

	@Test
	public void d_withdrawAndItsRecords() {
		GetMyGoldActivity g = withdrawal("1018.50");
		assertEquals("1018.50元", text(g, R.id.account_txt));
		// With no payee chosen, both submit and send-code are refused with the same toast.
		click(g, R.id.affirm_btn);
		toast("收款方未选择");
		click(g, R.id.message_verify_btn);
		toast("收款方未选择");

		// The records view opens inside the same activity. The newest of the two seed records is a
		// refused one, and cancel_btn leaves the view.
		click(g, R.id.top_save_btn);
		assertEquals("提现记录", text(g, R.id.title1_txt));
		waitRows(g, R.id.record_list, 2);
		assertEquals("已拒绝", text(row(g, R.id.record_list, 0), R.id.status_txt));
		click(g, R.id.cancel_btn);

		pickPayee(g);
		assertEquals("6222020200112233445", text(g, R.id.accept_no_txt));
		assertEquals("工商银行", text(g, R.id.bank_txt));
		// The checks come in order: payee, then password, then verify code. Each one is passed in
		// turn so that the next one is reached.
		click(g, R.id.affirm_btn);
		toast("密码未填写");
		click(g, R.id.password_edit);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		toast("密码不能为空");
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.login_psd)).setText(PASSWORD);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		assertEquals(PASSWORD, text(g, R.id.password_edit));
		click(g, R.id.affirm_btn);
		toast("验证码错误");

		click(g, R.id.message_verify_btn);
		toast("已发送");
		// The code is taken from the text the server last sent to MOBILE, with every non-digit
		// stripped out.
		type(g, R.id.message_verify_edit, server.lastSent(MOBILE).replaceAll("\\D", ""));
		click(g, R.id.affirm_btn);
		toast("提交提现成功");
		// A successful submit adds a pending record for the whole balance at the top of the list.
		waitRows(g, R.id.record_list, 3);
		assertEquals("申请中", text(row(g, R.id.record_list, 0), R.id.status_txt));
		assertEquals("1018.50", text(row(g, R.id.record_list, 0), R.id.cash_txt));

		g = withdrawal("0.00");
		pickPayee(g);
		// No password or code is given here, so the balance check must run before the password
		// check for this toast to appear.
		click(g, R.id.affirm_btn);
		toast("余额不足提现");
	}

	@Test
	public void e_noBankAccount() {
		// A second seeded user with no bank account. The withdrawal is opened directly, with the
		// total_cash extra that the balance screen would pass.
		next(LoginTest.typeAndLogin("lina", "lina2016", false), MainActivity.class);
		GetMyGoldActivity g = open(GetMyGoldActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GetMyGoldActivity.class).putExtra("total_cash", "0.00"));
		click(g, R.id.category_layout);
		toast("您的账号还没添加银行账号");
	}

	@Test
	public void f_chartOfNoIncome() {
		next(LoginTest.typeAndLogin("lina", "lina2016", false), MainActivity.class);
		FinancialActivity f = open(FinancialActivity.class);
		// The same user has no income, so every month point sits on the base line and the popup
		// reads "0.0".
		waitText(f, R.id.total_txt, "0.00");
		View chart = ((ViewGroup) f.findViewById(R.id.linear)).getChildAt(0);
		chart.layout(0, 0, 1100, 600);
		chart.draw(new Canvas(Bitmap.createBitmap(1100, 600, Bitmap.Config.ARGB_8888)));
		// all six months lie on the base line (y 540)
		chart.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1000, 540, 0));
		assertEquals("0.0", ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getText());
	}

	/** Adds n small service incomes of the seeded technician, long ago. */
	static void incomes(int n) throws Exception {
		// Entries are appended to the seed area's accountFlows with flowIds starting at 100. They
		// use the same change and income types as a service income.
		JSONArray flows = server.area("home").getJSONArray("accountFlows");
		for (int i = 0; i < n; i++)
			flows.put(new JSONObject().put("flowId", String.valueOf(100 + i)).put("merchantId", TECHNICIAN_ID).put("changeType", "1")
					.put("incomeType", "2").put("amount", "1.00").put("note", "服务订单收入").put("createdAt", "2020-05-01 10:00:00"));
	}

	@Test
	public void g_balancePagesAfterANetworkDrop() throws Exception {
		// 6 seeded movements plus 15 more makes 21, so the first page holds 20 rows.
		incomes(15);
		AccountbalanceActivity b = open(AccountbalanceActivity.class);
		waitRows(b, R.id.lv_account_balance, 20);
		server.stop();
		try {
			// With the server down the page request fails and the balance text drops to "0". The
			// restart sits in finally so that a failed assertion still leaves a server running.
			loadMore(b, R.id.lv_account_balance);
			waitText(b, R.id.tv_account_balance, "0");
		} finally {
			server = StubServer.start();
		}
		// The server is restarted and then needs the login and the 15 incomes again. Load-more
		// must then ask again for the page that failed, which brings the 21st row.
		login();
		incomes(15);
		loadMore(b, R.id.lv_account_balance);
		waitRows(b, R.id.lv_account_balance, 21);
	}
}
