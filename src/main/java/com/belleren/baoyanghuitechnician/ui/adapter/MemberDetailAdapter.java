/*
 * Lists a customer's car records, each row showing mileage, the maintenance time text and the
 * service item list. Rows are inflated once and reused through the ViewHolder tag. Every bind
 * resets each shown text, so a recycled row never keeps the previous record's values.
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
import com.belleren.baoyanghuitechnician.entity.CarRecordInfo;

import java.util.List;

public class MemberDetailAdapter extends BaseAdapter {

	private Context mContext;
	private List<CarRecordInfo> datas;
	private LayoutInflater mInflater;
	
	public MemberDetailAdapter(Context context, List<CarRecordInfo> datas) {
		mContext = context;
		this.datas = datas;
		mInflater = LayoutInflater.from(mContext);
	}
	
	public List<CarRecordInfo> getDatas() {
		return datas;
	}

	public void setDatas(List<CarRecordInfo> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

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
		CarRecordInfo c = datas.get(position);
		ViewHolder holder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.list_car_record_item, null);
			holder = new ViewHolder();
			
			holder.mileage_txt = (TextView)convertView.findViewById(R.id.mileage_txt);
			holder.maintain_time_txt = (TextView)convertView.findViewById(R.id.maintain_time_txt);
			holder.status_txt = (TextView)convertView.findViewById(R.id.status_txt);
			holder.item_txt = (TextView)convertView.findViewById(R.id.item_txt);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Unlike time and mile, item gets no empty check; it has to hold at least the two
		// enclosing characters that the substring below removes.
		String time = c.getMaintainTime();
		String item = c.getItemTypeNameList();
		String mile = c.getMileage();
		
		// Mileage is shown with a " km" suffix, so "1200" becomes "1200 km"; a null or empty value
		// clears the field.
		if(!TextUtils.isEmpty(mile))
		holder.mileage_txt.setText(c.getMileage()+" km");
		else holder.mileage_txt.setText("");
		// Only the first ten characters of the maintenance time are kept, so any non-empty value
		// must be at least ten characters long.
		if(!TextUtils.isEmpty(time))
		holder.maintain_time_txt.setText(c.getMaintainTime().substring(0,10));
		else holder.maintain_time_txt.setText("");
		// strip the surrounding brackets and quotes of the list text
		holder.item_txt.setText(item.substring(1, item.length()-1).replaceAll("\"", ""));
		return convertView;
	}
	class ViewHolder {
		TextView mileage_txt;
		TextView maintain_time_txt;
		TextView status_txt;
		TextView item_txt;
	}
}
