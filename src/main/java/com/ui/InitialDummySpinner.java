/*
 * Spinner subclass whose only addition is filling itself from a string array with the platform's
 * simple item layouts. The two constructors let it be built in code or from XML.
 */
package com.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

/**
 * A Spinner whose first item is the "Lütfen giriniz.." placeholder, meaning nothing is chosen yet.
 */
public class InitialDummySpinner extends Spinner {

	public InitialDummySpinner(Context context) {
		super(context);
	}

	public InitialDummySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the items; items[0] is the placeholder the callers put in, so position 0 means no choice. */
	public void setAdapterWithInitialDummy(String[] items, Context context) {
		// The array is shown exactly as given and nothing is inserted, so a caller that leaves out
		// the placeholder has its first real item treated as no choice.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setAdapter(adapter);
	}
}
