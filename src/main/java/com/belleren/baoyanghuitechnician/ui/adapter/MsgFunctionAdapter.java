/*
 * Fills the chat screen's function button grid from a list of maps, each holding an "image"
 * drawable resource, a "name" label and an "id". The constructor copies the given entries into the
 * adapter's own list, so later changes to the caller's list don't reach the grid. A tap on an
 * entry's image calls back into the owning ChatDetailActivity, with the action chosen by that
 * entry's id.
 */
package com.belleren.baoyanghuitechnician.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.ui.ChatDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 聊天界面按钮
 */
public class MsgFunctionAdapter extends BaseAdapter {
	/** 上下文 */
	ChatDetailActivity mContext;
	/** 存放功能 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/** LayoutInflater */
	private LayoutInflater inflater = null;

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public MsgFunctionAdapter(ChatDetailActivity context,
			List<Map<String, Object>> list) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		this.list.clear();
		this.list.addAll(list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChatHolder chatHolder;
		if (convertView == null) {
			chatHolder = new ChatHolder();
			convertView = inflater.inflate(R.layout.im_msg_detail_footer_item,
					null);

			chatHolder.ll_function_choice = (LinearLayout) convertView.findViewById(R.id.ll_function_choice);
			chatHolder.iv_function_choice = (ImageView) convertView.findViewById(R.id.iv_function_choice);
			chatHolder.tv_function_choice = (TextView) convertView.findViewById(R.id.tv_function_choice);

			convertView.setTag(chatHolder);

		} else {
			chatHolder = (ChatHolder) convertView.getTag();
		}

		// "image" must hold an Integer resource id and is set as the background of the whole item.
		// "name" is shown through toString, so both keys must be present in every map.
		chatHolder.ll_function_choice.setBackgroundResource((Integer) (list.get(position).get("image")));
		chatHolder.tv_function_choice.setText(list.get(position).get("name").toString());

		// 为按钮设置监听
		chatHolder.iv_function_choice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The id goes through String.valueOf before parsing, so either an Integer or a
				// numeric String works, and ids outside 0 to 3 do nothing. The listener is
				// replaced on each bind, so a recycled view always acts for its current position.
				switch (Integer.parseInt(String.valueOf(list.get(position).get("id")))) {
				case 0:// 选择照片
					mContext.selectPhoto();
					break;
				case 1:// 拍照
					mContext.photograph();
					break;
				case 2:// 分享商品信息
					mContext.sendMerchantInfo();
					break;
				case 3:// 发送优惠券
					mContext.selectCoupon();
					break;

				default:
					break;
				}
			}
		});
		return convertView;
	}

	private class ChatHolder {
		private LinearLayout ll_function_choice;
		private ImageView iv_function_choice;
		private TextView tv_function_choice;
	}

	/**
	 * @Description: Toast显示
	 */
	private void showMsg(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

}
