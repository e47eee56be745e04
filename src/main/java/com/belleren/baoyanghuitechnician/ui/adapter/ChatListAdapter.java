/*
 * Backs the chat session list, one row per ChatListInfo with title, last message preview, time,
 * unread badge and avatar. setData dedupes, sorts and lifts the system session to the top before
 * copying into the adapter's own list, which getView, both click handlers and delChatInfo read by
 * position. A tap opens ChatDetailActivity for the row. A long press asks for confirmation and
 * then calls delChatInfo, which posts a signed delete request and, on success, removes the row,
 * the stored session record and the session's local message table.
 */
package com.belleren.baoyanghuitechnician.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belleren.baoyanghuitechnician.MApplication;
import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.entity.ChatEntity;
import com.belleren.baoyanghuitechnician.entity.ChatListInfo;
import com.belleren.baoyanghuitechnician.ui.ChatDetailActivity;
import com.belleren.baoyanghuitechnician.ui.ChatListActivity;
import com.belleren.baoyanghuitechnician.ui.LoginActivity;
import com.belleren.baoyanghuitechnician.util.BaseUtil;
import com.belleren.baoyanghuitechnician.util.BitmapHelp;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.GetBitmapTask;
import com.belleren.baoyanghuitechnician.util.StringUtil;
import com.belleren.baoyanghuitechnician.util.URLClientUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatListAdapter extends BaseAdapter {
	/**
	 * The adapter's own copy of the rows; the constructor and setData copy into it, so later edits
	 * to a caller's list show only after setData.
	 */
	private List<ChatListInfo> msgs = new ArrayList<ChatListInfo>();

	private LayoutInflater inflater;

	private BitmapUtils bitmapUtils;

	private Context mContext;

	URLClientUtil clientUtil;

	SharedPreferences preferences;

	public ChatListAdapter(Context context, List<ChatListInfo> ms) {
		inflater = LayoutInflater.from(context);
		bitmapUtils = BitmapHelp.getBitmapUtils(context);
		preferences = context.getSharedPreferences("chat_db_vesion", Context.MODE_PRIVATE);
		msgs.clear();
		msgs.addAll(ms);
		mContext = context;
		clientUtil = new URLClientUtil();
	}

	/**
	 * Duplicates are dropped through ChatListInfo's equals and hashCode, the order lost in the
	 * HashSet is rebuilt by the natural sort, and then the system session goes first. The caller's
	 * list is rewritten in place too. Nothing here calls notifyDataSetChanged, so the caller must
	 * do so for the list to redraw.
	 */
	public void setData(List<ChatListInfo> ms) {
		Set<ChatListInfo> set = new HashSet<ChatListInfo>();
		set.addAll(ms);
		ms.clear();
		ms.addAll(set);
		Collections.sort(ms);
		moveSystemChatFirst(ms);
		msgs.clear();
		msgs.addAll(ms);
	}

	/**
	 * Only the first session with sender id "0" and sender type 9, which getView titles as the
	 * system message, is moved to index 0. The loop breaks right after the removal so it never
	 * indexes the shrunk list; with no match the list is unchanged.
	 */
	private void moveSystemChatFirst(List<ChatListInfo> ms) {
		ChatListInfo chatListInfo = null;
		for (int i = 0; i < ms.size(); i++) {
			if (ms.get(i).getSenderId().equals("0") && ms.get(i).getSenderType() == 9) {
				chatListInfo = ms.get(i);
				ms.remove(i);
				break;
			}
		}
		if (chatListInfo != null) {
			ms.add(0, chatListInfo);
		}
	}

	/**
	 * Returns the live list, not a copy, so changes made through it skip setData's dedupe and
	 * ordering.
	 */
	public List<ChatListInfo> getListData() {
		return msgs;
	}

	@Override
	public int getCount() {
		return msgs.size();
	}

	@Override
	public Object getItem(int position) {
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View converView, ViewGroup parent) {
		// A ViewHolder is made only for a freshly inflated row; a recycled row already carries one
		// as its tag, and the read below serves both cases.
		if (converView == null) {
			ViewHolder holder = new ViewHolder();
			converView = inflater.inflate(R.layout.list_msg_item, null);
			holder.titleTxt = (TextView) converView.findViewById(R.id.msg_title_txt);
			holder.timeTxt = (TextView) converView.findViewById(R.id.time_txt);
			holder.msgCountTxt = (TextView) converView.findViewById(R.id.msg_count_txt);
			holder.msgTxt = (TextView) converView.findViewById(R.id.msg_txt);
			holder.userImg = (ImageView) converView.findViewById(R.id.user_img);
			converView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) converView.getTag();
		final ChatListInfo chat = msgs.get(position);
		int unRead = chat.getUnReadNum();
		// INVISIBLE keeps the badge's space, so rows with and without unread counts line up.
		if (unRead == 0) {
			holder.msgCountTxt.setVisibility(View.INVISIBLE);
		} else {
			holder.msgCountTxt.setVisibility(View.VISIBLE);
			holder.msgCountTxt.setText(unRead + "");
		}
		// The system session gets a fixed title; any other row uses the place name, or the last
		// sender's name when the place name is empty.
		if (chat.getSenderId().equals("0") && chat.getSenderType() == 9) {
			holder.titleTxt.setText("系统消息");
		} else {
			String sendName;
			if (!TextUtils.isEmpty(chat.getPlaceName())) {
				sendName = chat.getPlaceName();
			} else {
				sendName = chat.getLastSenderName();
			}
			holder.titleTxt.setText(sendName);
		}
		// Only text messages (type 0) outside the system session are Base64-decoded; null or
		// non-Base64 content throws and is shown raw instead. Types 1 to 3 show a fixed label, and
		// any other type shows the raw content.
		if (chat.getLastMessageType() == 0 && !(chat.getSenderId().equals("0") && chat.getSenderType() == 9)) {
			try {
				byte[] decoded = Base64.decode(chat.getLastContent().getBytes("UTF-8"), Base64.DEFAULT);
				holder.msgTxt.setText(new String(decoded));
			} catch (Exception e1) {
				holder.msgTxt.setText(chat.getLastContent());
			}
		} else {
			String content = chat.getLastContent();
			if (chat.getLastMessageType() == 1) {
				content = "[图片]";
			} else if (chat.getLastMessageType() == 2) {
				content = "[优惠券]";
			} else if (chat.getLastMessageType() == 3) {
				content = "[服务预约]";
			}
			holder.msgTxt.setText(content);
		}
		// Keeps the first 16 characters; a null or shorter value makes substring throw, and the
		// catch leaves the original value to display.
		String time = chat.getLastTime();
		try {
			time = chat.getLastTime().substring(0, 16);
		} catch (Exception e) {
		}
		holder.timeTxt.setText(time);
		// A photo name becomes a download query on the files server. Without one, the system
		// session shows the app logo and any other row the default picture, so a recycled row
		// never keeps an old avatar.
		if (!TextUtils.isEmpty(chat.getLastSenderPhoto())) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("operate", "GET");
			params.put("request_content", "download");
			params.put("file_name", chat.getLastSenderPhoto());
			System.out.println(Constant.FilesServerUrl + "?" + GetBitmapTask.getStringParams(params));
			ImageLoader.getInstance().displayImage(Constant.FilesServerUrl + "?" + GetBitmapTask.getStringParams(params), holder.userImg,
					BitmapHelp.getDisplayImageOptions(mContext, R.drawable.coupon_default_list_pic));
		} else if (chat.getSenderId().equals("0") && chat.getSenderType() == 9) {
			holder.userImg.setImageResource(R.drawable.baoyanghui_loge);
		} else {
			holder.userImg.setImageResource(R.drawable.coupon_default_list_pic);
		}
		// Listeners are set on every bind so a recycled row acts on its new position; returning
		// true consumes the long press so the click listener does not also fire.
		converView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				String name = msgs.get(position).getPlaceName();
				if (TextUtils.isEmpty(name)) {
					name = msgs.get(position).getLastSenderName();
				}
				new AlertDialog.Builder(mContext).setTitle("确定删除和" + name + "的聊天信息").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delChatInfo(msgs.get(position), position);
					}
				}).setNegativeButton("取消", null).show();
				return true;
			}
		});
		converView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The last message JSON is parsed into a ChatEntity and stored on the row before
				// the row is sent as the extra; a parse failure is only logged and the detail
				// screen still opens with the row as it was.
				try {
					ChatEntity chatEntity = ChatListInfo.getChatEntity(new JSONObject(msgs.get(position).getLastMsgJson()));
					msgs.get(position).setLastMsg(chatEntity);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(mContext, ChatDetailActivity.class);
				intent.putExtra("chat_item", msgs.get(position));
				// Starts the detail screen with request code 1 only when the context is
				// ChatListActivity; from any other context a tap does nothing.
				if (mContext instanceof ChatListActivity) {
					((ChatListActivity) mContext).startActivityForResult(intent, 1);
				}

			}
		});

		return converView;
	}

	/**
	 * The body carries the five pairs plus a sign computed from those pairs and the session id, so
	 * any new pair must enter valuePairs before the sign is made. The session id is also appended
	 * to the URL path. Code "0" removes the row and local data, "90002" opens LoginActivity, any
	 * other code toasts the server's message, and an unparsable reply toasts a generic failure.
	 */
	private void delChatInfo(final ChatListInfo chatListInfo, final int position) {
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "DELETE"));
		valuePairs.add(new BasicNameValuePair("request_content", "delete_message_session"));
		valuePairs.add(new BasicNameValuePair("user_id", MApplication.getInstance().getTechnicianId()));
		valuePairs.add(new BasicNameValuePair("usercode", MApplication.getInstance().getUserCode()));
		valuePairs.add(new BasicNameValuePair("session_id", chatListInfo.getListID() + ""));
		RequestParams params = new RequestParams();
		params.addBodyParameter(valuePairs);
		params.addBodyParameter("sign", StringUtil.getSignString(valuePairs, chatListInfo.getListID() + ""));
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.MessageSessionUrl + "/" + chatListInfo.getListID(), params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				showMsg("网络异常，请稍后重试");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("----------------del car", responseInfo.result);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String code = jsonObject.getString("code");
					// Local cleanup runs only after the server confirms, so a failed request
					// leaves the row, the stored record and the message table in place.
					if (code.equals("0")) {
						// Removes the deleted session itself (same listID), wherever the list now holds it.
						msgs.remove(chatListInfo);
						showMsg("删除成功");
						notifyDataSetChanged();
						ChatListInfo.deleteChatInfo(mContext, chatListInfo.getListID());
						ChatEntity entity = new ChatEntity();
						// Table name is "table_" + technician id + "_" + sender id + "_" + sender type,
						// e.g. 12 and customer 34 give "table_12_34_0".
						entity.setTable(mContext, "table_" + MApplication.getInstance().getTechnicianId() + "_" + chatListInfo.getSenderId() + "_" + chatListInfo.getSenderType());
						// The drop is skipped for a session that never got a message table.
						if (entity.tabIsExist("table_" + MApplication.getInstance().getTechnicianId() + "_" + chatListInfo.getSenderId() + "_" + chatListInfo.getSenderType(), false)) {
							entity.dropTableByName("table_" + MApplication.getInstance().getTechnicianId() + "_" + chatListInfo.getSenderId() + "_" + chatListInfo.getSenderType());
						}
					} else if (code.equals("90002")) {
						mContext.startActivity(new Intent(mContext, LoginActivity.class));
					} else {
						BaseUtil.showToast(mContext, jsonObject.getString("message"));
					}
				} catch (Exception e) {
					showMsg("请求失败，请稍后重试");
				}
			}
		});
	}

	private void showMsg(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Holds a row's views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView titleTxt;
		TextView timeTxt;
		TextView msgTxt;
		TextView msgCountTxt;
		ImageView userImg;
	}
}
