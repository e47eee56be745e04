/*
 * Runs one chat screen between the logged-in technician and a single peer: a customer, a
 * merchant's customer service, or the system account with receiver "0" and type "9". onCreate
 * picks the peer and a local table named after it, binds BackService and sends through its socket,
 * listens on local broadcasts for acknowledgements, incoming messages, failures and forced logout,
 * then loads history from the server. An outgoing message is shown at once as "sending", turned
 * into JSON by getJsonString, handed to the service by sendMsg and saved locally. A timer then
 * marks it failed unless an acknowledgement has set "success" first. Pictures are uploaded over
 * HTTP first and are sent only once the server returns their file name. Work from timers, threads
 * and callbacks reaches the list through mHandler, keyed by message codes 0, 1, 2, 3 and 90000.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.Constant;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.belleren.baoyanghuitechnician.MApplication;
import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.entity.ChatEntity;
import com.belleren.baoyanghuitechnician.entity.ChatListInfo;
import com.belleren.baoyanghuitechnician.entity.CouponDetail;
import com.belleren.baoyanghuitechnician.entity.CouponInfo;
import com.belleren.baoyanghuitechnician.entity.MerchartBasicInfo;
import com.belleren.baoyanghuitechnician.service.MerchartBasicService;
import com.belleren.baoyanghuitechnician.ui.adapter.ChatDetailAdapter;
import com.belleren.baoyanghuitechnician.ui.adapter.MsgFunctionAdapter;
import com.belleren.baoyanghuitechnician.ui.msg.BackService;
import com.belleren.baoyanghuitechnician.ui.msg.IBackService;
import com.belleren.baoyanghuitechnician.ui.msg.PullToRefreshListView;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;
import com.belleren.baoyanghuitechnician.util.BaseUtil;
import com.belleren.baoyanghuitechnician.util.ImageUtils;
import com.belleren.baoyanghuitechnician.util.MsgUitl;
import com.belleren.baoyanghuitechnician.util.StringUtil;
import com.belleren.baoyanghuitechnician.util.URLClientUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息聊天详情页面
 * */
@SuppressLint("NewApi")
@ContentView(R.layout.activity_chat_detail)
public class ChatDetailActivity extends Activity {

	@ViewInject(R.id.back_ll)
	private LinearLayout mBack;

	/**
	 * Text input. Its content decides whether msg_add or msg_submit is visible, and it is cleared
	 * when a text message is built.
	 */
	@ViewInject(R.id.msg_content)
	private EditText msg_content;

	/**
	 * Pull-to-refresh list. A pull loads the next older page from the local table; it does not
	 * call the server.
	 */
	@ViewInject(R.id.im_message_list)
	private PullToRefreshListView msgListview;

	@ViewInject(R.id.msg_submit)
	private TextView msg_submit;
	@ViewInject(R.id.msg_add)
	private ImageButton msg_add;
	@ViewInject(R.id.gridview)
	private GridView mGridView;
	/**
	 * Panel holding the picture, camera, service and coupon grid. Its visibility is mirrored in
	 * function_isShow, which the add button, the input's touch listener and the back key all read.
	 */
	@ViewInject(R.id.function_layout)
	private RelativeLayout function_layout;
	private InputMethodManager imm;

	private ChatDetailAdapter chatDetailAdapter;
	/**
	 * Rows shown by the adapter. Every change made here is followed by setData and
	 * notifyDataSetChanged so the list redraws.
	 */
	private List<ChatEntity> msgs = new ArrayList<ChatEntity>();
	/**
	 * Scratch list for one page of rows. msgs.addAll copies its elements, so clearing or replacing
	 * it later leaves msgs unchanged.
	 */
	private List<ChatEntity> tmsgs = new ArrayList<ChatEntity>();

	/**
	 * The chat-list row this screen was opened from, read from the "chat_item" extra in onCreate;
	 * null opens the system messages view.
	 */
	public static ChatListInfo chat;
	/**
	 * Service proxy. It is null until onServiceConnected runs and again after
	 * onServiceDisconnected; sendMsg and reSendMsg call it inside their try blocks.
	 */
	public static IBackService iBackService;
	// 更新消息列表广播
	private LocalBroadcastManager mLocalBroadcastManager;
	private MessageBackReciver mReciver;
	private IntentFilter mIntentFilter;
	private Intent mServiceIntent;

	/**
	 * Written as senderType into every outgoing message; it is the technician's own type, not the
	 * peer's.
	 */
	public static String senderType = "1";// 发送者类型
	/**
	 * Set by initView for the chat opened last. The receiver compares incoming messages against it
	 * and userType to decide whether to show them.
	 */
	public static String receiverId = "";// 接收者ID 用户ID或商家ID
	public static String userType = "";// 信息来源 0--购买服务用户 1--商家客服 9--平台小秘书

	// 选择优惠券请求码
	public static final int REQUEST_CODE_SELECT_COUPON = 0X04;

	/**
	 * Made empty again in each onCreate.
	 */
	public static HashMap<String, CouponDetail> couponsCache;
	public static MerchartBasicInfo merchartCache;

	/**
	 * Set by initView; onCreate needs it before it calls setTable and tabIsExist.
	 */
	String tableName;
	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Has to run before initView, which reads chat to choose the peer and the title.
		chat = (ChatListInfo) getIntent().getSerializableExtra("chat_item");// 获取传过来的数据bean
		// initView must come first because it sets tableName, receiverId and userType, which the
		// table setup, loadData and the receiver all use.
		initView();
		initListener();
		entity = new ChatEntity();
		entity.setTable(this, tableName);
		// The true argument creates the table when it is missing, so the saves and reads below
		// have a table to use.
		entity.tabIsExist(tableName, true);// 表不存在时创建
		imagesCache = new HashMap<String, Bitmap>();
		couponsCache = new HashMap<String, CouponDetail>();

		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);

		mReciver = new MessageBackReciver();
		mIntentFilter = new IntentFilter();
		mIntentFilter
				.addAction("com.belleren.baoyanghuitechnician.heart_beat_ACTION");
		mIntentFilter
				.addAction("com.belleren.baoyanghuitechnician.message_SUCCESS_ACTION");
		mIntentFilter
				.addAction("com.belleren.baoyanghuitechnician.message_FAILURE_ACTION");
		mIntentFilter
				.addAction("com.belleren.baoyanghuitechnician.socket_offline_ACTION");
		// LocalBroadcastManager delivers only broadcasts sent inside this process, and onReceive
		// runs on the main thread, so the receiver can change msgs directly.
		mLocalBroadcastManager.registerReceiver(mReciver, mIntentFilter);

		mServiceIntent = new Intent(this, BackService.class);
		// 绑定远程服务
		bindService(mServiceIntent, conn, Context.BIND_AUTO_CREATE);
		// This one goes through Context.sendBroadcast, not the local manager, so receivers
		// registered the usual way get it.
		Intent intent = new Intent(Constant.UPDATE_CHATLIST);
		intent.putExtra("isSystem", true);
		sendBroadcast(intent);// 通知更新消息列表的广播
		// Only starts the request. The block below runs before any result comes back.
		loadData();

		// A row that arrived without a parsed last message carries raw JSON instead. That JSON is
		// parsed and stored in the local table, and any parse or save error is ignored.
		if ((chat != null) && (chat.getLastMsg() == null)) {
			try {
				JSONObject jsonObject = new JSONObject(chat.getLastMsgJson());
				ChatEntity chatEntity = ChatListInfo
						.getChatEntity(jsonObject);
				entity.saveChatInfo(chatEntity, tableName);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The only place in this activity that sets iBackService. The socket_offline branch sets conn
	 * to null so that onDestroy skips a second unbind.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			iBackService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iBackService = IBackService.Stub.asInterface(service);
		}
	};

	private void initView() {
		String placeName;
		// Coming from "ActivitySet" means the peer is given directly in the extras and is treated
		// as customer service. isKeFu later removes the service-list and coupon items from the
		// grid.
		fromFlag = getIntent().getStringExtra("fromFlag");// 外部
		if (fromFlag != null && fromFlag.equals("ActivitySet")) {
			placeName = getIntent().getStringExtra("placeName");
			receiverId = getIntent().getStringExtra("serviceAccount");// 获取传过来的账号
			userType = getIntent().getStringExtra("accountType");
			isKeFu = true;
		} else {
			// With no row, the screen shows system messages: receiver "0", type "9", and the send
			// bar hidden, so nothing can be typed.
			if (chat == null) {// 跳转到系统消息
				placeName = "系统消息";
				userType = "9";
				receiverId = "0";
				findViewById(R.id.rlbottom).setVisibility(View.GONE);// 影藏发送消息
			} else {
				placeName = chat.getPlaceName();
				if (TextUtils.isEmpty(placeName)) {
					placeName = chat.getLastSenderName();
				}
				// The int sender type becomes a string. For example 1 gives "1", which marks the
				// peer as customer service.
				userType = chat.getSenderType() + "";// 消息来源
				if (userType.equals("1")) {// 若发信人是商家
					isKeFu = true;
				}
				receiverId = chat.getSenderId();
				// A row from sender "0" of type 9 is also the system chat. It gets the same hidden
				// send bar and title as the null-row case.
				if (chat.getSenderType() == 9 && "0".equals(chat.getSenderId())) {
					// 发信人 设置虚拟 ID = 0
					findViewById(R.id.rlbottom).setVisibility(View.GONE);// 影藏发送消息
					placeName = "系统消息";
				}
			}
		}
		// One local table per technician and peer, a peer being a number of a user type. For
		// example, technician 12 talking to customer 34 gives "table_12_34_0". The system chat
		// always uses receiver "0" of type "9".
		tableName = "table_" + MApplication.getInstance().getTechnicianId()
				+ "_" + receiverId + "_" + userType;
		// Snapshot of the peer for outgoing messages and JSON; the statics can change once another
		// chat screen opens.
		peerId = receiverId;
		peerType = userType;
		TextView title1_txt = (TextView) findViewById(R.id.title1_txt);
		title1_txt.setText(placeName);
		// 设置传入参数
		chatDetailAdapter = new ChatDetailAdapter(this, msgs);
		chatDetailAdapter.setData(msgs);
		msgListview.setAdapter(chatDetailAdapter);
		mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.setSelector(new ColorDrawable(0)); // 去点击背景
		mGridView.setGravity(Gravity.CENTER);
		// getGridData reads isKeFu, so this call has to come after the peer has been chosen above.
		mGridView.setAdapter(new MsgFunctionAdapter(this, getGridData()));
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);// 输入法管理器
	}

	// 信息列表初始化
	private void initListener() {
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		msg_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the panel. Opening it switches the list to always-scroll so the newest
				// rows stay in view. The keyboard is hidden in both cases.
				if (function_isShow) {
					function_layout.setVisibility(View.GONE);
					function_isShow = false;
				} else {
					function_layout.setVisibility(View.VISIBLE);
					msgListview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					function_isShow = true;
				}
				imm.hideSoftInputFromWindow(msg_content.getWindowToken(), 0);
			}
		});
		msg_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text made only of spaces is not sent. Other text is sent as typed, spaces
				// included.
				String sendMsg = msg_content.getText().toString();
				if (!TextUtils.isEmpty(sendMsg.trim())) {
					// Type 0 makes chatMsg add the row to the list and clear the input before the
					// send starts.
					ChatEntity chatEntity = chatMsg(sendMsg, false, 0);
					sendMsg(chatEntity);
				}
			}
		});

		// 编辑消息点击事件增加
		msg_content.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				function_layout.setVisibility(View.GONE);
				function_isShow = false;
				return false;
			}
		});

		// 下拉刷新
		msgListview
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// The local table is read on a worker thread. msgs is changed only later,
						// on the main thread, when handler code 2 runs.
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Page 1 is loaded by loadData, so the first pull asks for page 2.
								// Older rows are appended to the end of msgs by handler code 2, on
								// the main thread.
								currentPage++;
								tmsgs.clear();
								tmsgs = entity.getListInfos(tableName,
										currentPage, pageSize);
								mHandler.sendEmptyMessage(2);
							}
						}).start();
					}
				});
		msg_content.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Submit shows only while the input has text; otherwise the add button shows.
				if (s.length() > 0) {
					msg_add.setVisibility(View.GONE);
					msg_submit.setVisibility(View.VISIBLE);
				} else {
					msg_add.setVisibility(View.VISIBLE);
					msg_submit.setVisibility(View.GONE);
				}
			}

			// 输入状态变化之前
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// 输入状态变化之后
			public void afterTextChanged(Editable s) {
			}
		});
	}

	// 组装对象
	private ChatEntity chatMsg(String content, boolean isCome, int msgType) {
		// A random UUID is the local id; the heart-beat acknowledgement and failure broadcasts
		// match rows against it. Content is UTF-8 bytes in Base64 with Base64.DEFAULT, which adds
		// line breaks. For example "hi" becomes "aGk=" followed by a newline.
		ChatEntity msg = new ChatEntity();
		msg.setId(UUID.randomUUID().toString());
		try {
			byte[] encodeBase64 = Base64.encode(content.getBytes("UTF-8"),
					Base64.DEFAULT);
			msg.setContent(new String(encodeBase64));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			msg.setContent(content);
		}
		// Stored as the string "false" or "true".
		msg.setIsComeMsg(isCome + "");
		msg.setMsgType(msgType + "");
		msg.setSendState("sending");
		// Local time in the pattern below. A heart-beat acknowledgement later replaces it with the
		// server's serverTime.
		msg.setTvInfoTime(sdf.format(new Date()));
		// The technician ID, peerId and peerType must all be numeric strings, or parseInt
		// throws NumberFormatException. For the system chat they are "0" and "9".
		msg.setSenderId(Integer.parseInt(MApplication.getInstance()
				.getTechnicianId()));
		msg.setSenderType(Integer.parseInt(senderType));
		msg.setReceiverId(Integer.parseInt(peerId));
		msg.setUserType(Integer.parseInt(peerType));
		// Only text (type 0) is shown here. Coupon (2) and merchant (3) cards are shown by their
		// callers through handler code 1.
		if (msgType == 0) {
			msgs.add(msg);
			msg_content.setText("");
			chatDetailAdapter.setData(msgs);
			chatDetailAdapter.notifyDataSetChanged();
			msgListview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		}
		return msg;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Code 1 appends a message built elsewhere, a card or a picture, scrolls to the bottom
			// and writes its status to the local table.
			if (msg.what == 1) {
				ChatEntity chat = (ChatEntity) msg.obj;
				msgs.add(chat);
				chatDetailAdapter.setData(msgs);
				chatDetailAdapter.notifyDataSetChanged();
				msgListview
						.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				entity.updateChatStatus(chat, tableName, chat.getId());
			} else if (msg.what == 0) {// 接受成功通知 服务器发来消息 后接口发送过来此消息
				ChatEntity chat = (ChatEntity) msg.obj;
				notifySendState(chat, true);
				String messageId = msg.getData().getString("messageId");
				Intent broad = new Intent(
						"com.belleren.baoyanghuitechnician.update_msglist_ACTION");
				mLocalBroadcastManager.sendBroadcast(broad);// 通知更新消息列表的广播
				entity.updateChatStatus(chat, tableName, messageId);
			} 
			else if (msg.what == 3) {
				ChatEntity chat = (ChatEntity) msg.obj;
				chat.setSendState("upsuccess");
				chatDetailAdapter.setData(msgs);
				chatDetailAdapter.notifyDataSetChanged();
				msgListview
						.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				entity.updateChatStatus(chat, tableName, chat.getId());
			} else if (msg.what == 90000) {
				ChatEntity chat = null;
				try {
					 chat = (ChatEntity) msg.getData().getSerializable(
							"chatEntity");
				} catch (Exception e) {
					
				}
				
				// Immediate failure, from sendMsg, reSendMsg or the failure broadcast: the row is
				// marked "failed" at once.
				if (chat == null) {
					chat = (ChatEntity) msg.obj;
					notifySendState(chat, false);
					entity.updateChatStatus(chat, tableName, chat.getId());
				} else {
					// Cancelling on the first tick means the 10-second period never repeats, so
					// the check runs once, about 20 s after sending. For example, an
					// acknowledgement at 5 s sets "success" and the check at 20 s leaves the row
					// alone.
					Timer timer = (Timer) msg.obj;
					timer.cancel();
					Log.e("chat.getSendState()===============",
							chat.getSendState());
					if (!chat.getSendState().equals("success")) {
						notifySendState(chat, false);
						entity.updateChatStatus(chat, tableName, chat.getId());
					}
				}

			} else if (msg.what == 2) {
				msgs.addAll(tmsgs);
				msgListview.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				chatDetailAdapter.setData(msgs);
				chatDetailAdapter.notifyDataSetChanged();
				msgListview.setSelection(tmsgs.size());
				msgListview.onRefreshComplete("最近更新：" + new Date().toLocaleString());
			}
		}
	};

	// 根据发送的状态更新发送内容
	void notifySendState(ChatEntity msg, boolean isSucc) {
		// The entity is changed in place, so the visible row changes only if it is the same object
		// held in msgs.
		if (isSucc) {
			msg.setSendState("success");
		} else {
			msg.setSendState("failed");
		}
		chatDetailAdapter.setData(msgs);
		chatDetailAdapter.notifyDataSetChanged();
		msgListview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
	}

	private void sendMsg(ChatEntity chatEntity) {
		JSONObject json;
		try {
			// Text: the payload's msgContent is the entity's Base64 content. The row is saved
			// locally whether or not the service accepted it.
			if (chatEntity.getMsgType().equals("0")) {// 发送文本信息
				json = getJsonString(chatEntity, chatEntity.getContent(), "0",
						"");
				chatEntity.setId(json.getString("id"));
				String content = json.toString();
				boolean isSend = iBackService.sendMessage(content);
				entity.saveChatInfo(chatEntity, tableName);// 保存到本地
				// A refusal from the service posts code 90000 at once. The timeout below is still
				// started, and it later finds the row not "success" and marks it failed again.
				if (!isSend) {
					Message message = new Message();
					message.what = 90000;
					message.obj = chatEntity;
					Bundle bundle = new Bundle();
					message.setData(bundle);
					mHandler.sendMessage(message);
				}
				startSendTimeout(chatEntity);
			} else if (chatEntity.getMsgType().equals("1")) {// 发送图片信息
				json = getJsonString(chatEntity, fromFileName, "1",
						chatEntity.getThumnail());
				chatEntity.setId(json.getString("id"));
				String content = json.toString();
				boolean isSend = iBackService.sendMessage(content);
				entity.saveChatInfo(chatEntity, tableName);// 保存到本地
				// A send the service accepts posts code 3, marking the row "upsuccess"; a refused
				// send posts 90000 instead.
				Message message = new Message();
				message.what = 3;
				if (!isSend) {
					message.what = 90000;
				}
				message.obj = chatEntity;
				Bundle bundle = new Bundle();
				message.setData(bundle);
				mHandler.sendMessage(message);
				startSendTimeout(chatEntity);
			} else {// 发送商家信息和优惠券息
				json = getJsonString(chatEntity, "", chatEntity.getMsgType(),
						"");
				String content = json.toString();
				boolean isSend = iBackService.sendMessage(content);
				entity.saveChatInfo(chatEntity, tableName);// 保存到本地
				if (!isSend) {
					Message message = new Message();
					message.what = 90000;
					message.obj = chatEntity;
					Bundle bundle = new Bundle();
					message.setData(bundle);
					mHandler.sendMessage(message);
				}
				startSendTimeout(chatEntity);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Resends the existing row under its current id, updating it in place instead of inserting a
	 * new one, and starts a new timeout check. A picture whose upload failed is uploaded again; an
	 * uploaded one is sent with its preview.
	 */
	public void reSendMsg(ChatEntity chatEntity) {
		JSONObject json;
		try {
			// A picture's content is set only after an upload succeeds and its file is renamed, so
			// null content means it still has to be uploaded.
			if (chatEntity.getMsgType().equals("1") && chatEntity.getContent() == null) {
				chatEntity.setSendState("sending");
				chatDetailAdapter.notifyDataSetChanged();
				uploadfile(chatEntity);
				return;
			}

			json = getJsonString(chatEntity, "", chatEntity.getMsgType(), chatEntity.getThumnail());
			chatEntity.setSendState("sending");
			String content = json.toString();
			boolean isSend = iBackService.sendMessage(content);
			// The existing row is updated under its current id, so a resend adds no second row.
			entity.updateChatStatus(chatEntity, tableName, chatEntity.getId());// 更新本地状态
			if (!isSend) {
				Message message = new Message();
				message.what = 90000;
				message.obj = chatEntity;
				mHandler.sendMessage(message);
			}
			startSendTimeout(chatEntity);

		} catch (Exception e) {
		}
	}

	// 发送超时检查,20秒后开始每10秒检查一次发送状态
	private void startSendTimeout(final ChatEntity chatEntity) {
		// Each send gets its own Timer thread. The task posts to mHandler, so the state check and
		// UI change run on the main thread. The handler cancels the timer on the first tick.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 90000;
				message.obj = timer;
				Bundle bundle = new Bundle();
				bundle.putSerializable("chatEntity", chatEntity);
				message.setData(bundle);
				mHandler.sendMessage(message);
			}

		}, 20000, 10000);
	}

	// 转换json
	private JSONObject getJsonString(ChatEntity chatEntity, String msgContent,
			String msgType, String thumnail) {
		// Builds {"id", "command":1, "usercode", "message":{senderId, senderType, receiverId,
		// userType, msgType, msgContent}}, adding thumnail for type "1". msgContent comes from the
		// entity's content, not from the msgContent argument. org.json drops a key whose value is
		// null, so a picture with no content has no msgContent key. A null entity gives no id and
		// empty content.
		JSONObject jsonObject = new JSONObject();
		try {
			String content = "";
			if (chatEntity != null) {
				jsonObject.put("id", chatEntity.getId());
				content = chatEntity.getContent();
			}
			// Command 1 is the only command this activity sends.
			jsonObject.put("command", 1);
			jsonObject.put("usercode", MApplication.getInstance().getUserCode());
			JSONObject jsonMsg = new JSONObject();
			jsonMsg.put("senderId", MApplication.getInstance()
					.getTechnicianId());
			jsonMsg.put("senderType", senderType);
			jsonMsg.put("receiverId", peerId);
			jsonMsg.put("userType", peerType);
			jsonMsg.put("msgType", msgType);
			jsonMsg.put("msgContent", content);
			if (msgType.equals("1")) {
				jsonMsg.put("msgContent", content);
				jsonMsg.put("thumnail", thumnail);
			}
			jsonObject.putOpt("message", jsonMsg);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	// 调用自定义的选照片界面
	public void selectPhoto() {
		// Request code 0. onActivityResult expects an ArrayList of paths in the "dataList" extra.
		Intent intent = new Intent(this, MultiImageFolderActivity.class);
		startActivityForResult(intent, 0);
	}

	// 调用相机拍照
	public void photograph() {
		// When external storage is not mounted, savePath stays empty and the bare name
		// "baoyh_<millis>.jpg" is used.
		String savePath = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			savePath = ImageUtils.dir + "/";
			File savedir = new File(savePath);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		}
		String fileName = "baoyh_" + System.currentTimeMillis() + ".jpg";
		File out = new File(savePath, fileName);
		Uri uri = Uri.fromFile(out);
		// The camera's result holds no path, so the target path is kept in a field for
		// onActivityResult's request code 1.
		theLarge = savePath + fileName;// 获取大图的路径
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, 1);
	}

	// 优惠券点击
	public void selectCoupon() {
		Intent intent = new Intent(this, SelectCouponActivity.class);
		// Request code 4. The result should carry a CouponInfo as "couponInfo".
		startActivityForResult(intent, REQUEST_CODE_SELECT_COUPON);
	}

	// 获取商家数据信息 使用异步处理返回的包结果
	public void sendMerchantInfo() {
		// Runs the network call off the main thread. onPostExecute runs on the main thread, where
		// it builds the card and sends it.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("operate", "GET");
				param.put("request_content", "get_merchant_basic_info");
				param.put("merchant_id", MApplication.getInstance()
						.getTechnicianId());
				param.put("usercode", MApplication.getInstance().getUserCode());
				// Signature over the parameters above, made with the technician ID.
				param.put("sign", StringUtil.getSignString(param, MApplication
						.getInstance().getTechnicianId()));
				// Merchant URL followed by "/" and the technician ID. The result is parsed in
				// onPostExecute.
				return URLClientUtil
						.AccessWebUtil(
								param,
								com.belleren.baoyanghuitechnician.util.Constant.MerchantsServerUrl
										+ "/"
										+ MApplication.getInstance()
												.getTechnicianId());
			}

			@Override
			protected void onPostExecute(String resultStr) {
				try {
					JSONObject jsonObject = new JSONObject(resultStr);

					String code = jsonObject.getString("code");
					String message = jsonObject.getString("message");
					// Server codes used here and in uploadfile and loadData: "0" is success,
					// "90002" opens the login screen, and any other code shows the server's
					// message.
					if (code.equals("0")) {
						JSONObject resultData = jsonObject
								.getJSONObject("resultData");
						System.out.println(resultData);
						MerchartBasicInfo storeInfo = MerchartBasicService
								.JsonToMerchart(resultData);
						// Merchant card content is "placeName#businessItemName##technicianId",
						// with the third field empty. For example "Shop#Wash##12".
						String content = storeInfo.getPlaceName() + "#"
								+ storeInfo.getBusinessItemName() + "#" + "#"
								+ MApplication.getInstance().getTechnicianId();
						// Type 3, so chatMsg does not add the row. sendMsg runs first and saves
						// it, then the queued code 1 appends it to the list and updates that row.
						ChatEntity chatEntity = chatMsg(content, false, 3);
						Message msg = new Message();
						msg.obj = chatEntity;
						msg.what = 1;
						mHandler.sendMessage(msg);
						sendMsg(chatEntity);
					} else if (code.equals("90002")) {
						startActivity(new Intent(ChatDetailActivity.this,
								LoginActivity.class));
					} else {
						BaseUtil.showToast(ChatDetailActivity.this, message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	// 提示消息
	private void showMsg(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		toast.show();
	}

	// 支持图片选择回调处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Every branch needs RESULT_OK; cancelling any picker does nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {// 从相册选择的图片
				if (data != null && resultCode == RESULT_OK) {
					function_layout.setVisibility(View.GONE);// 影藏发送图层
					// Decoding and saving the bitmaps runs on a worker thread. initImgChatToSend
					// posts to mHandler and starts the upload from that thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							@SuppressWarnings("unchecked")
							ArrayList<String> selectedPaths = (ArrayList<String>) data
									.getExtras().getSerializable("dataList");
							if (selectedPaths != null && selectedPaths.size() != 0) {
								for (int i = 0; i < selectedPaths.size(); i++) {
									System.out.println(selectedPaths);
									// theLarge and thePreview are shared fields. initImgChatToSend
									// reads them, so it must run inside the same iteration, before
									// the next path overwrites them. Each selected image becomes
									// its own message and upload.
									theLarge = selectedPaths.get(i);// 获取大图的路径
									// The preview is saved under the source file's name, and the
									// larger copy is saved as "baoyh_<millis>.jpg". saveBitmap's
									// returned paths become the preview and the upload file.
									thePreview = ImageUtils.saveBitmap(ImageUtils
											.decodeSampledBitmapFromFile(
													theLarge, 10, 10),
											ImageUtils
													.pathToFileName(theLarge));// 获取列表预览的图,
									theLarge = ImageUtils
											.saveBitmap(
													ImageUtils
															.decodeSampledBitmapFromFile(
																	theLarge,
																	1024, 768),
													"baoyh_"
															+ System
																	.currentTimeMillis()
															+ ".jpg");
									initImgChatToSend();
								}
							}
						}
					}).start();
				}
			} else if (requestCode == 1) {// 获取拍照后的图片
				// theLarge was set by photograph. The preview gets an "s_" prefix, and the message
				// is sent only when a preview path came back.
				if (theLarge != null && theLarge.length() > 0) {
					thePreview = ImageUtils.saveBitmap(ImageUtils.getImageBitmap(
							theLarge, 10, 10),
							"s_" + ImageUtils.pathToFileName(theLarge));
					theLarge = ImageUtils.saveBitmap(ImageUtils.getImageBitmap(
							theLarge, 1024, 768),
							"baoyh_" + System.currentTimeMillis() + ".jpg");
					if (!TextUtils.isEmpty(thePreview)) {
						initImgChatToSend();
					}
				}
			} else if (requestCode == REQUEST_CODE_SELECT_COUPON) {
				if (data != null && resultCode == RESULT_OK) {
					CouponInfo couponInfo = (CouponInfo) data.getExtras()
							.getSerializable("couponInfo");
					// A result without a coupon sends nothing.
					if (couponInfo == null) {// 未选择优惠券
						return;
					}
					// Coupon card content is "name#subtitle#imageName#couponId". For example "Oil
					// change#10% off#c1.png#77".
					String content = couponInfo.getCouponName() + "#"
							+ couponInfo.getSubTitle() + "#"
							+ couponInfo.getImageName() + "#"
							+ couponInfo.getCouponId();
					ChatEntity chatEntity = chatMsg(content, false, 2);
					// The coupon's image name is stored as the large image for the row.
					chatEntity.setTheLargeImage(couponInfo.getImageName());
					Message msg = new Message();
					msg.obj = chatEntity;
					msg.what = 1;
					mHandler.sendMessage(msg);
					sendMsg(chatEntity);
				}
			}
		}
	}

	// 初始化图片信息并加入消息列表并且上传文件
	private void initImgChatToSend() {

		// The picture row starts with no content. Content becomes the server's file name only
		// after a successful upload, and it is not Base64-encoded like text.
		ChatEntity chatEntity = new ChatEntity();
		chatEntity.setId(UUID.randomUUID().toString());
		chatEntity.setShowImage(thePreview);
		chatEntity.setTheLargeImage(theLarge);
		chatEntity.setIsComeMsg("false");
		chatEntity.setMsgType("1");
		chatEntity.setSendState("sending");
		chatEntity.setTvInfoTime(sdf.format(new Date()));
		Message msg = new Message();
		msg.obj = chatEntity;
		msg.what = 1;
		mHandler.sendMessage(msg);
		uploadfile(chatEntity);
	}

	public void uploadfile(final ChatEntity chatEntity) {
		// Operate, request type and kind go in the query string, and the image goes as a multipart
		// file body. The request times out after 5000 ms.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("operate", "POST");
		params.addQueryStringParameter("request_content", "upload");
		params.addQueryStringParameter("type", "chat");
		params.addBodyParameter("file", new File(chatEntity.getTheLargeImage()));

		HttpUtils http = new HttpUtils();
		http.configTimeout(5000);
		http.send(HttpRequest.HttpMethod.POST, com.belleren.baoyanghuitechnician.util.Constant.FilesServerUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A transport failure marks the row "failed"; reSendMsg will then upload
						// it again because its content is still null.
						notifySendState(chatEntity, false);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.d("=========uploadfile=========", response.result);
						try {
							JSONObject jsonObject = new JSONObject(
									response.result);
							String code = jsonObject.getString("code");
							String message = jsonObject.getString("message");
							if (code.equals("0")) {
								JSONObject resultData = jsonObject
										.getJSONObject("resultData");
								JSONArray jsonArray = resultData
										.getJSONArray("fileNames");
								// The server's first returned name. It is stored in a shared field
								// because sendMsg's picture branch reads that field.
								fromFileName = jsonArray.get(0).toString();
								// 上传成功，按服务器文件名重命名本地文件
								File largeFile = new File(
										chatEntity.getTheLargeImage());
								// The rename's result is only printed. Path and content are
								// updated only if the local file existed, so a missing file leaves
								// content null and the message is sent without it.
								if (largeFile.exists()) {
									System.out
											.println("===="
													+ "重命名"
													+ "====="
													+ largeFile
															.renameTo(new File(
																	ImageUtils.dir
																			+ "/"
																			+ fromFileName)));
									chatEntity.setTheLargeImage(ImageUtils.dir
											+ "/" + fromFileName);
									chatEntity.setContent(fromFileName);
								}
								// The preview file becomes Base64 text for the message's thumnail
								// field before the message goes to the service.
								String thumnail = MsgUitl
										.Bitmap2StrByBase64(new File(chatEntity
												.getShowImage()));
								chatEntity.setThumnail(thumnail);
								sendMsg(chatEntity);
							} else {
								// A server-side rejection also marks the row failed before the
								// login screen or toast.
								notifySendState(chatEntity, false);
								if (code.equals("90002")) {
									startActivity(new Intent(
											ChatDetailActivity.this,
											LoginActivity.class));
								} else {
									BaseUtil.showToast(
											ChatDetailActivity.this, message);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Grid items for the panel. Ids 0 (album) and 1 (camera) are always present; ids 2 (service
	 * list) and 3 (coupons) are added only when the peer is not customer service.
	 */
	List<Map<String, Object>> getGridData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		Map<String, Object> obj0 = new HashMap<String, Object>();
		obj0.put("id", 0);
		obj0.put("name", "图片");
		obj0.put("image", R.drawable.photo_icon);
		list.add(obj0);

		Map<String, Object> obj1 = new HashMap<String, Object>();
		obj1.put("id", 1);
		obj1.put("name", "拍照");
		obj1.put("image", R.drawable.takephote_icon);
		list.add(obj1);
		if (!isKeFu) {
			Map<String, Object> obj2 = new HashMap<String, Object>();
			obj2.put("id", 2);
			obj2.put("name", "服务目录");
			obj2.put("image", R.drawable.servicelist_icon);
			list.add(obj2);

			Map<String, Object> obj3 = new HashMap<String, Object>();
			obj3.put("id", 3);
			obj3.put("name", "优惠券");
			obj3.put("image", R.drawable.conponlist_icon);
			list.add(obj3);
		}
		return list;
	}

	private void loadData() {
		// The dialog is dismissed in both callbacks, on failure and on success.
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "数据加载中...");
		loadingDialog.show();

		// Emptied first because the success callback adds the server's items to it.
		tmsgs.clear();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		valuePairs
				.add(new BasicNameValuePair("request_content",
						"get_chat_messages"));
		valuePairs.add(new BasicNameValuePair("user_id", MApplication
				.getInstance().getTechnicianId()));
		valuePairs.add(new BasicNameValuePair("usercode", MApplication
				.getInstance().getUserCode()));
		valuePairs.add(new BasicNameValuePair("another_user_id", receiverId));
		valuePairs.add(new BasicNameValuePair("another_user_type", userType));
		valuePairs.add(new BasicNameValuePair("status", "0"));
		valuePairs.add(new BasicNameValuePair("page_size", "0"));// 消息数
		valuePairs.add(new BasicNameValuePair("current_page_num", "0"));// 当前页面

		RequestParams params = new RequestParams();
		params.addBodyParameter(valuePairs);

		// Signature over the name-value pairs above, with an empty second argument, unlike the
		// merchant request, which passes the technician ID.
		params.addBodyParameter("sign",
				StringUtil.getSignString(valuePairs, ""));

		HttpUtils httpUtil = new HttpUtils();
		// No timeout is configured here, unlike uploadfile's 5000 ms.
		httpUtil.send(HttpRequest.HttpMethod.POST, com.belleren.baoyanghuitechnician.util.Constant.MessageUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Offline fallback: page 1 of the local table is shown.
						loadingDialog.dismiss();
						tmsgs = entity.getListInfos(tableName, 1, pageSize);
						msgs.addAll(tmsgs);// 加入手机本地消息

						msgListview
								.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
						chatDetailAdapter.setData(msgs);
						chatDetailAdapter.notifyDataSetChanged();
					}

					public void onSuccess(ResponseInfo<String> response) {
						Log.d("--------chat detail list--------",
								response.result);
						loadingDialog.dismiss();
						try {
							JSONObject jsonObject = new JSONObject(
									response.result);
							String code = jsonObject.getString("code");
							String message = jsonObject.getString("message");
							if (code.equals("0")) {
								final JSONObject resultData = jsonObject
										.getJSONObject("resultData");
								JSONArray jsonArray = resultData
										.getJSONArray("items");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject object = (JSONObject) jsonArray
											.get(i);
									ChatEntity chatEntity = ChatListInfo
											.getChatEntity(object);
									// Each server item is converted with the same parser used for
									// a chat row's last message.
									tmsgs.add(chatEntity);
								}
								msgs.addAll(tmsgs);// 加入服务器消息
								// When there are rows, all of them are written to the local table
								// and the chat list is told to refresh.
								if (msgs.size() > 0) {
									entity.saveListInfos(msgs, tableName);
									Intent broad = new Intent(
											"com.belleren.baoyanghuitechnician.update_msglist_ACTION");
									mLocalBroadcastManager
											.sendBroadcast(broad);// 通知更新消息列表的广播
								}
								// msgs is replaced by page 1 from the local table, so server rows
								// and earlier local rows appear as one page. For example, 3 new
								// items plus 25 stored rows show a 20-row page.
								msgs = entity.getListInfos(tableName, 1,
										pageSize);// 重新从头读取一页

								msgListview
										.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
								chatDetailAdapter.setData(msgs);
								chatDetailAdapter.notifyDataSetChanged();
							} else {
								if (code.equals("90002")) {
									startActivity(new Intent(
											ChatDetailActivity.this,
											LoginActivity.class));
								} else {
									BaseUtil.showToast(
											ChatDetailActivity.this, message);
								}
							}
						} catch (Exception e) {
							Log.d("---------", e.toString());
						}
					}
				});

	}

	// 获取时间戳
	private long genTimeStamp() {
		return System.currentTimeMillis() / 1000;
	}

	// 消息类型 3:商家信息 2:优惠券 1:图片 0:文本

	private String theLarge;
	/**
	 * Path of the small preview saved for the picture being prepared; read by initImgChatToSend.
	 */
	private String thePreview;
	/**
	 * Server file name of the last finished upload; written by uploadfile and read when a picture
	 * is sent.
	 */
	String fromFileName;

	// 消息来源 是否客服
	String fromFlag = "";
	/**
	 * True for customer-service peers. Set in initView before getGridData reads it.
	 */
	boolean isKeFu = false;
	// This screen's peer. The statics receiverId and userType follow the chat opened last, and a
	// picture's upload or a service card can finish after another chat has opened.
	String peerId, peerType;

	/**
	 * Last page loaded into msgs. Page 1 comes from loadData and each pull adds one.
	 */
	int currentPage = 1;
	/**
	 * Local timestamp pattern, 19 characters long.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public boolean function_isShow = false;
	/**
	 * Rows per page for every read from the local table.
	 */
	int pageSize = 20;
	/**
	 * Used only to reach the local table (create, save, update, read pages), not as a message.
	 */
	ChatEntity entity;
	// loadingDialog
	LoadingDialog loadingDialog;
	/**
	 * Made empty again in each onCreate.
	 */
	public static HashMap<String, Bitmap> imagesCache;

	@Override
	protected void onDestroy() {
		// conn and mReciver are null after a forced logout has already unbound and unregistered,
		// so these checks avoid doing it twice.
		if (conn != null) {
			unbindService(conn);
		}
		if (mReciver != null) {
			mLocalBroadcastManager.unregisterReceiver(mReciver);
		}
		super.onDestroy();
	}

	// 通知的接受
	class MessageBackReciver extends BroadcastReceiver {
		public MessageBackReciver() {
			super();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra "message" is JSON holding id, serverTime and messageId. The first row
			// whose id matches gets the server time and goes through code 0. Rows with a null id
			// are skipped.
			String action = intent.getAction();
			if (action
					.equals("com.belleren.baoyanghuitechnician.heart_beat_ACTION")) {
				String message = intent.getStringExtra("message");
				try {
					JSONObject jsonObject = new JSONObject(message);
					String id = jsonObject.getString("id");
					String serverTime = jsonObject.getString("serverTime");
					if (TextUtils.isEmpty(id)) {
					} else {
						for (int i = 0; i < msgs.size(); i++) {
							if (msgs.get(i).getId() == null) {
							} else if (id.equals(msgs.get(i).getId())) {
								msgs.get(i).setTvInfoTime(serverTime);
								//更新本地数据库
								Message msg = new Message();
								msg.what = 0;
								msg.obj = msgs.get(i);
								Bundle bundle = new Bundle();
								bundle.putString("messageId", jsonObject.getString("messageId"));
								msg.setData(bundle);
								mHandler.sendMessage(msg);
								break;
							}
						}
					}
				} catch (Exception e) {

				}
			} else if (action
					.equals("com.belleren.baoyanghuitechnician.message_SUCCESS_ACTION")) {
				Bundle bundle = intent.getExtras();
				ChatEntity chatEntity = (ChatEntity) bundle
						.getSerializable("chatEntity");

				// 判断senderId是否属于当前聊天对象,属于则显示在当前页面
				if (chatEntity == null) {
				} else {
					// An incoming message is shown only when its sender id and type match the open
					// peer. It is added to the list here, but no save is done in this branch.
					if (receiverId.equals(chatEntity.getSenderId() + "") && userType.equals(chatEntity.getSenderType() + "")) {
						msgs.add(chatEntity);
						chatDetailAdapter.setData(msgs);
						chatDetailAdapter.notifyDataSetChanged();
						msgListview
								.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					}
				}
			} else if (action
					.equals("com.belleren.baoyanghuitechnician.message_FAILURE_ACTION")) {
				// The failure is posted without a bundle, so code 90000 takes the
				// immediate-failure branch for the first row with this id.
				String msgId = intent.getStringExtra("msgId");
				if (TextUtils.isEmpty(msgId)) {
				} else {
					for (int i = 0; i < msgs.size(); i++) {
						if (msgs.get(i).getId() == null) {
						} else if (msgId.equals(msgs.get(i).getId())) {
							Message msg = new Message();
							msg.what = 90000;
							msg.obj = msgs.get(i);
							mHandler.sendMessage(msg);
							break;
						}
					}
				}
			} else if (action
					.equals("com.belleren.baoyanghuitechnician.socket_offline_ACTION")) {
				// The binding and receiver are released now, and the fields are nulled so
				// onDestroy skips them. Confirming the dialog sets MainActivity's flag and closes
				// this screen.
				unbindService(conn);// 强制退出删除绑定服务
				mLocalBroadcastManager.unregisterReceiver(mReciver);// 强制退出删除接收
				conn = null;
				mReciver = null;
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ChatDetailActivity.this, R.style.listDialog);
				builder.setTitle("提示信息");
				builder.setMessage("你已经被其他人强制踢下线");

				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						MainActivity.isForcedOffline = true;// 退出首页
						finish();
					}
				});

				builder.show();
			}
		}
	}

	/**
	 * 功能面板显示时先关闭面板,否则退出页面.
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes the panel first or else finishes the activity, and is never reported as
		// consumed. Other keys go on as usual.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (function_isShow) {
			function_layout.setVisibility(View.GONE);
			function_isShow = false;
		} else {
			finish();
		}
		return false;

	}
}
