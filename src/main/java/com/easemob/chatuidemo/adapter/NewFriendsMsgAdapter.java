/*
 * Builds each invitation row on demand from the adapter's list and looks up the sender by username
 * in the user list handed in through setChatAllUser. Rows are recycled through a ViewHolder kept
 * as the view's tag. Until that list is set, or when no entry matches, a row falls back to the raw
 * sender name and the default picture.
 */
package com.easemob.chatuidemo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chatuidemo.domain.InviteMessage;
import com.easemob.chatuidemo.domain.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.util.BitmapHelp;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.GetBitmapTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of received contact invitations: the sender's nickname and avatar (once the server list
 * is set through setChatAllUser, else the sender's username and the default picture) and the
 * invitation's reason.
 */
public class NewFriendsMsgAdapter extends ArrayAdapter<InviteMessage> {

	private Context context;
	private List<User> chatAllUser;

	public NewFriendsMsgAdapter(Context context, int textViewResourceId, List<InviteMessage> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
	}

	/**
	 * Rows drawn after this call use the new list; the list is stored as given and searched
	 * linearly for every drawn row.
	 */
	public void setChatAllUser(List<User> chatAllUser) {
		this.chatAllUser = chatAllUser;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its holder in the tag, so findViewById runs only for
		// newly inflated rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.row_invite_msg, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.reason = (TextView) convertView.findViewById(R.id.message);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		InviteMessage msg = getItem(position);
		User user = null;
		if (chatAllUser != null) {
			for (User u : chatAllUser) {
				if (msg.getFrom().equals(u.getUsername())) {
					user = u;
					break;
				}
			}
		}
		// An empty nick also falls back to the sender's username, so a row never shows a blank
		// name.
		if (user != null && !TextUtils.isEmpty(user.getNick())) {
			holder.name.setText(user.getNick());
		} else {
			holder.name.setText(msg.getFrom());
		}
		holder.reason.setText(msg.getReason());
		if (user != null && !TextUtils.isEmpty(user.getHeadIcon())) {
			// The avatar URL is the file server address plus a query of operate=GET,
			// request_content=download and file_name=headIcon, joined by
			// GetBitmapTask.getStringParams.
			Map<String, String> params = new HashMap<String, String>();
			params.put("operate", "GET");
			params.put("request_content", "download");
			params.put("file_name", user.getHeadIcon());
			ImageLoader.getInstance().displayImage(Constant.FilesServerUrl + "?" + GetBitmapTask.getStringParams(params),
					holder.avatar, BitmapHelp.getDisplayImageOptions(context, R.drawable.coupon_default_list_pic));
		} else {
			// Set explicitly because a recycled row may still hold the previous sender's avatar.
			holder.avatar.setImageResource(R.drawable.coupon_default_list_pic);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView reason;
	}
}
