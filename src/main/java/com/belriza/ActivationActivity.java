/*
 * Launcher activity that lets the app go further only with an accepted activation key. The typed
 * text is trimmed and must be exactly sixteen digits. It is then turned into an int array and
 * passed to BelriZaActivationKeyVerifier. Only a true result starts LoginActivity, which carries
 * on the appWidgetIds extra the launch intent arrived with. Every refusal is a long toast, and the
 * screen stays open.
 */
package com.belriza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Launcher screen. The typed 16-digit key is checked with BelriZaActivationKeyVerifier; only a
 * valid one opens LoginActivity, which gets the widget ids this screen was opened with.
 */
public class ActivationActivity extends Activity {
	private EditText activation_code;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activation_activity);
		activation_code = (EditText) findViewById(R.id.editTextActivationCode);
	}

	/**
	 * Runs when the enter-key button is clicked. It reports the first problem as a toast and
	 * starts nothing in that case.
	 */
	public void enterActivationKey(View view) {
		String key = activation_code.getText().toString().trim();
		// matches() must cover the whole string, so "12345", "12345678901234ab" and "" all get the
		// format toast without calling the verifier.
		if (!key.matches("[0-9]{16}")) {
			Toast.makeText(this, "Aktivasyon anahtarı 16 haneli bir sayı olmalıdır.", Toast.LENGTH_LONG).show();
			return;
		}
		// Each char minus '0' gives its digit, e.g. '7' (55) - '0' (48) = 7; the regex has already
		// limited every char to 0-9.
		int[] digits = new int[16];
		for (int i = 0; i < 16; i++)
			digits[i] = key.charAt(i) - '0';
		if (BelriZaActivationKeyVerifier.verifyActivationKey(digits)) {
			Intent i = new Intent(this, LoginActivity.class);
			// The ids are passed on unchanged; when the launch intent had no such extra,
			// getIntArrayExtra gives null and that null is what LoginActivity receives.
			i.putExtra("appWidgetIds", getIntent().getIntArrayExtra("appWidgetIds"));
			startActivity(i);
		} else {
			Toast.makeText(this, "Geçersiz aktivasyon anahtarı.", Toast.LENGTH_LONG).show();
		}
	}
}
