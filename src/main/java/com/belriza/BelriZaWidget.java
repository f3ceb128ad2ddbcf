package com.belriza;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.belriza.utils.PreferenceConnector;
import com.soapwscall.WebServiceCall;

/**
 * Widget whose buttons and repeating alarms depend on whether a service code has been saved.
 */
public class BelriZaWidget extends AppWidgetProvider {

    /**
     * Set only in onUpdate. The static helpers do nothing until it is set.
     */
    private static Context CONTEXT;
    private static String SERVICE_CODE;
    /**
     * Receives LocationService replies through the Messenger put into the alarm intent.
     */
    private static Handler HANDLER = new Handler(){

        @Override
        public void handleMessage(Message message) {

            Bundle data = message.getData();

            // Only a success reply to a GPS request is handled. location[0] is the latitude and
            // location[1] the longitude; gpsLog takes the longitude first.
            if(message.arg1 == WebServiceCall.SUCCESSFUL_CALL_CODE && message.arg2 == BelriZaAction.GET_GPS){

                if(data != null && CONTEXT != null){

                    String[] location = data.getStringArray("location");

                    BelriZaAction.gpsLog(CONTEXT, HANDLER, location[1], location[0]);
                }
            }
        }
    };

    @Override
    public void onEnabled(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, BelriZaWidget.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        onUpdate(context, appWidgetManager, appWidgetIds);
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, BelriZaWidget.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        onUpdate(context, appWidgetManager, appWidgetIds);
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        CONTEXT = context;
        setButtonIntents(appWidgetIds, appWidgetManager);
        setServiceCode();
        // Alarms are scheduled only once a service code exists.
        if(SERVICE_CODE != null){

            setAlarms(appWidgetIds, UpdateWidgetService.TEN_MINUTES);
        }

        super.onUpdate(CONTEXT, appWidgetManager, appWidgetIds);
    }

    /**
     * updateRate is in milliseconds, and a negative value cancels both alarms. Request code 0 with
     * FLAG_UPDATE_CURRENT reuses the same PendingIntent, so cancel matches what was scheduled.
     */
    public static void setAlarms(int[] appWidgetIds, int updateRate){

        if(CONTEXT != null){

            Intent intent_update_widget = new Intent(CONTEXT, UpdateWidgetService.class);
            intent_update_widget.putExtra("appWidgetIds", appWidgetIds);
            PendingIntent pi_update_widget = PendingIntent.getService(CONTEXT, 0, intent_update_widget, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarms = (AlarmManager)CONTEXT.getSystemService(Context.ALARM_SERVICE);

            Intent intent_location_service = new Intent(CONTEXT, LocationService.class);
            Messenger messenger = new Messenger(HANDLER);
            intent_location_service.putExtra("messenger", messenger);
            PendingIntent pi_location_service = PendingIntent.getService(CONTEXT, 0, intent_location_service, PendingIntent.FLAG_UPDATE_CURRENT);

            if(updateRate >= 0){

                // ELAPSED_REALTIME does not wake the device. The first run is immediate, then one
                // every updateRate ms.
                alarms.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), updateRate, pi_update_widget);
                alarms.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), updateRate, pi_location_service);
            }
            else{

                alarms.cancel(pi_update_widget);
                alarms.cancel(pi_location_service);
            }
        }
    }

    /**
     * Leaves the previous value unchanged when CONTEXT is null.
     */
    public static void setServiceCode(){

        if(CONTEXT != null){
            if(PreferenceConnector.readString(CONTEXT, "ServisKodu", null) != null){
                SERVICE_CODE = PreferenceConnector.readString(CONTEXT, "ServisKodu", null);
            }
            else{
                SERVICE_CODE = null;
            }
        }
    }

    public static void setButtonIntents(int[] appWidgetIds, AppWidgetManager appWidgetManager){

        if(CONTEXT != null){

            for(int widget_id : appWidgetIds){

                Intent intent_update_widget = new Intent(CONTEXT, UpdateWidgetService.class);
                intent_update_widget.putExtra("appWidgetIds", appWidgetIds);
                PendingIntent pi_update_widget = PendingIntent.getService(CONTEXT, 0, intent_update_widget, PendingIntent.FLAG_UPDATE_CURRENT);

                //The intent to launch the List Activity
                Intent intent_start_activity = new Intent(CONTEXT, ShowListActivity.class);
                PendingIntent pi_start_activity = PendingIntent.getActivity(CONTEXT, 0, intent_start_activity, PendingIntent.FLAG_UPDATE_CURRENT);

                Intent activation = new Intent(CONTEXT, ActivationActivity.class);
                activation.putExtra("appWidgetIds", appWidgetIds);
                PendingIntent pi_activation = PendingIntent.getActivity(CONTEXT, 0, activation, PendingIntent.FLAG_UPDATE_CURRENT);

                // Get the layout for the App Widget and attach an on-click listener to the buttons
                RemoteViews views = new RemoteViews(CONTEXT.getPackageName(), R.layout.widget_layout);
                // Until a service code is saved, both buttons open ActivationActivity instead.
                if(PreferenceConnector.readString(CONTEXT, "ServisKodu", null) != null){
                    views.setOnClickPendingIntent(R.id.button1, pi_update_widget);
                    views.setOnClickPendingIntent(R.id.button2, pi_start_activity);
                }
                else{
                    views.setOnClickPendingIntent(R.id.button1, pi_activation);
                    views.setOnClickPendingIntent(R.id.button2, pi_activation);

                }

                appWidgetManager.updateAppWidget(widget_id, views);
            }
        }
    }
}
