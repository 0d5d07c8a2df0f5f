package com.brateno.mywallpaperchanger

import android.content.Context

/**
 * Keeps each widget's title preference; a widget's preference goes when the widget is deleted.
 */
class NewAppWidgetConfigureActivity {

    companion object {
        private const val PREFS_NAME = "com.brateno.mywallpaperchanger.NewAppWidget"
        private const val PREF_PREFIX_KEY = "appwidget_"

        internal fun deleteTitlePref(context: Context, appWidgetId: Int) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(PREF_PREFIX_KEY + appWidgetId).apply()
        }
    }
}
