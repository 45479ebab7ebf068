/*
 * Follows a tap on a placed widget to the configuration screen, checks how that screen lists the
 * stored cards, and picks one. A second test starts the screen with no intent extras and expects
 * it to close.
 */
package com.renrelio.app.widget.view

import android.view.View
import android.widget.TextView
import com.renrelio.app.R
import com.renrelio.app.widget.WidgetHost
import com.renrelio.app.widget.WidgetHost.text
import com.renrelio.app.widget.config.rnsecurestorage.RNSecureStorage
import com.renrelio.app.widget.dao.KPICardObject
import com.renrelio.app.widget.dao.KPIContextObject
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WidgetConfigurationActivityTest {

    @Test
    fun listsSavedCardsAndPutsThePickedOneOnTheWidget() {
        WidgetHost.logIn()
        val cards = listOf(
            KPICardObject(
                title = "Revenue", nickname = "My revenue", pageGuid = "sales",
                context = mutableListOf(KPIContextObject("north", "region", "North"), KPIContextObject("y2026", "year", "2026"))
            ),
            KPICardObject(title = "Orders", pageGuid = "sales", context = mutableListOf())
        )
        RNSecureStorage(WidgetHost.context).set("HOME_SCREEN_WIDGETS_ARRAY", Json.encodeToString(cards))
        val widgetId = WidgetHost.place()
        // The click records the started intent, which openConfigurationScreen then launches.
        WidgetHost.view(widgetId).findViewById<View>(R.id.widget_main_button).performClick()

        val (screen, rows) = WidgetHost.openConfigurationScreen()
        // A card's nickname, when set, is shown in place of its title.
        assertEquals(listOf("My revenue", "Orders"), rows.map { it.findViewById<TextView>(R.id.card_title).text.toString() })
        val contexts = rows.map { it.findViewById<TextView>(R.id.card_contexts) }
        // The contexts' labels are joined with " | " in list order; a card with no context hides
        // this line.
        assertEquals("North | 2026", contexts[0].text.toString())
        assertEquals(View.GONE, contexts[1].visibility)

        rows[1].performClick()
        assertEquals("Orders", text(widgetId, R.id.kpi_card_title))
        // The value is still NaN right after the pick, because it is fetched later and the test
        // does not wait for it.
        assertEquals("NaN", text(widgetId, R.id.kpi_card_value))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun closesWhenNotAskedToOpenTheConfiguration() {
        // Without SHOULD_OPEN_CONFIG the activity finishes in onCreate, before reading storage.
        assertTrue(Robolectric.buildActivity(WidgetConfigurationActivity::class.java).setup().get().isFinishing)
    }
}
