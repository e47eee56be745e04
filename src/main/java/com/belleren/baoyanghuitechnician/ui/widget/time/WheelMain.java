/*
 * Binds five WheelViews from a timepicker layout into a date picker, with an optional time.
 * initDateTimePicker must run before getTime, because it looks the wheels up and gives them
 * adapters. The year and month wheels then share one listener that rebuilds the day wheel's
 * adapter to the chosen month's length. getTime reads the wheels' current indices back as text,
 * and screenheight, when set beforehand, scales all text.
 */
package com.belleren.baoyanghuitechnician.ui.widget.time;

import android.view.View;

import com.belleren.baoyanghuitechnician.R;

import java.util.Calendar;

/**
 * 日期(时间)选择: the year, month and day wheels of the timepicker layout, and the hour and
 * minute wheels when hasTime. Months go in 0-based, as Calendar.MONTH.
 */
public class WheelMain {
	/**
	 * Year index 0 is START_YEAR, so index = year - 1950; for example, 2024 is item 74.
	 */
	private static final int START_YEAR = 1950, END_YEAR = 2100;

	private View view;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;
	public int screenheight;
	private boolean hasTime;

	public WheelMain(View view, boolean hasTime) {
		this.view = view;
		this.hasTime = hasTime;
	}

	public void initDateTimePicker(int year, int month, int day) {
		initDateTimePicker(year, month, day, 0, 0);
	}

	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericAdapter(START_YEAR, END_YEAR));
		wv_year.setLabel("年");
		// The year wheel is not cyclic, so setCurrentItem clamps a year outside 1950–2100 to the
		// nearer end.
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		// The index is the 0-based Calendar month and is shown as index + 1. No listener runs
		// here, because the date listener is added only later.
		wv_month.setCurrentItem(month);

		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setCyclic(true);
		wv_day.setLabel("日");
		// updateDays reads the year and month set above. The adapter must exist before
		// setCurrentItem, which ignores calls while the wheel has no items.
		updateDays();
		wv_day.setCurrentItem(day - 1);

		// This listener is added only after all three date wheels are set up, so the
		// setCurrentItem calls above never reach updateDays while wv_day is null or has no
		// adapter.
		OnWheelChangedListener dateListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wv_year.addChangingListener(dateListener);
		wv_month.addChangingListener(dateListener);

		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_mins = (WheelView) view.findViewById(R.id.min);
		if (hasTime) {
			wv_hours.setAdapter(new NumericAdapter(0, 23));
			wv_hours.setCyclic(true);
			wv_hours.setLabel("时");
			wv_hours.setCurrentItem(hour);
			wv_mins.setAdapter(new NumericAdapter(0, 59));
			wv_mins.setCyclic(true);
			wv_mins.setLabel("分");
			wv_mins.setCurrentItem(minute);
		} else {
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
		}

		// 根据屏幕高度设置字体大小
		if (screenheight > 0) {
			// Integer division runs first: a 1920-pixel screen gives 19 * 3 = 57.
			int textSize = (screenheight / 100) * 3;
			wv_year.setTextSize(textSize);
			wv_month.setTextSize(textSize);
			wv_day.setTextSize(textSize);
			wv_hours.setTextSize(textSize);
			wv_mins.setTextSize(textSize);
		}
	}

	/**
	 * The day wheel holds as many days as the chosen month has.
	 */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// clear() drops the time fields, leaving day 1 of the chosen month. If the day wheel is
		// past the new end, setAdapter moves it to the last day; for example, day 31 becomes 28
		// for February 2023.
		calendar.set(wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem(), 1);
		wv_day.setAdapter(new NumericAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
	}

	/**
	 * "yyyy-MM-dd", or "yyyy-MM-dd HH:mm" with hasTime.
	 */
	public String getTime() {
		// The indices become a 1-based month and day; for example, year 74, month 2, day 7 gives
		// "2024-03-08".
		String date = String.format("%d-%02d-%02d", wv_year.getCurrentItem() + START_YEAR,
				wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
		if (hasTime) {
			date += String.format(" %02d:%02d", wv_hours.getCurrentItem(), wv_mins.getCurrentItem());
		}
		return date;
	}

	/**
	 * The whole numbers from min to max.
	 */
	public static class NumericAdapter implements WheelAdapter {
		private int min;
		private int max;

		public NumericAdapter(int min, int max) {
			this.min = min;
			this.max = max;
		}

		public int getItemsCount() {
			// Both ends are included: 1 to 12 gives 12 items, and getItem(0) is "1".
			return max - min + 1;
		}

		public String getItem(int index) {
			return String.valueOf(min + index);
		}

		public int getMaximumLength() {
			return Math.max(String.valueOf(min).length(), String.valueOf(max).length());
		}
	}
}
