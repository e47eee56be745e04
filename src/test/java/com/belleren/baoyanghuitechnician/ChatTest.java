/*
 * Every conversation runs through ChatDetailActivity, with BackService built and bound by hand,
 * against the server that AppTestBase starts; Customer sockets play the other side and read what
 * the app sends. The helpers read rows through the message list's wrapped adapter, and send texts
 * and pictures through the real buttons and the "+" panel. They wait on send states that move from
 * sending to success or failed. Tests that open a second chat call stopService first, because
 * openChat builds one service per chat.
 */
package com.belleren.baoyanghuitechnician;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belleren.baoyanghuitechnician.entity.ChatEntity;
import com.belleren.baoyanghuitechnician.entity.ChatListInfo;
import com.belleren.baoyanghuitechnician.ui.ChatDetailActivity;
import com.belleren.baoyanghuitechnician.ui.ChatListActivity;
import com.belleren.baoyanghuitechnician.ui.ChatShowImageActivity;
import com.belleren.baoyanghuitechnician.ui.MainActivity;
import com.belleren.baoyanghuitechnician.ui.MultiImageFolderActivity;
import com.belleren.baoyanghuitechnician.ui.SelectCouponActivity;
import com.belleren.baoyanghuitechnician.ui.msg.BackService;
import com.belleren.baoyanghuitechnician.util.ImageUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** A conversation with a customer over the chat socket. */
public class ChatTest extends AppTestBase {

	/** The customer's side: its own connection to the chat socket, as the customer's app holds one. */
	static class Customer implements AutoCloseable {
		final Socket socket;
		final BufferedReader in;
		final int id;
		final String usercode;

		/**
		 * Gets a usercode from the server for "customer" plus id, connects, and sends the command
		 * 0 login line with senderType 0. The 10 s read timeout makes next() throw instead of
		 * hanging when nothing comes.
		 */
		Customer(int id) throws Exception {
			this.id = id;
			usercode = server.issueUsercode("customer" + id);
			socket = new Socket(StubServer.CHAT_HOST, StubServer.CHAT_PORT);
			socket.setSoTimeout(10000);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8));
			write(new JSONObject().put("command", 0).put("usercode", usercode)
					.put("message", new JSONObject().put("senderId", id).put("senderType", 0)));
		}

		void write(JSONObject o) throws Exception {
			// The protocol carries one JSON object per line, ending in CRLF.
			socket.getOutputStream().write((o + "\r\n").getBytes(UTF_8));
		}

		/** Writes a text to technician 1 and returns the server's answer (ack -1 or failure 99). */
		JSONObject say(String text) throws Exception {
			return send(0, b64(text), null);
		}

		JSONObject send(int msgType, String content, String thumnail) throws Exception {
			// Each message gets a fresh id from System.nanoTime and goes to receiver 1. putOpt
			// leaves thumnail out when it is null, as it is for texts.
			write(new JSONObject().put("id", "c" + System.nanoTime()).put("command", 1).put("usercode", usercode)
					.put("message", new JSONObject().put("senderId", id).put("senderType", 0).put("receiverId", 1)
							.put("userType", 1).put("msgType", msgType).put("msgContent", content).putOpt("thumnail", thumnail)));
			return next();
		}

		JSONObject next() throws Exception {
			// Blocks for one line, up to the socket timeout.
			return new JSONObject(in.readLine());
		}

		public void close() throws Exception {
			socket.close();
		}
	}

	static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(UTF_8));
	}

	static String unb64(String s) {
		// The MIME decoder skips line breaks inside the Base64 text.
		return new String(Base64.getMimeDecoder().decode(s), UTF_8);
	}

	/**
	 * The service of the chat opened last. stopService destroys it and clears the activity's
	 * static binder, so the next openChat waits for a fresh bind.
	 */
	ServiceController<BackService> service;

	@After
	public void stopService() {
		if (service != null)
			service.destroy();
		ChatDetailActivity.iBackService = null;
	}

	/** Opens the conversation of the intent with BackService bound to it, once its history is read. */
	ChatDetailActivity openChat(Intent intent) {
		service = Robolectric.buildService(BackService.class, intent).create();
		Application app = RuntimeEnvironment.getApplication();
		// The activity's bindService is answered with this service's binder, as the system would
		// answer it.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackService.class),
				service.get().onBind(intent));
		ChatDetailActivity a = Robolectric.buildActivity(ChatDetailActivity.class, intent).setup().get();
		Handler h = ReflectionHelpers.getField(service.get(), "mHandler");
		Runnable beat = ReflectionHelpers.getField(service.get(), "heartBeatRunnable");
		// The chat is ready once the activity holds the binder, the service has posted its
		// heartbeat runnable on mHandler, and the latest dialog is closed.
		waitFor(() -> ChatDetailActivity.iBackService != null && h.hasCallbacks(beat)
				&& !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	/** The conversation with the customer of that list row, opened from the messages tab. */
	ChatDetailActivity fromList(String customerId) {
		ChatListActivity c = MessagesTest.msgTab();
		MessagesTest.row(c, customerId, 0).performClick();
		// The row's click starts the chat, and the same intent also builds the service.
		return openChat(shadowOf(c).getNextStartedActivity());
	}

	static Adapter rows(ChatDetailActivity a) {
		// The list has header views, so the wrapped adapter is used to get positions that count
		// messages only.
		return ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.im_message_list)).getAdapter()).getWrappedAdapter();
	}

	/** Row i as the list shows it. */
	static View row(ChatDetailActivity a, int i) {
		// Builds a new view on each call, with none recycled, so it shows the item's current
		// state.
		return rows(a).getView(i, null, (ListView) a.findViewById(R.id.im_message_list));
	}

	static View last(ChatDetailActivity a) {
		return row(a, rows(a).getCount() - 1);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static boolean shows(ChatDetailActivity a, String content) {
		for (int i = 0; i < rows(a).getCount(); i++)
			if (content.equals(text(row(a, i), R.id.tv_content)))
				return true;
		return false;
	}

	/** The position of the first row of that message type. */
	static int find(ChatDetailActivity a, String msgType) {
		for (int i = 0; i < rows(a).getCount(); i++)
			if (msgType.equals(((ChatEntity) rows(a).getItem(i)).getMsgType()))
				return i;
		throw new AssertionError("no message of type " + msgType);
	}

	static String state(ChatDetailActivity a) {
		// The send state of the newest row: "sending", "success" or "failed".
		return ((ChatEntity) rows(a).getItem(rows(a).getCount() - 1)).getSendState();
	}

	static void type(ChatDetailActivity a, String text) {
		((EditText) a.findViewById(R.id.msg_content)).setText(text);
		a.findViewById(R.id.msg_submit).performClick();
	}

	@Test
	public void conversationHistorySendAndReceive() throws Exception {
		// The customer connects before the chat opens, so it is online to receive the technician's
		// message.
		try (Customer wang = new Customer(1)) {
			ChatDetailActivity a = fromList("1");
			assertEquals("13900139001", ((TextView) a.findViewById(R.id.title1_txt)).getText().toString());
			// Only the two earlier messages of this conversation are listed.
			assertEquals(2, rows(a).getCount());
			assertEquals("师傅您好，明天上午能做小保养吗？", text(row(a, 0), R.id.tv_content));
			assertEquals("大概需要多长时间？", text(row(a, 1), R.id.tv_content));
			// customer 1's messages are the customer's, though technician 1 has the same number
			assertEquals("true", ((ChatEntity) rows(a).getItem(0)).getIsComeMsg());

			type(a, "可以，一小时左右");
			// The row shows at once with its spinner, before the server acknowledges it.
			assertEquals("sending", state(a));
			assertEquals(View.VISIBLE, last(a).findViewById(R.id.welcomeLoading).getVisibility());
			JSONObject got = wang.next().getJSONObject("message");
			assertEquals("可以，一小时左右", unb64(got.getString("msgContent")));
			// The acknowledgement flips the state, and the loading container goes invisible.
			waitFor(() -> "success".equals(state(a)));
			assertEquals(View.INVISIBLE, last(a).findViewById(R.id.ll_Loading).getVisibility());
			// Row 0 is the customer's and row 2 is the technician's own, so they use different
			// view types.
			assertNotEquals(rows(a).getItemViewType(0), rows(a).getItemViewType(2));

			assertEquals(-1, wang.say("好的，明天见").getInt("command"));
			// The customer's message arrives as the fourth row.
			waitFor(() -> rows(a).getCount() == 4);
			assertTrue(shows(a, "好的，明天见"));

			// a picture whose thumbnail makes its line longer than one 4 KB read
			Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
			// Seeded noise keeps the 64×64 JPEG from compressing down, as the length check below
			// asserts.
			Random r = new Random(1);
			for (int x = 0; x < 64; x++)
				for (int y = 0; y < 64; y++)
					b.setPixel(x, y, 0xff000000 | r.nextInt(0xffffff));
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
			String thumb = Base64.getEncoder().encodeToString(jpeg.toByteArray());
			assertTrue(thumb.length() > 4096);
			// The server stores the full picture and returns its name; the message carries that
			// name as its content and the thumbnail inline.
			String name = server.putFile("car.jpg", jpeg.toByteArray());
			assertEquals(-1, wang.send(1, name, thumb).getInt("command"));
			// Waits for five rows and for the full picture to be downloaded into ImageUtils.dir
			// under the same name.
			waitFor(() -> rows(a).getCount() == 5 && new File(ImageUtils.dir, name).exists());
			assertEquals(View.VISIBLE, row(a, find(a, "1")).findViewById(R.id.ll_content).getVisibility());
		}
		// the customer-service account has number 1 as well, but a history of its own
		stopService();
		assertEquals(0, rows(openChat(customerService())).getCount());
	}

	@Test
	public void deleteSessionOnServerAndLocally() throws Exception {
		ChatDetailActivity a = fromList("2");
		// Goes back to the list, which the tab host then shows as its current activity.
		a.findViewById(R.id.back_ll).performClick();
		ChatListActivity c = (ChatListActivity) MessagesTest.main.get().getLocalActivityManager().getCurrentActivity();
		ChatEntity table = new ChatEntity();
		table.setTable(a, "table_1_2_0");
		// The conversation's local table exists before the deletion; tabIsExist checks again below
		// that it is gone.
		assertTrue(table.tabIsExist("table_1_2_0", false));

		MessagesTest.row(c, "2", 0).performLongClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除和13900139002的聊天信息", shadowOf(d).getTitle().toString());
		// Confirming removes the session on the server and locally; the success toast is awaited
		// before the checks.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// Two sessions remain, and the locally saved list no longer holds customer 2.
		assertEquals(2, MessagesTest.count(c));
		assertFalse(table.tabIsExist("table_1_2_0", false));
		for (ChatListInfo i : ChatListInfo.getAllChatList(c))
			assertNotEquals("2", i.getSenderId());
		// A freshly loaded tab still lists two sessions, so the server removed the session too;
		// customer 1 now sits at position 1.
		ChatListActivity again = MessagesTest.msgTab();
		assertEquals(2, MessagesTest.count(again));
		assertEquals("1", MessagesTest.session(again, 1).getSenderId());
	}

	@Test
	public void deleteConfirmedTwiceBeforeTheAnswer() {
		ChatListActivity c = MessagesTest.msgTab();
		int n = MessagesTest.count(c);
		ChatListInfo last = MessagesTest.session(c, n - 1);
		ShadowToast.reset();
		// Both confirmations go out before either answer is handled, so the same row is deleted
		// twice.
		for (int i = 0; i < 2; i++) { // the last session but one
			MessagesTest.list(c).getAdapter().getView(n - 1, null, MessagesTest.list(c)).performLongClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		// Only one session goes, and the former last one moves up one place, so the second delete
		// didn't take a neighbour.
		assertEquals(n - 1, MessagesTest.count(c));
		assertEquals(last, MessagesTest.session(c, n - 2));
	}

	/** The intent of the settings' customer-service entry (SettingActivity.toCustomerService). */
	static Intent customerService() {
		// Uses the same number 1 as customer 1, yet opens a different conversation, as
		// conversationHistorySendAndReceive checks.
		return new Intent(RuntimeEnvironment.getApplication(), ChatDetailActivity.class).putExtra("serviceAccount", "1")
				.putExtra("accountType", "9").putExtra("placeName", "客服小秘书").putExtra("fromFlag", "ActivitySet");
	}

	static Socket socket(ServiceController<BackService> s) {
		// mSocket is a weak reference; get() returns the socket the service holds at that moment.
		return ReflectionHelpers.<WeakReference<Socket>> getField(s.get(), "mSocket").get();
	}

	@Test
	public void unackedAndRefusedMessagesFailAndAreResent() throws Exception {
		// The server must hold the technician's login before the chat opens.
		login();
		ChatDetailActivity a = openChat(customerService());
		assertEquals("客服小秘书", ((TextView) a.findViewById(R.id.title1_txt)).getText().toString());
		a.findViewById(R.id.msg_add).performClick();
		// The customer-service chat's panel offers two functions.
		assertEquals(2, ((GridView) a.findViewById(R.id.gridview)).getAdapter().getCount());

		// the chat server restarts: it forgets the login and the connection drops
		Socket old = socket(service);
		// The read thread ends when the connection drops.
		Thread reader = ReflectionHelpers.getField(service.get(), "mReadThread");
		server.stop();
		server = StubServer.start();
		waitFor(() -> !reader.isAlive());
		type(a, "在吗");
		assertEquals("sending", state(a));
		// Up to 300 rounds of 100 ms of real sleep (30 s in all), idling the looper each round.
		for (int i = 0; i < 300 && !"failed".equals(state(a)); i++) {
			Thread.sleep(100); // no ack: the check after 20 s marks it failed
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("failed", state(a));
		assertEquals(View.VISIBLE, last(a).findViewById(R.id.nosend).getVisibility());

		// the next heartbeat finds the connection gone and connects again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// A new socket object that is connected shows the reconnect.
		waitFor(() -> socket(service) != old && socket(service).isConnected());
		// Tapping the failed marker sends the message again.
		last(a).findViewById(R.id.nosend).performClick();
		assertEquals("sending", state(a));
		waitFor(() -> "failed".equals(state(a))); // refused at once: the server doesn't hold the login
		// a picture is uploaded, then refused the same way
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		takePicture(a);
		waitFor(() -> "failed".equals(state(a)));

		// A fresh login makes the restarted server hold the technician again, so both resends are
		// accepted.
		login();
		// The text is the row before last, and the picture is the last row.
		int text = rows(a).getCount() - 2;
		row(a, text).findViewById(R.id.nosend).performClick();
		last(a).findViewById(R.id.nosend).performClick();
		waitFor(() -> "success".equals(state(a)) && "success".equals(((ChatEntity) rows(a).getItem(text)).getSendState()));
		JSONArray all = server.area("chat").getJSONArray("messages");
		// On the server, the text is second to last and the resent picture is last.
		JSONObject m = all.getJSONObject(all.length() - 2);
		assertEquals("在吗", unb64(m.getString("msgContent")));
		assertEquals(1, m.getInt("receiverId"));
		assertEquals(9, m.getInt("userType"));
		assertFalse(all.getJSONObject(all.length() - 1).getString("thumnail").isEmpty()); // the picture sent again keeps its preview
		assertEquals(6, all.length());
	}

	@Test
	public void chatServerDownThenUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		login();
		// The server is down before the chat opens, so neither the socket nor the upload can
		// connect.
		server.stop();
		ChatDetailActivity a;
		try {
			a = openChat(customerService());
			takePicture(a);
			waitFor(() -> "failed".equals(state(a))); // the upload finds no server
		} finally {
			// Restarted in finally, so later tests find a server even if the wait above fails.
			server = StubServer.start();
		}
		// the chat socket couldn't connect at start: the next heartbeat connects
		login();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// Waits until the service holds a socket.
		waitFor(() -> ReflectionHelpers.getField(service.get(), "mSocket") != null);
		// the picture sent again is uploaded first
		last(a).findViewById(R.id.nosend).performClick();
		waitFor(() -> allSent(a, 1));
		JSONArray all = server.area("chat").getJSONArray("messages");
		// The resent message names a file the server now holds.
		assertNotNull(server.file(all.getJSONObject(all.length() - 1).getString("msgContent")));
	}

	@Test
	public void onlyBackLeavesTheChat() {
		login();
		ChatDetailActivity a = openChat(customerService());
		// A volume key is passed over, while back finishes the chat.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(a.isFinishing());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	@Test
	public void kickedOffline() throws Exception {
		ChatDetailActivity a = fromList("2");
		ActivityController<MainActivity> main = MessagesTest.main;
		// The main screen goes to the background, as it would behind an open chat.
		main.pause().stop();
		type(a, "您好");
		// A delivered message first shows that this connection is logged in.
		waitFor(() -> "success".equals(state(a)));
		try (Socket other = new Socket(StubServer.CHAT_HOST, StubServer.CHAT_PORT)) {
			// the same technician logs in on another device
			other.getOutputStream().write((new JSONObject().put("command", 0).put("usercode", server.issueUsercode(TECHNICIAN_ID))
					.put("message", new JSONObject().put("senderId", 1).put("senderType", 1)) + "\r\n").getBytes(UTF_8));
			AlertDialog[] d = new AlertDialog[1];
			waitFor(() -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != null
					&& "你已经被其他人强制踢下线".equals(String.valueOf(shadowOf(d[0]).getMessage())));
			// Confirming the dialog and idling let the app act on the kick.
			d[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(a.isFinishing());
		assertTrue(MainActivity.isForcedOffline);
		// back on the main screen its messages tab closes it (a finishing tab finishes its ActivityGroup)
		main.restart().start().resume();
		assertTrue(main.get().getLocalActivityManager().getCurrentActivity().isFinishing());
	}

	/** Taps function f of the "+" panel (0 图片, 1 拍照, 2 服务目录, 3 优惠券). */
	static void function(ChatDetailActivity a, int f) {
		// msg_add is tapped only while the panel is hidden, so an open panel isn't tapped again.
		if (a.findViewById(R.id.function_layout).getVisibility() != View.VISIBLE)
			a.findViewById(R.id.msg_add).performClick();
		GridView g = a.findViewById(R.id.gridview);
		// The tap goes to the icon inside cell f, built fresh from the grid's adapter.
		g.getAdapter().getView(f, null, g).findViewById(R.id.iv_function_choice).performClick();
	}

	static boolean allSent(ChatDetailActivity a, int n) {
		for (int i = 0; i < rows(a).getCount(); i++)
			if (!"success".equals(((ChatEntity) rows(a).getItem(i)).getSendState()))
				return false;
		// True only if every row succeeded and there are exactly n rows; one sent picture plus a
		// pending text gives false.
		return rows(a).getCount() == n;
	}

	/** Takes a picture with the camera of the "+" panel and hands it back to the chat. */
	static void takePicture(ChatDetailActivity a) throws Exception {
		function(a, 1);
		Intent camera = shadowOf(a).getNextStartedActivity();
		// Writes an 800×600 JPEG at the camera's output path, as a camera app would, then returns
		// RESULT_OK with no data, since the file carries the picture.
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 800, 600);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
	}

	static void jpeg(File f, int w, int h) throws Exception {
		// Creates any missing folders, then writes a blank ARGB bitmap compressed at quality 90.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Checks the customer got a picture that the server holds as the app's sent copy; returns its name. */
	static String pictureReceived(Customer c) throws Exception {
		JSONObject got = c.next().getJSONObject("message");
		assertEquals(1, got.getInt("msgType"));
		assertFalse(got.getString("thumnail").isEmpty());
		String name = got.getString("msgContent");
		// The local copy in ImageUtils.dir and the server's file must match byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(ImageUtils.dir, name).toPath()), server.file(name));
		return name;
	}

	@Test
	public void picturesFromGalleryAndCamera() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Puts one picture in DCIM/Camera, which the picker is expected to list alone.
		jpeg(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/IMG_1.jpg"), 800, 600);
		try (Customer li = new Customer(2)) {
			ChatDetailActivity a = fromList("2");
			function(a, 0);
			Intent pick = shadowOf(a).getNextStartedActivity();
			// The picker is built from the started intent, and its result is handed back by hand.
			MultiImageFolderActivity p = Robolectric.buildActivity(MultiImageFolderActivity.class, pick).setup().get();
			GridView pg = p.findViewById(R.id.gridView);
			assertEquals(1, pg.getAdapter().getCount());
			pg.performItemClick(pg.getAdapter().getView(0, null, pg), 0, 0);
			p.findViewById(R.id.tv_confirm).performClick();
			assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
			shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(p).getResultIntent());
			waitFor(() -> allSent(a, 1));
			String name = pictureReceived(li);

			row(a, 0).findViewById(R.id.iv_content).performClick();
			Intent show = shadowOf(a).getNextStartedActivity();
			// The viewer opens the local copy by its name.
			assertEquals(ImageUtils.dir + "/" + name, show.getStringExtra("thumbPicPath"));
			ChatShowImageActivity s = Robolectric.buildActivity(ChatShowImageActivity.class, show).setup().get();
			assertNotNull(((ImageView) s.findViewById(R.id.imageview)).getDrawable());

			function(a, 1);
			Intent camera = shadowOf(a).getNextStartedActivity();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
			File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			jpeg(shot, 800, 600);
			shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
			waitFor(() -> allSent(a, 2));
			String taken = pictureReceived(li);
			// The camera picture isn't shrunk far below the gallery one: for example, a 40
			// 000-byte gallery file needs a camera file of over 20 000 bytes.
			assertTrue(server.file(taken).length > server.file(name).length / 2);

			// a picture finished after another chat has opened (as an upload can) goes to its own chat
			stopService();
			openChat(customerService());
			int sent = server.area("chat").getJSONArray("messages").length();
			takePicture(a);
			waitFor(() -> server.area("chat").optJSONArray("messages").length() > sent);
			// The first new message on the server goes to receiver 2, the customer of the first
			// chat.
			assertEquals(2, server.area("chat").getJSONArray("messages").getJSONObject(sent).getInt("receiverId"));
		}
	}

	@Test
	public void serviceAndCouponCards() throws Exception {
		try (Customer li = new Customer(2)) {
			ChatDetailActivity a = fromList("2");
			// The service card goes out at once, with no picker.
			function(a, 2);
			waitFor(() -> allSent(a, 1));
			// The content is "#"-separated: field 3 is the technician id, and fields 0 and 1 fill
			// the card's two lines.
			String[] service = unb64(li.next().getJSONObject("message").getString("msgContent")).split("#");
			assertEquals(TECHNICIAN_ID, service[3]);
			assertEquals("[服务预约]" + service[0], text(row(a, 0), R.id.tv_file_name));
			assertEquals(service[1], text(row(a, 0), R.id.tv_file_subname));

			function(a, 3);
			Intent pick = shadowOf(a).getNextStartedActivity();
			SelectCouponActivity p = Robolectric.buildActivity(SelectCouponActivity.class, pick).setup().get();
			ListView coupons = p.findViewById(R.id.coupon_listview);
			// Waits for the coupon list to load from the server.
			waitFor(() -> coupons.getAdapter().getCount() > 2);
			View icon = coupons.getAdapter().getView(1, null, coupons).findViewById(R.id.select_service_icon);
			View send = p.findViewById(R.id.top_save_btn);
			// sent with none chosen, then with one chosen and unchosen again: nothing goes out
			send.performClick();
			// Each result, whatever its code, is handed back to the chat; the row count below
			// shows that neither of the first two sent anything.
			shadowOf(a).receiveResult(pick, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
			icon.performClick();
			icon.performClick();
			send.performClick();
			shadowOf(a).receiveResult(pick, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, rows(a).getCount());
			icon.performClick();
			send.performClick();
			shadowOf(a).receiveResult(pick, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
			waitFor(() -> allSent(a, 2));
			JSONObject got = li.next().getJSONObject("message");
			assertEquals(2, got.getInt("msgType"));
			String[] coupon = unb64(got.getString("msgContent")).split("#");
			// Field 0 names the card, and tapping the card passes field 3 on as coupon_id.
			View card = row(a, find(a, "2"));
			assertEquals("[优惠券]" + coupon[0], text(card, R.id.tv_file_name));
			card.findViewById(R.id.ll_file).performClick();
			assertEquals(coupon[3], shadowOf(a).getNextStartedActivity().getStringExtra("coupon_id"));
		}
	}
}
