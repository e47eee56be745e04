/*
 * Tests the coupon order list, its detail screen and redemption against the stub server's "home"
 * area. The tests run in name order over shared server data: b redeems order 201 and c redeems
 * order 202, which changes the tab counts, so d restarts the server to get the seed's 22 paid
 * orders back. order reads an order's record from the server's data, and enterCode fills in and
 * confirms the redemption-code dialog that the detail screen's button opens.
 */
package com.belleren.baoyanghuitechnician;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.belleren.baoyanghuitechnician.entity.CouponOrderInfo;
import com.belleren.baoyanghuitechnician.ui.CouponDetailActivity;
import com.belleren.baoyanghuitechnician.ui.CouponOrderActivity;
import com.belleren.baoyanghuitechnician.ui.CouponOrderDetailActivity;
import com.belleren.baoyanghuitechnician.ui.HomeActivity;
import com.belleren.baoyanghuitechnician.ui.OrderActivity;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Coupon orders (seed "home": 22 paid and 2 completed coupon orders of merchant 1). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CouponOrderTest extends Screens {

	static CouponOrderActivity orders() {
		// The orders screen opens from OrderActivity, and the helper returns only after the paid
		// tab's first page of 20 rows has arrived.
		CouponOrderActivity c = follow(open(OrderActivity.class), R.id.place_order, CouponOrderActivity.class);
		waitRows(c, R.id.lv_coupon_order, 20);
		return c;
	}

	static JSONObject order(String id) throws Exception {
		return StubServer.find(server.area("home").getJSONArray("couponOrders"), "orderId", id);
	}

	/** Types the code into the "请输入核销码" dialog and presses 确定. */
	static void enterCode(String code) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请输入核销码", org.robolectric.Shadows.shadowOf(d).getTitle().toString());
		// The dialog's custom view is the text field itself, so the cast holds only while the
		// dialog's view is a bare EditText.
		EditText e = (EditText) org.robolectric.Shadows.shadowOf(d).getView();
		e.setText(code);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void a_paidAndCompletedTabsPagedRowOpensDetail() {
		CouponOrderActivity c = orders();
		assertEquals("优惠券订单", text(c, R.id.contact_title));
		View r = row(c, R.id.lv_coupon_order, 0);
		assertEquals("50元小保养券", text(r.findViewById(R.id.commodity_name)));
		assertEquals("1", text(r.findViewById(R.id.commodity_num)));
		assertEquals("50.00", text(r.findViewById(R.id.tv_account)));
		// A paid row hides the store-user line, and only completed rows show which store used the
		// coupon (checked on row 1 of the completed tab below).
		assertEquals(View.GONE, r.findViewById(R.id.ll_store_user).getVisibility());
		loadMore(c, R.id.lv_coupon_order);
		// 22 paid orders come in two pages: 20, then 2.
		waitRows(c, R.id.lv_coupon_order, 22);

		click(c, R.id.btn_completed);
		waitRows(c, R.id.lv_coupon_order, 2);
		r = row(c, R.id.lv_coupon_order, 1);
		assertEquals(View.VISIBLE, r.findViewById(R.id.ll_store_user).getVisibility());
		assertEquals("朝阳汽车养护中心", text(r.findViewById(R.id.store_user)));
		tapRow(c, R.id.lv_coupon_order, 1);
		CouponOrderDetailActivity d = open(CouponOrderDetailActivity.class, next(c, CouponOrderDetailActivity.class));
		assertEquals("已完成", text(d, R.id.order_status_value));
		assertEquals(View.VISIBLE, d.findViewById(R.id.coupon_usertime_ll).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.order_comment_btn).getVisibility());
		// The order id is filled by the detail's own load, so it is waited for, and the fields
		// asserted after it come from the same load.
		waitText(d, R.id.order_id_value, "00000224");
		assertEquals("微信支付", text(d, R.id.order_pay_type));
		assertEquals("朝阳汽车养护中心", text(d, R.id.order_coupon_userstore));
		click(d, R.id.back_ll);
		click(c, R.id.contact_back);
		// Each back control finishes only its own screen.
		assertTrue(d.isFinishing() && c.isFinishing());
	}

	@Test
	public void b_detailRedeemWithTypedCode() throws Exception {
		CouponOrderActivity c = orders();
		tapRow(c, R.id.lv_coupon_order, 0);
		CouponOrderDetailActivity d = open(CouponOrderDetailActivity.class, next(c, CouponOrderDetailActivity.class));
		assertEquals("已付款", text(d, R.id.order_status_value));
		assertEquals(View.GONE, d.findViewById(R.id.coupon_userstore_ll).getVisibility());
		waitText(d, R.id.order_id_value, "00000201");
		assertEquals("小保养套餐", text(d, R.id.tv_order_content));
		assertEquals("余额支付", text(d, R.id.order_pay_type));
		assertEquals("数量: 1", text(d, R.id.order_coupon_num));
		assertEquals("50.00元", text(d, R.id.order_all_price));
		assertEquals("45.00元", text(d, R.id.order_pay_price));
		assertEquals("5.00元", text(d, R.id.order_dis_price));

		click(d, R.id.coupon_context);
		// The coupon line opens the coupon's detail with coupon_id "1".
		assertEquals("1", next(d, CouponDetailActivity.class).getStringExtra("coupon_id"));

		click(d, R.id.coupon_heXiao_btn);
		enterCode("21050528");
		toast("核销码不正确");
		// A wrong code is refused with a toast, and order 201 stays at status "1".
		assertEquals("1", order("201").getString("orderStatus"));
		click(d, R.id.coupon_heXiao_btn);
		enterCode("21050529");
		toast("核销订单成功");
		assertTrue(d.isFinishing());
		// The right code moves order 201 to "2" and closes the detail screen.
		assertEquals("2", order("201").getString("orderStatus"));

		// the order has moved to the completed tab
		click(c, R.id.btn_completed);
		// The completed tab now holds the seed's 2 orders plus 201.
		waitRows(c, R.id.lv_coupon_order, 3);
		click(c, R.id.btn_payed);
		waitRows(c, R.id.lv_coupon_order, 20);
		loadMore(c, R.id.lv_coupon_order);
		// The paid tab keeps paging by 20, and its remaining 21 orders take two pages.
		waitRows(c, R.id.lv_coupon_order, 21);
	}

	@Test
	public void c_redeemWithCodeFromHomeLookup() throws Exception {
		HomeActivity h = open(HomeActivity.class);
		type(h, R.id.code_edit, "21155258");
		// Tapping the lookup sends the typed code and opens the matching order's detail, with the
		// order passed as a serialized CouponOrderInfo.
		click(h, R.id.code_txt);
		Intent in = next(h, CouponOrderDetailActivity.class);
		assertEquals("202", ((CouponOrderInfo) in.getSerializableExtra("couponOrder")).getOrderId());
		CouponOrderDetailActivity d = open(CouponOrderDetailActivity.class, in);
		click(d, R.id.coupon_heXiao_btn);
		toast("核销订单成功");
		assertEquals("2", order("202").getString("orderStatus"));
		// Redemption also stamps usedAt on the order with a 19-character value.
		assertEquals(19, order("202").getString("usedAt").length());
		// a second redeem of the same order is refused by the server
		d = open(CouponOrderDetailActivity.class, in);
		click(d, R.id.coupon_heXiao_btn);
		toast("该订单已核销");
	}

	@Test
	public void d_nextPageLoadsAfterNetworkFailure() throws Exception {
		restartServer(); // the seed's 22 paid orders again
		CouponOrderActivity c = orders();
		// A page that fails offline is not counted as loaded, so the next loadMore asks for it
		// again and reaches 22 rows.
		loadMoreOffline(c, R.id.lv_coupon_order, "网络未连接");
		loadMore(c, R.id.lv_coupon_order);
		waitRows(c, R.id.lv_coupon_order, 22);
	}
}
