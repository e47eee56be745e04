/*
 * List adapter for cooperating places. Each row inflates places_cooperate_item and shows the place
 * name of the PlacesCoopableInfo at its position, reusing recycled rows through a ViewHolder kept
 * in the row's tag.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.entity.PlacesCoopableInfo;

import java.util.List;

/**
 * 可合作商家搜索结果，每行显示场所名称
 */
public class MerchartAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<PlacesCoopableInfo> datas;

	public MerchartAdapter(Context context, List<PlacesCoopableInfo> datas) {
		this.datas = datas;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Only swaps the list; the caller must still call notifyDataSetChanged to redraw.
	 */
	public void setDatas(List<PlacesCoopableInfo> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions themselves, so they are not stable when the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its holder in its tag, so the findViewById lookup runs
		// once per inflated row.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.places_cooperate_item, null);
			holder = new ViewHolder();
			holder.mPlaceName = (TextView) convertView.findViewById(R.id.tv_places_cooperate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mPlaceName.setText(datas.get(position).getPlaceName());
		return convertView;
	}

	class ViewHolder {
		private TextView mPlaceName;
	}
}
