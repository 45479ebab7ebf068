package com.renrelio.app.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context

import com.renrelio.app.widget.config.WidgetConfig

/**
 * Called by the launcher when widgets are placed or updated; each one shows the state that
 * WidgetConfig picks for it.
 */
class KpiWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            WidgetConfig.setupWidget(context, appWidgetId)
        }
    }
}
