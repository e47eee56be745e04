/*
 * Exercises the store profile hub and each editor behind it against the server's store seed,
 * checking both what the screens show and what the server stored. The tests run in name order and
 * share server state: g_refusedInputs runs between f_ and h_ despite its place at the end, later
 * tests expect earlier saves (the hours saved in c_ are checked in f_), and d_ and e_ put back the
 * password and mobile they changed. hub opens the hub from the home tab and keeps its controller,
 * editor opens a row's editor, and back resumes the hub and waits for the reloaded text.
 */
package com.belleren.baoyanghuitechnician;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.belleren.baoyanghuitechnician.ui.AuthorizeManageActivity;
import com.belleren.baoyanghuitechnician.ui.BussniseItemActivity;
import com.belleren.baoyanghuitechnician.ui.CarBrandSelectActivity;
import com.belleren.baoyanghuitechnician.ui.HomeActivity;
import com.belleren.baoyanghuitechnician.ui.LoginActivity;
import com.belleren.baoyanghuitechnician.ui.MerchartBasicInfoActivity;
import com.belleren.baoyanghuitechnician.ui.MerchartCooperateActivity;
import com.belleren.baoyanghuitechnician.ui.ModifyMerchartInfoActivity;
import com.belleren.baoyanghuitechnician.ui.RegionActivity;
import com.belleren.baoyanghuitechnician.ui.ShowStoreImageActivity;
import com.belleren.baoyanghuitechnician.util.Constant;

import java.util.Arrays;
import java.util.Timer;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.AccountApi;
import stubserver.StubServer;

/** The store profile hub, field edits, avatar, password, mobile and business items (seed "store"). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoreProfileTest extends Screens {
	/**
	 * JUnit makes a new instance for each test, so each test sets this through hub() before editor
	 * or back can use it.
	 */
	ActivityController<MerchartBasicInfoActivity> hub;

	/** The hub as the home tab opens it, loaded. */
	MerchartBasicInfoActivity hub() {
		// The hub is reached the way the app reaches it, from the home tab's contact row, so its
		// intent carries what the home screen puts in it.
		HomeActivity h = open(HomeActivity.class);
		click(h, R.id.contact_info);
		hub = Robolectric.buildActivity(MerchartBasicInfoActivity.class, next(h, MerchartBasicInfoActivity.class)).setup();
		// The id field shows USER only once the profile response has arrived.
		waitText(hub.get(), R.id.tv_contact_id, USER);
		return hub.get();
	}

	/** Back on the hub: it reloads the profile in onResume; waits until the view shows the text. */
	MerchartBasicInfoActivity back(int view, String shown) {
		// Waiting for the new text rather than only resuming matters: the reload answers
		// asynchronously, and the old text is still showing until then.
		hub.pause().resume();
		waitText(hub.get(), view, shown);
		return hub.get();
	}

	/** Opens the editor of a hub row. */
	ModifyMerchartInfoActivity editor(int row, String label) {
		click(hub.get(), row);
		Intent in = next(hub.get(), ModifyMerchartInfoActivity.class);
		// The merchart extra names the field to edit; c_ checks that the editor shows the input
		// row for that field.
		assertEquals(label, in.getStringExtra("merchart"));
		return open(ModifyMerchartInfoActivity.class, in);
	}

	static JSONObject profile() throws Exception {
		// Finds the live merchant record by merchantId; editing it changes what the next profile
		// request returns.
		return StubServer.find(server.area("store").getJSONArray("merchants"), "merchantId", TECHNICIAN_ID);
	}

	static JSONObject technician() {
		// The technician's live account record, where password, mobile and iconName are checked
		// after saves.
		return AccountApi.technician(server, TECHNICIAN_ID);
	}

	/** Logs in through LoginActivity; true when it goes on to the main screen. */
	static boolean logsIn(String name, String password) {
		// Each call builds a new login screen. The empty loop drains started activities left from
		// earlier steps, so the peek below sees only what this click starts.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.customid_edit, name);
		type(a, R.id.password_edit, password);
		// Cleared so the wait below ends on this attempt's toast and not an older one.
		ShadowToast.reset();
		while (shadowOf(a).getNextStartedActivity() != null)
			;
		click(a, R.id.login_btn);
		// Stops on whichever comes first, a refusal toast or a started screen; success is judged
		// only by the start.
		waitFor(() -> ShadowToast.getLatestToast() != null || shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).peekNextStartedActivity() != null;
	}

	@Test
	public void a_hubShowsProfileAndRowsOpenTheirScreens() {
		MerchartBasicInfoActivity m = hub();
		assertEquals("北京朝阳汽车服务有限公司", text(m, R.id.tv_company_name));
		assertEquals("朝阳汽车养护中心", text(m, R.id.tv_place_name));
		assertEquals("北京 北京市 朝阳区", text(m, R.id.tv_zone_place));
		assertEquals("北京市朝阳区建国路88号", text(m, R.id.tv_place_address));
		assertEquals("08:30-18:30", text(m, R.id.tv_time_start));
		assertEquals("张伟", text(m, R.id.tv_place_people));
		assertEquals("zhangwei@mail.example", text(m, R.id.tv_contact_email));
		assertEquals("010-65880001", text(m, R.id.tv_telphone));
		assertEquals(MOBILE, text(m, R.id.tv_mobilephone));
		assertEquals("4S,快修快保", text(m, R.id.tv_operate_item));
		assertEquals("专业汽车保养与快修。", text(m, R.id.tv_operate_profile));
		// The brand row shows while item 1 is selected; f_ turns it off and sees the row gone.
		assertEquals(View.VISIBLE, m.findViewById(R.id.rl_car_brand).getVisibility());
		assertEquals("奥迪,奔驰", text(m, R.id.tv_car_brand));

		int[] rows = { R.id.rl_pwd, R.id.rl_contact_company_name, R.id.rl_place_name, R.id.rl_place_address, R.id.rl_time_start,
				R.id.rl_contact_people, R.id.rl_contact_email, R.id.rl_telphone, R.id.rl_mobilephone, R.id.rl_operate_profile };
		String[] labels = { "密码", "公司名称", "场所名称", "具体地址", "营业时间", "联系人", "邮箱", "固定电话", "手机", "商家简介" };
		for (int i = 0; i < rows.length; i++) {
			click(m, rows[i]);
			assertEquals(labels[i], next(m, ModifyMerchartInfoActivity.class).getStringExtra("merchart"));
		}
		int[] more = { R.id.rl_zone_place, R.id.rl_picture, R.id.rl_cooprate_contact, R.id.rl_contact_management };
		Class<?>[] screens = { RegionActivity.class, ShowStoreImageActivity.class, MerchartCooperateActivity.class,
				AuthorizeManageActivity.class };
		for (int i = 0; i < more.length; i++) {
			click(m, more[i]);
			next(m, screens[i]);
		}
		click(m, R.id.rl_operate_item);
		IntentForResult items = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(BussniseItemActivity.class.getName(), items.intent.getComponent().getClassName());
		assertEquals("1,3", items.intent.getStringExtra("businessItem"));
	}

	@Test
	public void b_avatarFromCameraAndFromAlbum() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MerchartBasicInfoActivity m = hub();
		Bitmap shot = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		shot.eraseColor(0xff3366cc);
		String before = technician().getString("iconName");

		click(m, R.id.account_body);
		// Item 0 of the chooser starts the camera and item 1 the album.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult camera = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The capture result carries the bitmap in its data extra.
		shadowOf(m).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		toast("修改头像成功");
		String icon = technician().getString("iconName");
		assertFalse(icon.equals(before));
		assertTrue(server.file(icon).length > 0);
		// assertSame proves the app kept the very bitmap object it received.
		assertSame(shot, MApplication.getInstance().getAvatarBitmap());

		click(m, R.id.account_body);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult album = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		// a picture of the album (the media store stand-in gives it a file path)
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.jpg");
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// Inserting gives a content uri the app can resolve to a file path.
		Uri picked = m.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		shadowOf(m).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(m).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop request gets a file uri ending in .jpg, the picked picture as a path.
		assertEquals("file", crop.intent.getData().getScheme());
		assertTrue(crop.intent.getData().getPath().endsWith(".jpg"));
		shadowOf(m).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		toast("修改头像成功");
		// The second upload must store a different icon name from the first.
		assertFalse(technician().getString("iconName").equals(icon));
	}

	@Test
	public void c_editOneFieldAtATime() throws Exception {
		hub();
		String[] labels = { "公司名称", "场所名称", "联系人", "邮箱", "营业时间" };
		String[] values = { "北京朝阳车服有限公司", "朝阳车服中心", "张师傅", "shop@mail.example", "09:00-21:00" };
		int[] rows = { R.id.rl_contact_company_name, R.id.rl_place_name, R.id.rl_contact_people, R.id.rl_contact_email, R.id.rl_time_start };
		int[] shown = { R.id.tv_company_name, R.id.tv_place_name, R.id.tv_place_people, R.id.tv_contact_email, R.id.tv_time_start };
		for (int i = 0; i < labels.length; i++) {
			ModifyMerchartInfoActivity a = editor(rows[i], labels[i]);
			// Index 4 is the hours, whose editor uses et_time; the other four share et_merchartId.
			int input = i == 4 ? R.id.et_time : R.id.et_merchartId;
			assertEquals(View.VISIBLE, ((View) a.findViewById(input).getParent()).getVisibility());
			type(a, input, values[i]);
			click(a, R.id.tv_submit);
			toast("修改成功");
			back(shown[i], values[i]);
		}
		ModifyMerchartInfoActivity a = editor(R.id.rl_telphone, "固定电话");
		// The phone editor splits the stored number at the dash, putting 010 in the area-code
		// field.
		assertEquals("010", text(a, R.id.et_area_num));
		type(a, R.id.et_area_num, "0755");
		type(a, R.id.et_office_phone, "26001234");
		click(a, R.id.tv_submit);
		toast("修改成功");
		// Area code and number are saved joined by a dash: 0755 and 26001234 show as
		// 0755-26001234.
		MerchartBasicInfoActivity m = back(R.id.tv_telphone, "0755-26001234");
		// each save sent the fields edited before it unchanged
		assertEquals("北京朝阳车服有限公司", text(m, R.id.tv_company_name));
		assertEquals("09:00-21:00", profile().getString("businessHours"));

		a = editor(R.id.rl_operate_profile, "商家简介");
		EditText intro = a.findViewById(R.id.et_feedback);
		intro.setText("");
		// 150 wide characters use 150 of the 200 units, leaving 50.
		intro.append("好".repeat(150));
		assertEquals("50", text(a, R.id.tv_feedback));
		intro.append("a".repeat(120)); // ASCII counts half: 60 more units, cut at 200
		// 150 + 100 = 250 characters at 150 + 50 = 200 units; the last 20 ASCII letters were cut.
		assertEquals(250, intro.length());
		assertEquals("0", text(a, R.id.tv_feedback));
		click(a, R.id.tv_submit);
		toast("修改成功");
		// The saved text is the capped one: 150 wide characters and 100 ASCII letters.
		back(R.id.tv_operate_profile, "好".repeat(150) + "a".repeat(100));

		// the address goes through the AMap geocoder first; offline it answers with an error code
		a = editor(R.id.rl_place_address, "具体地址");
		type(a, R.id.et_merchartId, "北京市朝阳区光华路9号");
		click(a, R.id.tv_submit);
		toast("未能在该地址查询到坐标，请重新输入地址");
		// The failed lookup left the stored address untouched.
		assertEquals("北京市朝阳区建国路88号", profile().getString("address"));
		// where the service answers, its success code (1000) with a point saves the address and the point
		GeocodeAddress found = new GeocodeAddress();
		found.setLatLonPoint(new LatLonPoint(39.915, 116.461));
		// The geocoder callback is called by hand with a point and 1000; the save stores the
		// address and the point as latitude,longitude.
		a.onGeocodeSearched(new GeocodeResult(new GeocodeQuery("北京市朝阳区光华路9号", "北京市"), Arrays.asList(found)), 1000);
		toast("修改成功");
		assertEquals("北京市朝阳区光华路9号", profile().getString("address"));
		assertEquals("39.915,116.461", profile().getString("gpsLocation"));
	}

	@Test
	public void d_changePassword() throws Exception {
		hub();
		ModifyMerchartInfoActivity a = editor(R.id.rl_pwd, "密码");
		type(a, R.id.et_old_psd, "wrong1");
		type(a, R.id.et_new_psd1, "newpass8");
		type(a, R.id.et_new_psd2, "newpass8");
		click(a, R.id.tv_submit);
		toast("原密码不正确");
		type(a, R.id.et_old_psd, PASSWORD);
		click(a, R.id.tv_submit);
		toast("修改成功");
		assertTrue(logsIn(USER, "newpass8"));
		assertFalse(logsIn(USER, PASSWORD));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// Set straight on the server record, since later tests log in with PASSWORD.
		technician().put("password", PASSWORD);
	}

	@Test
	public void e_changeMobile() throws Exception {
		hub();
		ModifyMerchartInfoActivity a = editor(R.id.rl_mobilephone, "手机");
		assertEquals(MOBILE, text(a, R.id.phonenum_current_txt));
		click(a, R.id.tv_verification_current);
		toast("已发送");
		// The code sent to the current number, with every non-digit stripped from the message.
		String current = server.lastSent(MOBILE).replaceAll("\\D", "");
		// The button text becomes the countdown's seconds, which the pattern matches from 100 to
		// 119, and the button stops taking clicks while it counts.
		waitFor(() -> text(a, R.id.tv_verification_current).matches("1[01]\\d"));
		assertFalse(a.findViewById(R.id.tv_verification_current).isClickable());

		String fresh = "13911112222";
		type(a, R.id.et_phonenum, fresh);
		click(a, R.id.tv_verification);
		toast("已发送");
		waitFor(() -> text(a, R.id.tv_verification).matches("1[01]\\d"));
		String code = server.lastSent(fresh).replaceAll("\\D", "");
		type(a, R.id.et_verification, code);
		// Any six digits other than the real code: 111111 when the code happens to be 000000.
		type(a, R.id.et_verification_current, current.equals("000000") ? "111111" : "000000");
		click(a, R.id.tv_submit);
		toast("当前手机验证码不正确");
		type(a, R.id.et_verification_current, current);
		click(a, R.id.tv_submit);
		toast("修改成功!");
		// Both countdown timers are cancelled so they stop running once the test is done.
		for (String t : new String[] { "timer", "timerCurrent" })
			((Timer) ReflectionHelpers.getField(a, t)).cancel();
		assertEquals(fresh, technician().getString("mobile"));
		back(R.id.tv_mobilephone, fresh);
		// The new number logs in and the old one does not; the end puts MOBILE back for later
		// tests.
		assertTrue(logsIn(fresh, PASSWORD));
		assertFalse(logsIn(MOBILE, PASSWORD));
		technician().put("mobile", MOBILE);
	}

	@Test
	public void f_businessItemsAskForBrandsWhen4S() throws Exception {
		MerchartBasicInfoActivity m = hub();
		BussniseItemActivity b = businessItems(m);
		assertEquals("经营项目", text(b, R.id.contact_title));
		assertEquals(R.drawable.selected_btn_bk, icon(b, 0));
		assertEquals(R.drawable.unselected_btn_bk, icon(b, 1));
		tapRow(b, R.id.lv_bussnise, 0); // 4S off
		tapRow(b, R.id.lv_bussnise, 3); // 美容装饰 on
		click(b, R.id.tv_save);
		toast("修改成功");
		assertTrue(b.isFinishing());
		// Row 0 is item 1 and row 3 is item 4, so 1,3 became 3,4.
		assertEquals("3,4", profile().getString("businessItem"));
		m = back(R.id.tv_operate_item, "快修快保,美容装饰");
		assertEquals(View.GONE, m.findViewById(R.id.rl_car_brand).getVisibility());

		b = businessItems(m);
		tapRow(b, R.id.lv_bussnise, 0); // 4S on: the brands come first
		click(b, R.id.tv_save);
		IntentForResult pick = shadowOf(b).getNextStartedActivityForResult();
		assertEquals(CarBrandSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals("BussniseItemActivity", pick.intent.getStringExtra("brandName"));
		// Nothing is saved yet: the first save only opened the picker.
		assertEquals("3,4", profile().getString("businessItem"));
		CarBrandSelectActivity c = open(CarBrandSelectActivity.class, pick.intent);
		waitRows(c, R.id.data_Listview, 10);
		// The seed brands are ids 1 and 3; row 1 adds id 2, giving 1,2,3.
		tapRow(c, R.id.data_Listview, 1); // 宝马, beside the preselected 奥迪 and 奔驰
		click(c, R.id.save_layout);
		toast("修改成功");
		assertEquals("1,2,3", profile().getString("carBrands"));
		// The brand save left the hours saved in c_ unchanged.
		assertEquals("09:00-21:00", profile().getString("businessHours"));
		// The picker's result goes back to the item screen, and the second save then goes through.
		shadowOf(b).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		click(b, R.id.tv_save);
		toast("修改成功");
		assertTrue(b.isFinishing());
		assertEquals("1,3,4", profile().getString("businessItem"));
		m = back(R.id.tv_car_brand, "奥迪,宝马,奔驰");
		assertEquals("4S,快修快保,美容装饰", text(m, R.id.tv_operate_item));
		assertEquals("09:00-21:00", text(m, R.id.tv_time_start));
	}

	@Test
	public void h_regionAndBrandPicksAreSaved() throws Exception {
		MerchartBasicInfoActivity m = hub();
		click(m, R.id.rl_zone_place);
		IntentForResult zone = shadowOf(m).getNextStartedActivityForResult();
		RegionActivity r = open(RegionActivity.class, zone.intent);
		for (String name : new String[] { "广东省", "深圳市", "南山区" })
			ProfileTest.pickRegion(r.findViewById(R.id.region_list), name);
		// The region result goes straight back to the hub, which saves it on the server right
		// away.
		shadowOf(m).receiveResult(zone.intent, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
		toast("修改成功");
		assertEquals("440305", profile().getString("regionId"));
		// the name the hub builds from the server's region, once the picked one is forgotten
		m.getSharedPreferences(Constant.loginConfig, Activity.MODE_PRIVATE).edit().remove("regionName").commit();
		// With the cached name removed, the hub must build the three-level name from the stored
		// regionId.
		back(R.id.tv_zone_place, "广东省 深圳市 南山区");

		click(m, R.id.rl_car_brand);
		IntentForResult pick = shadowOf(m).getNextStartedActivityForResult();
		// The brand picker starts from the brands saved in f_, ids 1,2,3.
		assertEquals("1,2,3", pick.intent.getStringExtra("business_ids"));
		CarBrandSelectActivity c = open(CarBrandSelectActivity.class, pick.intent);
		waitRows(c, R.id.data_Listview, 10);
		// Row 5 is brand id 6, added after the ones already selected.
		tapRow(c, R.id.data_Listview, 5); // 丰田
		click(c, R.id.save_layout);
		toast("修改成功");
		assertEquals("1,2,3,6", profile().getString("carBrands"));
		// The brand save kept the region just saved.
		assertEquals("440305", profile().getString("regionId"));
		shadowOf(m).receiveResult(pick.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		// Shown right away from the picker's result, before any reload; back then checks the
		// reloaded profile says the same.
		assertEquals("奥迪,宝马,奔驰,丰田", text(m, R.id.tv_car_brand));
		back(R.id.tv_car_brand, "奥迪,宝马,奔驰,丰田");
	}

	@Test
	public void i_businessItemsAfterAChangeOfMind() throws Exception {
		BussniseItemActivity b = businessItems(hub());
		click(b, R.id.tv_save); // 4S is on: the brands come first; the user backs out of them
		assertEquals(CarBrandSelectActivity.class.getName(), shadowOf(b).getNextStartedActivityForResult().intent.getComponent().getClassName());
		tapRow(b, R.id.lv_bussnise, 0); // 4S off
		click(b, R.id.tv_save);
		toast("修改成功");
		assertTrue(b.isFinishing());
		assertEquals("3,4", profile().getString("businessItem"));
	}

	@Test
	public void j_newMobileCodeHoldsOnlyForTheNumberItWasSentTo() throws Exception {
		hub();
		ModifyMerchartInfoActivity a = editor(R.id.rl_mobilephone, "手机");
		click(a, R.id.tv_verification_current);
		toast("已发送");
		type(a, R.id.et_phonenum, "13911112222");
		click(a, R.id.tv_verification);
		toast("已发送");
		type(a, R.id.et_verification, server.lastSent("13911112222").replaceAll("\\D", ""));
		type(a, R.id.et_verification_current, server.lastSent(MOBILE).replaceAll("\\D", ""));
		type(a, R.id.et_phonenum, "13911113333"); // the number corrected after its code was sent
		click(a, R.id.tv_submit);
		toast("新手机的验证码不正确");
		for (String t : new String[] { "timer", "timerCurrent" })
			((Timer) ReflectionHelpers.getField(a, t)).cancel();
		assertEquals(MOBILE, technician().getString("mobile"));
	}

	@Test
	public void k_oneBrandShownByItsName() throws Exception {
		// Business items are set to 1 alone and brands to id 1 directly on the server, before the
		// hub loads them.
		profile().put("businessItem", "1").put("carBrands", "1");
		assertEquals("奥迪", text(hub(), R.id.tv_car_brand));
	}

	@Test
	public void l_businessItemsSavedWithNoneSelected() throws Exception {
		// After k_ only item 1 is selected, so turning row 0 off leaves none: the save is refused,
		// the screen stays open and the server keeps 1.
		BussniseItemActivity b = businessItems(hub());
		tapRow(b, R.id.lv_bussnise, 0); // 4S, the only one, off
		click(b, R.id.tv_save);
		toast("请选择经营项目");
		assertFalse(b.isFinishing());
		assertEquals("1", profile().getString("businessItem"));
	}

	/** Opens the business items from the store hub and waits for their five rows. */
	static BussniseItemActivity businessItems(MerchartBasicInfoActivity m) {
		click(m, R.id.rl_operate_item);
		// The screen is started for a result, so its intent comes from the for-result queue.
		BussniseItemActivity b = open(BussniseItemActivity.class, shadowOf(m).getNextStartedActivityForResult().intent);
		// Five rows are the full item list the seed offers.
		waitRows(b, R.id.lv_bussnise, 5);
		return b;
	}

	static int icon(Activity a, int i) {
		// Reads which drawable resource the row's check icon was made from, so selection state can
		// be compared by resource id.
		return shadowOf(((ImageView) row(a, R.id.lv_bussnise, i).findViewById(R.id.iv_select)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void g_refusedInputs() throws Exception {
		hub();
		int[] rows = { R.id.rl_contact_company_name, R.id.rl_place_name, R.id.rl_place_address, R.id.rl_contact_people,
				R.id.rl_contact_email, R.id.rl_telphone, R.id.rl_operate_profile, R.id.rl_time_start, R.id.rl_pwd };
		String[] labels = { "公司名称", "场所名称", "具体地址", "联系人", "邮箱", "固定电话", "商家简介", "营业时间", "密码" };
		String[] refused = { "请输入公司名称", "请输入场所名称", "请输入具体地址", "请输入联系人姓名", "请输入邮箱", "请输入区号和固定电话号码",
				"请输入商家简介信息", "请输入营业时间", "请输入密码" };
		for (int i = 0; i < rows.length; i++) {
			ModifyMerchartInfoActivity a = editor(rows[i], labels[i]);
			// type would throw on an id the layout lacks, so every editor layout holds all four
			// inputs, shown or hidden; emptying them all covers whichever one the field uses.
			for (int id : new int[] { R.id.et_merchartId, R.id.et_office_phone, R.id.et_feedback, R.id.et_time })
				type(a, id, "");
			click(a, R.id.tv_submit);
			toast(refused[i]);
		}
		ModifyMerchartInfoActivity a = editor(R.id.rl_pwd, "密码");
		type(a, R.id.et_old_psd, PASSWORD);
		type(a, R.id.et_new_psd1, "newpass8");
		type(a, R.id.et_new_psd2, "newpass9");
		click(a, R.id.tv_submit);
		toast("新密码两次不一致");
		// 12345 is 5 characters, below the 6 to 16 range.
		type(a, R.id.et_new_psd2, "12345");
		type(a, R.id.et_new_psd1, "12345");
		click(a, R.id.tv_submit);
		toast("密码须为6-16位");

		a = editor(R.id.rl_mobilephone, "手机");
		// Each number pairs with a button: code requests refuse an empty, a 7-digit and an already
		// registered number; submits refuse an empty number and then a missing code for a valid
		// one.
		String[] numbers = { "", "1391111", "13800138002", "", "13911112222" };
		int[] buttons = { R.id.tv_verification, R.id.tv_verification, R.id.tv_verification, R.id.tv_submit, R.id.tv_submit };
		refused = new String[] { "请输入手机号!", "不正确的手机号码", "该手机号已注册", "请输入新手机号", "请输入新手机的验证码" };
		for (int i = 0; i < numbers.length; i++) {
			type(a, R.id.et_phonenum, numbers[i]);
			click(a, buttons[i]);
			toast(refused[i]);
		}
		type(a, R.id.et_verification, "123456");
		click(a, R.id.tv_submit);
		toast("新手机的验证码不正确");
		// Every code request here was refused, so timer may be null and is cancelled only when
		// set.
		Timer t = ReflectionHelpers.getField(a, "timer");
		if (t != null)
			t.cancel();
		assertEquals(MOBILE, technician().getString("mobile"));
		assertEquals(PASSWORD, technician().getString("password"));
	}
}
