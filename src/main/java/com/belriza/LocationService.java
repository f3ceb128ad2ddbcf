package com.belriza;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.belriza.utils.Logger;
import com.soapwscall.WebServiceCall;

// LocationService class is used for location operations in background. 
public class LocationService extends IntentService implements LocationListener{

	private Messenger messenger;
	private String provider;
	double lat, lng;
	private LocationManager locationManager;
	
	public LocationService() {
		super("LocationService");
	}

	// Sends the last known location back through the messenger given in the intent.
	@Override
	protected void onHandleIntent(Intent intent) {
		
		// The caller must pass a Messenger under "messenger"; replies go only through it.
		messenger = (Messenger)intent.getExtras().get("messenger");
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		Criteria criteria = new Criteria();
		// With false, the returned provider may be one that is currently disabled.
		provider = locationManager.getBestProvider(criteria, false);
		
		// The listener's callbacks are empty, so only the last known location read next is ever
		// reported. The pending request is removed in onDestroy.
		locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
		Location location = locationManager.getLastKnownLocation(provider);
		
		// When the provider has no last known location, only a log entry is written.
		if(location != null){		
			lat = location.getLatitude();
			lng = location.getLongitude();
			
			Message message = Message.obtain();
			message.arg1 = WebServiceCall.SUCCESSFUL_CALL_CODE;
			// arg2 tags the reply with BelriZaAction.GET_GPS so the receiver can tell it apart.
			message.arg2 = BelriZaAction.GET_GPS;
			Bundle loc = new Bundle();
			// Index 0 is latitude and index 1 is longitude, both as decimal strings, e.g. 41.015
			// becomes "41.015".
			loc.putStringArray("location", new String[] {String.valueOf(lat), String.valueOf(lng)});
			message.setData(loc);
			
			try{
				messenger.send(message);
			}catch(RemoteException re){
				Logger.appendLog("HATA: LocationService lokasyon bilgisini geri bildiremedi. (LocationService onHandleIntent)");
			}
		}else{
			Logger.appendLog("Provider: " + provider + " lokasyon bilgisini alamad\u0131.");
		}
	}

	@Override
	public void onDestroy() {
		// Removes the single-update request if it has not fired by the time the service ends.
		locationManager.removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
}
