/*
 * Builds a drop-down popup from inflated layouts. The constructor inflates the frame and
 * configures the PopupWindow. addActionItem inflates one row per ActionItem into the tracks
 * container, and show opens the window under the anchor. Rows appear in the order they were added.
 * Each row's click runs the item's listener and then dismisses the window, so one popup serves one
 * choice.
 */
package com.quickaction;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belriza.R;

/**
 * A popup under its anchor view listing ActionItems (layouts quickaction and action_item). Tapping
 * an item runs its listener and closes the popup.
 */
public class QuickAction {

	/**
	 * The only value setAnimStyle recognises.
	 */
	private static final int ANIM_GROW_FROM_CENTER = 4;

	private final View anchor;
	private final LayoutInflater inflater;
	private final LinearLayout tracks;
	private final PopupWindow window;

	public QuickAction(View anchor) {
		this.anchor = anchor;
		inflater = LayoutInflater.from(anchor.getContext());
		// Inflated without a parent, since the PopupWindow becomes its container.
		View root = inflater.inflate(R.layout.quickaction, null);
		tracks = (LinearLayout) root.findViewById(R.id.tracks);
		// Shown under the anchor, so only the upper arrow points at it.
		root.findViewById(R.id.arrow_down).setVisibility(View.GONE);

		window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background lets a touch outside close the popup.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
		// Focusable, so the popup gets key events and e.g. Back closes it.
		window.setFocusable(true);
	}

	public void addActionItem(ActionItem item) {
		// Inflated against tracks with attachToRoot false, so the row gets that container's layout
		// params but is attached only by addView below.
		View view = inflater.inflate(R.layout.action_item, tracks, false);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		TextView title = (TextView) view.findViewById(R.id.title);

		if (item.getIcon() != null)
			icon.setImageDrawable(item.getIcon());
		else
			icon.setVisibility(View.GONE);
		if (item.getTitle() != null)
			title.setText(item.getTitle());
		else
			title.setVisibility(View.GONE);

		// Read once, so changing the ActionItem after it was added does not change this row.
		final View.OnClickListener listener = item.getOnClickListener();
		view.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (listener != null)
					listener.onClick(v);
				// Dismissed after the listener runs, even when there is no listener or the
				// listener opens something else, as QuickAudioRecorder's items do.
				window.dismiss();
			}
		});
		tracks.addView(view);
	}

	/** 4 grows the popup down from the anchor's centre; anything else keeps the platform's animation. */
	public void setAnimStyle(int style) {
		if (style == ANIM_GROW_FROM_CENTER)
			window.setAnimationStyle(R.style.Animations_PopDownMenu_Center);
		else
			window.setAnimationStyle(-1);
	}

	public void show() {
		// Shows the window below the anchor with whatever rows were added so far.
		window.showAsDropDown(anchor);
	}
}
