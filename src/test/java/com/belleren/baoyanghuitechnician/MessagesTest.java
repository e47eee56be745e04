/*
 * Exercises the chat session list on the messages tab. The main screen is built from the login
 * intent, the tab is clicked, and rows are read back through the list adapter the way the list
 * would render them. count, session and row all correct for the header row and footer row the
 * adapter carries around the sessions, and pullUp drags past the footer to ask for the next page.
 * Customers from ChatTest write in beforehand, and stopping the server shows what a failed page
 * load does to the list.
 */
package com.belleren.baoyanghuitechnician;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belleren.baoyanghuitechnician.entity.ChatListInfo;
import com.belleren.baoyanghuitechnician.ui.ChatListActivity;
import com.belleren.baoyanghuitechnician.ui.MainActivity;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The messages tab, and a message while no conversation is open. */
public class MessagesTest extends AppTestBase {
	/**
	 * Keeps the controller of the last main screen built, so its tab activity stays reachable
	 * after msgTab returns.
	 */
	static ActivityController<MainActivity> main;

	/** Logs in and opens the messages tab of the main screen, once its sessions are shown. */
	static ChatListActivity msgTab() {
		main = Robolectric.buildActivity(MainActivity.class, login()).setup();
		main.get().findViewById(R.id.msg_tab).performClick();
		ChatListActivity c = (ChatListActivity) main.get().getLocalActivityManager().getCurrentActivity();
		// Sessions load asynchronously; a count of zero also covers an adapter that is not set
		// yet.
		waitFor(() -> count(c) > 0);
		return c;
	}

	static ListView list(ChatListActivity c) {
		return (ListView) c.findViewById(R.id.my_list);
	}

	static int count(ChatListActivity c) {
		ListView l = list(c);
		// Drops the header and footer rows: an adapter of 22 rows holds 20 sessions, and a missing
		// adapter counts as 0.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - 2;
	}

	/** Session i, from the top (the list has a header row). */
	static ChatListInfo session(ChatListActivity c, int i) {
		return (ChatListInfo) list(c).getAdapter().getItem(i + 1);
	}

	/** The row of the session with that peer (type 0 customer, 9 platform) as the list shows it. */
	static View row(ChatListActivity c, String peerId, int peerType) {
		// Searches sessions by peer id and type. getView with no recycled view inflates a fresh
		// row, so the texts read are what the adapter binds for that session right now.
		for (int i = 0; i < count(c); i++)
			if (session(c, i).getSenderId().equals(peerId) && session(c, i).getSenderType() == peerType)
				return list(c).getAdapter().getView(i + 1, null, list(c));
		throw new AssertionError("no session with " + peerId);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Scrolls to the end and drags the list up past its footer. */
	static void pullUp(ListView l) {
		// Selecting the second-to-last adapter row brings the end of the list into view. Idling
		// the main looper lets that layout happen before the touches arrive.
		l.setSelection(l.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// A press at y 400, moved to y 0 and released, is a 400-pixel upward drag, with all three
		// events sharing down time t.
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 0, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 0, 0));
	}

	@Test
	public void sessionsPagedSystemFirstAndOffline() throws Exception {
		twentyCustomersWrite();
		ChatListActivity c = msgTab();
		// Customers 3 to 22 make 20 sessions, exactly one full first page.
		assertEquals(20, count(c));
		assertEquals("在吗", text(row(c, "22", 0), R.id.msg_txt));
		assertEquals("1", text(row(c, "22", 0), R.id.msg_count_txt));

		// a new message moves a session of page 2 ahead, so page 2 now starts with the last row of page 1
		try (ChatTest.Customer li = new ChatTest.Customer(2)) {
			li.say("还有一个问题");
		}
		pullUp(list(c));
		waitFor(() -> count(c) > 20);
		// A session repeated across the page boundary would collapse in this set, so a set size
		// equal to the count shows that no list id appears twice.
		Set<Integer> ids = new HashSet<Integer>();
		for (int i = 0; i < count(c); i++)
			ids.add(session(c, i).getListID());
		assertEquals(count(c), ids.size());
		assertEquals("0", session(c, 0).getSenderId());
		View system = row(c, "0", 9);
		assertEquals("系统消息", text(system, R.id.msg_title_txt));
		assertEquals("欢迎使用宝养汇技师版，有问题请联系客服。", text(system, R.id.msg_txt));

		int shown = count(c);
		// With the server stopped, the next page load fails: the list keeps its rows and the
		// system session stays on top.
		server.stop();
		try {
			pullUp(list(c));
			waitFor(() -> "网络断开，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(shown, count(c));
			assertEquals("0", session(c, 0).getSenderId());
		} finally {
			// Restarted in finally so that a failed wait does not leave later tests without a
			// server.
			server = StubServer.start();
		}
	}

	static void twentyCustomersWrite() throws Exception {
		// Ids 3 to 22 inclusive are twenty customers. Each one's connection is closed by
		// try-with-resources after a single message.
		for (int id = 3; id <= 22; id++)
			try (ChatTest.Customer c = new ChatTest.Customer(id)) {
				assertEquals(-1, c.say("在吗").getInt("command"));
			}
	}

	@Test
	public void failedLoadMoreIsAskedForAgain() throws Exception {
		twentyCustomersWrite();
		ChatListActivity c = msgTab();
		server.stop();
		try {
			pullUp(list(c));
			waitFor(() -> "网络断开，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			server = StubServer.start();
		}
		login();
		twentyCustomersWrite();
		pullUp(list(c));
		waitFor(() -> count(c) == 23);
	}

	@Test
	public void customerWritesWhileNoConversationIsOpen() throws Exception {
		try (ChatTest.Customer wang = new ChatTest.Customer(1)) {
			wang.say("我到店门口了");
		}
		View r = row(msgTab(), "1", 0);
		assertEquals("13900139001", text(r, R.id.msg_title_txt));
		assertEquals("我到店门口了", text(r, R.id.msg_txt));
		assertEquals("3", text(r, R.id.msg_count_txt));
	}
}
