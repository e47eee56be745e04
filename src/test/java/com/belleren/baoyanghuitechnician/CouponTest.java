/*
 * Tests the coupon list, coupon detail, comments, applicable merchants and the coupon picker
 * against the stub server's "store" area. The tests run in name order over shared server data: b
 * takes coupon 1 offline and back online, g empties coupon 3's places, and i replaces the comments
 * handler before restarting the server. Helpers open the list and wait for its first 20 rows, open
 * a coupon's detail and wait for its merchants, read a coupon's couponStatus from the server, and
 * report which drawable resource a star image was created from, which is how the star assertions
 * compare images.
 */
package com.belleren.baoyanghuitechnician;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belleren.baoyanghuitechnician.entity.CouponInfo;
import com.belleren.baoyanghuitechnician.ui.CommentActivity;
import com.belleren.baoyanghuitechnician.ui.CouponActivity;
import com.belleren.baoyanghuitechnician.ui.CouponDetailActivity;
import com.belleren.baoyanghuitechnician.ui.HomeActivity;
import com.belleren.baoyanghuitechnician.ui.SelectCouponActivity;
import com.belleren.baoyanghuitechnician.ui.SuitMerchantActivity;

import java.time.LocalDate;

import org.json.JSONArray;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Coupons (seed "store": 21 online coupons and 1 offline of merchant 1). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CouponTest extends Screens {

	static CouponActivity list() {
		CouponActivity c = follow(open(HomeActivity.class), R.id.coupon_layout, CouponActivity.class);
		// 21 online coupons give a first page of 20.
		waitRows(c, R.id.coupon_listview, 20);
		return c;
	}

	/** Opens the detail of the coupon in row i of the list, waited until its merchants are shown. */
	static CouponDetailActivity detail(CouponActivity c, int i) {
		tapRow(c, R.id.coupon_listview, i);
		CouponDetailActivity d = open(CouponDetailActivity.class, next(c, CouponDetailActivity.class));
		// Merchants come from a load separate from the coupon's own, so the first merchant name
		// shows when the detail is fully loaded.
		waitFor(() -> text(d, R.id.merchant_placename).length() > 0);
		return d;
	}

	static int status(String couponId) throws Exception {
		// couponStatus 1 is online and 2 offline, as b's toggling shows.
		return StubServer.find(server.area("store").getJSONArray("coupons"), "couponId", couponId).getInt("couponStatus");
	}

	static int star(Activity a, int id) {
		// Compares the resource id the drawable came from, which works because each star state is
		// set from its own drawable.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void a_listTabsPagingAndRowOpensDetail() {
		CouponActivity c = list();
		assertEquals("50元小保养券", rowText(c, R.id.coupon_listview, 0, R.id.coupon_name));
		assertEquals("￥50.00", rowText(c, R.id.coupon_listview, 0, R.id.discount_price));
		assertEquals("￥60.00", rowText(c, R.id.coupon_listview, 0, R.id.old_price));
		// The seed's sale period is relative to the day the test runs: 30 days back to 60 days
		// ahead.
		assertEquals("出售时间：" + LocalDate.now().minusDays(30) + "~" + LocalDate.now().plusDays(60),
				rowText(c, R.id.coupon_listview, 0, R.id.coupon_buyed_time));
		click(c, R.id.offline_coupon_btn);
		waitRows(c, R.id.coupon_listview, 1);
		click(c, R.id.online_coupon_btn); // the loaded first page again, with its own "more"
		loadMore(c, R.id.coupon_listview);
		waitRows(c, R.id.coupon_listview, 21);
		// Row index 20 is the 21st online coupon, the one the second page adds.
		assertEquals("精洗券22", rowText(c, R.id.coupon_listview, 20, R.id.coupon_name));

		click(c, R.id.offline_coupon_btn);
		waitRows(c, R.id.coupon_listview, 1);
		assertEquals("四轮定位券", rowText(c, R.id.coupon_listview, 0, R.id.coupon_name));
		tapRow(c, R.id.coupon_listview, 0);
		Intent in = next(c, CouponDetailActivity.class);
		assertEquals("3", in.getStringExtra("coupon_id"));
		// The offline tab passes the coupon's id together with the flag "off".
		assertEquals("off", in.getStringExtra("flag"));
		click(c, R.id.online_coupon_btn);
		// Checked at once with no wait: switching back shows the 21 rows already loaded, without a
		// reload.
		assertEquals(21, rows(c, R.id.coupon_listview));
	}

	@Test
	public void b_detailTakesCouponOfflineAndBackOnline() throws Exception {
		CouponActivity c = list();
		loadMore(c, R.id.coupon_listview);
		waitRows(c, R.id.coupon_listview, 21);
		CouponDetailActivity d = detail(c, 0);
		assertEquals("50元小保养券", text(d, R.id.coupon_detail_name));
		// The detail shows prices with one decimal, while the list rows show two.
		assertEquals("￥60.0", text(d, R.id.original_price_tv));
		assertEquals("￥50.0", text(d, R.id.discount_price_tv));
		String from = LocalDate.now().minusDays(30).toString(), to = LocalDate.now().plusDays(90).toString();
		// The validity runs from 30 days back to 90 days ahead, with dots in place of dashes,
		// followed by the weekend rule.
		assertEquals(from.replace("-", ".") + "-" + to.replace("-", ".") + "    (周末、法定节假日不可用)", text(d, R.id.expiration_time_tv));
		assertEquals("周一至周五 09:00-18:00", text(d, R.id.usable_period_tv));
		LinearLayout items = d.findViewById(R.id.coupon_detail_item);
		assertEquals(4, items.getChildCount()); // two rows, each followed by a dotted line
		LinearLayout oil = (LinearLayout) items.getChildAt(0), filter = (LinearLayout) items.getChildAt(2);
		assertEquals("4升", text(oil.getChildAt(1)));
		assertEquals("￥40.00", text(oil.getChildAt(2)));
		// An item with no unit shows only its count.
		assertEquals("1", text(filter.getChildAt(1))); // no unit
		assertEquals(2, ((android.widget.Gallery) d.findViewById(R.id.gallery)).getAdapter().getCount());
		waitText(d, R.id.commet_avgLevel, "4.5");
		assertEquals("(共2条评论)", text(d, R.id.commet_sum));
		// A 4.5 average fills stars 1 to 4 and shows star 5 as a half star.
		assertEquals(R.drawable.fullstar_icon, star(d, R.id.comment_star4));
		assertEquals(R.drawable.halfstar_icon, star(d, R.id.comment_star5));
		assertEquals("海淀车友汇", text(d, R.id.merchant_placename3));
		assertEquals(View.VISIBLE, d.findViewById(R.id.all_suit_merchant).getVisibility());

		assertEquals("优惠券下线", text(d, R.id.buy_now_btn));
		click(d, R.id.buy_now_btn);
		toast("优惠券下线成功");
		assertEquals("优惠券上线", text(d, R.id.buy_now_btn));
		// Taking coupon 1 offline sets its status to 2 on the server, and the button flips to
		// offer going online.
		assertEquals(2, status("1"));
		// the list hears of it: the online tab reloads without the coupon, the offline tab now has it
		waitFor(() -> rows(c, R.id.coupon_listview) == 20 && !"50元小保养券".equals(rowText(c, R.id.coupon_listview, 0, R.id.coupon_name)));
		click(c, R.id.offline_coupon_btn);
		// The offline tab now lists coupon 1 ahead of 四轮定位券.
		waitRows(c, R.id.coupon_listview, 2);
		assertEquals("50元小保养券", rowText(c, R.id.coupon_listview, 0, R.id.coupon_name));

		// Switching to the online tab first means the reload that follows going online can be seen
		// on that tab.
		click(c, R.id.online_coupon_btn);
		click(d, R.id.buy_now_btn);
		toast("优惠券上线成功");
		assertEquals("优惠券下线", text(d, R.id.buy_now_btn));
		assertEquals(1, status("1"));
		// the online tab reloads from page 1, and its next page is page 2 again
		waitFor(() -> rows(c, R.id.coupon_listview) == 20 && "50元小保养券".equals(rowText(c, R.id.coupon_listview, 0, R.id.coupon_name)));
		loadMore(c, R.id.coupon_listview);
		waitRows(c, R.id.coupon_listview, 21);

		// coupon 2 is sold out (remainCount 0): its button can't be used
		CouponDetailActivity sold = detail(c, 1);
		assertEquals("空调清洗券", text(sold, R.id.coupon_detail_name));
		assertTrue(text(sold, R.id.expiration_time_tv).endsWith("(周末、法定节假日通用)"));
		assertFalse(sold.findViewById(R.id.buy_now_btn).isClickable());
		assertEquals(View.GONE, sold.findViewById(R.id.all_suit_merchant).getVisibility());
		// Even a direct performClick on the sold-out button leaves coupon 2's status at 1.
		sold.findViewById(R.id.buy_now_btn).performClick();
		assertEquals(1, status("2"));
	}

	@Test
	public void c_shareAndComments() {
		CouponDetailActivity d = detail(list(), 0);
		click(d, R.id.save_layout);
		// Sharing wraps a text intent in a system chooser, and the text holds the coupon's name,
		// contents, detail link and an image link on the files server.
		Intent chooser = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.startsWith("我在示例车服发现一张不错的优惠券：50元小保养券 机油+机滤+工时 ；查看详情:http://carcare.example/coupon.php?id=1 "
				+ com.belleren.baoyanghuitechnician.util.Constant.FilesServerUrl + "?"));
		assertTrue(shared, shared.contains("file_name=coupon_1a.png"));

		CommentActivity cs = follow(d, R.id.comment_layout, CommentActivity.class);
		// The comment list holds three comments.
		waitRows(cs, R.id.comment_list, 3);
		View r = row(cs, R.id.comment_list, 0);
		assertEquals("王先生", text(r.findViewById(R.id.user_name_txt)));
		assertEquals("保养很细致，速度快。", text(r.findViewById(R.id.comment_txt)));
		// Row 0 shows its date together with the coupon's name, while row 2 shows only a date.
		assertEquals(LocalDate.now().minusDays(6) + "  50元小保养券", text(r.findViewById(R.id.comment_time_txt)));
		assertEquals(R.drawable.star_stuff_icon, shadowOf(((ImageView) r.findViewById(R.id.comment_star5)).getDrawable()).getCreatedFromResId());
		r = row(cs, R.id.comment_list, 2);
		assertEquals(LocalDate.now().minusDays(2).toString(), text(r.findViewById(R.id.comment_time_txt)));
		// Row 2's 3.5 score shows star 4 as a half star.
		assertEquals(R.drawable.star_halfstuff_icon, shadowOf(((ImageView) r.findViewById(R.id.comment_star4)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void d_applicableMerchantsPaged() {
		CouponDetailActivity d = detail(list(), 0);
		SuitMerchantActivity s = follow(d, R.id.all_suit_merchant, SuitMerchantActivity.class);
		assertEquals("适用商家", text(s, R.id.title1_txt));
		waitRows(s, R.id.message_listView, 20);
		loadMore(s, R.id.message_listView);
		// 27 applicable merchants come in two pages, 20 and 7, with place 27 last.
		waitRows(s, R.id.message_listView, 27);
		assertEquals("朝阳汽车养护中心", rowText(s, R.id.message_listView, 0, R.id.merchant_name));
		assertEquals("城南汽修27号店", rowText(s, R.id.message_listView, 26, R.id.merchant_name));
	}

	@Test
	public void e_pickCouponToSend() {
		// the intent ChatDetailActivity.selectCoupon() sends
		SelectCouponActivity p = open(SelectCouponActivity.class);
		assertEquals("优惠券推荐", text(p, R.id.title1_txt));
		assertEquals("发送", text(p, R.id.top_save_btn));
		waitRows(p, R.id.coupon_listview, 20);
		View first = row(p, R.id.coupon_listview, 0), second = row(p, R.id.coupon_listview, 1);
		first.performClick();
		second.findViewById(R.id.select_service_icon).performClick();
		// Selection is single: picking the second row's icon clears the row picked first.
		assertEquals(R.drawable.unselected_btn_bk, shadowOf(((ImageView) first.findViewById(R.id.select_service_icon)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.selected_btn_bk, shadowOf(((ImageView) second.findViewById(R.id.select_service_icon)).getDrawable()).getCreatedFromResId());
		click(p, R.id.top_save_btn);
		assertTrue(p.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		// The picker returns the chosen coupon, the second row, as a serialized CouponInfo under
		// "couponInfo".
		CouponInfo sent = (CouponInfo) shadowOf(p).getResultIntent().getExtras().getSerializable("couponInfo");
		assertEquals("空调清洗券", sent.getCouponName());
	}

	@Test
	public void f_commentRowScrolledToLowerScore() {
		CommentActivity cs = open(CommentActivity.class);
		waitRows(cs, R.id.comment_list, 3);
		ListView lv = cs.findViewById(R.id.comment_list);
		// Passing row 0's view as the reused view checks that getView resets every star, so the
		// 5-star view now shows a half star and an empty star for 3.5.
		View r = lv.getAdapter().getView(2, row(cs, R.id.comment_list, 0), lv); // the 5-star row reused for 3.5
		assertEquals(R.drawable.star_halfstuff_icon, shadowOf(((ImageView) r.findViewById(R.id.comment_star4)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.star_b_icon, shadowOf(((ImageView) r.findViewById(R.id.comment_star5)).getDrawable()).getCreatedFromResId());
	}

	/** Opens the detail of a coupon by its id. */
	static CouponDetailActivity detail(String couponId) {
		// Builds the intent the list would send for an offline coupon, so a detail can be opened
		// without the list.
		return open(CouponDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), CouponDetailActivity.class)
				.putExtra("coupon_id", couponId).putExtra("flag", "off"));
	}

	@Test
	public void g_couponWithoutMerchantsAndShareWithoutDetail() throws Exception {
		// coupon 3 is good at no place any more
		StubServer.find(server.area("store").getJSONArray("coupons"), "couponId", "3").put("placeIds", new JSONArray());
		CouponDetailActivity d = detail("3");
		// With no places, the "all merchants" link hides once the load finishes, and the first
		// merchant name stays empty.
		waitFor(() -> d.findViewById(R.id.all_suit_merchant).getVisibility() == View.GONE);
		assertEquals("", text(d, R.id.merchant_placename));
		assertEquals(View.GONE, d.findViewById(R.id.suit_merchant2).getVisibility());

		CouponDetailActivity gone = detail("99"); // no such coupon: its detail never comes
		toast("优惠券不存在");
		// Without a loaded coupon, sharing starts nothing.
		click(gone, R.id.save_layout);
		assertNull(shadowOf(gone).getNextStartedActivity());
	}

	@Test
	public void h_listAndPickCouponPagesAskedAgainAfterNetworkFailure() throws Exception {
		SelectCouponActivity p = open(SelectCouponActivity.class);
		waitRows(p, R.id.coupon_listview, 20);
		// A failed page is not counted as loaded, so the next loadMore asks for the same page
		// again and reaches 21 rows.
		loadMoreOffline(p, R.id.coupon_listview, "网络异常,请检查网络");
		loadMore(p, R.id.coupon_listview);
		waitRows(p, R.id.coupon_listview, 21);

		CouponActivity c = open(CouponActivity.class); // alone: the home screen's own calls would fail too
		waitRows(c, R.id.coupon_listview, 20);
		loadMoreOffline(c, R.id.coupon_listview, "网络异常,请检查网络");
		loadMore(c, R.id.coupon_listview);
		waitRows(c, R.id.coupon_listview, 21);
	}

	@Test
	public void i_refusedCommentsCloseTheLoadingDialog() throws Exception {
		// The comments call is answered with a failure carrying a message, which the screen shows
		// as a toast.
		server.on("comments", "get_technician_comments", r -> StubServer.fail("评价暂不可查"));
		open(CommentActivity.class);
		toast("评价暂不可查");
		// The loading dialog must close on failure too, not only when the comments arrive.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Restarting brings back the normal handlers for the tests that follow.
		restartServer();
	}
}
