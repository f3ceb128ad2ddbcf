/*
 * Time counterpart of DatePickerFragment. It opens the platform time picker on the current hour
 * and minute and writes the confirmed choice into the EditText passed at construction.
 */
package com.belriza;

import java.util.Calendar;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TimePicker;

/**
 * The platform's 24-hour time picker, starting at now; the picked time is written into the given
 * field as HH:mm.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

	private EditText edit_text;

	public TimePickerFragment(EditText edit_text) {
		this.edit_text = edit_text;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Calendar c = Calendar.getInstance();
		// The last argument true asks for a 24-hour picker, so onTimeSet receives hourOfDay in
		// 0-23 and no AM/PM.
		return new TimePickerDialog(getActivity(), this,
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
	}

	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Both parts are zero-padded, e.g. hour 9 and minute 7 become "09:07", the text IsEmriTest
		// expects.
		edit_text.setText(String.format("%02d:%02d", hourOfDay, minute));
	}
}
