/*
 * Robolectric tests of the work-order screen reached from the list. Before each test the SOAP
 * servers start, a logged-in state is prepared and ShowListActivity is built as it is after a
 * login. Each test then waits until three orders and the close types are loaded. Helpers open an
 * order's screen by clicking its row's detail button, read stored columns back from the database,
 * fill fields and press save while checking the toast. The tests cover the required closing
 * fields, appointments, pickers, photos, scanning, audio notes and the map result for a GPS order.
 */
package com.belriza;

import static com.belriza.TestSupport.lastToast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.database.Cursor;
import android.graphics.*;
import android.location.*;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.*;
import android.widget.*;

import com.ui.QuickAudioRecorder;

import java.io.*;
import java.lang.reflect.Field;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaRecorder;

import stub.SoapServers;

/** J9-J14: the work-order screen opened from the list's detail button. */
@RunWith(RobolectricTestRunner.class)
public class IsEmriTest {
	/**
	 * Static so the static helpers can reach them; reassigned before each test.
	 */
	static SoapServers servers;
	static ActivityController<ShowListActivity> list;
	static Application app;

	/** The list as the app saves it after a login. */
	@Before
	public void startList() throws Exception {
		servers = SoapServers.start();
		app = RuntimeEnvironment.getApplication();
		TestSupport.loggedIn(app);
		list = Robolectric.buildActivity(ShowListActivity.class,
				new Intent(app, ShowListActivity.class).putExtra("FromLoginActivity", "true")).setup();
		// The list loads in the background, so opening waits for both the three rows and the saved
		// close types that the closing spinners use.
		TestSupport.await(() -> list.get().list.getCount() == 3
				&& com.belriza.utils.PreferenceConnector.readString(app, "SorunluKapamaTipleri", null) != null);
	}

	@After
	public void stop() {
		servers.stop();
	}

	/** Clicks the detail button of that order's row and starts what it sends. */
	static <T extends Activity> T open(Class<T> screen, String order) {
		ListView rows = list.get().list;
		for (int i = 0; i < rows.getCount(); i++) {
			// getView builds a fresh row for each position, and clicking its detail button runs
			// the list's own handler.
			View row = rows.getAdapter().getView(i, null, rows);
			if (order.equals(((TextView) row.findViewById(R.id.textViewIsEmriNo)).getText().toString()))
				row.findViewById(R.id.imageViewDetay).performClick();
		}
		// Robolectric only records the started intent; the screen is built from it here, and the
		// record is cleared for the next open.
		Intent detail = shadowOf(list.get()).getNextStartedActivity();
		shadowOf(list.get()).clearNextStartedActivities();
		return Robolectric.buildActivity(screen, detail).setup().get();
	}

	static String row(String table, String order, String... columns) {
		BelriZaDatabaseHelper db = new BelriZaDatabaseHelper(app).open();
		Cursor c = db.getFromTable(table, columns, order);
		String s = "";
		// Each column's text is followed by "|", so the values "a" and "" give "a||" and an empty
		// column stays visible in the asserts.
		for (int i = 0; i < columns.length; i++)
			s += c.getString(i) + "|";
		c.close();
		db.close();
		return s;
	}

	static void set(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Presses done and checks the toast it shows, which is how each validation step is observed.
	 */
	static void save(Activity a, String message) {
		a.findViewById(R.id.buttonDone).performClick();
		assertEquals(message, lastToast());
	}

	@Test
	public void closingNeedsEachFieldThenMarksTheOrderClosed() {
		IsEmriActivity a = open(IsEmriActivity.class, "100003");
		Spinner type = (Spinner) a.findViewById(R.id.spinnerKapatmaTuru);
		// Each save reports only the first missing item, so the fields are filled one at a time in
		// the order the screen checks them.
		save(a, "Lütfen kapatma türünü seçiniz.");
		// Position 2 asks for a problematic close type; position 1 is the plain close this test
		// saves.
		type.setSelection(2);
		save(a, "Lütfen sorunlu kapatma tipini seçiniz.");
		type.setSelection(1);
		save(a, "Kilometre bilgisi girmediniz. Yok ise, yok seçeneğini tıklayınız.");
		set(a, R.id.editTextKilometre, "1234");
		save(a, "Lütfen çözüm tarihi seçiniz.");
		set(a, R.id.editTextCozumTarihi, "2013/06/12");
		save(a, "Lütfen çözüm saati seçiniz.");
		set(a, R.id.editTextCozumSaati, "10:30");
		set(a, R.id.editTextAciklama, "Kart değişti.");
		// "Kart değişti." (13 chars) is refused and "Anakart değişti." (16 chars) accepted below,
		// so the minimum length lies between.
		save(a, "Yeterli uzunlukta açıklama girmediniz.");
		set(a, R.id.editTextAciklama, "Anakart değişti.");
		save(a, "İş emri kaydedildi.");
		assertTrue(a.isFinishing());
		// barkod was never typed, so it is the value stored for the order when the list was
		// loaded.
		assertEquals("kapatildi|KAPALI|1234|2013/06/12|10:30|Anakart değişti.|YK98765432|",
				row("is_emirleri", "100003", "kapatildi", "kapatma_turu", "kilometre", "cozum_tarihi", "cozum_saati",
						"aciklama", "barkod"));
	}

	@Test
	public void fullAppointmentSavesWithoutClosingData() {
		IsEmriActivity a = open(IsEmriActivity.class, "100003");
		set(a, R.id.editTextRandevuTarihi, "2013/06/20");
		// A date without a time and a time without a date are each refused.
		save(a, "Lütfen randevu saatini de giriniz.");
		set(a, R.id.editTextRandevuTarihi, "");
		set(a, R.id.editTextRandevuSaati, "14:00");
		save(a, "Lütfen randevu tarihini de giriniz.");
		set(a, R.id.editTextRandevuTarihi, "2013/06/20");
		// The screen refreshes its fields' states on window focus, so the test calls this
		// directly; with a full appointment the solution date is then disabled.
		a.onWindowFocusChanged(true);
		assertFalse(a.findViewById(R.id.editTextCozumTarihi).isEnabled());
		set(a, R.id.editTextAciklama, "Müşteri yarın gelin dedi.");
		save(a, "İş emri kaydedildi.");
		// Solution date and close type stay empty: an appointment is saved without closing data,
		// yet the order is still marked kapatildi.
		assertEquals("kapatildi|2013/06/20|14:00|||", row("is_emirleri", "100003", "kapatildi", "randevu_tarihi",
				"randevu_saati", "cozum_tarihi", "kapatma_turu"));
	}

	static DialogFragment picker(Activity a, int field, String tag) {
		a.findViewById(field).performClick();
		// Idling the main looper lets the fragment transaction commit, so the dialog can be found
		// by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		return (DialogFragment) ((IsEmriActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
	}

	@Test
	public void pickersWriteDateTimeAndTextOnSaveOnly() {
		IsEmriActivity a = open(IsEmriActivity.class, "100003");
		DatePickerDialog date = (DatePickerDialog) picker(a, R.id.editTextCozumTarihi, "datePicker").getDialog();
		// Month 11 is December in the 0-based picker, and DatePickerFragment adds one, giving
		// 2013/12/05.
		date.updateDate(2013, 11, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TimePickerDialog time = (TimePickerDialog) picker(a, R.id.editTextCozumSaati, "timePicker").getDialog();
		// 9 and 7 are written by TimePickerFragment as 09:07.
		time.updateTime(9, 7);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("2013/12/05 09:07", ((TextView) a.findViewById(R.id.editTextCozumTarihi)).getText() + " "
				+ ((TextView) a.findViewById(R.id.editTextCozumSaati)).getText());
		// Cancel runs first, then save; only the saved text reaches the field, so the final text
		// carries buttonSave's id.
		for (int button : new int[] {R.id.buttonCancel, R.id.buttonSave}) {
			View text = picker(a, R.id.editTextAciklama, "textPicker").getView();
			((TextView) text.findViewById(R.id.editTextAciklama)).setText("Yazılan " + button);
			text.findViewById(button).performClick();
			// Lets the dialog's dismissal and the field update run before the next round.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Yazılan " + R.id.buttonSave, ((TextView) a.findViewById(R.id.editTextAciklama)).getText().toString());
	}

	/**
	 * The media scanner that sdk 30+ asks to turn a camera intent's file URI into its own (for apps targeting
	 * sdk < 30, Intent.maybeConvertFileToContentUri); it hands back the file's URI.
	 */
	public static class Media extends ContentProvider {
		public Bundle call(String m, String a, Bundle e) {
			// The passed bundle is replaced; the file path arrives as the arg and goes back as a
			// file URI under EXTRA_STREAM.
			e = new Bundle();
			e.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(a)));
			return e;
		}
		/**
		 * The remaining ContentProvider methods only satisfy the abstract class and return empty
		 * values.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void photoGoesToNumberedFileUpToThree() throws Exception {
		// Registered under MediaStore's authority, so the camera intent's file URI comes through
		// the conversion unchanged.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		IsEmriActivity a = open(IsEmriActivity.class, "100003");
		// The first photo of order 100003 gets number 0.
		a.findViewById(R.id.testButton1).performClick();
		IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		File photos = new File(Environment.getExternalStorageDirectory(), "BelriZa/Photos");
		File photo = new File(photos, "100003-0.jpg");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(Uri.fromFile(photo), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		try (OutputStream out = new FileOutputStream(photo)) {
			// The test writes a 3000x2000 PNG where the camera would, and the result handler must
			// shrink it.
			Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photo.getPath(), size);
		// 3000x2000 is halved twice to 750x500 by IO.compressImageFile's power-of-two sampling.
		assertEquals(750 * 500, size.outWidth * size.outHeight);
		a.onWindowFocusChanged(true);
		CheckBox box = (CheckBox) a.findViewById(R.id.checkBoxPhoto);
		// The box shows the photo count in parentheses, here 1.
		assertTrue(box.isChecked() && box.getText().toString().endsWith("(1)"));
		// Two more matching files make three, the limit, so the next tap is refused without
		// starting the camera.
		new File(photos, "100003-1.jpg").createNewFile();
		new File(photos, "100003-2.jpg").createNewFile();
		a.findViewById(R.id.testButton1).performClick();
		assertEquals("Bir iş emri için en fazla 3 fotoğraf çekebilirsiniz.", lastToast());
		assertNull(shadowOf(a).getNextStartedActivityForResult());
	}

	@Test
	public void withoutCameraOrScannerAppTheButtonsSaySoOrOfferTheMarket() {
		IsEmriActivity a = open(IsEmriActivity.class, "100003");
		// The camera feature was not switched on in this test, so the photo button only shows a
		// toast.
		a.findViewById(R.id.testButton1).performClick();
		assertEquals("Cihazınızda kamera yüklü değil.", lastToast());
		a.findViewById(R.id.testButton2).performClick();
		// With no scanner package installed, the scan button opens the store page for that package
		// instead.
		Intent market = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " market://details?id=com.google.zxing.client.android",
				market.getAction() + " " + market.getData());
	}

	@Test
	public void scannedCodeFillsSerialOrQrField() {
		PackageInfo scanner = new PackageInfo();
		scanner.packageName = "com.google.zxing.client.android";
		// Installing a package with the scanner's name is enough for the screen to start the scan
		// intent.
		shadowOf(app.getPackageManager()).installPackage(scanner);
		IsEmriActivity a = open(IsEmriActivity.class, "100003");
		TextView serial = (TextView) a.findViewById(R.id.editTextBarcodeNo), qr = (TextView) a.findViewById(R.id.textViewQRCode);
		// Both formats go to the serial field, while a QR_CODE also fills the QR text and shows it
		// in place of the serial field.
		for (String format : new String[] {"EAN_13", "QR_CODE"}) {
			a.findViewById(R.id.testButton2).performClick();
			IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
			assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
			shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK,
					new Intent().putExtra("SCAN_RESULT", "kod " + format).putExtra("SCAN_RESULT_FORMAT", format));
			assertEquals("kod " + format, serial.getText().toString());
		}
		assertEquals("kod QR_CODE", qr.getText().toString());
		assertTrue(qr.isShown() && !serial.isShown());
		set(a, R.id.editTextRandevuTarihi, "2013/06/20");
		set(a, R.id.editTextRandevuSaati, "14:00");
		set(a, R.id.editTextAciklama, "QR kodu okutuldu, randevu verildi.");
		save(a, "İş emri kaydedildi.");
		// The saved barkod is the text of the last scan.
		assertEquals("kod QR_CODE|", row("is_emirleri", "100003", "barkod"));
	}

	@Test
	public void audioNoteRecordsWhereTheBoxLooks() throws Exception {
		IsEmriActivity a = open(IsEmriActivity.class, "100003");
		a.findViewById(R.id.testButton3).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		((ViewGroup) popup.getContentView().findViewById(R.id.tracks)).getChildAt(0).performClick();
		// The static recorder is read by reflection, since the popup gives no other way to reach
		// the recording.
		Field field = QuickAudioRecorder.class.getDeclaredField("recorder");
		field.setAccessible(true);
		ShadowMediaRecorder recorder = shadowOf((android.media.MediaRecorder) field.get(null));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		File note = new File(recorder.getOutputPath());
		// The note is named <order>.3gp in BelriZa/Audios.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "BelriZa/Audios/100003.3gp"), note);
		CheckBox box = (CheckBox) a.findViewById(R.id.checkBoxAudioNote);
		// No file has been created yet, so the box stays unchecked until the test creates one.
		assertFalse(box.isChecked());
		note.createNewFile();
		// The focus refresh checks for the file again, and now the box is ticked.
		a.onWindowFocusChanged(true);
		assertTrue(box.isChecked());
	}

	@Test
	public void mapLocationFillsLockedDescriptionOfGpsOrder() {
		// Order 100002 is a GPS-project order.
		IsEmriActivity a = open(IsEmriActivity.class, "100002");
		TextView text = (TextView) a.findViewById(R.id.editTextAciklama);
		// For this order the map button is shown and the description field cannot be typed in.
		assertTrue(a.findViewById(R.id.buttonOpenMap).isShown() && !text.isEnabled());
		((Spinner) a.findViewById(R.id.spinnerKapatmaTuru)).setSelection(2);
		((Spinner) a.findViewById(R.id.spinnerSorunluKapaliTipleri)).setSelection(3);
		// Ticks the no-kilometre option instead of typing a value.
		a.findViewById(R.id.checkBoxKilometre).performClick();
		set(a, R.id.editTextCozumTarihi, "2013/06/11");
		set(a, R.id.editTextCozumSaati, "15:00");
		// The locked description has no coordinates yet, so save asks for the location.
		save(a, "LOKASYON (GPS) koordinatları hatalı tekrardan seçiniz");
		a.findViewById(R.id.buttonOpenMap).performClick();
		IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
		// The map screen is built from the intent the button started for a result.
		map_activity map = Robolectric.buildActivity(map_activity.class, open.intent).setup().get();
		map.findViewById(R.id.btnCheckLocation).performClick();
		// No last known location exists yet, so the map screen toasts and stays open.
		assertEquals("Lokasyon bilgisi alınamadı.", lastToast());
		assertFalse(map.isFinishing());
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		String provider = manager.getBestProvider(new Criteria(), false);
		Location here = new Location(provider);
		here.setLatitude(39.9);
		here.setLongitude(32.85);
		// The provider is enabled and given a last fix at 39.9, 32.85.
		shadowOf(manager).setProviderEnabled(provider, true);
		shadowOf(manager).setLastKnownLocation(provider, here);
		map.findViewById(R.id.btnCheckLocation).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		// The map screen's result is handed back to the order screen as if the map screen had
		// returned.
		shadowOf(a).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
		assertEquals("LOKASYON : GÜNEŞ MARKET 39.9, 32.85", text.getText().toString());
		save(a, "İş emri kaydedildi.");
		// Position 3 of the problematic close types stores its name, "Adres bulunamadı", and the
		// description keeps the returned coordinates.
		assertEquals("kapatildi|SKAPALI|Adres bulunamadı|LOKASYON : GÜNEŞ MARKET 39.9, 32.85|",
				row("is_emirleri", "100002", "kapatildi", "kapatma_turu", "sorunlu_kapali_tipi", "aciklama"));
	}
}
