/*
 * Shows one coupon per row: name, subtitle, discount and struck-through original price, count,
 * sale period and a product picture. The list comes only from setDataList. getView first resets
 * the picture to a default, then loads the coupon's image from the files server, and the load
 * listener scales and centers the loaded picture with a matrix once it arrives.
 */
package com.belleren.baoyanghuitechnician.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.entity.CouponInfo;
import com.belleren.baoyanghuitechnician.util.BitmapHelp;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.GetBitmapTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponAdapter extends BaseAdapter {

	private List<CouponInfo> dataList;

	private Context mContext;

	private LayoutInflater inflater;

	public CouponAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Must be called before the adapter is attached, since getCount reads the list with no null
	 * check; the list is kept by reference.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.coupon_item, null);
			holder.produce_logo = (ImageView) convertView.findViewById(R.id.produce_logo);
			holder.coupon_name = (TextView) convertView.findViewById(R.id.coupon_name);
			holder.subName = (TextView) convertView.findViewById(R.id.subName);
			holder.old_price = (TextView) convertView.findViewById(R.id.old_price);
			holder.discount_price = (TextView) convertView.findViewById(R.id.discount_price);
			holder.coupon_buyed_sum = (TextView) convertView.findViewById(R.id.coupon_buyed_sum);
			holder.coupon_buyed_time = (TextView) convertView.findViewById(R.id.coupon_buyed_time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.coupon_name.setText(dataList.get(position).getCouponName());
		holder.subName.setText(dataList.get(position).getSubTitle());
		// Prices show two decimals after the yuan sign, e.g. 12.5 becomes "￥12.50".
		holder.discount_price.setText("￥"+String.format("%.2f", dataList.get(position).getDiscountPrice()));
		holder.old_price.setText("￥"+String.format("%.2f", dataList.get(position).getOriginalPrice()));
		holder.coupon_buyed_sum.setText(dataList.get(position).getCouponNum() + "");
		// Each time keeps its first 10 characters; a null value or one shorter than 10 characters
		// throws here.
		holder.coupon_buyed_time.setText("出售时间："+dataList.get(position).getPublicTime().substring(0, 10)+"~"+
		dataList.get(position).getCloseTime().substring(0, 10));
		holder.old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
		
		// The default picture and FIT_XY are set on every bind, so a recycled row drops the
		// previous coupon's picture and matrix before the new load finishes, or for good when the
		// coupon has no image.
		holder.produce_logo.setImageResource(R.drawable.coupon_default_list_pic);
		holder.produce_logo.setScaleType(ImageView.ScaleType.FIT_XY);
		if (!TextUtils.isEmpty(dataList.get(position).getImageName())) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("operate", "GET");
			params.put("request_content", "download");
			params.put("file_name", dataList.get(position).getImageName());
			// Asks the server for the width given by the img_width dimension, in pixels for this
			// screen.
			params.put("width", mContext.getResources().getDimensionPixelSize(R.dimen.img_width)+"");
			System.out.println(Constant.FilesServerUrl + "?" + GetBitmapTask.getStringParams(params));
			
			ImageLoader.getInstance().displayImage(Constant.FilesServerUrl + "?" + GetBitmapTask.getStringParams(params), holder.produce_logo,
					BitmapHelp.getDisplayImageOptions(mContext, R.drawable.coupon_default_list_pic),new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// setImageMatrix only affects drawing while the scale type is MATRIX,
							// so the type is switched before the matrix is built.
							holder.produce_logo.setScaleType(ImageView.ScaleType.MATRIX);   //required
							// 获取imageView的宽
							float ivw = mContext.getResources().getDimensionPixelSize(R.dimen.img_coupon_width);
							// 获取imageView的高
							float ivh = mContext.getResources().getDimensionPixelSize(R.dimen.img_coupon_height);
							// 获取imageView 的 drawable
							float dw = holder.produce_logo.getDrawable().getIntrinsicWidth();
							float dh = holder.produce_logo.getDrawable().getIntrinsicHeight();
							Log.e("test", "iv height:" + ivh);
							Log.e("test", "iv width:" + ivw);
							Log.e("test", "image height:" + dh);
							Log.e("test", "image width:" + dw);
							// Both axes scale by ivw/dw, so the picture fills the box width and
							// keeps its aspect ratio, centered vertically. For example, a 400×300
							// image in a 200×150 box scales by 0.5 to 200×150 centered at (100,
							// 75); a relatively taller image overflows the box height equally
							// above and below.
							Matrix matrix = new Matrix();
							matrix.preTranslate(-dw/2, -dh/2);     // 将图片的中心移到坐标原点
							matrix.postScale(ivw/dw, ivw/dw); // 按照缩放比例放大图片
							matrix.postTranslate(ivw / 2, ivh / 2);   // 将缩放后的图片的中心移到imageView的中心
							holder.produce_logo.setImageMatrix(matrix);
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							
						}
					});
		}
		return convertView;
	}

	class ViewHolder {
		ImageView produce_logo;
		TextView coupon_name;
		TextView subName;
		TextView old_price;
		TextView discount_price;
		TextView coupon_buyed_sum;
		TextView coupon_buyed_time;
	}
}
