/*
 * Builds a themed date picker dialog. Its initial day is parsed from a date string by DateUtils,
 * and the choice is limited to dates from DateUtils' minimum up to now. The dialog can be
 * cancelled by back or an outside touch, and its title and top padding come from resources.
 */
package com.qualatra.pill.pickers;

import android.app.DatePickerDialog;
import android.content.Context;

import com.qualatra.pill.R;
import com.qualatra.pill.utils.DateUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Style and display changes for the date picker dialog.
 */
public class PillDatePickerDialog extends DatePickerDialog {
	public PillDatePickerDialog(Context context, OnDateSetListener callBack,
			String date) {

		super(context, R.style.ThemeHoloLightDialogAlert, callBack, DateUtils
				.getYear(date), DateUtils.getMonth(date), DateUtils
				.getDay(date));

		Calendar pickerMin = DateUtils.getMinimumDate();
		// A new GregorianCalendar holds the current moment, so no later date can be picked.
		Calendar pickerMax = new GregorianCalendar();

		super.getDatePicker().setMinDate(pickerMin.getTimeInMillis());
		super.getDatePicker().setMaxDate(pickerMax.getTimeInMillis());

		super.setCancelable(true);

		super.setCanceledOnTouchOutside(true);

		super.setTitle(context.getString(R.string.pickers_date_picker_choose_date));
		
		int margin = (int) getContext().getResources().getDimension(
				R.dimen.button_margin);
		super.getDatePicker().setPadding(0, margin, 0, 0);
	}

}
