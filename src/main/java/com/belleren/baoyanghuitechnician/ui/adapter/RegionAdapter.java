/*
 * Shows region names in the platform's single-line list item, keeping the caller's region list by
 * reference. Rows are reused through a ViewHolder, and the text styling is reapplied on every
 * bind.
 */
package com.belleren.baoyanghuitechnician.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belleren.baoyanghuitechnician.entity.RegionEntity;

import java.util.List;

public class RegionAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private List<RegionEntity> regions;
	
	public RegionAdapter(Context mContext,List<RegionEntity>regions){
		this.mContext = mContext;
		this.regions = regions;
		inflater = LayoutInflater.from(mContext);
	}
	@Override
	public int getCount() {
		return regions.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the RegionEntity itself, so getItemAtPosition on the owning list yields the
		// region.
		return regions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hold;
		if(convertView == null){
			hold = new ViewHolder();
			convertView = inflater.inflate(
					android.R.layout.simple_list_item_1, null);
			hold.regionNameText = (TextView)convertView.findViewById(android.R.id.text1);
			convertView.setTag(hold);
		}else{
			hold = (ViewHolder)convertView.getTag();
		}
		hold.regionNameText.setText(regions.get(position).getRegionName());
		// With this setTextSize overload, size 20 is in scaled pixels, while the left padding of
		// 30 is in raw pixels.
		hold.regionNameText.setTextSize(20);
		hold.regionNameText.setPadding(30, 0, 0, 0);
		hold.regionNameText.setTextColor(mContext.getResources().getColor(android.R.color.black));
		return convertView;
	}

	private class ViewHolder{
		TextView regionNameText;
	}
}
