/*
 * Shows one POS work order received in the launching Intent under "item", lets the field user fill
 * in closing, appointment, device-swap and note fields, and writes them back to the "is_emirleri"
 * and "pos_is_emirleri" tables keyed by the work order number. onCreate fills the views from the
 * PosIsEmri. onWindowFocusChanged then locks or unlocks the closing inputs depending on whether
 * both appointment fields are filled. saveIsEmri validates in a fixed order before updating both
 * tables. Camera, barcode scanner, pickers and audio recorder are started from view click
 * handlers, and photo and scan results return through onActivityResult. The database helper is
 * opened in onCreate, onResume and onActivityResult and closed in onPause and after a successful
 * save.
 */
package com.belriza;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belriza.utils.IO;
import com.belriza.utils.Logger;
import com.belriza.utils.PreferenceConnector;
import com.belriza.utils.SystemInfo;
import com.ui.FancyToastMessage;
import com.ui.InitialDummySpinner;
import com.ui.QuickAudioRecorder;

import java.io.File;

public class PosIsEmriActivity extends FragmentActivity {
	/**
	 * Request codes that onActivityResult uses to tell a camera result from a barcode result.
	 */
	private static final int CAMERA_REQUEST = 0;
	private static final int BARCODE_REQUEST = 1;
	/**
	 * Static so the file chosen in startTakePhotoActivity is still known when onActivityResult
	 * compresses it; all instances share it.
	 */
	private static File IMAGEFILE;
	private BelriZaDatabaseHelper datasource;
	private PosIsEmri pos_is_emri;
	private InitialDummySpinner spinner, spinner2;
	private TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9, tv10, tv11,
			tv12, tv13, tv14, tv15;
	private EditText et1, et2, et3, et4, et5, et6, et7, et8, et9;
	private CheckBox cb1, cb2, cb3, cb4, cb5, cb6;
	/**
	 * NUMBER_OF_IMAGES is re-read from disk before each use and also serves as the index suffix of
	 * the next photo file, so the three allowed photos get suffixes 0, 1 and 2.
	 */
	private static int MAX_NUMBER_OF_IMAGES = 3, NUMBER_OF_IMAGES;
	private LinearLayout ll1, ll2, ll3;
	private ScrollView sc1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fall_from_top, R.anim.hold);
		setContentView(R.layout.pos_is_emri_activity);
		Intent received_intent = getIntent();
		// The launching Intent must carry extras holding a serializable PosIsEmri under "item";
		// every view setup below dereferences it.
		pos_is_emri = (PosIsEmri) received_intent.getExtras().getSerializable(
				"item");

		datasource = new BelriZaDatabaseHelper(this);
		datasource.open();

		// TextViews
		tv1 = (TextView) findViewById(R.id.textViewIsEmriNo);
		tv2 = (TextView) findViewById(R.id.textViewOnem);
		tv3 = (TextView) findViewById(R.id.textViewRandevu);
		tv4 = (TextView) findViewById(R.id.textViewTarih);
		tv5 = (TextView) findViewById(R.id.textViewIsYeriNo);
		tv6 = (TextView) findViewById(R.id.textViewIsYeriAdi);
		tv7 = (TextView) findViewById(R.id.textViewIl);
		tv8 = (TextView) findViewById(R.id.textViewIsEmriTipi);
		tv9 = (TextView) findViewById(R.id.textViewDurum);
		tv10 = (TextView) findViewById(R.id.textViewMusteri);
		tv11 = (TextView) findViewById(R.id.textViewProje);
		tv12 = (TextView) findViewById(R.id.textViewSorunluKapaliTipleriInfo);
		tv13 = (TextView) findViewById(R.id.textViewEskiSeriNo);
		tv14 = (TextView) findViewById(R.id.textViewTerminalNo);
		tv15 = (TextView) findViewById(R.id.textViewMusteriAciklama);

		// Edittexts
		et1 = (EditText) findViewById(R.id.editTextCozumTarihi);
		et2 = (EditText) findViewById(R.id.editTextCozumSaati);
		et3 = (EditText) findViewById(R.id.editTextAciklama);
		et4 = (EditText) findViewById(R.id.editTextYeniSeriNo);
		et5 = (EditText) findViewById(R.id.editTextKilometre);
		et6 = (EditText) findViewById(R.id.editTextRandevuTarihi);
		et7 = (EditText) findViewById(R.id.editTextRandevuSaati);
		et8 = (EditText) findViewById(R.id.editTextGsmPos);
		et9 = (EditText) findViewById(R.id.editTextYeniTerminalNo);

		// Spinners
		spinner = (InitialDummySpinner) findViewById(R.id.spinnerKapatmaTuru);
		spinner2 = (InitialDummySpinner) findViewById(R.id.spinnerSorunluKapaliTipleri);

		// Checkboxes
		cb1 = (CheckBox) findViewById(R.id.checkBoxPhoto);
		cb2 = (CheckBox) findViewById(R.id.checkBoxKilometre);
		cb3 = (CheckBox) findViewById(R.id.checkBoxAudioNote);
		cb4 = (CheckBox) findViewById(R.id.checkBoxArizaliTeslim);
		cb5 = (CheckBox) findViewById(R.id.checkBoxAdaptorEksik);
		cb6 = (CheckBox) findViewById(R.id.checkBoxGsmPos);

		// Linear layouts
		ll1 = (LinearLayout) findViewById(R.id.linearLayoutYeniSeriNo);
		ll2 = (LinearLayout) findViewById(R.id.linearLayoutYeniTerminalNo);
		ll3 = (LinearLayout) findViewById(R.id.linearLayoutGsmPos);

		// Scrollview
		sc1 = (ScrollView) findViewById(R.id.scrollViewIsEmriActivity);

		// Index 0 is the placeholder; positions 1 and 2 are what getValueOfKapatmaTuruSpinner and
		// getPositionOfKapatmaTuru translate to and from the IsEmri constants.
		String[] close_types = { "Lütfen giriniz..", "Kapalı", "Sorunlu Kapalı" };
		// The placeholder is prepended to the ';'-separated preference so index 0 is again the
		// placeholder. For example, a stored "A;B" gives three items: placeholder, A, B. If the
		// preference is absent, Java concatenation turns null into the text "null", which becomes
		// the second item.
		String[] problematic_types = ("Lütfen giriniz.." + ";" + PreferenceConnector
				.readString(this, "SorunluKapamaTipleri", null)).split(";");

		// Initialize spinners
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 2 is "Sorunlu Kapalı"; only then are the problem-type label and spinner
				// shown, matching the save check that requires spinner2 in that case.
				if (position == 2) {
					tv12.setVisibility(View.VISIBLE);
					spinner2.setVisibility(View.VISIBLE);
				} else {
					tv12.setVisibility(View.GONE);
					spinner2.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				spinner2.setVisibility(View.GONE);
			}
		});
		spinner.setAdapterWithInitialDummy(close_types, this);
		spinner2.setAdapterWithInitialDummy(problematic_types, this);

		// Formats the GSM number as the user types it.
		et8.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

		// Set TextViews
		tv1.setText(pos_is_emri.getIs_emri_no().toString());
		tv2.setText(pos_is_emri.getOnem().toString());
		tv3.setText(pos_is_emri.getRandevu().toString());
		tv4.setText(pos_is_emri.getTarihString());
		tv5.setText(pos_is_emri.getIs_yeri_no().toString());
		tv6.setText(pos_is_emri.getIs_yeri_adi().toString());
		tv7.setText(pos_is_emri.getIl().toString());
		tv8.setText(pos_is_emri.getIs_emri_tipi().toString());
		tv9.setText(pos_is_emri.getDurum().toString());
		tv10.setText(pos_is_emri.getMusteri().toString());
		tv11.setText(pos_is_emri.getProje().toString());
		// ADEGISIM, DEGISIM and IADE show the faulty and adaptor checkboxes plus the new serial,
		// new terminal and GSM sections; KURMA shows only the three sections. saveIsEmri requires
		// the new serial and terminal only when those sections are shown.
		if (pos_is_emri.getIs_emri_tipi().equals("ADEGISIM")
				|| pos_is_emri.getIs_emri_tipi().equals("DEGISIM")
				|| pos_is_emri.getIs_emri_tipi().equals("IADE")) {
			cb4.setVisibility(View.VISIBLE);
			cb5.setVisibility(View.VISIBLE);
			ll1.setVisibility(View.VISIBLE);
			ll2.setVisibility(View.VISIBLE);
			ll3.setVisibility(View.VISIBLE);
		} else if (pos_is_emri.getIs_emri_tipi().equals("KURMA")) {
			ll1.setVisibility(View.VISIBLE);
			ll2.setVisibility(View.VISIBLE);
			ll3.setVisibility(View.VISIBLE);
		}
		// Skips both an empty description and the literal text "anyType{}".
		if (!pos_is_emri.getMusteri_aciklama().equals("")
				&& !pos_is_emri.getMusteri_aciklama().equals("anyType{}")) {
			tv15.setText(pos_is_emri.getMusteri_aciklama());
		}

		// Set Edittexts
		if (pos_is_emri.getCozum_tarihi() != null)
			et1.setText(pos_is_emri.getCozum_tarihi());
		// Values saved earlier are restored field by field, and only when non-null, so a fresh
		// order keeps the layout defaults.
		if (pos_is_emri.getCozum_saati() != null)
			et2.setText(pos_is_emri.getCozum_saati());
		if (pos_is_emri.getKapatma_turu() != null)
			spinner.setSelection(getPositionOfKapatmaTuru(pos_is_emri
					.getKapatma_turu()));
		if (pos_is_emri.getAciklama() != null)
			et3.setText(pos_is_emri.getAciklama());
		if (pos_is_emri.getEski_seri_no() != null)
			tv13.setText(pos_is_emri.getEski_seri_no());
		if (pos_is_emri.getEski_terminal_no() != null)
			tv14.setText(pos_is_emri.getEski_terminal_no());
		if (pos_is_emri.getKilometre() != null)
			et5.setText(pos_is_emri.getKilometre());
		if (pos_is_emri.getRandevu_tarihi() != null)
			et6.setText(pos_is_emri.getRandevu_tarihi());
		if (pos_is_emri.getRandevu_saati() != null)
			et7.setText(pos_is_emri.getRandevu_saati());
		// Matched by item text against the preference-built list; an unknown type falls back to
		// the placeholder.
		if (pos_is_emri.getSorunlu_kapali_tipi() != null)
			spinner2.setSelection(getPositionOfSorunluKapatmaTuru(pos_is_emri
					.getSorunlu_kapali_tipi()));
		if (pos_is_emri.getKapatma_turu() != null)
			spinner.setSelection(getPositionOfKapatmaTuru(pos_is_emri
					.getKapatma_turu()));
		if (pos_is_emri.getYeni_seri_no() != null)
			et4.setText(pos_is_emri.getYeni_seri_no());
		if (pos_is_emri.getYeni_terminal_no() != null)
			et9.setText(pos_is_emri.getYeni_terminal_no());
		// The GSM checkbox is checked and its field enabled only for a non-empty saved number; an
		// empty string leaves it unchecked.
		if (pos_is_emri.getGsm_no() != null) {
			et8.setText(pos_is_emri.getGsm_no());
			if (!pos_is_emri.getGsm_no().equals("")) {
				cb6.setChecked(true);
				et8.setEnabled(true);
			}
		}
		if (pos_is_emri.getAdaptor() != null) {
			// Mirrors getValueOfAdaptorCheckbox: only "ADAPTORALINMADI" checks the box.
			if (pos_is_emri.getAdaptor().equals("ADAPTORALINMADI"))
				cb5.setChecked(true);
		}
		if (pos_is_emri.getPos_arizali() != null) {
			// Mirrors getValueOfArizaliCheckbox: only "ARIZALI" checks the box.
			if (pos_is_emri.getPos_arizali().equals("ARIZALI"))
				cb4.setChecked(true);
		}
	}

	/**
	 * Check if device has camera. If there isn't one, notify user If it does,
	 * check the number of photos and start camera intent
	 */
	public void startTakePhotoActivity(View view) {
		if (SystemInfo.hasCamera(getApplicationContext())) {
			// The count is read from disk each time, so photos from earlier visits to this order
			// count toward the limit.
			NUMBER_OF_IMAGES = IO.getNumberOfImages(pos_is_emri);
			if (NUMBER_OF_IMAGES == MAX_NUMBER_OF_IMAGES) {
				FancyToastMessage message = new FancyToastMessage(this,
						"Bir iş emri için en fazla 3 fotoğraf çekebilirsiniz.");
				message.setImage(R.drawable.ic_ariza);
				message.show();
			} else {
				// The file name base is the order number, a dash and the current count; for order
				// 123 with two photos already taken it is "123-2".
				IMAGEFILE = IO.createImageFile(pos_is_emri.getIs_emri_no()
						.toString() + "-" + NUMBER_OF_IMAGES);
				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				// EXTRA_OUTPUT makes the camera write the full image into IMAGEFILE, which
				// onActivityResult then compresses.
				i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(IMAGEFILE));
				// The crop extra is added only when some activity resolves the crop action.
				if (SystemInfo.isIntentAvailable(getApplicationContext(),
						"com.android.camera.action.CROP")) {
					i.putExtra("crop", "true");
				}
				startActivityForResult(i, CAMERA_REQUEST);
			}
		} else {
			Toast.makeText(this, "Cihazınızda kamera yüklü değil.",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * If barcode scanner app is installed, this method starts an intent for
	 * retrieving a barcode If it isn't, the app redirects the user to play
	 * store in order to download the app
	 */
	public void startBarcodeReaderActivity(View v) {
		if (SystemInfo.isPackageInstalled(getApplicationContext(),
				"com.google.zxing.client.android")) {
			Intent intent = new Intent(
					"com.google.zxing.client.android.SCAN");
			intent.setPackage("com.google.zxing.client.android");
			// Restricts scanning to EAN-13; the text comes back under BARCODE_REQUEST and lands in
			// the new serial field.
			intent.putExtra("SCAN_MODE", "EAN_13");
			startActivityForResult(intent, BARCODE_REQUEST);
		} else {
			// Without the scanner, its store page is opened instead; no result comes back for this
			// case.
			Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri
					.parse("market://details?id=com.google.zxing.client.android"));
			startActivity(goToMarket);
		}
	}

	/**
	 * Show DatePickerFragment dialog
	 */
	public void showDatePickerDialog(View v) {
		// These picker handlers are meant for EditText views, which receive the chosen value; any
		// other view type throws ClassCastException at the cast.
		DialogFragment df = new DatePickerFragment((EditText) v);
		df.show(getSupportFragmentManager(), "datePicker");
	}

	/**
	 * Show TimePickerFragment dialog
	 */
	public void showTimePickerDialog(View v) {
		DialogFragment df = new TimePickerFragment((EditText) v);
		df.show(getSupportFragmentManager(), "timePicker");
	}

	/**
	 * Show EditTextFragment dialog
	 */
	public void showTextPickerDialog(View v) {
		DialogFragment df = new EditTextFragment((EditText) v);
		df.show(getSupportFragmentManager(), "textPicker");
	}

	/**
	 * Show the QuickAudioRecorder quick action anchored to the given view
	 */
	public void showAudioRecordQuickAction(View v) {
		// The recording is named after the order number plus ".3gp", the same name
		// updateAudioCheckBox checks for.
		QuickAudioRecorder par = new QuickAudioRecorder(pos_is_emri
				.getIs_emri_no() + ".3gp", this);
		par.show(v);
	}

	/**
	 * Validate input data. If it's alright move it to database
	 */
	public void saveIsEmri(View view) {
		// Only the first failing check is shown. isShown is false when the section or any ancestor
		// is hidden, so order types without swap sections skip these two checks.
		if (ll1.isShown() && et4.getText().toString().equals("")) {
			FancyToastMessage message = new FancyToastMessage(this,
					"Lütfen POS yeni seri no giriniz.");
			message.show();
		} else if (ll2.isShown() && et9.getText().toString().equals("")) {
			FancyToastMessage message = new FancyToastMessage(this,
					"Lütfen POS yeni terminal no giriniz.");
			message.show();
		} else if (!checkRandevuState()
				&& !et6.getText().toString().equals("")) {
			FancyToastMessage message = new FancyToastMessage(this,
					"Lütfen randevu saatini de giriniz.");
			message.show();
		} else if (!checkRandevuState()
				&& !et7.getText().toString().equals("")) {
			FancyToastMessage message = new FancyToastMessage(this,
					"Lütfen randevu tarihini de giriniz.");
			message.show();
		} else if (!checkRandevuState()
				&& spinner.getSelectedItemPosition() == 0) {
			FancyToastMessage message = new FancyToastMessage(this,
					"Lütfen kapatma türünü seçiniz.");
			message.show();
		} else if (!checkRandevuState()
				&& spinner.getSelectedItemPosition() == 2
				&& spinner2.getSelectedItemPosition() == 0) {
			FancyToastMessage message = new FancyToastMessage(this,
					"Lütfen sorunlu kapatma tipini seçiniz.");
			message.show();
		} else if (!checkRandevuState() && !cb2.isChecked()
				&& et5.getText().toString().equals("")) {
			FancyToastMessage message = new FancyToastMessage(
					this,
					"Kilometre bilgisi girmediniz. Yok ise, yok seçeneğini tıklayınız.");
			message.show();
		} else if (!checkRandevuState() && et1.getText().toString().equals("")) {
			FancyToastMessage message = new FancyToastMessage(this,
					"Lütfen çözüm tarihi seçiniz.");
			message.show();
		} else if (!checkRandevuState() && et2.getText().toString().equals("")) {
			FancyToastMessage message = new FancyToastMessage(this,
					"Lütfen çözüm saati seçiniz.");
			message.show();
		} else if (et3.getText().length() < 15) {
			FancyToastMessage message = new FancyToastMessage(this,
					"Yeterli uzunlukta açıklama girmediniz.");
			message.show();
		} else {
			// If everything is fine, update "is_emirleri" table
			datasource.updateValuesInTable(
					"is_emirleri",
					pos_is_emri.getIs_emri_no(),
					new String[] { "cozum_tarihi", "cozum_saati",
							"kapatma_turu", "aciklama", "kapatildi",
							"kilometre", "sorunlu_kapali_tipi",
							"randevu_tarihi", "randevu_saati", "barkod" },
					new String[] { et1.getText().toString(),
							et2.getText().toString(),
							getValueOfKapatmaTuruSpinner(),
							et3.getText().toString(), "kapatildi",
							et5.getText().toString(),
							spinner.getSelectedItemPosition() == 2 ? spinner2.getSelectedItem().toString() : "",
							et6.getText().toString(),
							et7.getText().toString(), tv13.getText().toString() });
			// Also pos_is_emirleri table
			datasource.updateValuesInTable(
					"pos_is_emirleri",
					pos_is_emri.getIs_emri_no(),
					new String[] { "yeni_terminal_no", "yeni_seri_no",
							"pos_arizali", "adaptor", "gsm_no" },
					new String[] { et9.getText().toString(),
							et4.getText().toString(),
							getValueOfArizaliCheckbox(),
							getValueOfAdaptorCheckbox(), et8.getText().toString() });
			// Both updates above pair column names and values by index, so a new column needs its
			// value at the same position. The barkod column receives the old serial shown in tv13,
			// and sorunlu_kapali_tipi stays empty unless close type 2 is chosen. The helper is
			// closed here and again by onPause.
			datasource.close();
			Toast.makeText(getApplicationContext(), "İş emri kaydedildi.",
					Toast.LENGTH_SHORT).show();
			// end activity
			onBackPressed();
		}
	}

	/**
	 * returns true if both appointment date and time fields are filled
	 */
	private boolean checkRandevuState() {
		// A single filled appointment field gives false, which is why saveIsEmri then demands the
		// other one.
		return !et6.getText().toString().equals("")
				&& !et7.getText().toString().equals("");
	}

	/**
	 * Method that updates kilometer edittext. If checkbox is checked,
	 * edittext's state becomes disabled.
	 */
	public void updateKilometerTextView(View view) {
		// Only acts for cb2; onWindowFocusChanged calls it with cb2 to reapply the rule.
		// Unchecking re-enables the field but keeps the "0" it was given.
		if (view == cb2) {
			if (cb2.isChecked()) {
				et5.setText("0");
				et5.setEnabled(false);
			} else {
				et5.setEnabled(true);
			}
		}
	}

	public void updateGsmPosEditText(View view) {
		// Unchecking clears the number, so an empty gsm_no is saved and onCreate later shows the
		// box unchecked.
		if (view == cb6) {
			if (cb6.isChecked()) {
				et8.setEnabled(true);
			} else {
				et8.setEnabled(false);
				et8.setText("");
			}
		}
	}

	/**
	 * Method that returns the db string for the adaptor missing checkbox:
	 * adaptor not taken if checked, adaptor taken otherwise
	 */
	public String getValueOfAdaptorCheckbox() {
		// onCreate reads this same pair of strings back to restore the checkbox.
		if (cb5.isChecked()) {
			return "ADAPTORALINMADI";
		} else {
			return "ADAPTORALINDI";
		}
	}

	/**
	 * Method that returns whether user checked broken pos box or not. If true,
	 * a db string for broken pos is returned else it returns not broken pos
	 * string
	 */
	public String getValueOfArizaliCheckbox() {
		// onCreate checks the box only for "ARIZALI", the value returned when it is checked.
		if (cb4.isChecked()) {
			return "ARIZALI";
		} else {
			return "ARIZALIDEGIL";
		}
	}

	/**
	 * Checks the image count to activate the photo checkbox correctly
	 */
	public void updatePhotoCheckBox() {
		// The label gets the count appended, e.g. two photos give the phototaken text followed by
		// "(2)". A count of zero leaves the checkbox untouched.
		NUMBER_OF_IMAGES = IO.getNumberOfImages(pos_is_emri);
		// If there are any matching images for this pos_is_emri, trigger the
		// checkbox
		if (NUMBER_OF_IMAGES > 0) {
			cb1.setChecked(true);
			cb1.setText(getString(R.string.phototaken) + "("
					+ NUMBER_OF_IMAGES + ")");
		}
	}

	/**
	 * Method that activates audio recording checkbox
	 */
	private void updateAudioCheckBox() {
		// Only ever checks the box; a missing file does not uncheck it.
		boolean file_exists = IO.checkIfAudioRecordExists(pos_is_emri
				.getIs_emri_no() + ".3gp");
		if (file_exists)
			cb3.setChecked(true);
	}

	/**
	 * Method that returns the value of selected item for kapatma turu
	 */
	public String getValueOfKapatmaTuruSpinner() {
		// The placeholder at 0 can only reach this point when a full appointment skipped the
		// closing checks, and then no close type is stored.
		String return_value = "";
		// Inverse of getPositionOfKapatmaTuru: position 1 and 2 map to the two IsEmri close-type
		// constants.
		if (spinner.getSelectedItemPosition() == 1) {
			return_value = IsEmri.KAPATMA_TURU_KAPALI;
		} else if (spinner.getSelectedItemPosition() == 2) {
			return_value = IsEmri.KAPATMA_TURU_SORUNLU_KAPALI;
		}
		return return_value;
	}

	/**
	 * Returns position of selected kapatma turu
	 */
	public int getPositionOfKapatmaTuru(String kapatma_turu) {
		int return_value = 0;
		// Any string other than the two constants maps to the placeholder at 0.
		if (kapatma_turu.equals(IsEmri.KAPATMA_TURU_KAPALI)) {
			return_value = 1;
		} else if (kapatma_turu.equals(IsEmri.KAPATMA_TURU_SORUNLU_KAPALI)) {
			return_value = 2;
		} else {
			return_value = 0;
		}
		return return_value;
	}

	/**
	 * Gets position of chosen dropbox value
	 */
	private int getPositionOfSorunluKapatmaTuru(String sorunlu_kapatma_turu) {
		int return_value = 0;
		// Linear search by displayed text; the first match wins and no match returns 0, the
		// placeholder.
		for (int i = 0; i < spinner2.getCount(); i++) {
			if (spinner2.getItemAtPosition(i).toString()
					.equals(sorunlu_kapatma_turu)) {
				return_value = i;
				break;
			}
		}
		return return_value;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Re-opens the helper, since onPause closed it when the camera or scanner came to the
		// front; this callback runs before onResume.
		datasource.open();
		if (requestCode == BARCODE_REQUEST) {
			if (resultCode == RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				sc1.smoothScrollTo(500, 500);
				et4.setText(contents);
			}
		}
		if (requestCode == CAMERA_REQUEST) {
			if (resultCode == RESULT_OK) {
				// Compress the image just taken
				try {
					// A compression failure is only logged; the photo file stays as the camera
					// wrote it.
					IO.compressImageFile(getApplicationContext(), IMAGEFILE);
				} catch (Exception e) {
					Logger.appendLog("HATA: Görüntü dosyası sıkıştırılamadı! (PosIsEmriActivity) "
							+ e.getMessage());
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// Re-opens the helper closed in onPause and keeps the kilometre field locked while "none"
		// is checked.
		datasource.open();
		if (cb2.isChecked()) {
			et5.setEnabled(false);
		}
		updateAudioCheckBox();
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on every focus change, including after dialogs, the camera and the recorder, so
		// checkbox states and the lock below are refreshed then.
		updateAudioCheckBox();
		updatePhotoCheckBox();
		// With a full appointment the closing inputs are locked while the description and
		// appointment fields stay editable, so clearing an appointment field unlocks them on the
		// next focus change.
		if (checkRandevuState()) {
			spinner.setEnabled(false);
			spinner2.setEnabled(false);
			et1.setEnabled(false);
			et2.setEnabled(false);
			et4.setEnabled(false);
			et5.setEnabled(false);
			et8.setEnabled(false);
			et9.setEnabled(false);
			cb2.setEnabled(false);
			cb4.setEnabled(false);
			cb5.setEnabled(false);
			cb6.setEnabled(false);
		} else {
			spinner.setEnabled(true);
			spinner2.setEnabled(true);
			et1.setEnabled(true);
			et2.setEnabled(true);
			et4.setEnabled(true);
			et9.setEnabled(true);
			// Reapplies the checkbox rules so the GSM and kilometre fields are enabled only as cb6
			// and cb2 allow.
			updateGsmPosEditText(cb6);
			updateKilometerTextView(cb2);
			cb2.setEnabled(true);
			cb4.setEnabled(true);
			cb5.setEnabled(true);
			cb6.setEnabled(true);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onPause() {
		// Closed on every pause and re-opened in onResume or onActivityResult, so the helper is
		// open only while this screen is in front.
		datasource.close();
		overridePendingTransition(R.anim.hold, R.anim.disapear_from_top);
		super.onPause();
	}
}
