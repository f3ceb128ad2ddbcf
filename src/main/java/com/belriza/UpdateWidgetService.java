/*
 * Service that refreshes the home-screen widget in two steps. onStartCommand stores the widget ids
 * and asks BelriZaAction for the work-order list. The reply arrives as a Message on the handler,
 * which builds a partial RemoteViews update from it and stops the service. The stored ids are the
 * state shared between the two steps, so they are set before the request goes out.
 */
package com.belriza;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.soapwscall.WebServiceCall;

import org.ksoap2.serialization.SoapObject;

/**
 * Asks the server for the work-order list and shows the number of orders on the widget, or the
 * failure sign. The database is left alone, so closures not yet sent stay.
 */
public class UpdateWidgetService extends Service {

	/**
	 * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
	 */
	public static final int TEN_MINUTES = 10 * 60 * 1000;
	private int[] appWidgetIds;
	/**
	 * Created with no Looper argument, so it binds to the thread that builds the service, the main
	 * thread, and replies are handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_layout);
			// Only a successful call with a body updates the count. A fault, a connection error or
			// a null body shows the failure image and leaves the old count text.
			if (msg.arg1 == WebServiceCall.SUCCESSFUL_CALL_CODE && msg.obj != null) {
				int count;
				try {
					// Same path as ShowListActivity: Result > diffgram > NewDataSet, which is
					// missing when there are no orders.
					SoapObject soap_vector = (SoapObject) ((SoapObject) ((SoapObject) msg.obj).getProperty(0)).getProperty(1);
					count = ((SoapObject) soap_vector.getProperty(0)).getPropertyCount();
				} catch (ArrayIndexOutOfBoundsException e) {
					// When there are no orders the diffgram has no child, so getProperty(0) throws
					// and the widget shows 0 instead of failing.
					count = 0;
				}
				views.setTextViewText(R.id.widget_textview2, String.valueOf(count));
				views.setViewVisibility(R.id.imageViewFailure, View.GONE);
			} else {
				views.setViewVisibility(R.id.imageViewFailure, View.VISIBLE);
			}
			// A partial update changes only the views set on this RemoteViews, so the widget's
			// other content stays as it was.
			AppWidgetManager.getInstance(UpdateWidgetService.this).partiallyUpdateAppWidget(appWidgetIds, views);
			// The service stops itself after this one reply; each refresh starts it again.
			stopSelf();
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
		BelriZaAction.isEmriListesiniAl(this, handler);
		// NOT_STICKY: a killed service is not recreated by the system, so onStartCommand only ever
		// runs with the intent that carried the ids.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
