/*
 * Covers ShowListActivity's list loading, row icons, refresh upload, version warning and
 * order-date parsing. start() runs stub servers and logs in. open(n) builds the activity as login
 * does, waits for n rows and only then opens the database helper, so tests read or change the
 * tables the activity filled. close() marks an order closed directly in is_emirleri, the way a
 * save would. Refresh then sends closed orders and photos, which the stub records in closures()
 * and uploads().
 */
package com.belriza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.belriza.utils.IO;
import com.belriza.utils.PreferenceConnector;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TimeZone;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.SoapServers;

/** J3 the work-order list, J4 its refresh, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ShowListTest {
	private SoapServers servers;
	private final Application app = RuntimeEnvironment.getApplication();
	private final BelriZaDatabaseHelper db = new BelriZaDatabaseHelper(app);

	@Before
	public void start() throws Exception {
		servers = SoapServers.start();
		TestSupport.loggedIn(app);
	}

	@After
	public void stop() {
		servers.stop();
	}

	/** ShowListActivity as login opens it, once its list of n orders has come. */
	private ShowListActivity open(int n) {
		Intent i = new Intent(app, ShowListActivity.class).putExtra("FromLoginActivity", "true");
		ShowListActivity a = Robolectric.buildActivity(ShowListActivity.class, i).setup().get();
		// The database is opened only after the rows arrive, so the tables already hold the
		// server's orders.
		TestSupport.await(() -> a.list.getAdapter().getCount() == n);
		db.open();
		return a;
	}

	/** The row view of that order, built into convertView as the ListView reuses rows, or new. */
	private View row(ShowListActivity a, String number, View convertView) {
		// Asks the adapter for the row at that order's position, passing convertView through so
		// reuse can be tested; throws naming the number if no such order exists.
		for (int i = 0; i < a.list.getCount(); i++)
			if (((IsEmri) a.list.getItemAtPosition(i)).getIs_emri_no().equals(number))
				return a.list.getAdapter().getView(i, convertView, a.list);
		throw new AssertionError(number);
	}

	private View row(ShowListActivity a, String number) {
		return row(a, number, null);
	}

	private static void icon(View row, int id, int drawable) {
		ImageView v = (ImageView) row.findViewById(id);
		// A drawable of 0 means the icon must be INVISIBLE; otherwise it must be visible and built
		// from that resource.
		assertEquals(drawable == 0 ? View.INVISIBLE : View.VISIBLE, v.getVisibility());
		if (drawable != 0)
			assertEquals(drawable, shadowOf(v.getDrawable()).getCreatedFromResId());
	}

	/** Marks an order closed as IsEmriActivity's save does, with that problematic close type. */
	private void close(String number, String type) {
		db.updateValuesInTable("is_emirleri", number, new String[] {"kapatildi", "kapatma_turu", "sorunlu_kapali_tipi"},
				new String[] {"kapatildi", IsEmri.KAPATMA_TURU_SORUNLU_KAPALI, type});
	}

	@Test
	public void listShowsTheUsersOrdersWithTheirIcons() {
		ShowListActivity a = open(3);
		// The server's problem-close types are stored as one preference, joined with ";".
		assertEquals("Müşteri işyerinde yok;Cihaz teslim edilmedi;Adres bulunamadı",
				PreferenceConnector.readString(app, "SorunluKapamaTipleri", null));
		assertEquals(3, db.getAllIsEmri().size());
		// The POS order's old terminal number comes from the pos_is_emirleri row linked to it.
		assertEquals("T0001234", db.getPosIsEmri(db.getIsEmriListWhere("_is_emri_no", "100001").get(0)).getEski_terminal_no());

		View pos = row(a, "100001"), kurma = row(a, "100002"), acil = row(a, "100003");
		icon(pos, R.id.imageView1, 0);
		icon(acil, R.id.imageView1, R.drawable.ic_acil);
		icon(pos, R.id.imageView2, 0);
		icon(kurma, R.id.imageView2, R.drawable.ic_kurma);
		icon(acil, R.id.imageView2, R.drawable.ic_ariza);
		icon(pos, R.id.imageView4, 0);
		icon(kurma, R.id.imageView4, R.drawable.ic_call);
		icon(acil, R.id.imageView4, 0);
		icon(pos, R.id.imageViewSla, R.drawable.ic_sla_red);
		icon(acil, R.id.imageViewSla, R.drawable.ic_sla_orange);
		icon(kurma, R.id.imageViewSla, R.drawable.ic_sla_green);
	}

	@Test
	public void reusedRowOfAnOrderWithoutPhoneHidesThePhone() {
		ShowListActivity a = open(3);
		View reused = row(a, "100002");
		// assertSame shows the adapter filled the passed view, which must then hide the phone
		// views set for the previous order.
		assertSame(reused, row(a, "100003", reused));
		assertEquals(View.GONE, reused.findViewById(R.id.textViewTelefon).getVisibility());
		assertEquals(View.GONE, reused.findViewById(R.id.textViewTelefonInfo).getVisibility());
		icon(reused, R.id.imageView4, 0);
	}

	@Test
	public void emptyServerListSaysSoAndClearsBothTables() {
		open(3);
		// Switching the stored credentials makes the next list fetch return no orders for that
		// user.
		PreferenceConnector.setSharedPreferences(app, new String[] {"KullaniciAdi", "Sifre", "ServisKodu"},
				new String[] {"teknisyen2", "5678", "S200"});
		open(0);
		TestSupport.awaitToast("Kayıtlı iş emriniz bulunmamaktadır.");
		assertTrue(db.getAllIsEmri().isEmpty());
		// An empty answer also clears the POS table, not just is_emirleri.
		assertEquals(0, db.getFromTable("pos_is_emirleri", BelriZaDatabaseHelper.POSISEMRI_COLUMNS, "100001").getCount());
	}

	@Test
	public void refreshSendsClosedOrdersAndPhotosThenFetchesTheRest() throws Exception {
		ShowListActivity a = open(3);
		close("100003", "Lütfen giriniz..");
		close("100001", "Lütfen giriniz..");
		byte[] photo = {1, 2, 3};
		// The photo file for image name "100003-0" is expected to upload as "100003-0.jpg" with
		// the same bytes.
		Files.write(IO.createImageFile("100003-0").toPath(), photo);
		a.findViewById(R.id.buttonRefresh).performClick();
		// Once both closed orders are sent, only the still-open order is fetched back.
		TestSupport.await(() -> a.list.getCount() == 1 && servers.uploads().containsKey("100003-0.jpg"));
		assertEquals("100002", ((IsEmri) a.list.getItemAtPosition(0)).getIs_emri_no());
		Map<String, Map<String, String>> sent = servers.closures();
		assertEquals(2, sent.size());
		// A POS order's closure carries its old serial and terminal from the POS table.
		assertEquals("AB12345678", sent.get("100001").get("EskiSeriNo"));
		assertEquals("T0001234", sent.get("100001").get("EskiTerminalNo"));
		assertArrayEquals(photo, servers.uploads().get("100003-0.jpg"));
	}

	@Test
	public void newerVersionOnServerOnlyWarns() throws Exception {
		Path data = Files.createTempFile("data", ".txt");
		// Raising the version in the served data makes the server report a newer version than the
		// app.
		Files.writeString(data, Files.readString(Paths.get("stubs/server/data.txt")).replace("version 1", "version 2"));
		servers.stop();
		servers = SoapServers.start(data);
		ShowListActivity a = open(3);
		close("100003", "Lütfen giriniz..");
		a.findViewById(R.id.buttonRefresh).performClick();
		TestSupport.awaitToast("Uygulamanız güncel değil. Lütfen Android Market'den güncel versiyonu indiriniz...");
		// Calls run one at a time in order: once this one is answered, anything the warning sent was too.
		boolean[] done = {false};
		BelriZaAction.getLatestVersionCode(app, new Handler(Looper.getMainLooper(), m -> done[0] = true));
		TestSupport.await(() -> done[0]);
		// The warning stops the refresh: nothing is sent, the list is unchanged and the closed
		// order stays stored locally.
		assertTrue(servers.closures().isEmpty());
		assertEquals(3, a.list.getCount());
		assertEquals(1, db.getKapaliIsEmriListesi().size());
	}

	@Test
	public void closedOrderSendsTheCodeOfItsProblematicCloseType() {
		ShowListActivity a = open(3);
		close("100002", "Cihaz teslim edilmedi");
		close("100001", "Adres bulunamadı");
		close("100003", "Lütfen giriniz..");
		a.findViewById(R.id.buttonRefresh).performClick();
		TestSupport.await(() -> servers.closures().size() == 3);
		Map<String, Map<String, String>> sent = servers.closures();
		// Each problem-close label is sent as the code the server listed for it, and the prompt
		// text is sent as an empty string.
		assertEquals("SK02", sent.get("100002").get("SorunluKapatmaTuru"));
		assertEquals("SK03", sent.get("100001").get("SorunluKapatmaTuru"));
		assertEquals("", sent.get("100003").get("SorunluKapatmaTuru"));
	}

	@Test
	public void orderDateIsReadFromTheServersTextOrLeftUnset() {
		TimeZone zone = TimeZone.getDefault();
		// Tokyo is UTC+9, so offsets are converted visibly: 09:30+03:00 is 06:30 UTC and 15:30 in
		// Tokyo, 21:30Z is 06:30 the next day, and text with no offset is read as local time.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		try {
			String[][] good = {{"2013-06-10T09:30:00", "10/06/2013 - 09:30"},
					{"2013-06-10T09:30:00+03:00", "10/06/2013 - 15:30"},
					{"2013-06-10T09:30:00.5-05:00", "10/06/2013 - 23:30"},
					{"2013-06-10T21:30:00Z", "11/06/2013 - 06:30"}};
			for (String[] g : good) {
				IsEmri order = new IsEmri();
				order.setTarih(g[0]);
				assertEquals(g[0], g[1], order.getTarihString());
			}
			// A space instead of T, an impossible day, empty text and null all leave the date
			// unset rather than failing.
			for (String bad : new String[] {"2013-06-10 09:30", "2013-02-30T09:30:00", "", null}) {
				IsEmri order = new IsEmri();
				order.setTarih(bad);
				assertNull(bad, order.getTarih());
			}
		} finally {
			// The default zone is restored so other tests keep their own zone.
			TimeZone.setDefault(zone);
		}
	}
}
