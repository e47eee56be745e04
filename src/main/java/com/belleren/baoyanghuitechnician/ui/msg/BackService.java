/*
 * Keeps one line-based TCP connection to the chat server open for the life of the service and
 * relays traffic between it and the app. onCreate connects on a background thread, and initSendMsg
 * sends an initial command 0 packet with the user code and chat ids. Once that packet is written,
 * a heartbeat on the Handler checks every 10 seconds. ReadThread turns each incoming JSON line
 * into a local broadcast chosen by its "command" value, and stores chat messages through
 * recieveMsg. A failed send tears down the socket and reader and reconnects; command 98 or
 * onDestroy stops the heartbeat. Bound clients send through the IBackService binder.
 */
package com.belleren.baoyanghuitechnician.ui.msg;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.belleren.baoyanghuitechnician.MApplication;
import com.belleren.baoyanghuitechnician.entity.ChatEntity;
import com.belleren.baoyanghuitechnician.ui.ChatDetailActivity;
import com.belleren.baoyanghuitechnician.util.GetBitmapTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class BackService extends Service {
	/**
	 * Cleared on command 98 and in onDestroy; while it is false, neither the heartbeat nor a
	 * failed connect schedules anything further.
	 */
	boolean heartBeatFlag = true;
	private static final String TAG = "BackService";
	public final static String SOCKET_OFFLINE_ACTION = "com.belleren.baoyanghuitechnician.socket_offline_ACTION";
	public final static String MESSAGE_SUCCESS_ACTION = "com.belleren.baoyanghuitechnician.message_SUCCESS_ACTION";
	public final static String MESSAGE_FAILURE_ACTION = "com.belleren.baoyanghuitechnician.message_FAILURE_ACTION";
	public final static String HEART_BEAT_ACTION = "com.belleren.baoyanghuitechnician.heart_beat_ACTION";
	public final static String UPDATE_MSGLIST_ACTION = "com.belleren.baoyanghuitechnician.update_msglist_ACTION";
	private final static long HEART_BEAT_RATE = 10 * 1000;
	public static final String HOST = "chat-server.example";
	public static final int PORT = 9999;
	private LocalBroadcastManager mLocalBroadcastManager;

	private ReadThread mReadThread;
	private WeakReference<Socket> mSocket;
	/**
	 * Created in a field initializer, so posted work runs on the thread that constructs the
	 * service (the main thread for a Service); background threads schedule the heartbeat through
	 * it.
	 */
	private Handler mHandler = new Handler();
	private Runnable heartBeatRunnable = new Runnable() {
		@Override
		public void run() {
			// A heartbeat is sent only if nothing went out in the last 10 s. For example, a chat
			// message sent 4 s before this tick sets lastSendTime, so this tick skips sending and
			// the next check comes 10 s later.
			if (System.currentTimeMillis() - lastSendTime >= HEART_BEAT_RATE) {
				String msg = "{\"command\":-1}";
				boolean isSuccess = sendMsg(msg);
				System.out.println("heartBeatRunnable");
				// sendMsg fails when there is no socket yet, the socket is closed or the write
				// throws. The runnable then cancels its own schedule, releases the reader and
				// socket, and starts a fresh InitSocketThread.
				if (!isSuccess) {
					mHandler.removeCallbacks(heartBeatRunnable);
					if (mReadThread != null) {
						mReadThread.release();
					}
					releaseLastSocket(mSocket);
					new InitSocketThread().start();
				}
			}
			if (heartBeatFlag) {
				mHandler.postDelayed(this, HEART_BEAT_RATE);
			}
		}
	};
	/**
	 * Set on every successful write in sendMsg, so any outgoing traffic counts toward the
	 * heartbeat interval.
	 */
	private long lastSendTime = 0L;

	class InitSocketThread extends Thread {
		@Override
		public void run() {
			super.run();
			initSocket();
		}
	}

	/**
	 * Bound clients reach sendMsg only through this stub, so they get false whenever the socket is
	 * not connected.
	 */
	private IBackService.Stub iBackService = new IBackService.Stub() {
		@Override
		public boolean sendMessage(String message) throws RemoteException {
			return sendMsg(message);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return iBackService;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Opening a Socket blocks on the network, so the connection is made off the main thread.
		new InitSocketThread().start();
		Log.d("======" + "启动ChatService" + "====", "======" + "启动ChatService"
				+ "====");
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * 发送消息给服务器
	 */
	public boolean sendMsg(String msg) {
		boolean sent = false;
		// Returns false before the first connection completes, after a failed connect, or once the
		// weak reference has been cleared.
		if (null == mSocket || null == mSocket.get()) {
			return sent;
		}
		Socket soc = mSocket.get();
		try {
			if (!soc.isClosed() && !soc.isOutputShutdown()) {
				OutputStream os = soc.getOutputStream();
				// The server's messages are read line by line with readLine, so each outgoing
				// message is terminated with CRLF; getBytes uses the platform default charset.
				String message = msg + "\r\n";
				os.write(message.getBytes());
				os.flush();
				lastSendTime = System.currentTimeMillis();
				sent = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("==================", "发送的时候出现异常，说明socket被关闭了");
		}
		return sent;
	}

	/**
	 * 初始化socket
	 */
	private void initSocket() {
		try {
			// If connecting throws, the catch blocks post the heartbeat. That heartbeat finds no
			// socket, its send fails and it starts another InitSocketThread, so an unreachable
			// server is retried about every 10 s.
			Socket so = new Socket(HOST, PORT);
			mSocket = new WeakReference<Socket>(so);
			mReadThread = new ReadThread(so);
			mReadThread.start();
			initSendMsg();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			if (heartBeatFlag) {// 连接失败，由心跳重新连接
				mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (heartBeatFlag) {
				mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
			}
		}
	}

	/**
	 * socket初始化success时，发送信息给服务端
	 */
	private void initSendMsg() {
		// The sender, receiver and user type come from static fields of ChatDetailActivity and are
		// read at the moment this thread runs.
		new Thread() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("command", 0);
					jsonObject.put("usercode", MApplication.getInstance().getUserCode()); // 参数类型是字符串，用户名
					JSONObject jsonMsg = new JSONObject();
					jsonMsg.put("senderId", MApplication.getInstance().getTechnicianId());
					jsonMsg.put("senderType", ChatDetailActivity.senderType);
					jsonMsg.put("receiverId", ChatDetailActivity.receiverId);
					jsonMsg.put("userType", ChatDetailActivity.userType);
					jsonObject.putOpt("message", jsonMsg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					System.out.println("initSendMsg");
					boolean returnMsg = sendMsg(jsonObject.toString());
					// The heartbeat schedule starts only after this first packet has been written
					// successfully.
					if (returnMsg) {
						mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
					}
				} catch (Exception e) {
				}
			}
		}.start();

	}

	/**
	 * 释放socket连接
	 */
	private void releaseLastSocket(WeakReference<Socket> mSocket) {
		try {
			// Handles a null reference, a cleared reference and an already closed socket; closing
			// the socket also makes a readLine blocked on it throw, which ends the reader thread.
			if (null != mSocket) {
				Socket sk = mSocket.get();
				if (sk != null && !sk.isClosed()) {
					sk.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads one line at a time until the socket is closed, input is shut down, release is called
	 * or the server ends the stream.
	 */
	class ReadThread extends Thread {

		private WeakReference<Socket> mWeakSocket;
		/**
		 * Checked only between lines; release also closes the socket so that a blocked readLine
		 * returns.
		 */
		private boolean isStart = true;

		public ReadThread(Socket socket) {
			mWeakSocket = new WeakReference<Socket>(socket);
		}

		public void release() {
			isStart = false;
			releaseLastSocket(mWeakSocket);
		}

		@Override
		public void run() {
			super.run();
			Socket socket = mWeakSocket.get();
			try {
				if (null != socket) {
					InputStream is = socket.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(is));
					while (!socket.isClosed() && !socket.isInputShutdown()
							&& isStart) {
						String message = reader.readLine();
						// readLine returns null when the server closes its side, and the thread
						// then simply ends.
						if (null == message) {
							return;
						}
						if (message.length() > 0) {
							// A line that is not JSON or has no integer "command" keeps command 0,
							// matches no branch and is only logged.
							int command = 0;
							JSONObject json = null;
							try {
								json = new JSONObject(message);
								command = json.getInt("command");
							} catch (Exception e) {
							}
							Log.e(TAG, message);
							if (command == -1) { // 心跳
								Intent intent = new Intent(HEART_BEAT_ACTION);
								intent.putExtra("message", message);
								mLocalBroadcastManager.sendBroadcast(intent);
							} else if (command == 99) { // 出错
								Intent intent = new Intent(
										MESSAGE_FAILURE_ACTION);
								intent.putExtra("message", message);
								// json is non-null here, since command 99 can only have been read
								// from a parsed object.
								intent.putExtra("msgId", json.optString("id"));
								mLocalBroadcastManager.sendBroadcast(intent);
							} else if (command == 1) { // 发送服务器端的消息
								// recieveMsg also saves the message to the local chat table before
								// the broadcast; the entity is null if the message fields fail to
								// parse.
								ChatEntity chatEntity = recieveMsg(message);
								Intent intent = new Intent(
										MESSAGE_SUCCESS_ACTION);
								intent.putExtra("message", message);
								intent.putExtra("chatEntity", chatEntity);
								mLocalBroadcastManager.sendBroadcast(intent);
							} else if (command == 98) { // 服务器端主动断开
								// Clearing the flag first keeps the heartbeat and connect paths
								// from rescheduling, so after a server-side disconnect the service
								// stays offline.
								heartBeatFlag = false;
								mHandler.removeCallbacks(heartBeatRunnable);
								mReadThread.release();
								releaseLastSocket(mSocket);
								Intent intent = new Intent(SOCKET_OFFLINE_ACTION);
								mLocalBroadcastManager.sendBroadcast(intent);
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("==================", "socket超时");
				// The failure broadcast goes out only when messageId holds an id.
				if (!TextUtils.isEmpty(messageId)) {
					Intent intent = new Intent(MESSAGE_FAILURE_ACTION);
					intent.putExtra("msgId", messageId);
					mLocalBroadcastManager.sendBroadcast(intent);
				}
			}
		}
	}

	String messageId = "";
	String returnImgMsg = "";

	private ChatEntity recieveMsg(String returnMsg) {
		ChatEntity chatEntity = null;
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(returnMsg);
			// A line that parses on its own clears any buffered fragments, so returnImgMsg is
			// empty below and the line's own object is used.
			returnImgMsg = "";
		} catch (Exception e2) {
			// incomplete JSON: keep collecting the pieces until they parse
			try {
				returnImgMsg = returnImgMsg + returnMsg;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			// With fragments buffered, the whole buffer is parsed instead. For example,
			// "{\"command\":1," followed by the rest of the object parses only after the second
			// piece is appended.
			if (!TextUtils.isEmpty(returnImgMsg)) {
				System.out.println("======returnImgMsg========" + returnImgMsg);
				jsonObject = new JSONObject(returnImgMsg);
			}
			// Heartbeats produce no entity; a missing "message" object or field throws into the
			// catch and leaves chatEntity null.
			if (null != jsonObject && jsonObject.getInt("command") != -1) {
				JSONObject msgObject = jsonObject.getJSONObject("message");
				chatEntity = new ChatEntity();
				chatEntity.setId(UUID.randomUUID().toString());
				chatEntity.setTvInfoTime(msgObject.getString("createdAt"));
				chatEntity.setMsgType(msgObject.getInt("msgType") + "");
				chatEntity.setReceiverId(msgObject.getInt("receiverId"));
				chatEntity.setSenderId(msgObject.getInt("senderId"));
				chatEntity.setSenderType(msgObject.getInt("senderType"));
				chatEntity.setStatus(msgObject.getInt("status"));
				chatEntity.setUpdatedAt(msgObject.getString("updatedAt"));
				chatEntity.setUserType(msgObject.getInt("userType"));
				chatEntity.setIsComeMsg("true");
				chatEntity.setSendState("success");
				// msgType 1 is an image. msgContent is used as the content, the shown image and
				// the large image name, and GetBitmapTask is given parameters naming a GET
				// download of that file.
				if (msgObject.getInt("msgType") == 1) {
					chatEntity.setContent(msgObject.getString("msgContent"));
					chatEntity.setShowImage(msgObject.getString("msgContent"));
					chatEntity.setThumnail(msgObject.getString("thumnail"));
					chatEntity.setTheLargeImage(msgObject
							.getString("msgContent"));
					Map<String, String> params = new HashMap<String, String>();
					params.put("operate", "GET");
					params.put("request_content", "download");
					params.put("file_name", msgObject.getString("msgContent"));
					new GetBitmapTask(this, params,
							msgObject.getString("msgContent"), null, null,
							chatEntity);
				} else {
					chatEntity.setContent(msgObject.getString("msgContent"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (chatEntity != null) {
			ChatEntity entity = new ChatEntity();
			// There is one table per technician and sender; technician 7 and sender 12 of type 2
			// give "table_7_12_2".
			String tableName = "table_" + MApplication.getInstance().getTechnicianId()
					+ "_" + chatEntity.getSenderId() + "_" + chatEntity.getSenderType();
			entity.setTable(this, tableName);
			entity.tabIsExist(tableName, true);
			entity.saveChatInfo(chatEntity, tableName);
		}
		return chatEntity;
	}

	@Override
	public void onDestroy() {
		Log.e("onDestroy ChatService==", "=================销毁聊天服务==============");
		// The flag is cleared before the callbacks are removed, so a heartbeat already running
		// cannot post itself again.
		heartBeatFlag = false;
		if (mHandler != null) {
			mHandler.removeCallbacks(heartBeatRunnable);
		}
		if (mReadThread != null) {
			mReadThread.release();
		}
		releaseLastSocket(mSocket);
	}
}
