/*
 * Home-screen widget provider that relays command broadcasts to MediaPlayerService. onReceive
 * turns an intent whose action is Constants.MESSAGE into a service start intent, copying its
 * command extra to EXTRA_COMMAND_WIDGET. Any other intent goes to the default AppWidgetProvider
 * handling, which dispatches to onUpdate and onRestored. onUpdate applies the play layout to each
 * widget, and onRestored stops the service.
 */
@file:JvmName("PlayAppWidgetProviderKt")

package com.calrono.td4w.services

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews

import com.calrono.td4w.MediaPlayerService
import com.calrono.td4w.R
import com.calrono.td4w.utils.Constants

/**
 * Key that MediaPlayerService.onStartCommand reads the command string from.
 */
const val EXTRA_COMMAND_WIDGET = "command_play_widget"

class PlayAppWidgetProvider : AppWidgetProvider() {

    private var mServiceMedia: Intent? = null

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Constants.MESSAGE) return super.onReceive(context, intent)
        // A missing command extra is passed on as null, which the service ignores.
        mServiceMedia = Intent(context, MediaPlayerService::class.java)
            .putExtra(EXTRA_COMMAND_WIDGET, intent.getStringExtra("command"))
        context.startService(mServiceMedia)
    }

    /**
     * Refreshes every instance of this widget with the play layout.
     */
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {

        // The ids are queried again for the whole provider, so every placed widget is refreshed,
        // not only those listed in appWidgetIds.
        val allWidgetIds = appWidgetManager.getAppWidgetIds(
            ComponentName(context, PlayAppWidgetProvider::class.java)
        )


        for (widgetId in allWidgetIds) {
            val remoteViews = RemoteViews(
                context.packageName, R.layout.play_appwidget
            )
            // request for widget update.
            appWidgetManager.updateAppWidget(widgetId, remoteViews)
        }
    }


    /**
     * Stops the media service when the widget is restored.
     */
    override fun onRestored(context: Context, oldWidgetIds: IntArray, newWidgetIds: IntArray) {
        super.onRestored(context, oldWidgetIds, newWidgetIds)
        mServiceMedia = Intent(context, MediaPlayerService::class.java)
        context.stopService(mServiceMedia)
    }

}
