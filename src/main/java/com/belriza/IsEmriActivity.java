package com.belriza;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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

// IsEmriActivity shows a selected ISEMRI and lets the user close it.
// Variables are changed with the input of the user. Data is written on is_emirleri table of database.
public class IsEmriActivity extends FragmentActivity{

	private TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9, tv10, tv11, tv12, tv13, tv14, tv15;
	private EditText et1, et2, et3, et4, et5, et6, et7;								
	
	private CheckBox cb1, cb2, cb3;	// cb1 : photo checkbox, cb2 : kilometer checkbox, cb3 : audio checkbox
	
	private BelriZaDatabaseHelper datasource;
	
	private InitialDummySpinner  spinner, spinner2;	// Spinner values are added with initial dummy.
	private static final int CAMERA_REQUEST=0, BARCODE_REQUEST=1, MAP_REQUEST=2;
	
	private static File IMAGEFILE;
	private static int	MAX_NUMBER_OF_IMAGES = 3, // Maximum photograph number
						NUMBER_OF_IMAGES;

	private IsEmri is_emri; // ISEMRI variable, this variable filled with the clicked isemri, in the previous activity
	private ScrollView sc1;
	private Button btnHarita;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fall_from_top, R.anim.hold);
		setContentView(R.layout.is_emri_activity);
		
		// Receiving the isEmri Object
		Intent received_intent = getIntent();
		// The starting intent must carry the IsEmri as a Serializable extra under "item". If the
		// intent has no extras at all, getExtras() returns null and this line throws.
		is_emri = (IsEmri)received_intent.getExtras().getSerializable("item");
		
		// Create and open a new database.
		datasource = new BelriZaDatabaseHelper(this);
		datasource.open();
		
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
		tv13 = (TextView) findViewById(R.id.textViewQRCode);
		tv14 = (TextView) findViewById(R.id.textViewBarcodeInfo);
		tv15 = (TextView) findViewById(R.id.textViewMusteriAciklama);
		et1 = (EditText) findViewById(R.id.editTextCozumTarihi);
		et2 = (EditText) findViewById(R.id.editTextCozumSaati);
		et3 = (EditText) findViewById(R.id.editTextAciklama);
		et4 = (EditText) findViewById(R.id.editTextBarcodeNo);
		et5 = (EditText) findViewById(R.id.editTextKilometre);
		et6 = (EditText) findViewById(R.id.editTextRandevuTarihi);
		et7 = (EditText) findViewById(R.id.editTextRandevuSaati);
		spinner = (InitialDummySpinner) findViewById(R.id.spinnerKapatmaTuru);
		spinner2 = (InitialDummySpinner) findViewById(R.id.spinnerSorunluKapaliTipleri);
		cb1 = (CheckBox) findViewById(R.id.checkBoxPhoto);
		cb2 = (CheckBox) findViewById(R.id.checkBoxKilometre);
		cb3 = (CheckBox) findViewById(R.id.checkBoxAudioNote);
		sc1 = (ScrollView) findViewById(R.id.scrollViewIsEmriActivity);
		btnHarita = (Button)findViewById(R.id.buttonOpenMap);
		
		// Close types are fixed, problematic close types are read from the preferences.
		String[] close_types =  	{"L\u00fctfen giriniz..", "Kapal\u0131", "Sorunlu Kapal\u0131"},
				 problematic_types = ("L\u00fctfen giriniz..;" + 
						PreferenceConnector.readString(this, "SorunluKapamaTipleri", null)).split(";");
		
		// Position 2 is the third close type, the problematic close. Only that choice shows
		// spinner2 and its label. These positions must stay in step with getPositionOfKapatmaTuru
		// and getValueOfKapatmaTuruSpinner.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			// Opened Spinner on Sorunlu Kapali option.
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(position == 2){
					tv12.setVisibility(View.VISIBLE);
					spinner2.setVisibility(View.VISIBLE);
				}else{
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
		
		// Displayed information about isEmri object.
		tv1.setText(is_emri.getIs_emri_no().toString());
		tv2.setText(is_emri.getOnem().toString());
		tv3.setText(is_emri.getRandevu().toString());
		tv4.setText(is_emri.getTarihString());
		tv5.setText(is_emri.getIs_yeri_no().toString());
		tv6.setText(is_emri.getIs_yeri_adi().toString());
		tv7.setText(is_emri.getIl().toString());
		tv8.setText(is_emri.getIs_emri_tipi().toString());
		tv9.setText(is_emri.getDurum().toString());
		tv10.setText(is_emri.getMusteri().toString());
		tv11.setText(is_emri.getProje().toString());

		// An empty value and the literal "anyType{}" are both treated as no customer note, and
		// tv15 keeps its layout text.
		if((!is_emri.getMusteri_aciklama().equals("")) && (!is_emri.getMusteri_aciklama().equals("anyType{}") )){
			tv15.setText(is_emri.getMusteri_aciklama());
		}
		
		// Set the values in et1 while $is_emri.getCozum_tarihi()
		// is use for auto filling of a value in et1 automatically
		
		if(is_emri.getCozum_tarihi() != null){
			et1.setText(is_emri.getCozum_tarihi().toString());
		}
		
		// Set the values in et2 while $is_emri.getCozum_saati()
		if(is_emri.getCozum_saati() != null){
			et2.setText(is_emri.getCozum_saati().toString());
		}
		
		// Set the values in spinner while $is_emri.getKapatma_turu()
		if(is_emri.getKapatma_turu() != null){
			spinner.setSelection(getPositionOfKapatmaTuru(is_emri.getKapatma_turu() ));
		}
		
		// Set the values in et3 while $is_emri.getAciklama()
		if(is_emri.getAciklama() != null){
			et3.setText(is_emri.getAciklama().toString());
		}
		
		// Set the values in et4 while $is_emri.getBarcode()
		if(is_emri.getBarcode() != null){
			et4.setText(is_emri.getBarcode().toString());
		}
		
		// Set the values in et5 while $is_emri.getKilometre()
		if(is_emri.getKilometre() != null){
			et5.setText(is_emri.getKilometre().toString());
		}
		
		// Set the values in et6 while $is_emri.getRandevu_tarihi()
		if(is_emri.getRandevu_tarihi() != null){
			et6.setText(is_emri.getRandevu_tarihi().toString());
		}
		
		// Set the values in et7 while $is_emri.getRandevu_saati()
		if(is_emri.getRandevu_saati() != null){
			et7.setText(is_emri.getRandevu_saati().toString());
		}
		
		// Set the values in spinner2 while $is_emri.getSorunlu_kapali_tipi()
		if(is_emri.getSorunlu_kapali_tipi() != null){
			// Falls back to position 0, the placeholder, when the stored type is not in the
			// preference list.
			int position = getPositionOfSorunluKapatmaTuru(is_emri.getSorunlu_kapali_tipi());
			spinner2.setSelection(position);
		}
		
		
		if(is_emri.getKapatma_turu() != null){
			int position = getPositionOfKapatmaTuru(is_emri.getKapatma_turu());
			spinner.setSelection(position);
		}
		
		// Checks whether the isemri project type is GPS or not 
		if(is_emri.getProje().toString().trim().equals("GPS")){
			btnHarita.setVisibility(View.VISIBLE);
			et3.setEnabled(false);
		}else{
			btnHarita.setVisibility(View.GONE);
			et3.setEnabled(true);
		}
	}
	
	public void startTakePhotoActivity(View view){
		if(SystemInfo.hasCamera(getApplicationContext())){
			
			NUMBER_OF_IMAGES = IO.getNumberOfImages(is_emri);
			// The equality check blocks a new photo once the count stored for this order reaches
			// 3.
			if(NUMBER_OF_IMAGES == MAX_NUMBER_OF_IMAGES){
				FancyToastMessage message = new FancyToastMessage(this, "Bir i\u015f emri i\u00e7in en fazla 3 foto\u011fraf \u00e7ekebilirsiniz.");
				message.setImage(R.drawable.ic_ariza);
				message.show();
			}else{
				// An image file is created with sending name. Final name of file is Is_Emri_No-Photo_no
				IMAGEFILE = IO.createImageFile(is_emri.getIs_emri_no().toString() + "-" + NUMBER_OF_IMAGES );
				Intent i_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);	// Intent to capture image is opened
				i_photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(IMAGEFILE));	// Output is written on image file
				// The crop extra is added only when a crop activity can be resolved on the device.
				if(SystemInfo.isIntentAvailable(getApplicationContext(), "com.android.camera.action.CROP")){
					i_photo.putExtra("crop", "true"); // Cropping option is enabled if that exists on the device
				}
				// onActivityResult compresses the file referenced by IMAGEFILE. That field must
				// therefore be assigned before this request starts.
				startActivityForResult(i_photo, CAMERA_REQUEST);	
			}
		}else{
			Toast.makeText(this, "Cihaz\u0131n\u0131zda kamera y\u00fckl\u00fc de\u011fil.", Toast.LENGTH_LONG).show();
		}
	}
	
	public void startBarcodeReaderActivity(View v){
		
		// Checks whether Barcode Scanner is installed or not.
		// If that is not installed, its Market page is opened.
		
		if(SystemInfo.isPackageInstalled(getApplicationContext(), "com.google.zxing.client.android")){	
			
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			intent.setPackage("com.google.zxing.client.android");
			intent.putExtra("SCAN_MODE", "EAN_13");
			startActivityForResult(intent, BARCODE_REQUEST);
			
		}else{
			// Intent for downloading Barcode scanner from Market
			Intent goToMarket = new Intent(Intent.ACTION_VIEW)
			.setData(Uri.parse("market://details?id=com.google.zxing.client.android"));
			startActivity(goToMarket);
		}		
	}
	
	/**
	 * The picker writes its result back into the clicked view. It must be an EditText, or the cast
	 * throws ClassCastException.
	 */
	public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment((EditText) v);
        newFragment.show(getSupportFragmentManager(), "datePicker");
	}
	
    public void showTimePickerDialog(View v){
		DialogFragment newFragment = new TimePickerFragment((EditText) v);
    	newFragment.show(getSupportFragmentManager(), "timePicker");
    }
    
    public void showTextPickerDialog(View v){
		DialogFragment newFragment = new EditTextFragment((EditText) v);
    	newFragment.show(getSupportFragmentManager(), "textPicker");
    }
    
    public void showAudioRecordQuickAction(View v){
		// Audio name determination.
    	QuickAudioRecorder par = new QuickAudioRecorder(is_emri.getIs_emri_no() + ".3gp", this);
		par.show(v);
    }
    
    // Validates the inputs and saves the ISEMRI to the is_emirleri table.
	public void saveIsEmri(View view){

		// Only the first failing check is shown. When both appointment date and time are filled,
		// every check except the description length is skipped, so an appointment can be saved
		// without closing data.
		if((!checkRandevuState()) && (!et6.getText().toString().equals(""))){	// Checks whether randevu tarihi is entered without randevu saati
			new FancyToastMessage(this, "L\u00fctfen randevu saatini de giriniz.").show();
		}else if(!checkRandevuState()&& (!et7.getText().toString().equals(""))){
			new FancyToastMessage(this, "L\u00fctfen randevu tarihini de giriniz.").show();
		}else if(!checkRandevuState() && spinner.getSelectedItemPosition() == 0){	// Checks whether kapatma type is selected or not
			new FancyToastMessage(this, "L\u00fctfen kapatma t\u00fcr\u00fcn\u00fc se\u00e7iniz.").show();
		}else if(!checkRandevuState() && (spinner.getSelectedItemPosition() == 2 && spinner2.getSelectedItemPosition() == 0)){	// Checks whether sorunlu kapatma type is selected or not
			new FancyToastMessage(this, "L\u00fctfen sorunlu kapatma tipini se\u00e7iniz.").show();			
		}else if(!checkRandevuState() && (!cb2.isChecked()) && et5.getText().toString().equals("")){	// Checks kilometer value is entered or checked it has "Yok"
			new FancyToastMessage(this, "Kilometre bilgisi girmediniz. Yok ise, yok se\u00e7ene\u011fini t\u0131klay\u0131n\u0131z.").show();			
		}else if(!checkRandevuState() && et1.getText().toString().equals("")){	// Checks cozum tarihi is selected or not
			new FancyToastMessage(this, "L\u00fctfen \u00e7\u00f6z\u00fcm tarihi se\u00e7iniz.").show();	
		}else if(!checkRandevuState() && et2.getText().toString().equals("")){	// Checks cozum saati is selected or not
			new FancyToastMessage(this, "L\u00fctfen \u00e7\u00f6z\u00fcm saati se\u00e7iniz.").show();	
		}else if(et3.getText().length() < 15){	// Checks whether Aciklama field is filled or not
			if(tv11.getText().toString().equals("GPS")){	// lokasyon values are checked
				new FancyToastMessage(this, "LOKASYON (GPS) koordinatlar\u0131 hatal\u0131 tekrardan se\u00e7iniz").show();	
			}else{
				new FancyToastMessage(this, "Yeterli uzunlukta a\u00e7\u0131klama girmediniz.").show();	
			}
		}else{// Saving info of the ISEMRI
			// Column names and values are paired by index, so both arrays must keep the same
			// order. spinner2's choice is stored only with the problematic close. et4 holds the
			// scanned code, a QR code too, for the barkod column.
			datasource.updateValuesInTable("is_emirleri", is_emri.getIs_emri_no(), new String[] {"cozum_tarihi", "cozum_saati", "kapatma_turu", "aciklama", "kapatildi", "kilometre" , "sorunlu_kapali_tipi", "randevu_tarihi", "randevu_saati","barkod"}, new String[] {et1.getText().toString(), et2.getText().toString(), getValueOfKapatmaTuruSpinner(), et3.getText().toString(), "kapatildi", et5.getText().toString(), spinner.getSelectedItemPosition() == 2 ? spinner2.getSelectedItem().toString() : "", et6.getText().toString(), et7.getText().toString(), et4.getText().toString()});
			// The database is closed here and again in onPause after onBackPressed.
			datasource.close();
			Toast.makeText(getApplicationContext(), "\u0130\u015f emri kaydedildi.", Toast.LENGTH_SHORT).show();	
			onBackPressed();
		}
	}
	
	// Open the map and return the location
	public void openMap(View view){
		PreferenceConnector.writeString(this, "harita_EnlemBoylam", "");
		Log.d("com.belriza", "OPEN MAP girdi");
		Intent i = new Intent(this, map_activity.class);
		i.putExtra("IsEmriActivity", "true");
		Bundle b = new Bundle();
		b.putString("keyAdres", "LOKASYON : " + tv6.getText());
		i.putExtras(b);
		startActivityForResult(i, MAP_REQUEST);
	}
	
	// Checks whether is check has randevu tarihi and saati
	private boolean checkRandevuState(){
		// Appointment state means both the appointment date and the time are non-empty.
		if(!et6.getText().toString().equals("") && !et7.getText().toString().equals("")){
			return true;
		}else{
			return false;
		}
	}
	
	// Updates the kilometre field according to the kilometre checkbox
	public void updateKilometerTextView(View view){
		// Only cb2 changes the field. Checking it sets "0" and locks the field; unchecking unlocks
		// it but leaves the "0" in place.
		if(view == cb2){
			if(cb2.isChecked()){
				et5.setText("0");
				et5.setEnabled(false);
			}else{
				et5.setEnabled(true);
			}
		}
	}


	//Photo checkbox is updated with the number of images
	public void updatePhotoCheckBox(){
		NUMBER_OF_IMAGES = IO.getNumberOfImages(is_emri); 
		// The checkbox is only ever checked here, never unchecked. The label shows the count, e.g.
		// "(2)".
		if(NUMBER_OF_IMAGES > 0){
			cb1.setChecked(true);
			cb1.setText(getString(R.string.phototaken) + "(" + NUMBER_OF_IMAGES + ")");
		}
	}
	
	//Audio checkbox is updated
	private void updateAudioCheckBox(){
	
		if(IO.checkIfAudioRecordExists(is_emri.getIs_emri_no() + ".3gp")){
			cb3.setChecked(true);	
		}
	}
	
	// Returns the value of selected kapatma type value in spinner
	public String getValueOfKapatmaTuruSpinner(){
		String value = "";
		
		// The placeholder 0, left only by a full appointment, stores no close type.
		if(spinner.getSelectedItemPosition() == 1){
			value = IsEmri.KAPATMA_TURU_KAPALI;
		}else if(spinner.getSelectedItemPosition() == 2){
			value = IsEmri.KAPATMA_TURU_SORUNLU_KAPALI;
		}
		return value;
		
	}
	
	// Returns the position of kapatma turu according to the value of $key 
	public int getPositionOfKapatmaTuru(String key){
		int position;
		
		// An unknown or empty key selects the placeholder at position 0.
		if(key.equals(IsEmri.KAPATMA_TURU_KAPALI)){
			position = 1;
		}else if(key.equals(IsEmri.KAPATMA_TURU_SORUNLU_KAPALI)){
			position = 2;
		}else{
			position = 0;
		}
		
		return position;
	}
	
	// Returns the position of the given sorunlu kapatma turu in spinner2, 0 if not found
	private int getPositionOfSorunluKapatmaTuru(String key){
			
		int position = 0;
			
		// The loop does not stop at the first match, so with duplicate entries the last matching
		// position wins.
		for(int i=0; i<spinner2.getCount(); i++){
			
			if(spinner2.getItemAtPosition(i).toString().equals(key)){
				position = i;
			}
		}
		return position;
	}
	
	// Handles the results of the barcode, camera and map activities
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		// onPause closed the database when the other activity came to the front. This callback
		// runs before onResume, so the database is reopened here for result handling.
		datasource.open();	//Open database for saving info
		
		// Barcode activity
		if (requestCode == BARCODE_REQUEST){
			if (resultCode == RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				String format = intent.getStringExtra("SCAN_RESULT_FORMAT");

				sc1.smoothScrollTo(500, 500);
					
				// Switch textview and edittext view and change textdata according to barcode decoding result
				if(format.equals("QR_CODE")){
					et4.setVisibility(View.GONE);
					tv13.setVisibility(View.VISIBLE);
					tv13.setText(contents);
					et4.setText(contents);
					tv14.setText("QR Kodu");
				}else{
					et4.setVisibility(View.VISIBLE);
					tv13.setVisibility(View.GONE);
					et4.setText(contents);
					tv14.setText("Seri NO");
				}
			}
		}else if(requestCode == CAMERA_REQUEST){ // Intent result coming from camera activity
			
			if(resultCode == RESULT_OK){
				try{
					// A compression failure is only logged and does not stop the activity.
					IO.compressImageFile(getApplicationContext(), IMAGEFILE); // Compresses the image file
				}catch(Exception e){Logger.appendLog("HATA: G\u00f6r\u00fcnt\u00fc dosyas\u0131 s\u0131k\u0131\u015ft\u0131r\u0131lamad\u0131! (IsEmriActivity) " + e.getMessage());}
			}
			
		}else if(requestCode == MAP_REQUEST){
			if(resultCode == RESULT_OK){
				if(intent.hasExtra("__SecilenLokasyon")){
					// The map result replaces whatever description was there before.
					et3.setText(intent.getExtras().getString("__SecilenLokasyon"));
				}
			}
		}
	}
	
	// Opens database when activity is on resume.
	@Override
	protected void onResume() {
		// The database is reopened here, paired with the close in onPause.
		datasource.open();	
		if(cb2.isChecked()){
			et5.setEnabled(false);
		}
		updateAudioCheckBox();
		super.onResume();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Focus returns after the camera, recorder or pickers close, so the checkboxes and field
		// locks are refreshed here.
		updateAudioCheckBox();
		updatePhotoCheckBox();
		
		// In appointment state the closing fields are locked, matching the checks skipped in
		// saveIsEmri.
		if(checkRandevuState()){
			spinner.setEnabled(false);
			spinner2.setEnabled(false);
			et1.setEnabled(false);
			et2.setEnabled(false);
			et4.setEnabled(false);
			et5.setEnabled(false);
			cb2.setEnabled(false);
		}else{
			spinner.setEnabled(true);
			spinner2.setEnabled(true);
			et1.setEnabled(true);
			et2.setEnabled(true);
			et4.setEnabled(true);
			// Re-applies the kilometre lock according to cb2 when the fields are unlocked.
			updateKilometerTextView(cb2);
			cb2.setEnabled(true);
		}
		
		super.onWindowFocusChanged(hasFocus);
	}
	
	// Closes database when activity is on pause.
	@Override
	protected void onPause() {
		datasource.close();	
		overridePendingTransition(R.anim.hold, R.anim.disapear_from_top);
		super.onPause();
	}
}
