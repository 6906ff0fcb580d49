/*
 * Thin DatePickerDialog subclass that passes the listener and initial date to the platform dialog,
 * with monthOfYear zero-based as in the platform API, and sets the title.
 */
package com.fm1031.app.widget;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * The app's date picker: a DatePickerDialog titled 选择日期 that reports the chosen date once,
 * when 确定 is pressed.
 */
public class MyDatePickerDialog extends DatePickerDialog {

	public MyDatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear,
			int dayOfMonth) {
		super(context, listener, year, monthOfYear, dayOfMonth);
		setTitle("选择日期");
	}
}
