/*
 * Dialog fragment that opens the platform date picker on today's date. When the user confirms,
 * onDateSet writes the chosen date into the EditText given to the constructor. That field is the
 * fragment's only state, and it holds the field from construction until the callback.
 */
package com.belriza;

import java.util.Calendar;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.EditText;

/**
 * The platform's date picker, starting at today; the picked date is written into the given field
 * as yyyy/MM/dd (e.g. 2013/12/25), which new Date(String) reads back as that day.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	private EditText edit_text;

	public DatePickerFragment(EditText edit_text) {
		this.edit_text = edit_text;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A fresh Calendar is set to the current date in the device's zone, so the picker always
		// opens on today and not on what the field already holds.
		final Calendar c = Calendar.getInstance();
		return new DatePickerDialog(getActivity(), this,
				c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	public void onDateSet(DatePicker view, int year, int month, int day) {
		// month counts from 0
		edit_text.setText(String.format("%04d/%02d/%02d", year, month + 1, day));
	}
}
