/*
 * Shows a login form, fills it from shared preferences when the saved RememberMe flag allows, and
 * sends the entered credentials through BelriZaAction.login together with this activity's handler.
 * The handler gets the web service outcome later. A LoginResult of "0" shows an error and writes a
 * log line. Any other value is saved with the credentials and the checkbox state, sets up widget
 * alarms and buttons when widget IDs came with the intent, and opens ShowListActivity. Server and
 * connection error codes each show a toast.
 */
package com.belriza;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.belriza.utils.Logger;
import com.belriza.utils.PreferenceConnector;
import com.soapwscall.WebServiceCall;
import com.ui.FancyToastMessage;

import org.ksoap2.serialization.SoapObject;

public class LoginActivity extends Activity {
	private FancyToastMessage login_prompt;
	private CheckBox checkbox1;
	public TextView textview1;
	public TextView textview2;
	/**
	 * Bound to the looper of the thread that builds the activity, so the toasts and startActivity
	 * below run on the UI thread; msg.arg1 carries the call status and msg.obj the SOAP reply.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {	
			final SoapObject soapObject = (SoapObject) msg.obj;
			// A success code with a null reply matches no branch and shows nothing, as does any
			// other arg1 value.
			if (msg.arg1 == WebServiceCall.SUCCESSFUL_CALL_CODE && soapObject != null) {
					// Only "0" is rejected; any other LoginResult is kept as ServisKodu.
					if (soapObject.getProperty("LoginResult").toString().equals("0")) {
						Toast.makeText(LoginActivity.this, 
								"Geçersiz kullanıcı bilgisi. Kullanıcı adı ve şifrenizi kontrol ediniz.", 
								Toast.LENGTH_LONG).show();
						Logger.appendLog("Hatalı kullanıcı adı ve şifre girişi yapıldı.");
					} else {
						// Both branches write the same four keys; only RememberMe differs, and
						// onCreate reads it on the next launch.
						if (checkbox1.isChecked()) {
							String[] keys = {"KullaniciAdi", "Sifre", "ServisKodu", "RememberMe"};
							String[] values = {textview1.getText().toString(), 
									textview2.getText().toString(),
									soapObject.getProperty("LoginResult").toString(),
									"True"};
							PreferenceConnector.setSharedPreferences(getApplicationContext(), keys, values);
						} else {
							String[] keys = {"KullaniciAdi", "Sifre", "ServisKodu", "RememberMe"};
							String[] values = {textview1.getText().toString(), 
									textview2.getText().toString(),
									soapObject.getProperty("LoginResult").toString(),
									"False"};
							PreferenceConnector.setSharedPreferences(getApplicationContext(), keys, values);
						}
						AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
						// Absent on a plain launch, so widget setup runs only when a caller put
						// the IDs in the intent.
						int[] appWidgetIds = getIntent().getIntArrayExtra("appWidgetIds");
						if (appWidgetIds != null) {
							BelriZaWidget.setAlarms(appWidgetIds, UpdateWidgetService.TEN_MINUTES);
							BelriZaWidget.setButtonIntents(appWidgetIds, appWidgetManager);
						}
						final Intent i = new Intent(LoginActivity.this, ShowListActivity.class);
						i.putExtra("FromLoginActivity", "true");
						startActivity(i);
					}
			} else if (msg.arg1 == WebServiceCall.WEB_SERVICE_ERROR_CODE) {
				Toast.makeText(LoginActivity.this, "HATA: BelriZa sunucu hatası.", Toast.LENGTH_LONG).show();
			} else if (msg.arg1 == WebServiceCall.CONNECTION_ERROR_CODE) {
				Toast.makeText(LoginActivity.this, 
						"HATA: Cevap alınamadı. Lütfen bağlantınızı kontrol ediniz.", 
						Toast.LENGTH_LONG).show();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		
		textview1 = (TextView)findViewById(R.id.editText1);
		textview2 = (TextView)findViewById(R.id.editText2);
		checkbox1 = (CheckBox)findViewById(R.id.checkBoxRememberMe);
		
		Logger.createConfig(getApplicationContext());
		
		// A null value (nothing saved yet) and "False" both leave the fields empty; any other
		// value restores the saved name and password.
		final String rememberme = PreferenceConnector.readString(this, "RememberMe", null);
		if ( (rememberme == null) || (rememberme.equals("False")) ) {
			checkbox1.setChecked(false);
		} else {
			checkbox1.setChecked(true);
			final String restoredUsername = PreferenceConnector.readString(this, "KullaniciAdi", null);
			final String restoredPassword = PreferenceConnector.readString(this, "Sifre", null);
			textview1.setText(restoredUsername);
			textview2.setText(restoredPassword);
		}
	}
	
	/**
	 * The prompt is shown before the request; the result arrives later in handler, which relies on
	 * textview1, textview2 and checkbox1 set in onCreate.
	 */
	public void login(View view) {
		login_prompt = new FancyToastMessage(this, "Giriş yapılıyor..");
		login_prompt.setImage(R.drawable.ic_launcher);
		login_prompt.show();
		BelriZaAction.login(getApplicationContext(), handler,
				textview1.getText().toString(), textview2.getText().toString());
	}
}
