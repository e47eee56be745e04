/*
 * Drives the home tab and the screens it opens against the stub server's "home" seed. It covers
 * the dashboard counters and buttons, the online-booking switch, order lookup by a typed or
 * scanned verify code, order search, customers and their service records, discount codes and the
 * discount-time grid. home() is the common start: it waits for the user name, so the dashboard
 * data has arrived before any check. moreCodes and walkIns append to the seed's JSON arrays before
 * a screen reads them. The network-drop tests stop the server, expect the failure, restart it in
 * finally, seed again and check that the failed page is asked for again.
 */
package com.belleren.baoyanghuitechnician;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belleren.baoyanghuitechnician.entity.CouponOrderInfo;
import com.belleren.baoyanghuitechnician.ui.AccountbalanceActivity;
import com.belleren.baoyanghuitechnician.ui.CouponActivity;
import com.belleren.baoyanghuitechnician.ui.CouponCodeActivity;
import com.belleren.baoyanghuitechnician.ui.CouponCodeDetailActivity;
import com.belleren.baoyanghuitechnician.ui.CouponOrderDetailActivity;
import com.belleren.baoyanghuitechnician.ui.DiscountTimeActivity;
import com.belleren.baoyanghuitechnician.ui.HomeActivity;
import com.belleren.baoyanghuitechnician.ui.MemberActivity;
import com.belleren.baoyanghuitechnician.ui.MemberDetailActivity;
import com.belleren.baoyanghuitechnician.ui.MerchartBasicInfoActivity;
import com.belleren.baoyanghuitechnician.ui.SearchActivity;
import com.belleren.baoyanghuitechnician.ui.ServiceOrderActivity;
import com.belleren.baoyanghuitechnician.ui.ServiceOrderDetailActivity;
import com.belleren.baoyanghuitechnician.ui.ServiceRecordDetailActivity;
import com.belleren.baoyanghuitechnician.ui.scan.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stubserver.StubServer;

/** The home tab against stubs/server (seed "home"). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HomeTabTest extends Screens {
	/** Verify codes of seed orders 102 (service) and 201 (coupon). */
	static final String SERVICE_CODE = "10807738", COUPON_CODE = "21050529";

	static HomeActivity home() {
		HomeActivity h = open(HomeActivity.class);
		// The name equals USER only once the profile reply has been applied. Callers can therefore
		// read the other dashboard fields at once.
		waitText(h, R.id.user_name_txt, USER);
		return h;
	}

	@Test
	public void a_dashboardAndItsButtons() {
		HomeActivity h = home();
		assertEquals("0/3", text(h, R.id.today_count_txt));
		assertEquals("3", text(h, R.id.waitfor_service_count_txt));
		assertEquals("22", text(h, R.id.month_service_count_txt));
		assertEquals("朝阳汽车养护中心", text(h, R.id.merchant_name_txt));
		assertEquals("可预约", text(h, R.id.appointment_txt));
		// Star 4 shows full and star 5 shows half, so the seeded rating lies between four and
		// five.
		assertEquals(R.drawable.fullstar_icon, shadowOf(h.findViewById(R.id.store_comment_star4).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.halfstar_icon, shadowOf(h.findViewById(R.id.store_comment_star5).getBackground()).getCreatedFromResId());
		// The avatar is stored on the application singleton once it has downloaded. Waiting here
		// keeps that load from finishing after the test.
		waitFor(() -> MApplication.getInstance().getAvatarBitmap() != null);

		// buttons and screens are parallel arrays, so index i of one matches index i of the other.
		// Only the first three open ServiceOrderActivity, and their "tag" extra picks the list to
		// show, matched against tags[i].
		int[] buttons = { R.id.today_count_button, R.id.waitfor_service_button, R.id.waitforconfirm_order_button, R.id.coupon_time,
				R.id.contact_info, R.id.search, R.id.coupon_list, R.id.coupon_layout, R.id.member_text, R.id.cashLayout };
		Class<?>[] screens = { ServiceOrderActivity.class, ServiceOrderActivity.class, ServiceOrderActivity.class,
				DiscountTimeActivity.class, MerchartBasicInfoActivity.class, SearchActivity.class, CouponCodeActivity.class,
				CouponActivity.class, MemberActivity.class, AccountbalanceActivity.class };
		String[] tags = { "完成", "待服务", "待确认" };
		for (int i = 0; i < buttons.length; i++) {
			click(h, buttons[i]);
			Intent in = next(h, screens[i]);
			if (i < 3)
				assertEquals(tags[i], in.getStringExtra("tag"));
		}
	}

	@Test
	public void b_toggleOnlineBooking() {
		HomeActivity h = home();
		click(h, R.id.appointment_button);
		waitText(h, R.id.appointment_txt, "不可预约");
		// Turning booking off shows a warning toast. Opening a fresh home then shows the state
		// kept on the server, and the second click turns booking back on.
		toast("关闭在线预约，用户将无法在找服务中找到您的报价");
		assertEquals("不可预约", text(home(), R.id.appointment_txt));
		click(h, R.id.appointment_button);
		waitText(h, R.id.appointment_txt, "可预约");
	}

	@Test
	public void c_lookUpByCode() {
		HomeActivity h = home();
		// A trailing space is accepted, because the extra compares equal to the bare code.
		type(h, R.id.code_edit, SERVICE_CODE + " ");
		click(h, R.id.code_txt);
		Intent in = next(h, ServiceOrderDetailActivity.class);
		assertEquals("102", in.getStringExtra("orderId"));
		assertEquals("8", in.getStringExtra("appOrderStatus"));
		assertEquals(SERVICE_CODE, in.getStringExtra("codeText"));
		// A service code opens the order detail with its id, status and code, and tag 2.
		assertEquals(2, in.getIntExtra("tag", 0));

		type(h, R.id.code_edit, COUPON_CODE);
		click(h, R.id.code_txt);
		in = next(h, CouponOrderDetailActivity.class);
		// A coupon code opens the coupon detail instead, with the whole order serialized and its
		// origin in "from".
		assertEquals("201", ((CouponOrderInfo) in.getSerializableExtra("couponOrder")).getOrderId());
		assertEquals("HomeActivity", in.getStringExtra("from"));

		// Each pair holds an input and the toast it must raise: empty input, a code refused as it
		// stands, and a well-formed code that matches no order.
		String[][] refused = { { "", "请输入核销码" }, { "3000", "核销码不正确" }, { "19999999", "没有查询到该核销码的订单" } };
		for (String[] r : refused) {
			type(h, R.id.code_edit, r[0]);
			click(h, R.id.code_txt);
			toast(r[1]);
		}
	}

	@Test
	public void d_scanFillsTheCode() throws Exception {
		HomeActivity h = home();
		click(h, R.id.scan);
		// The scan button starts CaptureActivity for a result. The test opens it with that same
		// intent, and it at once asks the camera for a picture.
		IntentForResult scan = shadowOf(h).getNextStartedActivityForResult();
		CaptureActivity c = open(CaptureActivity.class, scan.intent);
		IntentForResult camera = shadowOf(c).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The code is encoded as a 120 by 120 QR matrix and painted black on white into a bitmap.
		// The bitmap is then returned in the "data" extra, as a camera thumbnail would be.
		BitMatrix m = new QRCodeWriter().encode(SERVICE_CODE, BarcodeFormat.QR_CODE, 120, 120);
		Bitmap picture = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 120; x++)
			for (int y = 0; y < 120; y++)
				picture.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
		shadowOf(c).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		assertTrue(c.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		// Capture decodes the picture and finishes with OK. Its result intent is handed back to
		// home, which writes the code into the field.
		shadowOf(h).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		assertEquals(SERVICE_CODE, text(h, R.id.code_edit));
	}

	@Test
	public void e_searchOrders() {
		SearchActivity s = open(SearchActivity.class);
		type(s, R.id.search_edit, "空调");
		click(s, R.id.iv_search);
		// The starting category returns 12 matches for the keyword, and row 0 is a coupon order.
		waitRows(s, R.id.lv_service_order, 12);
		tapRow(s, R.id.lv_service_order, 0);
		Intent in = next(s, CouponOrderDetailActivity.class);
		assertEquals("空调清洗券", ((CouponOrderInfo) in.getSerializableExtra("couponOrder")).getCouponName());

		click(s, R.id.linearLayout_search);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) menu.getContentView()).performItemClick(null, 1, 1);
		assertEquals("服务订单", text(s, R.id.menu_txt));
		type(s, R.id.search_edit, "");
		click(s, R.id.iv_search);
		waitRows(s, R.id.lv_service_order, 20);
		loadMore(s, R.id.lv_service_order);
		waitRows(s, R.id.lv_service_order, 28);
		assertEquals("￥380.00", text(row(s, R.id.lv_service_order, 0), R.id.tv_account));
		// Row 22 lies on the second page and must still open its own order, 131.
		tapRow(s, R.id.lv_service_order, 22);
		in = next(s, ServiceOrderDetailActivity.class);
		assertEquals("131", in.getStringExtra("orderId"));
		assertEquals("8", in.getStringExtra("appOrderStatus"));
		assertEquals(2, in.getIntExtra("tag", 0));
	}

	@Test
	public void e_pickedCategoryWaitsForTheSearch() {
		SearchActivity s = open(SearchActivity.class);
		click(s, R.id.iv_search);
		waitRows(s, R.id.lv_service_order, 20);
		// A category is picked but no new search is run. The shown list must stay coupon orders
		// for both tapping and load-more, which goes from 20 to 24.
		click(s, R.id.linearLayout_search);
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
		// the coupon orders shown stay what their rows open and what load-more adds to
		tapRow(s, R.id.lv_service_order, 1);
		assertEquals("空调清洗券", ((CouponOrderInfo) next(s, CouponOrderDetailActivity.class).getSerializableExtra("couponOrder")).getCouponName());
		loadMore(s, R.id.lv_service_order);
		waitRows(s, R.id.lv_service_order, 24);
	}

	@Test
	public void f_customersAndTheirRecords() {
		MemberActivity m = open(MemberActivity.class);
		waitRows(m, R.id.listview, 3);
		click(m, R.id.menu_layout);
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 2, 2);
		type(m, R.id.search_edit, "王");
		click(m, R.id.search_btn);
		waitRows(m, R.id.listview, 1);
		assertEquals("京A12345(2015款 A4L 奥迪 奥迪A4L 35 TFSI 自动标准型)", text(row(m, R.id.listview, 0), R.id.car_txt));
		tapRow(m, R.id.listview, 0);
		MemberDetailActivity d = follow(m, MemberDetailActivity.class);
		assertEquals("京A12345", text(d, R.id.car_name_txt));
		waitRows(d, R.id.listview, 3);
		assertEquals("25000 km", text(row(d, R.id.listview, 0), R.id.mileage_txt));
		assertEquals("大保养", text(row(d, R.id.listview, 2), R.id.item_txt));

		tapRow(d, R.id.listview, 1);
		ServiceRecordDetailActivity r = follow(d, ServiceRecordDetailActivity.class);
		waitText(r, R.id.order_status_value, "已完成");
		assertEquals("00000142", text(r, R.id.order_id_value));
		assertEquals("微信", text(r, R.id.order_pay_type));
		assertEquals("980.00元", text(r, R.id.order_all_price));

		// The third record is a third-party order with two service items.
		tapRow(d, R.id.listview, 2);
		r = follow(d, ServiceRecordDetailActivity.class);
		waitText(r, R.id.order_all_price, "680.00元");
		assertEquals("第三方订单", text(r, R.id.order_pay_type));
		assertEquals(2, ((ViewGroup) r.findViewById(R.id.service_item_layout)).getChildCount());
	}

	@Test
	public void g_discountCodes() {
		CouponCodeActivity c = open(CouponCodeActivity.class);
		waitRows(c, R.id.coupon_code_listview, 3);
		type(c, R.id.search_edit, "开业");
		click(c, R.id.search_btn);
		waitRows(c, R.id.coupon_code_listview, 1);
		assertEquals("开业活动", text(row(c, R.id.coupon_code_listview, 0), R.id.note_txt));

		// save_layout creates a new code and opens its detail. The generated code can't be edited
		// there, but its note can.
		click(c, R.id.save_layout);
		toast("新增成功,可以修改备注了");
		CouponCodeDetailActivity d = follow(c, CouponCodeDetailActivity.class);
		String code = text(d, R.id.code_edit);
		assertFalse(d.findViewById(R.id.code_edit).isEnabled());
		assertEquals("未使用", text(d, R.id.statu_txt));
		type(d, R.id.note_edit, "周末专用");
		click(d, R.id.save_layout);
		toast("保存成功");

		type(c, R.id.search_edit, code);
		click(c, R.id.search_btn);
		// Both the count and the code are polled, since the list refreshes asynchronously and
		// could still show the earlier single row.
		waitFor(() -> rows(c, R.id.coupon_code_listview) == 1
				&& text(row(c, R.id.coupon_code_listview, 0), R.id.coupon_code_txt).equals(code));
		assertEquals("周末专用", text(row(c, R.id.coupon_code_listview, 0), R.id.note_txt));
	}

	@Test
	public void h_discountTimeGrid() {
		DiscountTimeActivity t = open(DiscountTimeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DiscountTimeActivity.class).putExtra("merchant_id", TECHNICIAN_ID));
		ViewGroup monday = (ViewGroup) t.findViewById(R.id.time_layout1);
		// Each day has 48 half-hour cells. Cell 20 starts at 20 × 30 min, which is 10:00, and ends
		// at 10:30.
		waitFor(() -> monday.getChildCount() == 48);
		assertEquals(48, ((ViewGroup) t.findViewById(R.id.time_layout)).getChildCount());
		View cell = monday.getChildAt(20);
		cell.performClick();
		assertEquals(View.VISIBLE, t.findViewById(R.id.second_display_layout).getVisibility());
		assertEquals("9.0折", text(t, R.id.show_discount_txt));
		assertEquals("星期一", text(t, R.id.show_week_txt));
		assertEquals("10:00", text(t, R.id.show_time1_txt));
		assertEquals("10:30", text(t, R.id.show_time2_txt));
		((ViewGroup) t.findViewById(R.id.time_layout7)).getChildAt(0).performClick();
		assertEquals("无折扣", text(t, R.id.show_discount_txt));
		assertEquals("星期日", text(t, R.id.show_week_txt));
		((ViewGroup) t.findViewById(R.id.time_layout7)).getChildAt(0).performClick();
		// A second click on the same cell goes back to the first display.
		assertEquals(View.VISIBLE, t.findViewById(R.id.first_display_layout).getVisibility());
	}

	@Test
	public void i_codeDetailWithoutCodeSavesNothing() {
		// With no code given, saving changes nothing and the code field stays editable.
		CouponCodeDetailActivity d = open(CouponCodeDetailActivity.class); // no "coupon_code" extra
		click(d, R.id.save_layout);
		assertTrue(d.findViewById(R.id.code_edit).isEnabled());
	}

	/** Gives the technician 18 more discount codes, 21 in all. */
	static void moreCodes() throws Exception {
		// Every copy is a new object made by a toString round trip of code 0, with ids 10 to 27.
		// That is 18 codes, so 21 in all, and the first page holds 20.
		JSONArray codes = server.area("home").getJSONArray("discountCodes");
		for (int i = 10; i < 28; i++)
			codes.put(new JSONObject(codes.getJSONObject(0).toString()).put("id", "" + i).put("verifyCode", "700000" + i));
	}

	@Test
	public void j_discountCodesPageAskedAgainAfterNetworkFailure() throws Exception {
		moreCodes();
		CouponCodeActivity c = open(CouponCodeActivity.class);
		waitRows(c, R.id.coupon_code_listview, 20);
		// loadMoreOffline expects the offline toast. The codes are seeded again because the next
		// page is read from the server's data anew.
		loadMoreOffline(c, R.id.coupon_code_listview, "网络断开,请检查网络");
		moreCodes();
		loadMore(c, R.id.coupon_code_listview);
		waitRows(c, R.id.coupon_code_listview, 21);
	}

	/** Gives car 3 (京N11111) n third-party records of a walk-in: the server sends them without the customer keys. */
	static void walkIns(int n) throws Exception {
		// Entries use orderIds from 9100 upward and carry no customer keys. The screens must still
		// list and open them.
		JSONArray orders = server.area("home").getJSONArray("maintainOrders");
		for (int i = 0; i < n; i++)
			orders.put(new JSONObject().put("orderId", String.valueOf(9100 + i)).put("carId", "3").put("completedAt", "2020-05-01 10:00:00")
					.put("mileage", "8000").put("orderPrice", "120.00").put("licenseNumber", "京N11111")
					.put("orderItemList", new JSONArray().put(new JSONObject().put("itemCategory", "洗车").put("itemContent", "精洗").put("buyCount", "1"))));
	}

	@Test
	public void i_walkInRecordsAndANetworkDrop() throws Exception {
		// 21 walk-ins give a first page of 20. Row 0 opens and shows its 120.00 price.
		walkIns(21);
		MemberActivity m = open(MemberActivity.class);
		waitRows(m, R.id.listview, 3);
		tapRow(m, R.id.listview, 2);
		MemberDetailActivity d = follow(m, MemberDetailActivity.class);
		waitRows(d, R.id.listview, 20);
		tapRow(d, R.id.listview, 0);
		waitText(follow(d, ServiceRecordDetailActivity.class), R.id.order_all_price, "120.00元");

		// The restart sits in finally so a failed check still leaves a server for the next test.
		// The seeding is then repeated, and the page that failed must come back as row 21.
		server.stop();
		try {
			loadMore(d, R.id.listview);
			toast("网络断开,请检查网络");
		} finally {
			server = StubServer.start();
		}
		walkIns(21);
		loadMore(d, R.id.listview);
		waitRows(d, R.id.listview, 21);
	}
}
