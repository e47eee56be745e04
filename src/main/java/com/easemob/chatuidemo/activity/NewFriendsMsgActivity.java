/*
 * Lists stored friend-invitation messages and then fetches display names and avatars for their
 * senders. onCreate loads the messages from the local DAO and binds them to the adapter right
 * away. It sorts each sender id by its first letter into one of three comma-separated id lists. If
 * any list is non-empty, getUserIconName shows a loading dialog and POSTs the lists. A successful
 * reply is parsed into users that the adapter uses to refresh its rows. Last, the unread count of
 * the "item_new_friends" contact entry is reset to zero.
 */
package com.easemob.chatuidemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.easemob.chatuidemo.adapter.NewFriendsMsgAdapter;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.chatuidemo.domain.InviteMessage;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.utils.JsonUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.belleren.baoyanghuitechnician.MApplication;
import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.ui.LoginActivity;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class NewFriendsMsgActivity extends BaseActivity {

	private LoadingDialog myDialog;
	private ListView listView;
	NewFriendsMsgAdapter adapter;
	/**
	 * Null when there are no messages, an empty list while the request is pending, and replaced by
	 * the parsed users on success.
	 */
	List<User> allUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friends_msg);
		listView = (ListView) findViewById(R.id.list);

		InviteMessgeDao dao = new InviteMessgeDao(NewFriendsMsgActivity.this);
		List<InviteMessage> msgs = dao.getMessagesList();
		// The adapter is bound before the user lookup, so rows first show without the fetched
		// names and icons.
		adapter = new NewFriendsMsgAdapter(this, 1, msgs);
		listView.setAdapter(adapter);
		if (msgs.size() > 0) {
			allUser = new ArrayList<User>();
		}
		String merchant_ids = "";
		String customer_ids = "";
		String technician_ids = "";
		// Example: senders "c12", "m5" and "c7" give customer_ids "12,7," and merchant_ids "5,". A
		// sender that starts with none of c, m or t is left out of every list.
		for (int j = 0; j < msgs.size(); j++) {
			if (msgs.get(j).getFrom().startsWith("c")) {
				customer_ids += msgs
						.get(j)
						.getFrom()
						.substring(1,
								msgs.get(j).getFrom().length())
						+ ",";

			} else if (msgs.get(j).getFrom().startsWith("m")) {
				merchant_ids += msgs
						.get(j)
						.getFrom()
						.substring(1,
								msgs.get(j).getFrom().length())
						+ ",";
			} else if (msgs.get(j).getFrom().startsWith("t")) {
				technician_ids += msgs
						.get(j)
						.getFrom()
						.substring(1,
								msgs.get(j).getFrom().length())
						+ ",";
			}
		}
		Log.e("申请与通知：###########", "customer_ids=" + customer_ids
				+ "######merchant_ids=" + merchant_ids + "######technician_ids="
				+ technician_ids);
		// The network call is skipped when no sender matched a prefix. Each non-empty list loses
		// its trailing comma, so "12,7," becomes "12,7". Empty lists are sent as empty strings.
		if (!TextUtils.isEmpty(merchant_ids) || !TextUtils.isEmpty(customer_ids)
				|| !TextUtils.isEmpty(technician_ids)) {
			if (!TextUtils.isEmpty(merchant_ids)) {
				merchant_ids = merchant_ids.substring(0,
						merchant_ids.length() - 1);
			}
			if (!TextUtils.isEmpty(customer_ids)) {
				customer_ids = customer_ids.substring(0,
						customer_ids.length() - 1);
			}
			if (!TextUtils.isEmpty(technician_ids)) {
				technician_ids = technician_ids.substring(0,
						technician_ids.length() - 1);
			}
			getUserIconName(merchant_ids, customer_ids, technician_ids);
		}

		// 清除申请通知的未读数
		MApplication
				.getInstance()
				.getContactList()
				.get("item_new_friends")
				.setUnreadMsgCount(0);
	}

	public void back(View view) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 获取用户名、头像等信息
	 */
	public void getUserIconName(String merchant_ids, String customer_ids,
			String technician_ids) {
		// A new dialog is created on each call. Both onSuccess and onFailure dismiss it, so it
		// closes whatever the outcome.
		myDialog = new LoadingDialog(this, R.style.dialogNeed, "初始化聊天列表...");
		myDialog.show();
		List<NameValuePair> infos = new ArrayList<NameValuePair>();
		infos.add(new BasicNameValuePair("operate", "GET"));
		infos.add(new BasicNameValuePair("request_content", "get_user_icon_names"));
		infos.add(new BasicNameValuePair("merchant_ids", merchant_ids));
		infos.add(new BasicNameValuePair("customer_ids", customer_ids));
		infos.add(new BasicNameValuePair("technician_ids", technician_ids));
		RequestParams params = new RequestParams();
		params.addBodyParameter(infos);
		params.addBodyParameter("sign",
				StringUtil.getSignString(infos, ""));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constant.CommonsAccounts, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						myDialog.dismiss();
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							Log.d("LoginChatTask", jsonObject.toString());
							String code = jsonObject.getString("code");
							// Code "0" carries the users. "90002" opens the login screen without
							// finishing this one. Any other code only logs the server's message.
							if (code.equals("0")) {

								allUser = JsonUtil.getUsers(jsonObject);
								adapter.setChatAllUser(allUser);
								adapter.notifyDataSetChanged();

							} else {
								if (code.equals("90002")) {
									// 需要登录
									startActivity(new Intent(
											NewFriendsMsgActivity.this,
											LoginActivity.class));
								} else {
									Log.e("get_user_icon_names",
											"NewFriendsMsgActivity-获取联系人头像和昵称："
													+ jsonObject
															.getString("message"));
								}
							}
						} catch (Exception e) {
							// A malformed body or a missing "code" or "message" key ends up here
							// after the dialog is already dismissed.
							e.printStackTrace();
							Log.e("get_user_icon_names",
									"NewFriendsMsgActivity-获取联系人头像和昵称：请求失败，请稍后重试");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						myDialog.dismiss();
						Log.e("get_user_icon_names", "网络异常，请稍后重试");
					}

				});
	}

	private void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

}
