package com.renrelio.app.widget.view

import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrelio.app.R
import com.renrelio.app.widget.config.WidgetConfig
import com.renrelio.app.widget.config.rnsecurestorage.RNSecureStorage
import com.renrelio.app.widget.dao.AuthTokenObject
import com.renrelio.app.widget.dao.KPICardObject
import com.renrelio.app.widget.dao.KPIContextObject
import com.renrelio.app.widget.data.SecureStorageRepository
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetConfigurationActivityTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    @Test
    fun listsSavedCardsAndPutsThePickedOneOnTheWidget() {
        SecureStorageRepository.saveTokenToStorage(
            context, AuthTokenObject("token-1", System.currentTimeMillis() + 3_600_000, baseUrl = "localhost:8080")
        )
        val cards = listOf(
            KPICardObject(
                title = "Revenue", nickname = "My revenue", pageGuid = "sales",
                context = mutableListOf(KPIContextObject("north", "region", "North"), KPIContextObject("y2026", "year", "2026"))
            ),
            KPICardObject(title = "Orders", pageGuid = "sales", context = mutableListOf())
        )
        RNSecureStorage(context).set("HOME_SCREEN_WIDGETS_ARRAY", Json.encodeToString(cards))
        val widgets = shadowOf(AppWidgetManager.getInstance(context))
        val widgetId = widgets.createWidget(AppWidgetProvider::class.java, R.layout.kpi_appwidget)
        WidgetConfig.setupWidget(context, widgetId)
        widgets.getViewFor(widgetId).findViewById<View>(R.id.widget_main_button).performClick()

        val activity = Robolectric.buildActivity(
            WidgetConfigurationActivity::class.java, shadowOf(context).nextStartedActivity
        ).setup().get()
        val list = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView
        list.layout(0, 0, 1080, 1920)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(listOf("My revenue", "Orders"), rows.map { it.findViewById<TextView>(R.id.card_title).text.toString() })
        val contexts = rows.map { it.findViewById<TextView>(R.id.card_contexts) }
        assertEquals("North | 2026", contexts[0].text.toString())
        assertEquals(View.GONE, contexts[1].visibility)

        rows[1].performClick()
        val widget = widgets.getViewFor(widgetId)
        assertEquals("Orders", widget.findViewById<TextView>(R.id.kpi_card_title).text.toString())
        assertEquals("NaN", widget.findViewById<TextView>(R.id.kpi_card_value).text.toString())
        assertTrue(activity.isFinishing)
    }
}
