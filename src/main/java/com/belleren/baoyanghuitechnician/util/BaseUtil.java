/*
 * Static helpers shared across screens. showTimeDialog ties the time package together. It inflates
 * the picker layout and gives WheelMain the ScreenInfo height before initDateTimePicker reads it.
 * It seeds the wheels from the EditText when JudgeDate accepts the text, and writes getTime back
 * on confirm. showPopView places a plain text pop-up against an anchor view.
 */
package com.belleren.baoyanghuitechnician.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.ui.widget.time.JudgeDate;
import com.belleren.baoyanghuitechnician.ui.widget.time.ScreenInfo;
import com.belleren.baoyanghuitechnician.ui.widget.time.WheelMain;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 公共方法: toasts, logs, the current date and the date dialog and value pop-up.
 */
public class BaseUtil {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	/**
	 * 当前月份, 1-12
	 */
	public static int getNowMonth() {
		// Calendar.MONTH is 0-based, so January gives 0 + 1 = 1.
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int getNowYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/**
	 * 某年某月的天数, month 1-12
	 */
	public static int calDayByYearAndMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// clear() removes the time fields, and the month is turned 0-based; for example, (2024, 2)
		// sets 2024-02-01 and gives 29.
		calendar.set(year, month - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 日期选择对话框: starts at the date in the EditText (today if it holds none) and writes the
	 * chosen date back, "yyyy-MM-dd", or "yyyy-MM-dd HH:mm" with hasTime.
	 */
	public static void showTimeDialog(Activity activity, final EditText editText, boolean hasTime) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		final View timepickerview = inflater.inflate(R.layout.timepicker, null);
		final WheelMain wheelMain = new WheelMain(timepickerview, hasTime);
		// Must be set before initDateTimePicker, which scales the text only when screenheight is
		// above zero.
		wheelMain.screenheight = new ScreenInfo(activity).getHeight();
		Calendar calendar = Calendar.getInstance();
		String text = editText.getText().toString();
		String pattern = hasTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
		// Empty text, or text not strictly in the pattern, leaves the calendar at now. The pattern
		// matches what getTime writes, so a date chosen earlier seeds the next dialog.
		if (JudgeDate.isDate(text, pattern)) {
			try {
				// isDate has already checked this text strictly, so a failure here only keeps the
				// current time.
				calendar.setTime(new SimpleDateFormat(pattern).parse(text));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Without time, hour and minute default to 0, and those wheels are hidden.
		if (hasTime) {
			wheelMain.initDateTimePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE));
		} else {
			wheelMain.initDateTimePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
		}
		// Confirming reads the wheels' current items at that moment; cancelling leaves the
		// EditText as it was.
		new AlertDialog.Builder(activity)
				.setCustomTitle(inflater.inflate(R.layout.time_dialog, null))
				.setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						editText.setText(wheelMain.getTime());
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * 弹出数值: a small pop-up showing text, placed below anchor's bottom-left corner moved by
	 * (x, y); a negative y lifts it up into the anchor. Touching outside closes it.
	 */
	public static void showPopView(Activity activity, View anchor, int x, int y, String text) {
		TextView textView = new TextView(activity);
		textView.setText(text);
		textView.setTextColor(Color.WHITE);
		textView.setPadding(12, 6, 12, 6);
		// The final true makes the window focusable, so it takes input focus from the activity
		// while it is shown.
		PopupWindow popupWindow = new PopupWindow(textView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xcc333333));
		// Together with the background drawable set above, a touch outside the pop-up dismisses
		// it.
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(anchor, x, y);
	}
}
