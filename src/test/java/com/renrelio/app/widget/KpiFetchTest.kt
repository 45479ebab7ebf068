/*
 * Runs the widget's KPI fetch against SnapshotService on localhost. Each test places widgets,
 * gives each one a card through WidgetConfig.setupWidget, then drives the main looper with
 * waitUntil until a shown value leaves NaN or a log line appears. setUp signs in with a valid
 * token and plants a Timber tree that records messages. tearDown uproots the trees and stops the
 * server, so the next test's service can bind port 8080 again.
 */
package com.renrelio.app.widget

import com.renrelio.app.R
import com.renrelio.app.widget.WidgetHost.text
import com.renrelio.app.widget.WidgetHost.waitUntil
import com.renrelio.app.widget.config.WidgetConfig
import com.renrelio.app.widget.dao.KPICardObject
import com.renrelio.app.widget.dao.KPIContextObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import snapshotservice.SnapshotService
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class KpiFetchTest {
    private val service = SnapshotService()
    private val log = WidgetHost.Log()

    @Before
    fun setUp() {
        WidgetHost.logIn()
        Timber.plant(log)
    }

    @After
    fun tearDown() {
        Timber.uprootAll()
        service.close()
    }

    /**
     * Each call places a new widget, so several cards get distinct ids; the card title embeds
     * pageGuid, which the error test reads back.
     */
    private fun showCard(pageGuid: String, clientGuid: String, vararg context: KPIContextObject): Int {
        val widgetId = WidgetHost.place()
        val card = KPICardObject(
            title = "Revenue $pageGuid", pageType = "dashboard", pageGuid = pageGuid, clientGuid = clientGuid,
            context = context.toMutableList()
        )
        WidgetConfig.setupWidget(WidgetHost.context, widgetId, card)
        return widgetId
    }

    @Test
    fun showsEachCardsComputedValueOptionsAndRefreshTime() {
        val first = showCard("sales", "acme", KPIContextObject("north", "region"), KPIContextObject("y2025", "year"))
        val second = showCard("sales", "acme", KPIContextObject("south", "region"))
        // A card shows NaN until its value arrives, so the test waits on both cards before
        // asserting either.
        waitUntil { text(first, R.id.kpi_card_value) != "NaN" && text(second, R.id.kpi_card_value) != "NaN" }

        assertEquals("120", text(first, R.id.kpi_card_value))
        assertEquals("North | 2025", text(first, R.id.kpi_card_context))
        assertEquals("175", text(second, R.id.kpi_card_value))
        assertEquals("South", text(second, R.id.kpi_card_context))
        // Only the hh:mm form is checked, because the time depends on when the test runs.
        assertTrue(text(first, R.id.kpi_card_last_refreshed_value).matches(Regex("\\d\\d:\\d\\d")))
    }

    @Test
    fun errorAnswerLeavesTheCardWithNoValue() {
        val widgetId = showCard("unknown", "acme")
        // On an error answer the value never leaves NaN, so the test waits for the service's
        // message in the log instead.
        waitUntil { log.messages.any { "Unknown page unknown" in it } }

        assertEquals("Revenue unknown", text(widgetId, R.id.kpi_card_title))
        assertEquals("NaN", text(widgetId, R.id.kpi_card_value))
    }

    @Test
    fun redirectIsFollowedToTheNamedHost() {
        val widgetId = showCard("sales", "acme-eu", KPIContextObject("y2026", "year"))
        waitUntil { text(widgetId, R.id.kpi_card_value) != "NaN" }

        assertEquals("245", text(widgetId, R.id.kpi_card_value))
        // The service answers 451 with a redirect because acme-eu is served from another host. The
        // repeated call to that host then gets 200.
        assertEquals(listOf("$KPI_CALL 451", "$KPI_CALL 200"), service.calls.filter { it.startsWith(KPI_CALL) })
    }

    companion object {
        const val KPI_CALL = SnapshotService.KPI_PATH + "dashboard/sales/widget/acme-eu"
    }
}
