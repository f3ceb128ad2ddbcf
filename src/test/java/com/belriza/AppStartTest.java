/*
 * Robolectric test of the launch path. It resolves the package's launch intent and builds that
 * activity, then checks that it is ActivationActivity. It then enters one wrong key and three
 * malformed keys, checking the toast each one gives and that no activity is started. Fresh
 * SoapServers run around each test.
 */
package com.belriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.SoapServers;

/** The app's start as its host does it (README), and J1: the licence check refuses bad keys. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private SoapServers servers;

	@Before
	public void startServers() throws Exception {
		servers = SoapServers.start();
	}

	@After
	public void stopServers() {
		servers.stop();
	}

	@Test
	public void launcherRefusesWrongAndMalformedKeys() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher class is read from the launch intent's component rather than named in the
		// test, so the test follows the manifest.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume, as a launch would.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		assertEquals(ActivationActivity.class, activity.getClass());
		// Printed only for whoever reads the test output; nothing is asserted on it.
		System.out.println("Launcher screen: " + activity.getTitle() + " - "
				+ ((android.widget.TextView) activity.findViewById(R.id.textView1)).getText());

		EditText key = (EditText) activity.findViewById(R.id.editTextActivationCode);
		// The first key has the right shape, so it reaches the verifier and is refused there; the
		// other three stop at the 16-digit check.
		String[][] cases = {{"1234567890123456", "Geçersiz aktivasyon anahtarı."},
				{"12345", "Aktivasyon anahtarı 16 haneli bir sayı olmalıdır."},
				{"12345678901234ab", "Aktivasyon anahtarı 16 haneli bir sayı olmalıdır."},
				{"", "Aktivasyon anahtarı 16 haneli bir sayı olmalıdır."}};
		for (String[] c : cases) {
			key.setText(c[0]);
			activity.findViewById(R.id.buttonEnterActivationKey).performClick();
			assertEquals(c[1], TestSupport.lastToast());
			// Checked after every case, so LoginActivity is never opened by any of them.
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
	}
}
