/*
 * Home-screen widget provider whose single button opens WidgetActivity. onUpdate and the companion
 * updateAppWidget build the same RemoteViews and apply them through the provider's ComponentName,
 * so every instance gets the same views. onDeleted removes the stored per-widget preference
 * through NewAppWidgetConfigureActivity.
 */
package com.brateno.mywallpaperchanger

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews

/**
 * Implementation of App Widget functionality.
 */
class NewAppWidget : AppWidgetProvider() {


    override fun onUpdate(
        context: Context, appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {

        super.onUpdate(context, appWidgetManager, appWidgetIds)

        var intent = Intent(context, WidgetActivity::class.java)
        // The two flags are combined with a bitwise or before being added.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK.or(Intent.FLAG_ACTIVITY_NO_HISTORY))

        // Request code 0 with FLAG_CANCEL_CURRENT cancels any matching earlier PendingIntent, so
        // each update hands out a fresh one.
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        val remoteViews = RemoteViews(context.packageName, R.layout.new_app_widget)
        // Updating by ComponentName applies the views to all widgets of this provider, not only
        // those in appWidgetIds.
        val watchWidget = ComponentName(context, NewAppWidget::class.java)

        remoteViews.setOnClickPendingIntent(R.id.btn, pendingIntent)
        appWidgetManager.updateAppWidget(watchWidget, remoteViews)
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            // Each deleted id has its stored preference removed.
            NewAppWidgetConfigureActivity.deleteTitlePref(context, appWidgetId)
        }
    }

    override fun onEnabled(context: Context) {

        var intent = Intent(context, WidgetActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK.or(Intent.FLAG_ACTIVITY_NO_HISTORY))

        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        val remoteViews = RemoteViews(context.packageName, R.layout.new_app_widget)

        remoteViews.setOnClickPendingIntent(R.id.btn, pendingIntent)

    }

    override fun onDisabled(context: Context) {
    }

    companion object {

      var  WIDGET_BUTTON = "MY_PACKAGE_NAME.WIDGET_BUTTON"

        /**
         * Builds the same click intent and views as onUpdate and, like onUpdate, applies them by
         * ComponentName rather than by appWidgetId.
         */
        internal fun updateAppWidget(
            context: Context, appWidgetManager: AppWidgetManager,
            appWidgetId: Int
        ) {


            val intent = Intent(context, WidgetActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK.or(Intent.FLAG_ACTIVITY_NO_HISTORY))
            val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
            // Construct the RemoteViews object
            val remoteViews = RemoteViews(context.packageName, R.layout.new_app_widget)

            val watchWidget = ComponentName(context, NewAppWidget::class.java)
            remoteViews.setOnClickPendingIntent(R.id.btn, pendingIntent)
            appWidgetManager.updateAppWidget(watchWidget, remoteViews)
        }
    }
}
