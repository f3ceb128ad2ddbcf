/*
 * Helpers for Robolectric tests: await runs the main looper until a condition holds or 20 seconds
 * pass, lastToast reads the newest toast's text whichever way it was built, and loggedIn writes
 * the preferences that the app reads as a logged-in user.
 */
package com.belriza;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belriza.utils.PreferenceConnector;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;

/** Shared test plumbing: waiting for SOAP replies, reading toasts, a logged-in user. */
final class TestSupport {

	/** SOAP replies come from a background thread: runs the main looper until done holds. */
	static void await(BooleanSupplier done) {
		// The deadline is 20 seconds from now; each pass idles the looper before testing done, so
		// callbacks posted from other threads have run when the condition is checked.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The text of the latest toast, plain or FancyToastMessage. */
	static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null)
			return null;
		View view = toast.getView();
		// A toast with a custom view gives the text of its child TextView with id text; a plain
		// toast has no view or no such child and falls back to Robolectric's recorded text.
		TextView text = view == null ? null : (TextView) view.findViewById(R.id.text);
		return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	static void awaitToast(String text) {
		await(() -> text.equals(lastToast()));
	}

	/** What a successful login stores. */
	static void loggedIn(Context context) {
		PreferenceConnector.setSharedPreferences(context,
				new String[] {"KullaniciAdi", "Sifre", "ServisKodu", "RememberMe"},
				new String[] {"teknisyen", "1234", "S100", "False"});
	}
}
