/*
 * Adds photos to the technician's image grid from the camera and from the album, opens one full
 * screen, deletes one, and checks the count the profile screen then shows. add opens the source
 * dialog and returns the request it starts. The test then plays the other app's part, writing
 * files or supplying streams, and hands back results with receiveResult. waitCount polls the grid
 * adapter, since every upload and deletion updates it asynchronously.
 */
package com.belleren.baoyanghuitechnician;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Gallery;
import android.widget.GridView;

import com.belleren.baoyanghuitechnician.ui.ImproveInformationActivity;
import com.belleren.baoyanghuitechnician.ui.ShowStoreImageActivity;
import com.belleren.baoyanghuitechnician.ui.ShowStoreImageDetailActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The technician's photos (认证资料). */
public class PhotosTest extends AppTestBase {

	/**
	 * Item 0 of the dialog is the camera and item 1 the album, as the test uses them.
	 */
	static IntentForResult add(ShowStoreImageActivity p, int which) {
		p.findViewById(R.id.top_save_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		return shadowOf(p).getNextStartedActivityForResult();
	}

	static void waitCount(GridView g, int n) {
		waitFor(() -> g.getAdapter() != null && g.getAdapter().getCount() == n);
	}

	@Test
	public void addViewDeleteAndReturnCount() throws Exception {
		login();
		// External storage is reported as mounted before the screens are built, because the camera
		// path is a file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ImproveInformationActivity info = Robolectric.buildActivity(ImproveInformationActivity.class).setup().get();
		Intent req = ProfileTest.clickStarts(info, R.id.rl_image_num);
		ShowStoreImageActivity p = Robolectric.buildActivity(ShowStoreImageActivity.class, req).setup().get();
		GridView grid = p.findViewById(R.id.child_grid);
		waitCount(grid, 0);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A 60x40 bitmap compressed as JPEG at quality 90 supplies the bytes for every added
		// picture.
		Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);

		// camera: the picture is written where the intent asked, then uploaded
		IntentForResult camera = add(p, 0);
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			f.write(jpeg.toByteArray());
		}
		// The camera result carries no data; the app reads the file at the path it asked for.
		shadowOf(p).receiveResult(camera.intent, Activity.RESULT_OK, null);
		waitCount(grid, 1);

		// camera cancelled, after the camera app had left its picture where asked: nothing is uploaded
		camera = add(p, 0);
		try (FileOutputStream f = new FileOutputStream(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			f.write(jpeg.toByteArray());
		}
		// The grid stays at one picture here; otherwise the later wait for exactly two would not
		// be met.
		shadowOf(p).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);

		// album
		IntentForResult album = add(p, 1);
		Uri image = Uri.parse("content://media/external/images/media/9");
		// The supplier hands out a fresh stream of the JPEG bytes each time the resolver opens
		// this uri.
		shadowOf(p.getContentResolver()).registerInputStreamSupplier(image, () -> new ByteArrayInputStream(jpeg.toByteArray()));
		shadowOf(p).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(image));
		waitCount(grid, 2);
		// an album picture gone before it is read: nothing is uploaded
		album = add(p, 1);
		// The path with .gone appended was never written, so reading it fails and the grid stays
		// at two, as the gallery count later shows.
		shadowOf(p).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(out.getPath() + ".gone"))));

		// Clicking position 1 opens the viewer with both pictures and the second one selected.
		grid.performItemClick(null, 1, 1);
		Intent view = shadowOf(p).getNextStartedActivity();
		ShowStoreImageDetailActivity d = Robolectric.buildActivity(ShowStoreImageDetailActivity.class, view).setup().get();
		Gallery gallery = d.findViewById(R.id.store_gallery);
		assertEquals(2, gallery.getAdapter().getCount());
		assertEquals(1, gallery.getSelectedItemPosition());

		// A long click on position 0 asks for confirmation, and the positive button deletes that
		// picture.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitCount(grid, 1);

		p.findViewById(R.id.back_ll).performClick();
		waitFor(p::isFinishing);
		assertEquals(40, shadowOf(p).getResultCode());
		// The finished screen's result goes back to the profile screen, which then shows the
		// remaining count.
		ProfileTest.returnResult(info, req, p);
		assertEquals("1张", ProfileTest.text(info, R.id.tv_num));
	}
}
