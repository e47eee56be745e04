/*
 * Fills in the technician profile screen after logging in, and checks both what the screen shows
 * and what the server stores for the technician. Pickers that open their own screen follow one
 * pattern: clickStarts returns the intent the profile screen started, the picker is built from
 * that intent and used, and returnResult hands its result back as if it had finished normally.
 * PhotosTest borrows text, clickStarts and returnResult for the same purpose.
 */
package com.belleren.baoyanghuitechnician;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belleren.baoyanghuitechnician.entity.RegionEntity;
import com.belleren.baoyanghuitechnician.ui.CarBrandSelectActivity;
import com.belleren.baoyanghuitechnician.ui.Degreeactivity;
import com.belleren.baoyanghuitechnician.ui.ImproveInformationActivity;
import com.belleren.baoyanghuitechnician.ui.MainActivity;
import com.belleren.baoyanghuitechnician.ui.RegionActivity;
import com.belleren.baoyanghuitechnician.ui.widget.MyLetterListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountApi;

/** Complete the technician profile. */
public class ProfileTest extends AppTestBase {

	/**
	 * Runs before each test, giving a logged-in session and mounted external storage; the avatar
	 * paths work with files.
	 */
	@Before
	public void loggedIn() {
		login();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Intent clickStarts(Activity a, int id) {
		a.findViewById(id).performClick();
		// Returns null if the click started nothing.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Hands the finished child's result back to the screen that started it. */
	static void returnResult(Activity to, Intent request, Activity child) {
		// A child that has not finished holds no final result yet, so the method fails here rather
		// than passing on a stale one.
		assertTrue(child.isFinishing());
		shadowOf(to).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static void pickRegion(ListView list, String name) {
		int[] at = { -1 };
		// The same list is reloaded for each region level, so the wait lasts until the adapter
		// holds a row with that name. If several rows match, the last matching index is the one
		// kept.
		waitFor(() -> {
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
				if (((RegionEntity) list.getAdapter().getItem(i)).getRegionName().equals(name))
					at[0] = i;
			return at[0] >= 0;
		});
		list.performItemClick(null, at[0], 0);
	}

	static JSONObject technician() {
		return AccountApi.technician(server, TECHNICIAN_ID);
	}

	@Test
	public void pickersRemarkAndSubmit() throws Exception {
		ImproveInformationActivity a = Robolectric.buildActivity(ImproveInformationActivity.class).setup().get();
		a.findViewById(R.id.rl_sex).performClick();
		// Item 1 of the sex dialog is its second choice.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("女", text(a, R.id.tv_sex));

		a.findViewById(R.id.rl_time_start).performClick();
		// Accepting the date dialog unchanged sets a date. The shown value is kept to compare with
		// what the server stores.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(a, R.id.tv_time).length() > 0);
		String date = text(a, R.id.tv_time);
		assertTrue(date, date.matches("\\d{4}-\\d{1,2}-\\d{1,2}.*"));

		Intent req = clickStarts(a, R.id.rl_degree);
		Degreeactivity d = Robolectric.buildActivity(Degreeactivity.class, req).setup().get();
		ListView levels = d.findViewById(R.id.degree_list);
		// The list has three levels, and position 2 comes back as techLevelId 3.
		waitFor(() -> levels.getAdapter() != null && levels.getAdapter().getCount() == 3);
		levels.performItemClick(null, 2, 0);
		returnResult(a, req, d);
		assertEquals("高级技师", text(a, R.id.tv_degree));

		req = clickStarts(a, R.id.rl_workplace);
		RegionActivity r = Robolectric.buildActivity(RegionActivity.class, req).setup().get();
		ListView regions = r.findViewById(R.id.region_list);
		// Province, city and district are picked in turn from the one list, which gives the
		// district id the server receives.
		pickRegion(regions, "北京");
		pickRegion(regions, "北京市");
		pickRegion(regions, "海淀区");
		returnResult(a, req, r);
		assertEquals("北京 北京市 海淀区", text(a, R.id.tv_workplace));

		req = clickStarts(a, R.id.rl_car_brand);
		CarBrandSelectActivity c = Robolectric.buildActivity(CarBrandSelectActivity.class, req).setup().get();
		ListView brands = c.findViewById(R.id.data_Listview);
		waitFor(() -> brands.getAdapter() != null && brands.getAdapter().getCount() == 10);
		// The bar is treated as 27 equal slots down its height; the touch below at 6.5/27 of the
		// height hits the centre of the seventh.
		MyLetterListView bar = c.findViewById(R.id.MyLetterListView01);
		// the letter bar: touching "F" scrolls the list to the F brands
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 6.5f / 27, 0));
		waitFor(() -> brands.getFirstVisiblePosition() > 0);
		// Positions 1 and 4 are both selected, and they come back as brand ids 2 and 5 joined by a
		// comma.
		brands.performItemClick(null, 1, 0);
		brands.performItemClick(null, 4, 0);
		c.findViewById(R.id.save_layout).performClick();
		returnResult(a, req, c);
		assertEquals("宝马,大众", text(a, R.id.tv_car_brand));

		EditText remark = a.findViewById(R.id.et_remark);
		remark.append("abcd");
		// The counter shows the characters left: 4 typed leaves 98, so the limit is 102.
		assertEquals("98", text(a, R.id.tv_feedbacak));
		// 120 more characters would make 124, but the field stops at 102 and the counter at 0.
		remark.append(new String(new char[120]).replace('\0', '修'));
		assertEquals(102, remark.length());
		assertEquals("0", text(a, R.id.tv_feedbacak));

		a.findViewById(R.id.bt_submit).performClick();
		waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject t = technician();
		assertEquals("女", t.getString("sex"));
		assertEquals("3", t.getString("techLevelId"));
		assertEquals("110108", t.getString("districtId"));
		assertEquals("2,5", t.getString("carBrands"));
		assertEquals(date, t.getString("startWorkAt"));
		assertEquals(remark.getText().toString(), t.getString("note"));
		// A successful submit also moves on to the main screen.
		next(a, MainActivity.class);
	}

	@Test
	public void avatarFromCameraAndAlbum() throws Exception {
		ImproveInformationActivity a = Robolectric.buildActivity(ImproveInformationActivity.class).setup().get();
		Bitmap shot = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		a.findViewById(R.id.rl_icon).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		// The camera hands the picture back as a bitmap in the data extra, not as a file.
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		// The icon name changes from the account's initial one once the upload has been stored.
		waitFor(() -> !"icon_t1.png".equals(technician().optString("iconName")));
		String first = technician().getString("iconName");
		assertNotNull(server.file(first));
		waitFor(() -> "修改头像成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(((ImageView) a.findViewById(R.id.account_icon)).getDrawable());

		// a picture in the gallery (MediaStore), picked from the album
		ContentValues picture = new ContentValues();
		picture.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.jpg");
		picture.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// Inserting into MediaStore gives a content uri for a picture that the album request can
		// return.
		Uri image = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
		a.findViewById(R.id.rl_icon).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(image));
		// An album pick is not uploaded directly: the app first starts a crop on a file uri, and
		// only the cropped bitmap changes the icon again.
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals("file", crop.intent.getData().getScheme());
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		waitFor(() -> !first.equals(technician().optString("iconName")));
	}

	@Test
	public void skipGoesToMainScreen() {
		ImproveInformationActivity a = Robolectric.buildActivity(ImproveInformationActivity.class).setup().get();
		a.findViewById(R.id.tv_jump).performClick();
		next(a, MainActivity.class);
	}
}
