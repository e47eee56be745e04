/*
 * Binds a list of User objects to rows that show a nickname and a button that sends a contact
 * invitation. addContact refuses the current chat user's own id and ids already in the
 * application's contact map, and for each refusal opens an AlertDialog activity with a message.
 * Otherwise it shows a progress dialog, sends the invitation on a new thread, and posts the
 * dismissal and a result toast back to the UI thread. The list is kept as passed in, so it should
 * change only together with notifyDataSetChanged.
 */
package com.easemob.chatuidemo.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.activity.AlertDialog;
import com.easemob.chatuidemo.domain.User;
import com.belleren.baoyanghuitechnician.MApplication;
import com.belleren.baoyanghuitechnician.R;

import java.util.List;

public class AddContactAdapter extends BaseAdapter {

	private Context mContext;
	private List<User> userList;
	private LayoutInflater inflater;
	private ProgressDialog progressDialog;

	public AddContactAdapter(Context mContext, List<User> users) {
		this.mContext = mContext;
		this.userList = users;
		this.inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; rows are identified only by position.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder hold;
		// A recycled row reuses the views cached in its tag, so findViewById runs only when a row
		// is first inflated. The avatar view is cached but never filled here.
		if (convertView == null) {
			hold = new ViewHolder();
			convertView = inflater.inflate(R.layout.add_contacts_item, null);
			hold.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			hold.name = (TextView) convertView.findViewById(R.id.name);
			hold.indicator = (Button) convertView.findViewById(R.id.indicator);
			convertView.setTag(hold);
		} else {
			hold = (ViewHolder) convertView.getTag();
		}

		hold.name.setText(userList.get(position).getNick());
		// The listener is replaced on every bind. A recycled row then sends the username at its
		// current position, not at the one it was first made for.
		hold.indicator.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addContact(userList.get(position).getUsername());
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView avatar;
		TextView name;
		Button indicator;
	}

	/**
	 * 添加contact
	 * 
	 */
	public void addContact(final String toAddUsername) {
		// Both checks return before any dialog or thread starts, so refused ids cost no network
		// call.
		if (MApplication.getInstance().getChatUserID()
				.equals(toAddUsername)) {
			mContext.startActivity(new Intent(mContext, AlertDialog.class)
					.putExtra("msg", "不能添加自己"));
			return;
		}

		if (MApplication.getInstance().getContactList()
				.containsKey(toAddUsername)) {
			// 提示已在好友列表中，无需添加
			mContext.startActivity(new Intent(mContext, AlertDialog.class)
					.putExtra("msg", "此用户已是你的好友"));
			return;
		}

		// Kept in a field so the worker thread's callbacks can dismiss it. A second call before
		// the first finishes replaces the field.
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage("正在发送请求...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		// The send runs off the UI thread, and both outcomes return through runOnUiThread. That
		// requires mContext to be an Activity, or the cast fails inside the thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					// 发出添加联系人邀请
					EMContactManager.getInstance().addContact(toAddUsername,
							"加个好友呗");
					((Activity) mContext).runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(mContext, "发送请求成功,等待对方验证",
									Toast.LENGTH_LONG).show();
						}
					});
				} catch (final Exception e) {
					((Activity) mContext).runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(mContext,
									"请求添加好友失败:" + e.getMessage(), Toast.LENGTH_LONG)
									.show();
						}
					});
				}
			}
		}).start();
	}
}
