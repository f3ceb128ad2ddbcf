/*
 * Robolectric tests of the home-screen widget and its services. Each test creates a widget through
 * the shadow widget manager, then clicks its buttons and checks which activity or service each
 * click starts, or runs UpdateWidgetService and LocationService directly. A fresh SoapServers is
 * started before every test and stopped after it, and the widget's views and the server's recorded
 * positions show the outcome. TestSupport.loggedIn has to run before the update or boot broadcast
 * for the buttons to be rebound to their logged-in targets.
 */
package com.belriza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import stub.SoapServers;

/** J17-J20: the home-screen widget, its refresh service, the location log and the boot rebind. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.PartialUpdates.class)
public class WidgetTest {

	/** Robolectric's widget host has no partial update: apply it as an update of the same layout. */
	@Implements(AppWidgetManager.class)
	public static class PartialUpdates extends ShadowAppWidgetManager {
		@Implementation
		protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
			// Forwarding to updateAppWidget rebuilds the widget's view from the partial
			// RemoteViews, so getViewFor in the tests returns what the partial update set.
			updateAppWidget(appWidgetIds, views);
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	private SoapServers servers;

	@Before
	public void startServers() throws Exception {
		servers = SoapServers.start();
	}

	@After
	public void stopServers() {
		servers.stop();
	}

	/**
	 * Clicks the button on the widget's current view and returns the class name of the next
	 * started service or activity; service picks which queue is read, and an empty queue gives
	 * null and so a NullPointerException.
	 */
	private String clickStarts(int widgetId, int button, boolean service) {
		widgets.getViewFor(widgetId).findViewById(button).performClick();
		Intent started = service ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStartedActivity();
		return started.getComponent().getClassName();
	}

	@Test
	public void buttonsOpenActivationUntilLoggedInThenRefreshAndListWithAlarms() {
		int id = widgets.createWidget(BelriZaWidget.class, R.layout.widget_layout);
		assertEquals(ActivationActivity.class.getName(), clickStarts(id, R.id.button1, false));
		assertEquals(ActivationActivity.class.getName(), clickStarts(id, R.id.button2, false));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Before login no alarm is scheduled; after the update broadcast two repeating alarms
		// exist, each with an interval of 10 * 60 * 1000 = 600000 ms.
		assertEquals(0, alarms.getScheduledAlarms().size());

		TestSupport.loggedIn(app);
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, BelriZaWidget.class));
		// A condition that is already true idles the main looper once, which delivers the
		// broadcast to the widget before the buttons are clicked.
		TestSupport.await(() -> true);
		assertEquals(UpdateWidgetService.class.getName(), clickStarts(id, R.id.button1, true));
		assertEquals(ShowListActivity.class.getName(), clickStarts(id, R.id.button2, false));
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(2, scheduled.size());
		for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled)
			assertEquals(10 * 60 * 1000, alarm.getIntervalMs());
	}

	private View refreshWidget() {
		TestSupport.loggedIn(app);
		int id = widgets.createWidget(BelriZaWidget.class, R.layout.widget_layout);
		// The widget id reaches the service in the appWidgetIds extra; startCommand(0, 1) passes
		// no flags and start id 1.
		Robolectric.buildService(UpdateWidgetService.class, new Intent().putExtra("appWidgetIds", new int[] {id}))
				.create().startCommand(0, 1);
		return widgets.getViewFor(id);
	}

	@Test
	public void refreshShowsTheNumberOfOrders() {
		View widget = refreshWidget();
		TextView count = (TextView) widget.findViewById(R.id.widget_textview2);
		// The count is set after the server's reply arrives on another thread, so the test waits
		// until the text reads 3 instead of checking it at once.
		TestSupport.await(() -> count.getText().toString().equals("3"));
		assertEquals(View.GONE, widget.findViewById(R.id.imageViewFailure).getVisibility());
	}

	@Test
	public void refreshShowsTheFailureSignWithoutServer() {
		// The proxy properties still point at the stopped server's port, so the refresh's SOAP
		// call fails quickly instead of waiting for the 20-second timeout.
		servers.stop();
		View widget = refreshWidget();
		TestSupport.await(() -> widget.findViewById(R.id.imageViewFailure).getVisibility() == View.VISIBLE);
	}

	@Test
	public void locationServiceLogsTheLastKnownPosition() {
		TestSupport.loggedIn(app);
		widgets.createWidget(BelriZaWidget.class, R.layout.widget_layout);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The provider name comes from getBestProvider with an empty Criteria, and the same name
		// is used for setLastKnownLocation, so the location is stored under the provider that
		// lookup returns.
		Location here = new Location(locations.getBestProvider(new Criteria(), false));
		here.setLatitude(41.015);
		here.setLongitude(28.979);
		shadowOf(locations).setLastKnownLocation(here.getProvider(), here);

		Intent alarm = null;
		// Picks the alarm whose PendingIntent targets LocationService and starts the service with
		// that saved intent, so it runs with the extras the app scheduled; if no alarm matches,
		// alarm stays null.
		for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (shadowOf(scheduled.operation).getSavedIntent().getComponent().getClassName().equals(LocationService.class.getName()))
				alarm = shadowOf(scheduled.operation).getSavedIntent();
		Robolectric.buildService(LocationService.class, alarm).create().startCommand(0, 1);
		TestSupport.await(() -> !servers.positions().isEmpty());
		// Each entry is {IMEI, Longitude, Latitude, KullaniciAdi}, so index 1 holds the longitude
		// 28.979 and index 2 the latitude 41.015.
		String[] position = servers.positions().get(0);
		assertEquals("28.979", position[1]);
		assertEquals("41.015", position[2]);
	}

	@Test
	public void bootRebindsTheButtons() {
		// The widget is created before login, so its buttons start out opening ActivationActivity;
		// only the boot broadcast, sent after loggedIn, can make button1 start
		// UpdateWidgetService.
		int id = widgets.createWidget(BelriZaWidget.class, R.layout.widget_layout);
		TestSupport.loggedIn(app);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		TestSupport.await(() -> true);
		assertEquals(UpdateWidgetService.class.getName(), clickStarts(id, R.id.button1, true));
	}
}
