/*
 * Lets the user choose a date range, a payment type and a licence plate, then returns them to the
 * calling activity. The starting values arrive as intent extras and fill the fields. The start and
 * end fields open a wheel date picker. The payment field opens a list dialog built from the
 * payType string array. Confirming checks that the start is not after the end and returns all four
 * values with result code 100, while the delete action returns the same code with every value
 * empty.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.ui.widget.MyListDialog;
import com.belleren.baoyanghuitechnician.ui.widget.time.JudgeDate;
import com.belleren.baoyanghuitechnician.ui.widget.time.ScreenInfo;
import com.belleren.baoyanghuitechnician.ui.widget.time.WheelMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_service_order_sift)
public class ServiceOrderSift extends Activity implements MyListDialog.ListOnItemSelectListener {
	@ViewInject(R.id.tv_save)
	private TextView save;
	
	@ViewInject(R.id.et_start_time)
	private TextView mStartTime;
	
	@ViewInject(R.id.et_end_time)
	private TextView mEndTime;
	
	@ViewInject(R.id.tv_pay_type)
	private TextView mPayType;
	
	@ViewInject(R.id.et_car_num)
	private EditText mCarNum;
	
	@ViewInject(R.id.contact_title)
	private TextView title;
	
	@ViewInject(R.id.ll_contact_add)
	private LinearLayout add;
	
	
	private String tempStartTime;
	private String tempEndTime;
	private String tempPayType;
	private String tempLicenseNumber;
	
	/**
	 * Holds one map per payment type, with the keys itemId and itemName. onItemClick indexes it by
	 * the position the list dialog reports, so it must be filled before the dialog is shown.
	 */
	List<Object> dataList = new ArrayList<>();
	
	MyListDialog listDialog;
	
	/**
	 * Parses the date field text for the range check. The pattern carries no time, so each parsed
	 * Date is midnight and two picks on the same day compare equal.
	 */
	DateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
	
	@OnClick(R.id.et_start_time) 
	private void startTime(View v){
		// The tag string tells the shared picker callback which field receives the chosen date.
		showTimeDialog("start");
	}
	
	@OnClick(R.id.et_end_time) 
	private void endTime(View v){
		showTimeDialog("end");
	}
	
	@OnClick(R.id.et_pay_type) 
	private void payType(View v){
		showSelectionDialog("支付类型");
	}
	
	@OnClick(R.id.et_car_num) 
	private void carNum(View v){}
	
	@OnClick(R.id.rv_title_left) 
	private void back(View v){
		finish();
	}
	
	@OnClick(R.id.tv_delate) 
	private void delate(View v){
		// Uses result code 100 like the confirm action, but sets all four extras to empty strings.
		Intent intent = new Intent();
		intent.putExtra("startTime", "");
		intent.putExtra("endTime", "");
		intent.putExtra("payType", "");
		intent.putExtra("licenseNumber", "");
		setResult(100, intent);
		finish();
	}
	
	@OnClick(R.id.ll_contact_add) 
	private void add(View v){
		try {
			// The && short-circuits, so identical texts are never parsed or compared. If either
			// field is empty or not in yyyy-MM-dd form, parse throws ParseException. That
			// exception is caught below, and the values are still returned.
			if(!mStartTime.getText().toString().equals(mEndTime.getText().toString())&&isAfter(dateFormat.parse(mStartTime.getText().toString()), dateFormat.parse(mEndTime.getText().toString()))){
				System.out.println("mStartTime.getText().toString()=========="+mStartTime.getText().toString());
				System.out.println("mEndTime.getText().toString()============"+mEndTime.getText().toString());
				showMsg("请确认起始时间早于结束时间");
				return;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Reached when the range is in order and also when parsing failed.
		Intent intent = new Intent();
		intent.putExtra("startTime", mStartTime.getText().toString());
		intent.putExtra("endTime", mEndTime.getText().toString());
		intent.putExtra("payType", mPayType.getText().toString());
		intent.putExtra("licenseNumber", mCarNum.getText().toString());
		setResult(100, intent);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		// The dialog height is 60% of the display height, truncated to an int; a 1280 px display
		// gives 768.
		int height = (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.6);
		listDialog = new MyListDialog(this, height);
		title.setText("订单筛选");
		add.setVisibility(View.VISIBLE);
		save.setText("确定");
		tempStartTime = getIntent().getStringExtra("startTime");
		tempEndTime = getIntent().getStringExtra("endTime");
		tempPayType = getIntent().getStringExtra("payType");
		tempLicenseNumber = getIntent().getStringExtra("licenseNumber");
		mStartTime.setText(tempStartTime);
		mEndTime.setText(tempEndTime);
		// A missing or empty payType extra shows 全部 instead of a blank field.
		if(TextUtils.isEmpty(tempPayType)){
			mPayType.setText("全部");
		}else{
			mPayType.setText(tempPayType);
		}
		mCarNum.setText(tempLicenseNumber);
	}
	
	 public void showSelectionDialog(String title) {
			// Cleared first so that reopening the dialog does not append a second copy of every
			// payment type.
			dataList.clear();
			String[] payType = getResources().getStringArray(R.array.payType);
			for (int i = 0; i < payType.length; i++) {
				Map<String, String> map = new HashMap<String,String>();
				// itemId is the array index as a string, so it matches the position that
				// onItemClick later receives.
				map.put("itemId", i+"");
				map.put("itemName", payType[i]);
				dataList.add(map);
			}
			listDialog.setConfig(title, dataList);
			listDialog.setItemListener(this);
			listDialog.show();
		}
	
	/**
	 * 显示时间选择器弹窗
	 */
	WheelMain wheelMain;
	Calendar calendar;
	Date nowDate;
	Date date;
	private String time ;
	/**
	 * hasTime starts false and is not assigned anywhere in this class, so the picker is always set
	 * up with the date-only initializer.
	 */
	private boolean hasTime =false;
	private void showTimeDialog(final String selectTime) {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View timepickerview = inflater.inflate(R.layout.timepicker, null);
		calendar =Calendar.getInstance();
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview,hasTime);
		wheelMain.screenheight = screenInfo.getHeight();
		// Calendar.MONTH is zero-based, hence the +1. Month and day are not zero-padded, which the
		// numeric MM and dd fields of SimpleDateFormat still parse.
		time = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH)+1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
		if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
			try {
				
				// Parsing a date-only string sets the calendar to midnight, so when this succeeds
				// the hour and min read below are 0.
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		if(hasTime){
			wheelMain.initDateTimePicker(year, month, day, hour, min);
		}else{
			wheelMain.initDateTimePicker(year, month, day);
		}
		View convertView = inflater.inflate(R.layout.time_dialog, null);
		new AlertDialog.Builder(this)
		.setCustomTitle(convertView).setView(timepickerview)
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// selectTime is final so the anonymous listener can capture it. Any value
						// other than start or end leaves both fields unchanged.
						if(selectTime.equals("start")){
							mStartTime.setText(wheelMain.getTime());
						}else if(selectTime.equals("end")){
							mEndTime.setText(wheelMain.getTime());
						}
					}
				})
		.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
					}
				}).show();
	}
	
	//判断date1 是不是大于date2 大于返回true  小于或等于返回false
	 public boolean isAfter(Date startday, Date endday) {
		// Strictly later only: equal instants return false, which is why the range check lets a
		// same-day range through.
		return startday.after(endday);
	}
	
	public int getIntervalDays(Date startday, Date endday) {
        // Swapping makes the result non-negative whatever the argument order.
        if (startday.after(endday)) {
            Date cal = startday;
            startday = endday;
            endday = cal;
        }
        long sl = startday.getTime();
        long el = endday.getTime();
        long ei = el - sl;
        System.out.println("ei============"+ei);
        // Integer division truncates partial days. For example, 36 hours is 129,600,000 ms, and
        // dividing by 86,400,000 gives 1.
        return (int) (ei / (1000 * 60 * 60 * 24));
    }
	
	private void showMsg(String msg){
		Toast toast=Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	public void onItemClick(int pos) {
		// dataList holds Object, so the entry is cast back to the Map that showSelectionDialog
		// stored at this position.
		mPayType.setText((CharSequence)((Map)dataList.get(pos)).get("itemName"));
	}
}
