/*
 * Drives three NumberPicker wheels in an inflated layout as a year, month and day picker.
 * initDateTimePicker must run before getTime: it finds the wheels, sets their ranges and start
 * values, and hooks year and month changes to updateDays. updateDays keeps the day wheel's maximum
 * equal to the length of the selected month, and getTime reads all three wheels.
 */
package com.telnenia.app.widget.date;

import android.view.View;
import android.widget.NumberPicker;

import com.telnenia.app.R;

import java.util.Calendar;

/**
 * 年、月、日三个滚轮组成的日期选择器（布局 timepicker）
 */
public class WheelMain {
	private static final int START_YEAR = 1900;

	private View view;
	private NumberPicker wv_year;
	private NumberPicker wv_month;
	private NumberPicker wv_day;
	/** 屏幕高度，由调用者设置（NumberPicker 自定文字大小，这里不用它） */
	public int screenheight;

	public WheelMain(View view) {
		this.view = view;
	}

	/**
	 * month 从 0 开始（与 Calendar.MONTH 相同）
	 */
	public void initDateTimePicker(int year, int month, int day) {
		wv_year = (NumberPicker) view.findViewById(R.id.year);
		wv_month = (NumberPicker) view.findViewById(R.id.month);
		wv_day = (NumberPicker) view.findViewById(R.id.day);

		wv_year.setMinValue(START_YEAR);
		wv_year.setMaxValue(Calendar.getInstance().get(Calendar.YEAR));
		wv_year.setValue(year);
		wv_month.setMinValue(1);
		wv_month.setMaxValue(12);
		wv_month.setValue(month + 1);
		wv_day.setMinValue(1);
		// The day maximum is set from the chosen year and month before the day is set, so for
		// example 29 is in range for February 2024.
		updateDays();
		wv_day.setValue(day);

		// 年、月变化时，日的范围随之变化（闰年、大小月）
		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		wv_year.setOnValueChangedListener(listener);
		wv_month.setOnValueChangedListener(listener);
	}

	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// clear() drops the current time fields, so the calendar sits on day 1 of the selected
		// month; getActualMaximum then gives 29 for February 2024 and 28 for February 2023.
		calendar.set(wv_year.getValue(), wv_month.getValue() - 1, 1);
		wv_day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 选中的日期，格式 yyyy-MM-dd
	 */
	public String getTime() {
		// The month wheel already holds 1 to 12, so no offset is needed; for example this returns
		// 2024-02-09.
		return String.format("%04d-%02d-%02d", wv_year.getValue(), wv_month.getValue(), wv_day.getValue());
	}
}
