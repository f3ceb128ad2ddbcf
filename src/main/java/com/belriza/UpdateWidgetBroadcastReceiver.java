/*
 * Refreshes the click intents of all placed BelriZaWidget instances: it asks AppWidgetManager for
 * their IDs and passes them, with the manager, to BelriZaWidget.setButtonIntents.
 */
package com.belriza;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class UpdateWidgetBroadcastReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        // Rebinds button intents on every BelriZaWidget instance whenever this receiver gets any
        // broadcast.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName widgetComponent = new ComponentName(context, BelriZaWidget.class);
        // Empty when no widget is placed; the array is still passed on.
        int[] widgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);
        BelriZaWidget.setButtonIntents(widgetIds, appWidgetManager);
    }
}
