/*
 * Drives the service-order list, its filter screen and the order detail against the server's home
 * seed, checking row counts and texts per status tab. The tests run in name order and share the
 * server, so later tests see the orders as earlier ones left them: confirming and fulfilling in
 * c_detailConfirmAndFulfil moves orders between tabs. The detail helper opens the list, taps a row
 * and follows the started intent. The sift and back helpers hand a filter result back to a live
 * list controller, whose onResume reloads.
 */
package com.belleren.baoyanghuitechnician;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belleren.baoyanghuitechnician.ui.OrderActivity;
import com.belleren.baoyanghuitechnician.ui.ServiceOrderActivity;
import com.belleren.baoyanghuitechnician.ui.ServiceOrderDetailActivity;
import com.belleren.baoyanghuitechnician.ui.ServiceOrderSift;
import com.belleren.baoyanghuitechnician.ui.widget.time.WheelView;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Service orders from the order tab, their filter and detail (seed "home"). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServiceOrderTest extends Screens {
	/**
	 * The list view id of the service-order screen; rows subtracts its header and footer.
	 */
	static final int LIST = R.id.lv_service_order;

	@Test
	public void a_tabsPagingAndRows() {
		OrderActivity o = open(OrderActivity.class);
		assertEquals("我的订单", text(o, R.id.contact_title));
		click(o, R.id.merchart_order);
		ServiceOrderActivity s = follow(o, ServiceOrderActivity.class);
		// Waiting for the full first page keeps the row reads below from running before the first
		// response.
		waitRows(s, LIST, 20);
		assertEquals("京A12345", text(row(s, LIST, 0), R.id.tv_car_appoint));
		assertEquals("线上支付", text(row(s, LIST, 0), R.id.tv_payment));
		assertEquals("380.00元", text(row(s, LIST, 0), R.id.tv_account));
		loadMore(s, LIST);
		waitRows(s, LIST, 22);
		click(s, R.id.btn_determined);
		waitRows(s, LIST, 3);
		assertEquals("线下支付", text(row(s, LIST, 0), R.id.tv_payment));
		click(s, R.id.btn_complete);
		waitRows(s, LIST, 3);
		tapRow(s, LIST, 0);
		// Tapping row 0 of the complete tab starts the detail with order 141, appOrderStatus 2 and
		// tag 3.
		Intent d = next(s, ServiceOrderDetailActivity.class);
		assertEquals("141", d.getStringExtra("orderId"));
		assertEquals("2", d.getStringExtra("appOrderStatus"));
		assertEquals(3, d.getIntExtra("tag", 0));
	}

	/** A finger drags the list up from near its bottom. */
	static void drag(View list) {
		// All three events share down time t and are 20 ms apart; the finger starts 10 px above
		// the list's bottom edge and ends at y 10, an upward drag.
		long t = SystemClock.uptimeMillis();
		int y = list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 10, 0));
	}

	@Test
	public void a_tabWithoutServer() throws Exception {
		ServiceOrderActivity s = open(ServiceOrderActivity.class);
		waitRows(s, LIST, 20);
		server.stop();
		try {
			click(s, R.id.btn_determined);
			toast("网络未连接");
			drag(s.findViewById(LIST));
			assertEquals(0, rows(s, LIST));
		} finally {
			// Started in finally so a failed assertion still leaves a running server; unlike
			// restartServer this does not log in again.
			server = StubServer.start();
		}
	}

	/** Opens the sift screen from the list, as the list's sift button does. */
	static ServiceOrderSift sift(ServiceOrderActivity s) {
		// The sift screen is started for a result, so its intent comes from the for-result queue,
		// not through next.
		click(s, R.id.ll_contact_sift);
		return open(ServiceOrderSift.class, shadowOf(s).getNextStartedActivityForResult().intent);
	}

	/** Picks a date in the sift screen's date dialog: today moved by years. */
	static void pickDate(ServiceOrderSift f, int field, int years) {
		click(f, field);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		WheelView year = (WheelView) d.findViewById(R.id.year);
		// years moves the year wheel from its current item: 1 is next year and 0 keeps this year;
		// the positive button then confirms the date.
		year.setCurrentItem(year.getCurrentItem() + years);
		press(d, DialogInterface.BUTTON_POSITIVE);
	}

	/** Hands the sift screen's result back to the list and resumes it, which reloads. */
	static void back(ActivityController<ServiceOrderActivity> c, ServiceOrderSift f) {
		// isFinishing shows the sift screen called finish, so its result code and intent are
		// final.
		assertTrue(f.isFinishing());
		// A new intent to the same component serves as the request: Robolectric matches it to the
		// earlier request with filterEquals, which ignores extras.
		shadowOf(c.get()).receiveResult(new Intent(c.get(), ServiceOrderSift.class), shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
		// Going through pause makes onResume run again on the live list.
		c.pause().resume();
	}

	@Test
	public void b_filter() {
		ActivityController<ServiceOrderActivity> c = Robolectric.buildActivity(ServiceOrderActivity.class).setup();
		ServiceOrderActivity s = c.get();
		waitRows(s, LIST, 20);
		ServiceOrderSift f = sift(s);
		assertEquals("订单筛选", text(f, R.id.contact_title));
		assertEquals("全部", text(f, R.id.tv_pay_type));
		// Start next year and end this year: the order check must refuse this pair.
		pickDate(f, R.id.et_start_time, 1);
		pickDate(f, R.id.et_end_time, 0);
		click(f, R.id.ll_contact_add);
		toast("请确认起始时间早于结束时间");
		pickDate(f, R.id.et_start_time, 0);
		pickDate(f, R.id.et_end_time, 1);
		click(f, R.id.et_pay_type);
		pickInDialog(1);
		assertEquals("线下支付", text(f, R.id.tv_pay_type));
		type(f, R.id.et_car_num, "京N");
		click(f, R.id.ll_contact_add);
		back(c, f);
		// 7 rows against the 20 unfiltered ones show the filter reached the list's request.
		waitRows(s, LIST, 7);
		click(s, R.id.btn_determined);
		waitRows(s, LIST, 0);

		f = sift(s);
		// The reopened sift screen still holds the plate typed before, so the filter persists
		// across openings.
		assertEquals("京N", text(f, R.id.et_car_num));
		click(f, R.id.tv_delate);
		back(c, f);
		waitRows(s, LIST, 3);
	}

	static ServiceOrderDetailActivity detail(int tab, int row) {
		// Opens the list, waits for its first page, switches to the tab and waits until the list
		// has more rows than row (row 0 needs at least 1), then taps the row and opens the detail
		// it starts.
		ServiceOrderActivity s = open(ServiceOrderActivity.class);
		waitRows(s, LIST, 20);
		click(s, tab);
		waitFor(() -> rows(s, LIST) > row);
		tapRow(s, LIST, row);
		return follow(s, ServiceOrderDetailActivity.class);
	}

	@Test
	public void c_confirmWithoutServer() throws Exception {
		// The detail of order 101 loads before the server stops, so the confirm button has a
		// loaded order to act on.
		ServiceOrderDetailActivity d = detail(R.id.btn_undetermine, 0);
		waitText(d, R.id.order_id_value, "00000101");
		server.stop();
		try {
			click(d, R.id.order_comment_btn);
			toast("网络未连接");
			// The failed confirm must also leave the loading dialog hidden; getLatestDialog still
			// returns it.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// the same order opened while the server is away: its detail never loads, so confirm does nothing
			ServiceOrderDetailActivity unloaded = open(ServiceOrderDetailActivity.class, d.getIntent());
			// This toast comes from the detail's own load request when it opens, and toast clears
			// it before the click below.
			toast("网络未连接");
			click(unloaded, R.id.order_comment_btn);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			server = StubServer.start();
		}
	}

	@Test
	public void c_detailConfirmAndFulfil() {
		// Order 102 is row 1 of the unconfirmed tab; a successful confirm finishes the detail
		// screen.
		ServiceOrderDetailActivity d = detail(R.id.btn_undetermine, 1);
		waitText(d, R.id.order_id_value, "00000102");
		assertEquals("待确认", text(d, R.id.order_status_value));
		assertEquals("支付宝", text(d, R.id.order_pay_type));
		assertEquals("200.00元", text(d, R.id.order_all_price));
		assertEquals("190.00元", text(d, R.id.order_pay_price));
		assertEquals("10.00元", text(d, R.id.order_dis_price));
		assertEquals("王先生", text(d, R.id.order_service_owner_name));
		assertEquals("小保养", text(((ViewGroup) d.findViewById(R.id.service_item_layout)).getChildAt(0), R.id.order_title1));
		assertEquals("确认订单", text(d, R.id.order_comment_btn));
		click(d, R.id.order_comment_btn);
		toast("确认订单成功");
		assertTrue(d.isFinishing());

		// order 101 is a WeChat order: confirmed through orderConfirmUrl (carcare.example, key checked)
		d = detail(R.id.btn_undetermine, 0);
		waitText(d, R.id.order_id_value, "00000101");
		click(d, R.id.order_comment_btn);
		toast("确认订单成功");

		// confirmed tab now holds 101, 102, 131, 132, 133; fulfil 131 with its verify code
		d = detail(R.id.btn_determined, 2);
		// Index 2 counts from 0 in the confirmed tab listed above, so it is order 131, whose
		// button fulfils instead of confirming.
		waitText(d, R.id.order_id_value, "00000131");
		assertEquals("核  销", text(d, R.id.order_comment_btn));
		// Each click opens a new code dialog: the wrong code is refused and only the second one
		// fulfils the order.
		for (String code : new String[] { "12345678", "11037389" }) {
			click(d, R.id.order_comment_btn);
			AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(a).getView()).setText(code);
			press(a, DialogInterface.BUTTON_POSITIVE);
			toast(code.equals("12345678") ? "核销码不正确" : "确认订单成功");
		}
		ServiceOrderActivity s = open(ServiceOrderActivity.class);
		waitRows(s, LIST, 20);
		click(s, R.id.btn_complete);
		// The complete tab now has 4 rows, its 3 seeded orders plus 131.
		waitRows(s, LIST, 4);
	}
}
