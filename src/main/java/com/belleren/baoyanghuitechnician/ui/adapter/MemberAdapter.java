/*
 * Shows customers as list rows, each with a display name, a one-line car description and a mobile
 * number. getView rebuilds the car text on every bind from up to five optional fields, wrapped in
 * parentheses after the licence number. The row views themselves are inflated once and reused
 * through the ViewHolder tag.
 */
package com.belleren.baoyanghuitechnician.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.entity.CustomerInfo;

import java.util.List;

public class MemberAdapter extends BaseAdapter {

	private Context mContext;
	private List<CustomerInfo> datas;
	private LayoutInflater mInflater;
	
	public MemberAdapter(Context context, List<CustomerInfo> datas) {
		mContext = context;
		this.datas = datas;
		mInflater = LayoutInflater.from(mContext);
	}
	
	public List<CustomerInfo> getDatas() {
		return datas;
	}

	public void setDatas(List<CustomerInfo> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	/**
	 * getItem and getItemId return fixed values, so callers must index datas by position
	 * themselves.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomerInfo c = datas.get(position);
		ViewHolder holder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.list_member_item, null);
			holder = new ViewHolder();
			
			holder.nameTxt = (TextView)convertView.findViewById(R.id.name_txt);
			holder.carTxt = (TextView)convertView.findViewById(R.id.car_txt);
			holder.mobileTxt = (TextView)convertView.findViewById(R.id.mobile_txt);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		String name = c.getName();
		// A null or empty name falls back to the fixed anonymous label.
		if(TextUtils.isEmpty(name))name = "匿名用户";
		holder.nameTxt.setText(name);
		
		String styleYear = c.getStyleYear();
		String modle = c.getModel();
		String brand = c.getBrand();
		String series = c.getSeries();
		String salesName = c.getSalesName();
		
		// Each non-empty field after styleYear is appended after a space, so when styleYear is
		// empty the text starts with a space: brand "A" and series "B" alone give " A B".
		String temp = "";
		if(!TextUtils.isEmpty(styleYear)){
			temp += styleYear;
		}
		if(!TextUtils.isEmpty(modle)){
			temp = temp + " " + modle;
		}
		if(!TextUtils.isEmpty(brand)){
			temp = temp + " " + brand;
		}
		if(!TextUtils.isEmpty(series)){
			temp = temp + " " + series;
		}
		if(!TextUtils.isEmpty(salesName)){
			temp = temp + " " + salesName;
		}
		// Example: licence "L1" with styleYear "S" and model "M" gives "L1(S M)"; with every field
		// empty it gives "L1()".
		temp = c.getLicenseNumber() + "(" + temp + ")";
		holder.carTxt.setText(temp);
		holder.mobileTxt.setText(c.getMobile());
		
		return convertView;
	}

	class ViewHolder {
		TextView nameTxt;
		TextView carTxt;
		TextView mobileTxt;
	}
}
