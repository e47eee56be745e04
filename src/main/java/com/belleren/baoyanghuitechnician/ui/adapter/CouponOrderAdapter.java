/*
 * Binds a list of coupon order records to rows built from coupon_order_item, reusing inflated rows
 * through a ViewHolder kept in each row's tag. setDatas swaps the list and a status string
 * together, and getView reads that status for every row to decide whether the store-user block
 * appears. Because of that, status has to be set through setDatas before any row is drawn.
 */
package com.belleren.baoyanghuitechnician.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.entity.CouponOrderInfo;

import java.util.List;

public class CouponOrderAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private Context mContext;
	private List<CouponOrderInfo>  datas;
	public CouponOrderAdapter(Context context, List<CouponOrderInfo> datas) {
		super();
		mContext = context;
		this.datas = datas;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Only replaces the references; nothing here calls notifyDataSetChanged, so the caller
	 * refreshes the list afterwards.
	 */
	public void setDatas(List<CouponOrderInfo> datas,String status){
		this.datas = datas;
		this.status = status;
	}
	private String status;
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, rather than the order record.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up only when a row is first inflated; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.coupon_order_item,null);
			holder = new ViewHolder();
			holder.mEndTime = (TextView) convertView.findViewById(R.id.tv_appointment);
			holder.mCommodityName = (TextView) convertView.findViewById(R.id.commodity_name);
			holder.mCommodityNum = (TextView) convertView.findViewById(R.id.commodity_num);
			holder.mStoreUser = (TextView) convertView.findViewById(R.id.store_user);
			holder.mAccount = (TextView) convertView.findViewById(R.id.tv_account);
			holder.mLLStoreUser = (LinearLayout) convertView.findViewById(R.id.ll_store_user);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mEndTime.setText(datas.get(position).getPayTime());
		holder.mCommodityName.setText(datas.get(position).getCouponName());
		holder.mCommodityNum.setText(datas.get(position).getBuyCount());
		// With status "2" the store-user row shows the place name; any other status hides it. Both
		// branches set visibility because a recycled row keeps whatever state the previous item
		// left.
		if (status.equals("2")) {
			holder.mLLStoreUser.setVisibility(View.VISIBLE);
			holder.mStoreUser.setText(datas.get(position).getPlaceName());
		}else{
			holder.mLLStoreUser.setVisibility(View.GONE);
		}
		holder.mAccount.setText(datas.get(position).getOrderPrice());
		return convertView;
	}

	class ViewHolder {
		private TextView mEndTime;
		private TextView mCommodityName;
		private TextView mCommodityNum;
		private TextView mStoreUser;
		private TextView mAccount;
		private LinearLayout mLLStoreUser;
	}
}
