/*
 * Drives the merchant cooperation and authorization screens against the stub server's "store"
 * area, reached through the store-profile hub that opens from the home screen. The tests run in
 * name order and share the server's data: a deletes coop 2 and adds place 10, and b moves coops 5,
 * 3 and 4 between statuses, so the row counts later tests expect depend on the earlier tests.
 * Every UI action is checked twice, on screen and by reading the coop's status straight from the
 * server's data with coop. Screens come from fromHub as controllers, so a test can pause and
 * resume a screen to make it reload its current tab.
 */
package com.belleren.baoyanghuitechnician;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.belleren.baoyanghuitechnician.ui.AddCooperateActivity;
import com.belleren.baoyanghuitechnician.ui.AuthorizeManageActivity;
import com.belleren.baoyanghuitechnician.ui.HomeActivity;
import com.belleren.baoyanghuitechnician.ui.LoginActivity;
import com.belleren.baoyanghuitechnician.ui.MerchartBasicInfoActivity;
import com.belleren.baoyanghuitechnician.ui.MerchartCooperateActivity;
import com.belleren.baoyanghuitechnician.ui.MerchartInfoActivity;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Cooperating merchants and authorization requests (seed "store" coops). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CooperationTest extends Screens {

	/** A screen of the store-profile hub, kept in a controller so that it can be resumed. */
	static <T extends Activity> ActivityController<T> fromHub(int row, Class<T> c) {
		// The contact id must be on screen before the row is clicked, which shows that the hub's
		// own load has finished.
		MerchartBasicInfoActivity m = follow(open(HomeActivity.class), R.id.contact_info, MerchartBasicInfoActivity.class);
		waitText(m, R.id.tv_contact_id, USER);
		click(m, row);
		// The intent the hub started is turned into a fresh controller and run through setup, so
		// the caller owns its lifecycle and can later call pause and resume on it.
		return Robolectric.buildActivity(c, next(m, c)).setup();
	}

	/** Opens row i of the list in MerchartInfoActivity, loaded. */
	static MerchartInfoActivity info(Activity a, int list, int i) {
		tapRow(a, list, i);
		MerchartInfoActivity m = open(MerchartInfoActivity.class, next(a, MerchartInfoActivity.class));
		assertEquals("商家信息", text(m, R.id.contact_title));
		// The merchant's details arrive after the screen opens, so callers get it only once the
		// place name is filled.
		waitFor(() -> text(m, R.id.tv_place_name).length() > 0);
		return m;
	}

	static String coop(String id) throws Exception {
		// Returns null when no coop has the id, which a_ uses as proof that a coop was deleted;
		// otherwise the status string, "0", "1" or "2", as the tab comments in b name them.
		JSONObject c = StubServer.find(server.area("store").getJSONArray("coops"), "id", id);
		return c == null ? null : c.getString("status");
	}

	@Test
	public void a_cooperatingMerchantsDeleteAndAdd() throws Exception {
		ActivityController<MerchartCooperateActivity> cc = fromHub(R.id.rl_cooprate_contact, MerchartCooperateActivity.class);
		MerchartCooperateActivity c = cc.get();
		assertEquals("合作商家", text(c, R.id.contact_title));
		// The authorized tab opens first and the seed holds one coop on it.
		waitRows(c, R.id.lv_cooperate, 1);
		assertEquals("天河车管家", rowText(c, R.id.lv_cooperate, 0, R.id.tv_cooperate));
		MerchartInfoActivity m = info(c, R.id.lv_cooperate, 0);
		assertEquals("广州天河车管家有限公司", text(m, R.id.tv_company_name));
		assertEquals("广州市", text(m, R.id.tv_zone_place));
		assertEquals(View.GONE, m.findViewById(R.id.rl_telphone).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.btn_view).getVisibility());

		click(c, R.id.btn_unauthorize);
		// The other tab also holds one row, so the wait needs the row's name as well as the count
		// to tell the two tabs apart.
		waitFor(() -> rows(c, R.id.lv_cooperate) == 1 && "海淀车友汇".equals(rowText(c, R.id.lv_cooperate, 0, R.id.tv_cooperate)));
		ListView lv = c.findViewById(R.id.lv_cooperate);
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(c, R.id.lv_cooperate, 0), 0, 0);
		// A long press on the row asks for confirmation, and the positive button deletes coop 2 on
		// the server.
		assertEquals("确认要删除该合作商家吗？", org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitRows(c, R.id.lv_cooperate, 0);
		assertNull(coop("2"));

		AddCooperateActivity a = follow(c, R.id.ll_contact_add, AddCooperateActivity.class);
		assertEquals("添加合作商家", text(a, R.id.contact_title));
		click(a, R.id.tv_search);
		// With an empty search field the search gives only a prompt toast, and the list stays
		// empty.
		toast("请输入商家名称");
		type(a, R.id.et_search, "汽修1");
		click(a, R.id.iv_search);
		// The search for "汽修1" finds 10 places, and the first row is place 10, whose id goes to
		// the detail screen as placeId.
		waitRows(a, R.id.lv_search_merchart, 10);
		assertEquals("城南汽修10号店", rowText(a, R.id.lv_search_merchart, 0, R.id.tv_places_cooperate));
		tapRow(a, R.id.lv_search_merchart, 0);
		Intent in = next(a, MerchartInfoActivity.class);
		assertEquals("10", in.getStringExtra("placeId"));
		m = open(MerchartInfoActivity.class, in);
		assertEquals("同意授权", text(m, R.id.btn_submit));
		click(m, R.id.btn_submit);
		toast("添加成功");
		// Adding finishes the detail screen, so the test returns to the search screen it came
		// from.
		assertTrue(m.isFinishing());
		click(a, R.id.tv_search);
		// The same search now finds one place fewer, because place 10 has become a cooperator.
		waitRows(a, R.id.lv_search_merchart, 9);

		cc.pause().resume(); // back on the list: it reloads the authorized tab
		waitRows(c, R.id.lv_cooperate, 1);
		click(c, R.id.btn_unauthorize);
		// Coop 2 is gone, so the place just added is the only row on the other tab.
		waitFor(() -> rows(c, R.id.lv_cooperate) == 1 && "城南汽修10号店".equals(rowText(c, R.id.lv_cooperate, 0, R.id.tv_cooperate)));
	}

	@Test
	public void b_authorizationTabsPagedGrantRevokeAgreeRefuse() throws Exception {
		ActivityController<AuthorizeManageActivity> ac = fromHub(R.id.rl_contact_management, AuthorizeManageActivity.class);
		AuthorizeManageActivity a = ac.get();
		int list = R.id.lv_request_authorize;
		assertEquals("授权管理", text(a, R.id.contact_title));
		// Only 天河车管家 is authorized at the start.
		waitRows(a, list, 1);
		assertEquals("天河车管家", rowText(a, list, 0, R.id.tv_merchant_name));

		// asked ("0"): 21 requests, paged by 20 (a tab opened after the first page starts at its own first
		// page); grant the first
		click(a, R.id.btn_unauthorized);
		waitRows(a, list, 20);
		click(a, R.id.btn_requst_authorize);
		waitRows(a, list, 1);
		click(a, R.id.btn_unauthorized);
		waitRows(a, list, 20);
		loadMore(a, list);
		waitRows(a, list, 21);
		// Row 0 of the asked tab belongs to coop 5, and granting it moves coop 5 from "0" to "2".
		MerchartInfoActivity m = info(a, list, 0);
		assertEquals("城南汽修6号店", text(m, R.id.tv_place_name));
		assertEquals(View.GONE, m.findViewById(R.id.rl_operate_item).getVisibility());
		assertEquals("同意授权", text(m, R.id.btn_submit));
		click(m, R.id.btn_submit);
		toast("已完成");
		assertTrue(m.isFinishing());
		assertEquals("2", coop("5"));
		ac.pause().resume();
		// After the reload the asked tab's first page is full again: 21 requests minus the granted
		// one leaves 20.
		waitRows(a, list, 20);

		// authorized ("2"): revoke
		click(a, R.id.btn_requst_authorize);
		// Two rows are authorized now: 天河车管家 and the coop granted above.
		waitRows(a, list, 2);
		m = info(a, list, 0);
		assertEquals(View.VISIBLE, m.findViewById(R.id.btn_view).getVisibility());
		assertEquals("取消授权", text(m, R.id.btn_submit));
		click(m, R.id.btn_submit);
		toast("已完成");
		// Revoking row 0 moves coop 3 to "1".
		assertEquals("1", coop("3"));
		ac.pause().resume();
		waitRows(a, list, 1);

		// refused or revoked ("1"): agree to one, refuse the other
		click(a, R.id.btn_unrequest);
		waitRows(a, list, 2);
		// Row 1 of the refused tab is coop 4, and agreeing moves it to "2".
		m = info(a, list, 1);
		assertEquals("东城轮胎专家", text(m, R.id.tv_place_name));
		assertEquals(View.VISIBLE, m.findViewById(R.id.ll_agree).getVisibility());
		click(m, R.id.btn_agree);
		toast("已完成");
		assertEquals("2", coop("4"));
		// No reload has happened yet, so row 0 is still coop 3; refusing it leaves its status at
		// "1".
		m = info(a, list, 0);
		click(m, R.id.btn_cancel);
		toast("已完成");
		assertEquals("1", coop("3"));
		ac.pause().resume();
		// Once coop 4 has left, only coop 3 stays on the refused tab, and the authorized tab holds
		// coop 4 and 天河车管家.
		waitRows(a, list, 1);
		click(a, R.id.btn_requst_authorize);
		waitRows(a, list, 2);
	}

	@Test
	public void c_expiredSessionOpensLogin() {
		MerchartBasicInfoActivity m = follow(open(HomeActivity.class), R.id.contact_info, MerchartBasicInfoActivity.class);
		waitText(m, R.id.tv_contact_id, USER);
		MApplication.getInstance().setUserCode("expired"); // one the server doesn't hold
		// Both screens start the login screen instead of showing their lists when the server
		// doesn't know the user code.
		next(follow(m, R.id.rl_cooprate_contact, MerchartCooperateActivity.class), LoginActivity.class);
		next(follow(m, R.id.rl_contact_management, AuthorizeManageActivity.class), LoginActivity.class);
	}

	@Test
	public void d_rowOfTheLeftTabTouchedWhileTheOtherLoads() throws Exception {
		MerchartCooperateActivity c = fromHub(R.id.rl_cooprate_contact, MerchartCooperateActivity.class).get();
		ListView lv = c.findViewById(R.id.lv_cooperate);
		// Waits until the authorized tab's single row has been laid out, because the touch below
		// needs its position.
		waitFor(() -> lv.getChildCount() == 1);
		// The server's private handler map is read by reflection to keep the original
		// get_place_coops handler, so it can be wrapped here and put back afterwards.
		Map<String, StubServer.Handler> handlers = ReflectionHelpers.getField(server, "handlers");
		StubServer.Handler coops = handlers.get("merchant_place_coops get_place_coops");
		CountDownLatch reply = new CountDownLatch(1); // the other tab's rows are held back until the touch is over
		// The wrapper blocks the server on the latch, so the other tab's reply can't arrive while
		// the touch is pending.
		server.on("merchant_place_coops", "get_place_coops", r -> {
			reply.await();
			return coops.handle(r);
		});
		try {
			View shown = lv.getChildAt(0);
			// The touch goes to the vertical middle of the row that is still drawn.
			float y = shown.getTop() + shown.getHeight() / 2f;
			click(c, R.id.btn_unauthorize); // the row drawn is still the authorized tab's
			// Clears dialogs from earlier tests so that the null check below sees only a dialog
			// this touch could open.
			ShadowAlertDialog.reset();
			// Only a down event is sent, with no up, so the list treats it as a long press once
			// the timeout has passed.
			lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
			// Idling for three times the long-press timeout gives a long press ample time to fire
			// if the list is going to act on it.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 3L));
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			// The latch is released and the handler restored even when the assertion fails, so the
			// blocked server call can finish and later tests get normal replies.
			reply.countDown();
			server.on("merchant_place_coops", "get_place_coops", coops);
		}
	}
}
