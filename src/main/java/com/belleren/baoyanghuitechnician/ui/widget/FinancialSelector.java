/*
 * Sets up three wheels inside a given picker view and reads them back. initDateTimePicker must run
 * before getSelect, since it finds and fills the wheels. Each wheel's index is offset from the
 * value it shows, and getSelect adds the same offsets back.
 */
package com.belleren.baoyanghuitechnician.ui.widget;

import android.view.View;

import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.ui.widget.time.WheelAdapter;
import com.belleren.baoyanghuitechnician.ui.widget.time.WheelMain;
import com.belleren.baoyanghuitechnician.ui.widget.time.WheelView;
import com.belleren.baoyanghuitechnician.util.BaseUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 财务明细选择: the year, month (1-12) and income type wheels of the financial_picker layout.
 */
public class FinancialSelector {
	/**
	 * First year on the year wheel; index i shows START_YEAR + i, up to the current year.
	 */
	private static final int START_YEAR = 2000;

	private View view;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_type;
	/**
	 * Applied to all three wheels only when set to a positive value before initDateTimePicker.
	 */
	public int mTextSize;

	public FinancialSelector(View view) {
		this.view = view;
	}

	public void initDateTimePicker(int year, int month, final String[] types, int typeIndex) {
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new WheelMain.NumericAdapter(START_YEAR, BaseUtil.getNowYear()));
		wv_year.setLabel("年");
		// Example: the year START_YEAR + 5 becomes index 5, and month 3 becomes index 2.
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new WheelMain.NumericAdapter(1, 12));
		// Cyclic, so scrolling past 12 wraps around to 1.
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		wv_month.setCurrentItem(month - 1);

		wv_type = (WheelView) view.findViewById(R.id.input_type);
		wv_type.setAdapter(new WheelAdapter() {
			public int getItemsCount() {
				return types.length;
			}

			public String getItem(int index) {
				return types[index];
			}

			public int getMaximumLength() {
				int max = 0;
				for (String type : types) {
					max = Math.max(max, type.length());
				}
				return max;
			}
		});
		wv_type.setCurrentItem(typeIndex);

		if (mTextSize > 0) {
			wv_year.setTextSize(mTextSize);
			wv_month.setTextSize(mTextSize);
			wv_type.setTextSize(mTextSize);
		}
	}

	/**
	 * The chosen "year", "month" (1-12) and "income_type" (index into the types).
	 */
	public Map<String, Integer> getSelect() {
		Map<String, Integer> select = new HashMap<String, Integer>();
		select.put("year", wv_year.getCurrentItem() + START_YEAR);
		select.put("month", wv_month.getCurrentItem() + 1);
		select.put("income_type", wv_type.getCurrentItem());
		return select;
	}
}
