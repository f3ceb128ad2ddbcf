/*
 * Toast with a custom view. The constructor inflates toast_layout, sets the text and keeps the
 * ImageView, so setImage can change the picture before show. The duration is always long.
 */
package com.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belriza.R;

/**
 * A toast showing a picture and a message, on layout toast_layout.
 */
public class FancyToastMessage {

	private Toast toast;
	private ImageView image;

	public FancyToastMessage(Context context, String text) {
		// Inflated without a parent; the Toast becomes the view's holder.
		View layout = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
		image = (ImageView) layout.findViewById(R.id.image);
		((TextView) layout.findViewById(R.id.text)).setText(text);

		toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
	}

	public void setImage(int resId) {
		image.setImageResource(resId);
	}

	public void show() {
		toast.show();
	}
}
