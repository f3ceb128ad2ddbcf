/*
 * Dialog for editing a copy of a text field the caller owns. The constructor stores the target
 * EditText, and onCreateView fills the dialog's own field with the target's current text. Only the
 * save button writes the edited text back before closing; cancel closes without touching the
 * target.
 */
package com.belriza;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

public class EditTextFragment extends DialogFragment
{
	public EditText activity_edittext;
	
	public EditTextFragment(EditText edit_text)
	{
		activity_edittext = edit_text;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		this.getDialog().setTitle("Açıklama");

		View v = inflater.inflate(R.layout.edittext_fragment, container, false);
		
		Button bt1 = (Button) v.findViewById(R.id.buttonCancel);
		Button bt2 = (Button) v.findViewById(R.id.buttonSave);
		final EditText et1 = (EditText) v.findViewById(R.id.editTextAciklama);
		// The target's text is copied in each time the view is built, so reopening the dialog
		// shows the last saved value.
		et1.setText(activity_edittext.getText().toString());
		
		bt1.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v)
			{
				dismiss();
			}
		});
		
		bt2.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v)
			{
				activity_edittext.setText(et1.getText().toString());
				dismiss();				
			}
		});
		
		return v;
	}

}
