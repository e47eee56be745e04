/*
 * Binds a list of AccountBalanceInfo rows to list items, each showing the change amount, the
 * resulting balance and the update time. Views are recycled through a ViewHolder stored in the
 * view tag. The change text is signed and coloured by the row's change type.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.entity.AccountBalanceInfo;

import java.util.List;

/*
 * 功能描述：商家余额适配器
 */
class AccountAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	public AccountAdapter(Context context) {
		mContext = context;

		inflater = LayoutInflater.from(context);
	}
	/**
	 * setDataList must be called before the adapter is attached. getCount and getView read this
	 * list without a null check.
	 */
	private List<AccountBalanceInfo> dataList;

	 

	
	public void setDataList(List<AccountBalanceInfo> dataList) {
		this.dataList = dataList;
	}


	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so nothing can tell rows apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a new view is inflated and looked up. A recycled view reuses the holder saved in
		// its tag, which avoids calling findViewById again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.account_balance_items, null);
			holder.mTextAccountChange = (TextView) convertView
					.findViewById(R.id.tv_accountchange);
			holder.mTextAccounotBalance = (TextView) convertView
					.findViewById(R.id.item_account_balance);
			holder.mTextUpdataTime = (TextView) convertView
					.findViewById(R.id.tv_updata_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A change type of "1" prefixes the amount with "+" in the main colour, and any other
		// value gets "-" in green. For example, type "1" with amount "50" shows "+50", and type
		// "2" shows "-50".
		if(dataList.get(position).getChangeType().equals("1")){
			holder.mTextAccountChange.setTextColor(mContext.getResources().getColor(
					R.color.bg_main_color));
			holder.mTextAccountChange.setText("+"+ dataList.get(position).getAmount());
		}else{
			holder.mTextAccountChange.setTextColor(mContext.getResources().getColor(R.color.green));
			holder.mTextAccountChange.setText("-"+ dataList.get(position).getAmount());
		}
		 
		holder.mTextAccounotBalance.setText( dataList.get(position).getAccountBalance());
		holder.mTextUpdataTime.setText( dataList.get(position).getUpdatedAt());
		return convertView;
	}

	class ViewHolder {
		TextView mTextAccountChange, mTextAccounotBalance, mTextUpdataTime;
	}
	/**
	 * Used only to resolve the colour resources in getView.
	 */
	private Context mContext;
}
