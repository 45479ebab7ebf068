/*
 * Shows the saved KPI cards in a RecyclerView built in code. When a card is tapped, the activity
 * hands it and the widget id from the launching intent to WidgetConfig.setupWidget, then closes.
 * It stays open only when the intent carries SHOULD_OPEN_CONFIG set to true.
 */
package com.renrelio.app.widget.view

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renrelio.app.widget.config.WidgetConfig
import com.renrelio.app.widget.dao.KPICardObject
import com.renrelio.app.widget.data.SecureStorageRepository

/**
 * Lists the KPI cards saved by the app; the picked card is put on the widget that opened this screen.
 */
class WidgetConfigurationActivity : Activity(), WidgetConfigAdapter.OnItemClickListener {

    /**
     * Stays INVALID_APPWIDGET_ID when the intent carries no id, and onItemClicked passes it on
     * unchanged.
     */
    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        // A launch without the flag finishes before storage is read, so no list is built.
        if (!intent.getBooleanExtra("SHOULD_OPEN_CONFIG", false)) {
            finish()
            return
        }
        val adapter = WidgetConfigAdapter(this, this)
        adapter.kpiCardList = SecureStorageRepository.getWidgetsFromStorage(this)
        val recyclerView = RecyclerView(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        setContentView(recyclerView)
    }

    override fun onItemClicked(kpiCard: KPICardObject) {
        WidgetConfig.setupWidget(this, appWidgetId, kpiCard)
        finish()
    }
}
