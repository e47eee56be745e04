/*
 * Shared helpers for screen tests that drive activities under Robolectric: every test signs in
 * first, then opens activities from intents, reads and types into views by id, walks list rows and
 * waits on asynchronous answers through waitFor. The helpers chain: a click records a started
 * intent, next or the for-result queue hands it over, and open turns it into a live activity. List
 * helpers shift every row index past the header count, so row 0 is always the first data row. All
 * tests share the static server field, so a test that stops or replaces it must leave a running
 * server for the tests after it.
 */
package com.belleren.baoyanghuitechnician;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Steps through the app's screens, logged in as the seeded technician. */
abstract class Screens extends AppTestBase {
	/**
	 * Calls login before every test of each subclass, so each test begins signed in.
	 */
	@Before
	public void signIn() {
		login();
	}

	/** Starts the servers anew on fresh data (after a test stopped or changed them) and logs in again. */
	static void restartServer() throws Exception {
		// The old server is stopped before a new one starts, and the field is reassigned because
		// every helper and test reaches the server only through it.
		server.stop();
		server = StubServer.start();
		// The new server starts on fresh data, so login has to run again before any screen can
		// load.
		login();
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		// setup drives the activity through create, start and resume, so its views exist and its
		// onCreate work has started when this returns.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static <T extends Activity> T open(Class<T> c) {
		// An explicit intent to c itself, for screens that need no extras.
		return open(c, new Intent(RuntimeEnvironment.getApplication(), c));
	}

	/** Waits for the screen to start c and opens it with that intent. */
	static <T extends Activity> T follow(Activity from, Class<T> c) {
		// The intent the earlier screen started is reused rather than a new one, so any extras it
		// carried reach the opened activity.
		return open(c, next(from, c));
	}

	/** Clicks the view and opens the screen it starts. */
	static <T extends Activity> T follow(Activity from, int id, Class<T> c) {
		click(from, id);
		return follow(from, c);
	}

	static String text(View v) {
		// Throws ClassCastException when the view is not a TextView, and NullPointerException when
		// findViewById found nothing.
		return ((TextView) v).getText().toString();
	}

	/** Text of the view id: v itself or one inside it. */
	static String text(View v, int id) {
		return text(v.findViewById(id));
	}

	static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	static void click(Activity a, int id) {
		// performClick runs the listener at once; any request it sends must still be awaited with
		// waitFor, waitText or toast.
		a.findViewById(id).performClick();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static void waitText(Activity a, int id, String s) {
		// Polls until the text equals s; a screen whose answer never comes keeps this waiting.
		waitFor(() -> s.equals(text(a, id)));
	}

	/** Waits for s to be the latest toast and clears the toasts. */
	static void toast(String s) {
		// Only the latest toast counts, so an earlier toast with the same text does not match; the
		// reset keeps the next toast call from matching this one again.
		waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** Data rows of a list (XListView header and footer left out); -1 before it has an adapter. */
	static int rows(Activity a, int id) {
		ListView lv = a.findViewById(id);
		// Example: one header, 20 data rows and one footer give an adapter count of 22, so this
		// returns 20. The -1 lets waitRows tell an empty loaded list (0) from one with no adapter
		// yet.
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static void waitRows(Activity a, int id, int n) {
		waitFor(() -> rows(a, id) == n);
	}

	/** Row i (from 0) as drawn. */
	static View row(Activity a, int id, int i) {
		ListView lv = a.findViewById(id);
		// getView with a null convertView builds a fresh row, so this shows what the adapter would
		// draw rather than the view on screen.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	static String rowText(Activity a, int list, int i, int id) {
		return text(row(a, list, i), id);
	}

	static void tapRow(Activity a, int id, int i) {
		ListView lv = a.findViewById(id);
		// Passes the same header-shifted position a real tap would report, so the app's item
		// listener sees positions as it expects.
		lv.performItemClick(row(a, id, i), i + lv.getHeaderViewsCount(), 0);
	}

	/** Taps the XListView's "查看更多" footer. */
	static void loadMore(Activity a, int id) {
		ListView lv = a.findViewById(id);
		// The footer sits at the adapter's last position, since the list's adapter counts headers
		// and footers along with data rows.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
	}

	/** Asks list id of a for more while the server is down (a says s), then starts the server again. */
	static void loadMoreOffline(Activity a, int id, String s) throws Exception {
		// Stopping first makes the request fail; s is the toast the screen shows for that failure,
		// and restartServer also logs in again.
		server.stop();
		loadMore(a, id);
		toast(s);
		restartServer();
	}

	/** Presses a button of an AlertDialog; its click arrives through the main looper. */
	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Idling the main looper delivers the click, so its handler has run when press returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks entry i of the list dialog on screen (MyListDialog). */
	static void pickInDialog(int i) {
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_Listview)).performItemClick(null, i, i);
	}
}
