/*
 * Activity started for a result from the work-order screen. It shows a plain layout, and when the
 * check button is pressed it reads the device's last known location. The location is returned
 * after the keyAdres extra it was started with, and then the activity finishes. No result is set
 * until a location exists, so the caller only hears back once coordinates are available.
 */
package com.belriza;

import android.app.Activity;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

/**
 * Location picker for GPS-project orders. Google Maps can't be had here, so the map is a plain
 * placeholder view and the picked point is the device's last known location.
 */
public class map_activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity);
	}

	// Returns "keyAdres" followed by the coordinates under "__SecilenLokasyon".
	public void checkLocation(View view) {
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// No new fix is requested; only the stored last location of the best provider is read, and
		// this is null while the device has none.
		Location location = locationManager.getLastKnownLocation(locationManager.getBestProvider(new Criteria(), false));
		if (location == null) {
			Toast.makeText(this, "Lokasyon bilgisi alınamadı.", Toast.LENGTH_LONG).show();
			// Returns without finishing so the user can press again once a fix exists, as
			// IsEmriTest does.
			return;
		}
		Intent result = new Intent();
		// For example, keyAdres "A" with latitude 39.9 and longitude 32.85 gives "A 39.9, 32.85".
		result.putExtra("__SecilenLokasyon", getIntent().getStringExtra("keyAdres") + " "
				+ location.getLatitude() + ", " + location.getLongitude());
		setResult(RESULT_OK, result);
		finish();
	}
}
