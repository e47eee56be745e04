package com.belleren.baoyanghuitechnician;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps through the screens of issues 6, 7 and 9 (group g2), logged in as the seeded technician. */
abstract class G2Screens extends AppTestBase {
	@Before
	public void signIn() {
		login();
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static <T extends Activity> T open(Class<T> c) {
		return open(c, new Intent(RuntimeEnvironment.getApplication(), c));
	}

	/** The next intent the screen starts, waited for. */
	static Intent next(Activity a) {
		Intent[] n = new Intent[1];
		waitFor(() -> (n[0] = shadowOf(a).getNextStartedActivity()) != null);
		return n[0];
	}

	/** Waits for the screen to start c and opens it with that intent. */
	static <T extends Activity> T follow(Activity from, Class<T> c) {
		Intent i = next(from);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return open(c, i);
	}

	static String text(Activity a, int id) {
		return text(a.findViewById(id), id);
	}

	static String text(View v, int id) {
		return ((TextView) (v.getId() == id ? v : v.findViewById(id))).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static void waitText(Activity a, int id, String s) {
		waitFor(() -> s.equals(text(a, id)));
	}

	/** Waits for the toast and clears it. */
	static void toast(String s) {
		waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** Data rows of an XListView (its header and footer left out); -1 before it has an adapter. */
	static int rows(ListView lv) {
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static void waitRows(Activity a, int id, int n) {
		waitFor(() -> rows((ListView) a.findViewById(id)) == n);
	}

	/** Row i (from 0) as drawn. */
	static View row(Activity a, int id, int i) {
		ListView lv = (ListView) a.findViewById(id);
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	static void tapRow(Activity a, int id, int i) {
		ListView lv = (ListView) a.findViewById(id);
		lv.performItemClick(null, i + lv.getHeaderViewsCount(), 0);
	}

	/** Taps the list's "查看更多" footer. */
	static void loadMore(Activity a, int id) {
		ListView lv = (ListView) a.findViewById(id);
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
	}

	/** Presses a button of an AlertDialog; its click arrives through the main looper. */
	static void press(android.app.AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Picks entry i of the list dialog on screen (MyListDialog). */
	static void pickInDialog(int i) {
		Dialog d = ShadowDialog.getLatestDialog();
		((ListView) d.findViewById(R.id.dialog_Listview)).performItemClick(null, i, i);
	}
}
