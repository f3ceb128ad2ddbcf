/*
 * Drives LoginActivity against stub SOAP servers that are started before each test and stopped
 * after it. login() types the user and password into the two text fields and clicks the button.
 * The result arrives asynchronously and is observed through the next started activity, the stored
 * preferences, or a toast awaited through TestSupport.
 */
package com.belriza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belriza.utils.PreferenceConnector;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.SoapServers;

/** J2: logging in, as ActivationActivity opens LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private SoapServers servers;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		servers = SoapServers.start();
	}

	@After
	public void stop() {
		servers.stop();
	}

	/**
	 * Builds a fresh activity on each call, so a second open reads whatever an earlier login
	 * stored.
	 */
	private LoginActivity open() {
		return Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
	}

	private void login(LoginActivity a, String user, String password) {
		a.textview1.setText(user);
		a.textview2.setText(password);
		a.findViewById(R.id.button1).performClick();
	}

	@Test
	public void rememberedLoginStoresUserAndOpensList() {
		LoginActivity a = open();
		((CheckBox) a.findViewById(R.id.checkBoxRememberMe)).setChecked(true);
		login(a, "teknisyen", "1234");
		// The login answer arrives asynchronously, so the test waits for the activity to be
		// started before it is taken.
		TestSupport.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ShowListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("true", next.getStringExtra("FromLoginActivity"));
		// With remember-me ticked, the user, password, the service code the server returned and
		// the flag are all stored as strings.
		String[][] stored = {{"KullaniciAdi", "teknisyen"}, {"Sifre", "1234"}, {"ServisKodu", "S100"}, {"RememberMe", "True"}};
		for (String[] s : stored)
			assertEquals(s[1], PreferenceConnector.readString(app, s[0], null));

		// A new LoginActivity fills its fields and checkbox from the stored values.
		LoginActivity again = open();
		assertEquals("teknisyen", again.textview1.getText().toString());
		assertEquals("1234", again.textview2.getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.checkBoxRememberMe)).isChecked());
	}

	@Test
	public void wrongUserServerFaultAndNoServerGiveTheirMessages() {
		LoginActivity a = open();
		login(a, "teknisyen", "yanlis");
		TestSupport.awaitToast("Geçersiz kullanıcı bilgisi. Kullanıcı adı ve şifrenizi kontrol ediniz.");
		// After a wrong password, failWith makes the stub fault the Login call, and the servers
		// are stopped last, so the three failures come in order on one screen.
		servers.failWith("Login");
		login(a, "teknisyen", "1234");
		TestSupport.awaitToast("HATA: BelriZa sunucu hatası.");
		servers.stop();
		login(a, "teknisyen", "1234");
		TestSupport.awaitToast("HATA: Cevap alınamadı. Lütfen bağlantınızı kontrol ediniz.");
		// No failure opens the list or stores a service code.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNull(PreferenceConnector.readString(app, "ServisKodu", null));
	}
}
