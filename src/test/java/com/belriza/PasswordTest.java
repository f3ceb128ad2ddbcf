/*
 * Opens PasswordActivity the way the list screen does: servers are started, the phone-state
 * permission is granted, the user is logged in, imageButton1 is clicked, and the activity is built
 * from the intent that click started. activation() fills the first tab's code and asks for a
 * password. smode() switches to the second tab, picks a spinner position, fills the receipt code,
 * number and date, then asks. Answers show in a result text view per tab and in toasts, which the
 * tests read through TestSupport.
 */
package com.belriza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.SoapServers;

/** J16: PasswordActivity's two tabs, their input checks and the servers' refusal. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
	private SoapServers servers;
	private PasswordActivity a;

	@Before
	public void open() throws Exception {
		servers = SoapServers.start();
		// Granted before either activity is built, so the phone-state reads in this flow are
		// allowed in the test.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
		TestSupport.loggedIn(RuntimeEnvironment.getApplication());
		ShowListActivity list = Robolectric.buildActivity(ShowListActivity.class).setup().get();
		list.findViewById(R.id.imageButton1).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		// Reusing the list's intent gives PasswordActivity exactly the extras the list sent.
		a = Robolectric.buildActivity(PasswordActivity.class, intent).setup().get();
	}

	@After
	public void stop() {
		servers.stop();
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void activation(String code) {
		((TextView) a.findViewById(R.id.editTextMaliNo)).setText(code);
		a.findViewById(R.id.buttonAktivasyonSifresiIste).performClick();
	}

	/**
	 * type is a spinner position; the first check case shows that position 0 is taken as no type
	 * chosen.
	 */
	private void smode(int type, String code, String no, String date) {
		((TabHost) a.findViewById(R.id.tabhost)).setCurrentTab(1); // the S-mode tab
		((Spinner) a.findViewById(R.id.spinnerSmoduSifreTipi)).setSelection(type);
		((TextView) a.findViewById(R.id.editTextFisKodu)).setText(code);
		((TextView) a.findViewById(R.id.editTextFisNumarasi)).setText(no);
		((TextView) a.findViewById(R.id.editText3SmoduTarih)).setText(date);
		a.findViewById(R.id.buttonSmoduSifresiIste).performClick();
	}

	@Test
	public void bothTabsShowServersRefusal() {
		activation("123456789012");
		// A well-formed 12-digit code still gets a refusal from the stub, which shows in the
		// result view.
		TestSupport.await(() -> text(R.id.textViewSifreDegeri).equals("Şifre alınamadı!"));
		smode(1, "12", "345", "2013/12/25");
		TestSupport.await(() -> text(R.id.textViewSmoduSifreDegeri).equals("Şifre alınamadı!"));
		assertEquals("HATA: !!! Girdiğiniz ANAHTAR Hatalı !!!", TestSupport.lastToast()); // FFAC got the unique id
		// After a refusal the result view is visible and holds the refusal text.
		assertEquals(View.VISIBLE, a.findViewById(R.id.textViewSmoduSifreDegeri).getVisibility());
	}

	@Test
	public void eachInputCheckGivesItsMessage() {
		// An 11-digit code is turned away by the length check before anything is shown.
		activation("12345678901");
		assertEquals("[Yetki Kodu] 12 hane olmalı", TestSupport.lastToast());
		// Each row holds a spinner position, code, number, date and the toast expected; position 1
		// wants a two-digit code, position 2 a three-digit one, and a blank number or date has its
		// own message.
		Object[][] cases = {{0, "12", "345", "2013/12/25", "Lütfen şifre tipini seçiniz."},
				{1, "123", "345", "2013/12/25", "FMUNLOCK10 için 2 hane fiş kodu girmelisiniz."},
				{2, "12", "345", "2013/12/25", "FMUNLOCK11 için 3 hane fiş kodu girmelisiniz."},
				{2, "123", "", "2013/12/25", "Lütfen fiş numarasını giriniz."},
				{1, "12", "345", "", "Lütfen tarihi giriniz."}};
		for (Object[] c : cases) {
			smode((Integer) c[0], (String) c[1], (String) c[2], (String) c[3]);
			assertEquals(c[4], TestSupport.lastToast());
		}
		// None of these rejected inputs makes either result view visible.
		assertEquals(View.GONE, a.findViewById(R.id.textViewSifreDegeri).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.textViewSmoduSifreDegeri).getVisibility());
	}

	@Test
	public void serverFaultAndNoAnswerShowRefusal() {
		// failWith makes the stub fault the GenerateKey call, so the activation tab shows the
		// server-fault toast and the refusal text.
		servers.failWith("GenerateKey");
		activation("123456789012");
		TestSupport.awaitToast("HATA: BelriZa sunucu hatası.");
		assertEquals("Şifre alınamadı!", text(R.id.textViewSifreDegeri));
		smode(1, "12", " ", "2013/12/25"); // a blank receipt number, which GFSMC refuses
		TestSupport.await(() -> text(R.id.textViewSmoduSifreDegeri).equals("Şifre alınamadı!"));
		// Once the refusal has arrived, the latest dialog is no longer showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// With the servers stopped, the third request gets no answer and the second tab keeps its
		// refusal text.
		servers.stop();
		smode(2, "123", "345", "2013/12/25");
		TestSupport.awaitToast("HATA: Cevap alınamadı. Lütfen bağlantınızı kontrol ediniz.");
		assertEquals("Şifre alınamadı!", text(R.id.textViewSmoduSifreDegeri));
	}
}
