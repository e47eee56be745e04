/*
 * Feeds a ListView with business types. Each row shows the type name and a selected or unselected
 * icon, according to the item's select flag. Rows are recycled through a ViewHolder.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.entity.BussniseItemInfo;

import java.util.List;

/**
 * 经营项目多选列表，选中的行显示选中图标
 */
public class BussniseAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<BussniseItemInfo> dataList;

	public BussniseAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Must be called before the list is shown, since getCount dereferences dataList. Replacing the
	 * list does not redraw by itself; call notifyDataSetChanged afterwards.
	 */
	public void setDataList(List<BussniseItemInfo> dataList) {
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// Throws NullPointerException if setDataList has not been called.
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so the item layout's root layout parameters are not
			// applied.
			convertView = mInflater.inflate(R.layout.bussnise_item, null);
			holder = new ViewHolder();
			holder.mName = (TextView) convertView.findViewById(R.id.tv_bussnise);
			holder.mSelect = (ImageView) convertView.findViewById(R.id.iv_select);
			convertView.setTag(holder);
		} else {
			// A recycled row reuses the holder stored in its tag, avoiding repeated findViewById
			// calls.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mName.setText(dataList.get(position).getTypeName());
		// Both branches set the icon, because a recycled row still shows the previous item's icon.
		if (dataList.get(position).isSelect()) {
			holder.mSelect.setImageResource(R.drawable.selected_btn_bk);
		} else {
			holder.mSelect.setImageResource(R.drawable.unselected_btn_bk);
		}
		return convertView;
	}

	/**
	 * Caches one row's name text and selection icon.
	 */
	class ViewHolder {
		private TextView mName;
		private ImageView mSelect;
	}
}
