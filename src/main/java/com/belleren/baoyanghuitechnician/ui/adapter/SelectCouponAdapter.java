/*
 * Lets the user pick at most one coupon from a list; each row shows name, subtitle, struck-through
 * original price, discount price, sale period and a remote image. Selection lives on each
 * CouponInfo's isSelected flag. Tapping either the select icon or the whole row runs the same
 * toggle, which clears the previously selected coupon and reports the new choice to the registered
 * listener, or null on deselect. setDataList must be called before the list asks for getCount,
 * since dataList starts unset.
 */
package com.belleren.baoyanghuitechnician.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.entity.CouponInfo;
import com.belleren.baoyanghuitechnician.util.BitmapHelp;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.GetBitmapTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Coupon picker that keeps at most one coupon selected across the list. lastSelected and
 * lastSelectedIcon remember the last selected coupon and its icon.
 */
public class SelectCouponAdapter extends BaseAdapter{
	
	private List<CouponInfo> dataList;
	private LayoutInflater inflater;
	private Context mContext;
	public SelectCouponAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list reference only; the caller refreshes the view.
	 */
	public void setDataList(List<CouponInfo> dataList) {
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
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.select_coupon_item, null);
			holder.produce_logo = (ImageView)convertView.findViewById(R.id.produce_logo);
			holder.coupon_name = (TextView)convertView.findViewById(R.id.coupon_name);
			holder.subName = (TextView)convertView.findViewById(R.id.subName);
			holder.old_price = (TextView)convertView.findViewById(R.id.old_price);
			holder.discount_price = (TextView)convertView.findViewById(R.id.discount_price);
			holder.coupon_buyed_time = (TextView)convertView.findViewById(R.id.coupon_buyed_time);
			holder.select_service_icon = (ImageView)convertView.findViewById(R.id.select_service_icon);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.coupon_name.setText(dataList.get(position).getCouponName());
		holder.subName.setText(dataList.get(position).getSubTitle());
		// Prices are parsed as doubles and shown with two decimals, so "12.5" becomes "￥12.50"; a
		// non-numeric string throws NumberFormatException.
		holder.discount_price.setText("￥"+String.format("%.2f",
				Double.valueOf(dataList.get(position).getDiscountPrice())));
		holder.old_price.setText("￥"+String.format("%.2f",
				Double.valueOf(dataList.get(position).getOriginalPrice())));
		// Both times are cut to their first ten characters and joined with "~", so each needs at
		// least ten characters.
		holder.coupon_buyed_time.setText("出售时间："+dataList.get(position).getPublicTime().
				substring(0, 10)+"~"+dataList.get(position).getCloseTime().substring(0, 10));
		// 设置字体中间加上一条删除线
		holder.old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// The default picture is set first, so a recycled row never shows the previous coupon's
		// image while loading or when this coupon has no image name.
		holder.produce_logo.setImageResource(
				R.drawable.coupon_default_list_pic);
		if (!TextUtils.isEmpty(dataList.get(position).getImageName())) {
			// GetBitmapTask.getStringParams turns these three pairs into a string that is appended
			// after "?" to FilesServerUrl. That same address is printed and then handed to
			// ImageLoader, with the default picture as fallback.
			Map<String, String> params = new HashMap<String, String>();
			params.put("operate", "GET");
			params.put("request_content", "download");
			params.put("file_name", dataList.get(position).getImageName());
			System.out.println(Constant.FilesServerUrl + "?" + GetBitmapTask.getStringParams(params));
			ImageLoader.getInstance().displayImage(Constant.FilesServerUrl + "?" + GetBitmapTask.getStringParams(params), holder.produce_logo,
					BitmapHelp.getDisplayImageOptions(mContext,R.drawable.coupon_default_list_pic));
		}
		// The icon is redrawn from the flag on every bind because rows are recycled.
		if(!dataList.get(position).getIsSelected()){
			holder.select_service_icon.setImageResource(R.drawable.unselected_btn_bk);
		}else{
			holder.select_service_icon.setImageResource(R.drawable.selected_btn_bk);
		}
		holder.select_service_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Example: with coupon A selected, tapping B clears A's flag and icon, selects B,
				// stores B as lastSelected and passes B to the listener; tapping B again only
				// deselects it and passes null.
				if(lastSelected!=null && lastSelected!=dataList.get(position)){
					lastSelected.setIsSelected(false);
					((ImageView)lastSelectedIcon).setImageResource(R.drawable.unselected_btn_bk);
				}
				// Tapping a selected coupon unselects it and tells the listener so with null;
				// lastSelected still refers to it.
				if(dataList.get(position).getIsSelected()){
					holder.select_service_icon.setImageResource(R.drawable.unselected_btn_bk);
					dataList.get(position).setIsSelected(false);
					if (mItemSelectListener!=null){
						mItemSelectListener.onItemSelected(null);
					}
				}else{
					holder.select_service_icon.setImageResource(R.drawable.selected_btn_bk);
					dataList.get(position).setIsSelected(true);
					lastSelected =dataList.get(position);
					lastSelectedIcon = holder.select_service_icon;
					if (mItemSelectListener!=null){
						mItemSelectListener.onItemSelected(dataList.get(position));
					}
				}
			}
		});
		// The row click repeats the icon's toggle, so either target selects the coupon.
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(lastSelected!=null && lastSelected!=dataList.get(position)){
					lastSelected.setIsSelected(false);
					((ImageView)lastSelectedIcon).setImageResource(R.drawable.unselected_btn_bk);
				}
				if(dataList.get(position).getIsSelected()){
					holder.select_service_icon.setImageResource(R.drawable.unselected_btn_bk);
					dataList.get(position).setIsSelected(false);
					if (mItemSelectListener!=null){
						mItemSelectListener.onItemSelected(null);
					}
				}else{
					holder.select_service_icon.setImageResource(R.drawable.selected_btn_bk);
					dataList.get(position).setIsSelected(true);
					lastSelected =dataList.get(position);
					lastSelectedIcon = holder.select_service_icon;
					if (mItemSelectListener!=null){
						mItemSelectListener.onItemSelected(dataList.get(position));
					}
				}
				
			}
		});
		return convertView;
	}
	/**
	 * 外界点击选中监听接口
	 */
	private mItemSelectListener mItemSelectListener;

	/**
	 * Receives the newly selected coupon, or null when the user deselects the current one.
	 */
	public interface mItemSelectListener{
		public void onItemSelected(CouponInfo item);
	}

	public void setItemSelectListener(mItemSelectListener listener){
		mItemSelectListener = listener;
	}
	/**
	 * Stays null until the first selection; only the selecting branch assigns it and its icon.
	 */
	private CouponInfo lastSelected;
	private View lastSelectedIcon;
	
	final class ViewHolder{
		ImageView produce_logo;//优惠券logo
		TextView coupon_name;//优惠券标题
		TextView subName;		//优惠券副标题
		TextView discount_price;//优惠券折扣价
		TextView old_price;//优惠券初始价格
		TextView coupon_buyed_time;//优惠券出售时间
		ImageView select_service_icon;//选择图标
	}
}
