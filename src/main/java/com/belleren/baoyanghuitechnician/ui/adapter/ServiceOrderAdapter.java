/*
 * Feeds a list widget with one row per service order. getCount sizes the list from the backing
 * list. getView inflates a row or reuses a recycled one, then fills its six text views from the
 * order at that position. A ViewHolder kept in each row's tag means findViewById runs once per
 * inflated row rather than on every bind.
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
import com.belleren.baoyanghuitechnician.entity.ServiceOrderInfo;

import java.util.List;

public class ServiceOrderAdapter extends BaseAdapter {
	private List<ServiceOrderInfo> datas;
	private LayoutInflater mInflater;
	private Context mContext;

	public ServiceOrderAdapter(Context context,
			List<ServiceOrderInfo> datas) {
		this.mContext = context;
		this.datas = datas;
		mInflater = LayoutInflater.from(mContext);

	}

	/**
	 * Only swaps the backing list reference; the caller still has to call notifyDataSetChanged for
	 * the list to redraw.
	 */
	public void setDatas(List<ServiceOrderInfo> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// The list passed to the constructor or setDatas must be non-null, or this throws once the
		// adapter is attached.
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// A null convertView means there is no recycled row, so a new one is inflated and its
			// views are looked up once and cached in the tag.
			convertView = mInflater.inflate(R.layout.service_order_item, null);
			holder = new ViewHolder();
			holder.mAppoinment = (TextView)convertView.findViewById(R.id.tv_appointment);
			holder.mPayment = (TextView)convertView.findViewById(R.id.tv_payment);
			holder.mCarAppoint = (TextView)convertView.findViewById(R.id.tv_car_appoint);
			holder.mCarTypeAppoint = (TextView)convertView.findViewById(R.id.tv_cartype_appoint);
			holder.mOrderContent = (TextView)convertView.findViewById(R.id.tv_order_content);
			holder.mAccount = (TextView)convertView.findViewById(R.id.tv_account);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.mAppoinment.setText(datas.get(position).getServiceTime());
		// Pay type "3" shows as offline payment in red, and any other non-empty value as online
		// payment in the main colour; a null or empty pay type leaves the text view untouched.
		if (!TextUtils.isEmpty(datas.get(position).getPayType())) {
			if (datas.get(position).getPayType().equals("3")) {
				holder.mPayment.setText("线下支付");
				holder.mPayment.setTextColor(mContext.getResources().getColor(R.color.red));
			}else{
				holder.mPayment.setText("线上支付");
				holder.mPayment.setTextColor(mContext.getResources().getColor(R.color.bg_main_color));
			}
		}
		holder.mCarAppoint.setText(datas.get(position).getLicenseNumber());
		holder.mCarTypeAppoint.setText(datas.get(position).getStyleYear()+" "+datas.get(position).getModel()+" "+datas.get(position).getBrand()+" "+datas.get(position).getSeries()+" "+datas.get(position).getSalesName());
		// Only the first order item's category is shown, so an order with an empty item list
		// throws IndexOutOfBoundsException here.
		holder.mOrderContent.setText(datas.get(position).getOrderItem().get(0).getItemCategory());
		// The price is prefixed with the yen sign, so an order price of 120 shows as "￥120".
		holder.mAccount.setText("￥"+datas.get(position).getOrderPrice());
		return convertView;
	}
	
	class ViewHolder{
		private TextView mAppoinment;
		private TextView mPayment;
		private TextView mCarAppoint;
		private TextView mCarTypeAppoint;
		private TextView mOrderContent;
		private TextView mAccount;
	}

}
