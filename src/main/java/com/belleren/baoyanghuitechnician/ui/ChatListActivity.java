/*
 * Shows the technician's message sessions as a paged list that is fetched by POST from the server
 * and appended page by page when the user scrolls for more. Every successful reply is written back
 * through ChatListInfo.saveAllChatList. A network failure or a non-zero reply code falls back to
 * the list read from ChatListInfo.getAllChatList. The field currentPageNum is shared by load more,
 * the update broadcast and onActivityResult: the last two reset it to 1 and replace the list,
 * while load more advances it and rolls it back when the page fails. Creating the screen also
 * clears all notifications of the app.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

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
import com.belleren.baoyanghuitechnician.entity.ChatListInfo;
import com.belleren.baoyanghuitechnician.ui.adapter.ChatListAdapter;
import com.belleren.baoyanghuitechnician.ui.widget.DynamicListView;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;
import com.belleren.baoyanghuitechnician.util.BaseUtil;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 聊天列表
 */
@ContentView(R.layout.activity_chat_list)
public class ChatListActivity extends Activity implements DynamicListView.DynamicListViewListener {

	/**
	 * Created lazily by loadChatList on its first call, so it stays null until the first reply or
	 * failure arrives.
	 */
	private ChatListAdapter chatListAdapter;
	/**
	 * Holds every page loaded so far; a fresh fetch replaces it and load more appends to it.
	 */
	private List<ChatListInfo> chats;
	@ViewInject(R.id.my_list)
	private DynamicListView msgListview;
	
	/**
	 * Sent as page_size on every request, so each load more asks for 20 more sessions.
	 */
	private int pageSize = 20;
	/**
	 * Page to request next; load more increments it before sending, so after two load-mores it is
	 * 3, and a failed page 3 steps it back to 2 so the next attempt asks for 3 again.
	 */
	private int currentPageNum = 1;
	
	private MessageBackReciver mReciver;
	private IntentFilter mIntentFilter;
	public static LocalBroadcastManager mLocalBroadcastManager;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initView();
		
		BaseUtil.log("ChatlistActivity====", "chatlist");
		chats=new ArrayList<ChatListInfo>();
		// The first fetch passes isFirst true, so a loading dialog is shown, and an empty action,
		// so the reply replaces the list instead of appending.
		getChatList(currentPageNum,true,"");
		
		// 广播注册
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		mReciver = new MessageBackReciver();
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.belleren.baoyanghuitechnician.update_msglist_ACTION");
		// Registered here and unregistered in onDestroy, so updates reload the list only while
		// this activity exists.
		mLocalBroadcastManager.registerReceiver(mReciver, mIntentFilter);
		
		// Clears every notification the app has posted, not just the chat ones.
		NotificationManager notificationManager = (NotificationManager)
		           getSystemService(NOTIFICATION_SERVICE);
		
		// Cancel all notifications.
		notificationManager.cancelAll();

	}
	@Override
	protected void onResume() {
		// Closes itself whenever it returns to the front while MainActivity.isForcedOffline is true.
		if(MainActivity.isForcedOffline){
			finish();
		}
		super.onResume();
	}
	
	/**
	 * Pull-to-refresh is turned off here and only load more is on, so the list grows only from the
	 * bottom.
	 */
	private void initView(){
		findViewById(R.id.back_ll).setVisibility(View.GONE);
		TextView titleTxt=(TextView) findViewById(R.id.title1_txt);
		titleTxt.setText("消息");
		msgListview.setRefrashEnable(false);
		msgListview.setLoadMoreEnable(true);
	}
	
	/**
	 * Builds the adapter and wires this activity as the refresh and more listener only once; later
	 * calls just hand the current chats list to the same adapter and redraw.
	 */
	private void loadChatList(){
		if(chats!=null){
			if(chatListAdapter==null){
				chatListAdapter = new ChatListAdapter(this,chats);
				msgListview.setAdapter(chatListAdapter);
				msgListview.setDoMoreWhenBottom(false);
				msgListview.setOnRefreshListener(this);
				msgListview.setOnMoreListener(this);
			}
			chatListAdapter.setData(chats);
			chatListAdapter.notifyDataSetChanged();
		}
	}
	
	//action 为 "isRefresh" 表示是通过下拉刷新来的，"loadMore" 表示加载更多
	private void getChatList(final int currentPageNum,final boolean isFirst,final String action){
		
		List<NameValuePair> valuePairs=new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		valuePairs.add(new BasicNameValuePair("request_content",
				"get_message_sessions"));
		valuePairs.add(new BasicNameValuePair("user_id", MApplication
				.getInstance().getTechnicianId()));
		valuePairs.add(new BasicNameValuePair("usercode", MApplication
				.getInstance().getUserCode()));
		valuePairs.add(new BasicNameValuePair("page_size", pageSize
				+ ""));
		valuePairs.add(new BasicNameValuePair("current_page_num",
				currentPageNum + ""));
		RequestParams params = new RequestParams();
		params.addBodyParameter(valuePairs);
		// The signature is computed from the pairs before the sign field itself is added, so sign
		// is not part of what it covers.
		params.addBodyParameter("sign", StringUtil.getSignString(valuePairs,""));

		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.MessageSessionUrl,
				params, new RequestCallBack<String>() {

					// Only assigned when isFirst is true, which is why every dismiss below is
					// guarded by isFirst.
					LoadingDialog myDialog;
					@Override
					public void onStart() {
						if(isFirst){
							myDialog=new LoadingDialog(ChatListActivity.this,R.style.dialogNeed,"数据获取中...");
							myDialog.show();
						}
						super.onStart();
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						showMsg("网络断开，请稍后重试");
						if(isFirst){
							myDialog.dismiss();
						}
						// A network failure still shows the sessions stored by the last successful
						// reply.
						chats=ChatListInfo.getAllChatList(ChatListActivity.this);
						if(action.equals("isRefresh")){
							msgListview.doneRefresh();
						}else if(action.equals("loadMore")){
							// the failed page is asked for again on the next load more
							ChatListActivity.this.currentPageNum--;
							msgListview.doneMore();
						}
						loadChatList();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("----------------chat list", responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String code = jsonObject.getString("code");
							String message = jsonObject.getString("message");
							// Code "0" means success; any other code is handled in the else branch
							// below.
							if (code.equals("0")) {
								JSONObject resultData = jsonObject
										.getJSONObject("resultData");
								if (action.equals("isRefresh")) {
									chats = ChatListInfo.JsonToObjs(
											ChatListActivity.this, resultData);
									msgListview.doneRefresh();
								} else if (action.equals("loadMore")) {
									List<ChatListInfo> morePage = ChatListInfo
											.JsonToObjs(ChatListActivity.this,
													resultData);
									chats.addAll(morePage);
									msgListview.doneMore();
								} else {
									chats = ChatListInfo.JsonToObjs(
											ChatListActivity.this, resultData);
								}
								// Stores the whole accumulated list, so the stored copy covers
								// every page loaded so far.
								ChatListInfo.saveAllChatList(
										ChatListActivity.this, chats);
								loadChatList();
							} else {
								// A non-zero code is handled like a failure: the stored list is
								// shown and a load more page is rolled back.
								chats = ChatListInfo
										.getAllChatList(ChatListActivity.this);
								loadChatList();
								if(action.equals("isRefresh")){
									msgListview.doneRefresh();
								}else if(action.equals("loadMore")){
									ChatListActivity.this.currentPageNum--;
									msgListview.doneMore();
								}
								// Code 90002 opens LoginActivity; any other code shows the
								// server's message.
								if (code.equals("90002")) {
									startActivity(new Intent(
											ChatListActivity.this,
											LoginActivity.class));
								} else {
									BaseUtil.showToast(ChatListActivity.this,
											message);
								}
							}
							if(isFirst){
								myDialog.dismiss();
							}
						} catch (Exception e) {
							// A malformed reply leaves the list and the page counter as they were
							// and only closes the dialog or the load-more footer.
							Log.d("---------", e.toString());
							if(isFirst){
								myDialog.dismiss();
							}else if(action.equals("loadMore")){
								msgListview.doneMore();
							}
						}
					}
				});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning child activity, whatever its result, reloads from page 1 without a dialog.
		currentPageNum=1;
		getChatList(currentPageNum,false,"");
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		mLocalBroadcastManager.unregisterReceiver(mReciver);
		super.onDestroy();
	}

	private void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Created on the main thread, so handleMessage runs there: what 0 ends a refresh and what 1
	 * ends a load more.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				msgListview.doneRefresh();
			} else if (msg.what == 1) {
				msgListview.doneMore();
			} else {
				super.handleMessage(msg);
			}
		}
	};

	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView,
			boolean isRefresh) {
		// A refresh only posts message 0 from a new thread; no data is fetched.
		if (isRefresh) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = 0;
					handler.sendMessage(message);
				}
			}).start();
		} else {
			// Posted to the main thread, where the broadcast and the activity result also reset
			// the page.
			handler.post(new Runnable() {

				@Override
				public void run() {
					// Runs on the main thread, as the broadcast receiver and onActivityResult do,
					// so the page counter is only changed from one thread.
					currentPageNum++;
					getChatList(currentPageNum,false,"loadMore");
				}
			});
		}
		return false;
	}
	
	/**
	 * Only the update action is in the filter registered in onCreate.
	 */
	class MessageBackReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("com.belleren.baoyanghuitechnician.heart_beat_ACTION")){
				// 心跳广播在此不处理
			}else if(action.equals("com.belleren.baoyanghuitechnician.update_msglist_ACTION")){
				BaseUtil.log("chatListActivity--UPDATE_MSGLIST_ACTION", "UPDATE_MSGLIST_ACTION");
				// Resets to page 1 so the reloaded list replaces the old one instead of being
				// appended to it.
				currentPageNum=1;
				getChatList(currentPageNum,false,"");
			}
		}
	}

}
