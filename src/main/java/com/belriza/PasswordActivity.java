/*
 * Two-tab screen that requests passwords from the web service. The S-mode tab checks the password
 * type, receipt code length, receipt number and date. It then makes a new uuid and calls
 * BelriZaAction.GFSMC. The activation tab checks a 12-character key and calls GetServiceKey with
 * the device IMEI. Each request opens a progress dialog at 20. A GFAC or GFSMC reply of "1" starts
 * an FFAC request and moves the dialog to 70. The FFAC reply or an error text goes to whichever
 * tab is current, and the dialog closes. uuid and dialog are shared between the request methods
 * and the handler.
 */
package com.belriza;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.soapwscall.WebServiceCall;
import com.ui.FancyToastMessage;
import com.ui.InitialDummySpinner;

import java.util.Date;
import java.util.UUID;

import org.ksoap2.serialization.SoapObject;

public class PasswordActivity extends FragmentActivity {
	private InitialDummySpinner password_type;
	private EditText receipt_code;
	private EditText receipt_no;
	private EditText date_smode;
	private TextView activation_password_value;
	private TextView smode_password_value;
	private TabHost tabs;
	private UUID uuid;
	private EditText publicKeyYNYK;
	public static final String FMUNLOCK10 = "10";
	public static final String FMUNLOCK11 = "11";
	private ProgressDialog dialog;
	/**
	 * msg.arg1 is the call status and msg.arg2 names which request the reply answers, so one
	 * handler drives the whole two-step sequence.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			final SoapObject soapObject = (SoapObject) msg.obj;
			if (msg.arg1 == WebServiceCall.SUCCESSFUL_CALL_CODE 
					&& (msg.arg2 == BelriZaAction.GFAC  
						|| msg.arg2 == BelriZaAction.GFSMC)
					&& soapObject != null) {
				// The first property decides the first step: "1" continues to FFAC, anything else
				// ends the sequence with an error text.
				if (soapObject.getProperty(0).toString().equals("1")) {
					try {
					    Thread.sleep(3000);
					} catch(InterruptedException ex) {
					    ex.printStackTrace();
					}
					// Reuses uuid, which getSmodePassword sets, so this branch needs that field
					// already assigned.
					BelriZaAction.FFAC(PasswordActivity.this, handler, uuid.toString(), 
							"SERVICE_KEY_PLACEHOLDER");
					// Every path that ends the sequence dismisses this same dialog, which
					// warnUserToWait created.
					dialog.setProgress(70);
				} else {
					updatePasswordTextViewOfTab("Şifre alınamadı!");
					dialog.dismiss();
				}
			} else if (msg.arg1 == WebServiceCall.SUCCESSFUL_CALL_CODE 
					&& msg.arg2 == BelriZaAction.FFAC 
					&& soapObject != null) {
				// Error replies are detected by substring, "-1" checked before "-2"; any other
				// text is shown as the password itself.
				if (soapObject.getProperty(0).toString().contains("-1")) {
					Toast.makeText(PasswordActivity.this, 
							"HATA: !!! Girdiğiniz ANAHTAR Hatalı !!!", 
							Toast.LENGTH_LONG).show();
					updatePasswordTextViewOfTab("Şifre alınamadı!");
				} else if (soapObject.getProperty(0).toString().contains("-2")) {
					Toast.makeText(PasswordActivity.this, 
							"HATA: !!! YETKİSİZ IMEI !!!", 
							Toast.LENGTH_LONG).show();
					updatePasswordTextViewOfTab("!!! Şifre alınamadı !!!");
				} else {
					updatePasswordTextViewOfTab(soapObject.getProperty(0).toString());
				}
				dialog.dismiss();
			} else if (msg.arg1 == WebServiceCall.WEB_SERVICE_ERROR_CODE) {
				Toast.makeText(PasswordActivity.this, "HATA: BelriZa sunucu hatası.", Toast.LENGTH_LONG).show();
				updatePasswordTextViewOfTab("Şifre alınamadı!");
				dialog.dismiss();
			} else if (msg.arg1 == WebServiceCall.CONNECTION_ERROR_CODE) {
				Toast.makeText(PasswordActivity.this, 
						"HATA: Cevap alınamadı. Lütfen bağlantınızı kontrol ediniz.", 
						Toast.LENGTH_LONG).show();
				updatePasswordTextViewOfTab("Şifre alınamadı!");
				dialog.dismiss();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.grow_from_bottom, R.anim.hold);
		setContentView(R.layout.pasword_activity);
		/* Initializations */
		password_type = (InitialDummySpinner)findViewById(R.id.spinnerSmoduSifreTipi);
		receipt_code = (EditText)findViewById(R.id.editTextFisKodu);
		receipt_no = (EditText)findViewById(R.id.editTextFisNumarasi);
		date_smode = (EditText)findViewById(R.id.editText3SmoduTarih);
		activation_password_value = (TextView)findViewById(R.id.textViewSifreDegeri);
		smode_password_value = (TextView)findViewById(R.id.textViewSmoduSifreDegeri);
		tabs = (TabHost)findViewById(R.id.tabhost);
		
		// setup must run before addTab when the TabHost is found by id.
		tabs.setup();
		TabHost.TabSpec spec = tabs.newTabSpec("tag1");
		spec.setContent(R.id.tab1);
		spec.setIndicator("MOBILYK Aktivasyon");
		tabs.addTab(spec);
		spec = tabs.newTabSpec("tag2");
		spec.setContent(R.id.tab2);
		spec.setIndicator("S-MODU İşlemi");
		tabs.addTab(spec);
		
		// Position 0 is the placeholder; positions 1 and 2 line up with the checks in
		// getSmodePassword and with getPasswordTypeValue.
		final String[] password_options = new String[3];
		password_options[0] = "Lütfen giriniz..";
		password_options[1] = "FMUNLOCK10";
		password_options[2] = "FMUNLOCK11";
		
		password_type.setAdapterWithInitialDummy(password_options, this);
	}
	
	/**
	 * Also clears the old result of the current tab. The dialog cannot be cancelled, so it stays
	 * until a handler branch dismisses it.
	 */
	private void warnUserToWait() {
		updatePasswordTextViewOfTab("Şifre alınıyor ...");
		dialog = new ProgressDialog(this);
		dialog.setMessage("Lütfen bekleyiniz ...");
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMax(100);
		dialog.setCancelable(false);
		dialog.show();
		dialog.setProgress(20);
	}
	
	/**
	 * The clicked view must be an EditText; DatePickerFragment is given it for the chosen date.
	 */
	public void showDatePickerDialog(View v) {
	    DialogFragment newFragment = new DatePickerFragment((EditText)v);
	    newFragment.show(getSupportFragmentManager(), "datePicker");
	}
	
	/**
	 * Checks run in order and stop at the first failure. Example: FMUNLOCK10 with receipt code
	 * "123" is rejected for needing 2 characters before the receipt number is looked at.
	 */
	public void getSmodePassword(View view) {
		if (password_type.getSelectedItemPosition() == 0) {
			new FancyToastMessage(this, "Lütfen şifre tipini seçiniz.").show();
		} else if (password_type.getSelectedItemPosition() == 1 
				&& receipt_code.getText().toString().length() != 2) {
			new FancyToastMessage(this, "FMUNLOCK10 için 2 hane fiş kodu girmelisiniz.").show();
		} else if (password_type.getSelectedItemPosition() == 2 
				&& receipt_code.getText().toString().length() != 3) {
			new FancyToastMessage(this, "FMUNLOCK11 için 3 hane fiş kodu girmelisiniz.").show();
		} else if (receipt_no.getText().toString().length() == 0) {
			new FancyToastMessage(this, "Lütfen fiş numarasını giriniz.").show();
		} else if (date_smode.getText().toString().length() == 0) {
			new FancyToastMessage(this, "Lütfen tarihi giriniz.").show();
		} else {
			// All inputs are valid at this point
			final Date date = new Date(date_smode.getText().toString());
			/* Generate unique identifier and pass it to WebService */
			uuid = UUID.randomUUID();
			// Date parts are sent as two-character strings. Example: 5 March 2024 has getYear()
			// 124, giving "2024" and then "24"; getMonth() 2 gives "03"; the day gives "05".
			BelriZaAction.GFSMC(this, handler, uuid.toString(),
					getPasswordTypeValue(),
					String.valueOf(date.getYear()+1900).substring(2, 4),
					String.format("%02d", date.getMonth()+1),
					String.format("%02d", date.getDate()),
					receipt_code.getText().toString(),
					receipt_no.getText().toString(), 
					"SERVICE_KEY_PLACEHOLDER"
					);
			/* Inform user */
			warnUserToWait();
		}
		
	}
	public void getActivationPassword(View view) {
		// The IMEI is sent together with the key so the server can check the device, which the -2
		// reply in the handler reports.
		final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		final String deviceIMEI = telephonyManager.getDeviceId();
		publicKeyYNYK = (EditText)findViewById(R.id.editTextMaliNo);
		final String nKey = publicKeyYNYK.getText().toString().trim();
		// The length is counted after trim, so surrounding spaces don't count toward the 12.
		if (nKey.length() != 12) {
			new FancyToastMessage(this, "[Yetki Kodu] 12 hane olmalı").show();
		} else {
			BelriZaAction.GetServiceKey(this, handler, nKey, deviceIMEI);
			warnUserToWait();
		}
		
	}
	/**
	 * Clears the key field.
	 */
	public void initializeControl(View view) {
		((EditText)findViewById(R.id.editTextMaliNo)).setText("");
	}
	
	/**
	 * Any position other than 1 gives FMUNLOCK11; position 0 never gets here because
	 * getSmodePassword rejects it first.
	 */
	private String getPasswordTypeValue() {
		return password_type.getSelectedItemPosition() == 1 ? FMUNLOCK10 : FMUNLOCK11;
	}
	
	/**
	 * Chooses the view by the tab shown now, so a reply that comes after the user switches tabs
	 * lands in the other tab.
	 */
	private void updatePasswordTextViewOfTab(String text) {
		if (tabs.getCurrentTab() == 0) {
			activation_password_value.setVisibility(View.VISIBLE);
			activation_password_value.setText(text);
		} else {
			smode_password_value.setVisibility(View.VISIBLE);
			smode_password_value.setText(text);
		}
	}
	
	/**
	 * Runs the closing animation to match the one set in onCreate.
	 */
	@Override
	protected void onPause() {
		overridePendingTransition(R.anim.hold, 
                R.anim.shrink_from_top);
		super.onPause();
	}
}
