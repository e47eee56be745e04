/*
 * Lists coupon codes, one row each with the verify code, an optional note and the expiry time,
 * from a list held by reference and replaced through setDatas.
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
import com.belleren.baoyanghuitechnician.entity.CouponCodeInfo;

import java.util.List;

public class CouponCodeAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<CouponCodeInfo> datas;

	public CouponCodeAdapter(Context context, List<CouponCodeInfo> datas) {
		mContext = context;
		this.datas = datas;
		mInflater = LayoutInflater.from(mContext);
	}

	public List<CouponCodeInfo> getDatas() {
		return datas;
	}

	/**
	 * Swaps the list reference only; the caller must notify the adapter for the rows to redraw.
	 */
	public void setDatas(List<CouponCodeInfo> datas) {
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
		CouponCodeInfo data = datas.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_coupon_code_item, null);
			holder = new ViewHolder();
			holder.codeTxt = (TextView) convertView.findViewById(R.id.coupon_code_txt);
			holder.noteTxt = (TextView) convertView.findViewById(R.id.note_txt);
			holder.timeTxt = (TextView) convertView.findViewById(R.id.time_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An empty code is set to "" explicitly so a recycled row does not keep the previous row's
		// code.
		if(!TextUtils.isEmpty(data.getVerifyCode())){
			holder.codeTxt.setText(data.getVerifyCode());
		}else{
			holder.codeTxt.setText("");
		}
		// GONE rather than INVISIBLE, so a row without a note collapses instead of leaving a blank
		// line.
		if(!TextUtils.isEmpty(data.getNote())){
			holder.noteTxt.setVisibility(View.VISIBLE);
			holder.noteTxt.setText(data.getNote());
		}else{
			holder.noteTxt.setVisibility(View.GONE);
		}
		// The expiry value is shown as received, with no trimming.
		holder.timeTxt.setText(data.getExpiredAt());
		return convertView;
	}

	class ViewHolder {
		TextView codeTxt;
		TextView noteTxt;
		TextView timeTxt;
	}
}
