/*
 * Binds each Comment to a row showing the customer name, comment text, a date line and five stars
 * drawn from the score. The list is held by reference, so the caller's changes appear once the
 * adapter is notified.
 */
package com.belleren.baoyanghuitechnician.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.entity.Comment;

import java.util.List;

/**
 * 评价
 */
public class CommentAdapter extends BaseAdapter {

	private List<Comment> comments;

	private Context mContext;

	private LayoutInflater inflater;

	public CommentAdapter(Context mContext, List<Comment> comments) {
		this.mContext = mContext;
		this.comments = comments;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hold;
		// A new row looks up the five star views in left-to-right order into the holder's array; a
		// recycled row reuses the holder from its tag.
		if (convertView == null) {
			hold = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_comment_item, null);
			hold.user_txt = (TextView) convertView.findViewById(R.id.user_name_txt);
			hold.comment_txt = (TextView) convertView.findViewById(R.id.comment_txt);
			hold.time_txt = (TextView) convertView.findViewById(R.id.comment_time_txt);
			int[] img_id = { R.id.comment_star1, R.id.comment_star2, R.id.comment_star3, R.id.comment_star4,
					R.id.comment_star5 };
			for (int i = 0; i < img_id.length; i++) {
				hold.stars[i] = (ImageView) convertView.findViewById(img_id[i]);
			}
			convertView.setTag(hold);
		} else {
			hold = (ViewHolder) convertView.getTag();
		}

		hold.user_txt.setText(comments.get(position).getCustomerName());
		hold.comment_txt.setText(comments.get(position).getContent());
		// "%.10s" keeps at most the first 10 characters and leaves a shorter value whole; order
		// info, when present, follows after two spaces.
		String time = comments.get(position).getCreatedAt();
		if (!TextUtils.isEmpty(time)) {
			time = String.format("%.10s", time);
		}
		if (!TextUtils.isEmpty(comments.get(position).getOrderInfo())) {
			time += "  " + comments.get(position).getOrderInfo();
		}
		hold.time_txt.setText(time);
		// The whole part fills stars and any fraction half-fills the next, e.g. 3.5 fills three
		// and half-fills the fourth; the rest are empty, as a recycled row may show more. Scores
		// must stay within 0 to 5, or the half star's index runs past the array.
		double level = comments.get(position).getScore();
		for (int i = 0; i < hold.stars.length; i++) {
			hold.stars[i].setImageResource(i < (int) level ? R.drawable.star_stuff_icon : R.drawable.star_b_icon);
		}
		if (level - (int) level > 0) {
			hold.stars[(int) level].setImageResource(R.drawable.star_halfstuff_icon);
		}

		return convertView;
	}

	private class ViewHolder {
		TextView user_txt;
		TextView comment_txt;
		TextView time_txt;
		/**
		 * Sized to match the five star ids looked up in getView.
		 */
		ImageView[] stars = new ImageView[5];
	}

}
