/*
 * Tests the POS order screen using IsEmriTest's shared static state and helpers, brought in by
 * static import: servers, list, app, open, save, set and row. A throwaway IsEmriTest instance runs
 * startList before each test to fill that state. The tests cover the order of save checks, the
 * values written to both is_emirleri and pos_is_emirleri, and which POS-only fields each order
 * type shows. row() returns the requested columns joined with a "|" after each value.
 */
package com.belriza;

import static com.belriza.IsEmriTest.*;
import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J15: the POS order screen opened from the POS row's detail button (list set-up shared with IsEmriTest). */
@RunWith(RobolectricTestRunner.class)
public class PosIsEmriTest {
	@Before
	public void start() throws Exception {
		// The instance exists only to run its setup; the state it fills is static, and this class
		// then uses it.
		new IsEmriTest().startList();
	}

	@After
	public void stop() {
		servers.stop();
	}

	@Test
	public void closingNeedsNewSerialAndTerminalThenSavesBothTables() {
		PosIsEmriActivity a = open(PosIsEmriActivity.class, "100001");
		// Save checks the new serial first and then the new terminal, so each missing field is
		// reported in turn.
		save(a, "Lütfen POS yeni seri no giriniz.");
		set(a, R.id.editTextYeniSeriNo, "CD87654321");
		save(a, "Lütfen POS yeni terminal no giriniz.");
		set(a, R.id.editTextYeniTerminalNo, "T0009999");
		((Spinner) a.findViewById(R.id.spinnerKapatmaTuru)).setSelection(1);
		for (int box : new int[] {R.id.checkBoxKilometre, R.id.checkBoxArizaliTeslim, R.id.checkBoxGsmPos})
			a.findViewById(box).performClick();
		set(a, R.id.editTextGsmPos, "5321234567");
		set(a, R.id.editTextCozumTarihi, "2013/06/10");
		set(a, R.id.editTextCozumSaati, "11:00");
		set(a, R.id.editTextAciklama, "Cihaz değiştirildi.");
		save(a, "İş emri kaydedildi.");
		// barkod keeps the order's existing serial, not the new serial that was typed.
		assertEquals("kapatildi|KAPALI|0|AB12345678|",
				row("is_emirleri", "100001", "kapatildi", "kapatma_turu", "kilometre", "barkod"));
		// The ten-digit GSM number is stored formatted as "(532) 123-4567".
		assertEquals("CD87654321|T0009999|ARIZALI|ADAPTORALINDI|(532) 123-4567|", row("pos_is_emirleri", "100001",
				"yeni_seri_no", "yeni_terminal_no", "pos_arizali", "adaptor", "gsm_no"));
	}

	@Test
	public void fullAppointmentStoresNoCloseType() {
		PosIsEmriActivity a = open(PosIsEmriActivity.class, "100001");
		set(a, R.id.editTextYeniSeriNo, "CD87654321");
		set(a, R.id.editTextYeniTerminalNo, "T0009999");
		set(a, R.id.editTextRandevuTarihi, "2013/06/20");
		set(a, R.id.editTextRandevuSaati, "14:00");
		set(a, R.id.editTextAciklama, "Müşteri yarın gelin dedi.");
		save(a, "İş emri kaydedildi.");
		// An appointment without a close type stores its date and leaves kapatma_turu empty.
		assertEquals("kapatildi|2013/06/20||", row("is_emirleri", "100001", "kapatildi", "randevu_tarihi", "kapatma_turu"));
	}

	@Test
	public void newPosRowsShowForExchangeReturnAndInstallOnly() {
		PosIsEmriActivity a = null;
		// Each pair holds an order type and the expected visibility of the new-serial row and the
		// faulty-delivery box.
		for (String[] c : new String[][] {{"ADEGISIM", "true true"}, {"IADE", "true true"}, {"KURMA", "true false"},
				{"ARIZA", "false false"}}) {
			BelriZaDatabaseHelper db = new BelriZaDatabaseHelper(app).open();
			// The type is written straight to the table; pausing and resuming the list before
			// opening lets the screen read the changed row.
			db.updateValuesInTable("is_emirleri", "100001", new String[] {"is_emri_tipi"}, new String[] {c[0]});
			db.close();
			list.pause().resume();
			a = open(PosIsEmriActivity.class, "100001");
			assertEquals(c[0], c[1], a.findViewById(R.id.linearLayoutYeniSeriNo).isShown() + " "
					+ a.findViewById(R.id.checkBoxArizaliTeslim).isShown());
		}
		// After the loop the order has the last type with nothing filled in, and the first failing
		// check is the close type.
		save(a, "Lütfen kapatma türünü seçiniz.");
	}
}
