/*
 * Follows token refresh through three sign-in states in order, clearing service.calls before each
 * fetch so that each step checks only its own calls. First an expired token is refreshed before
 * the KPI call. Next an unknown token gets a 401 and is then refreshed. Last, a refused refresh
 * token leaves the card on NaN.
 */
package com.renrelio.app.widget

import com.renrelio.app.R
import com.renrelio.app.widget.WidgetHost.text
import com.renrelio.app.widget.WidgetHost.waitUntil
import com.renrelio.app.widget.config.WidgetConfig
import com.renrelio.app.widget.dao.KPICardObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import snapshotservice.SnapshotService
import timber.log.Timber

/**
 * One test: TokenAuthenticator keeps the context of the first fetch in this JVM, so every case runs
 * in the same test.
 */
@RunWith(RobolectricTestRunner::class)
class TokenRefreshTest {
    private val service = SnapshotService()
    private val log = WidgetHost.Log()
    private val card = KPICardObject(title = "Revenue", pageType = "dashboard", pageGuid = "sales", clientGuid = "acme", context = mutableListOf())

    @After
    fun tearDown() {
        Timber.uprootAll()
        service.close()
    }

    private fun fetch(): Int {
        service.calls.clear()
        val widgetId = WidgetHost.place()
        WidgetConfig.setupWidget(WidgetHost.context, widgetId, card)
        return widgetId
    }

    @Test
    fun tokenIsRefreshedBeforeAnExpiredCallOrAfterA401() {
        // An expiresAt one second in the past makes the stored token count as expired before any
        // call.
        WidgetHost.logIn("expired-token", System.currentTimeMillis() - 1000, "demo-refresh-token")
        var widgetId = fetch()
        waitUntil { text(widgetId, R.id.kpi_card_value) != "NaN" }
        assertEquals("445", text(widgetId, R.id.kpi_card_value))
        assertEquals(listOf("$REFRESH 200", "$KPI_CALL 200"), service.calls)
        widgetId = fetch() // the refreshed token was kept, so no second refresh
        waitUntil { text(widgetId, R.id.kpi_card_value) != "NaN" }
        assertEquals(listOf("$KPI_CALL 200"), service.calls)

        // expiresAt keeps its default of an hour ahead, so this token is not refreshed until the
        // service rejects it with a 401.
        WidgetHost.logIn("unknown-token", refreshToken = "demo-refresh-token")
        widgetId = fetch()
        waitUntil { text(widgetId, R.id.kpi_card_value) != "NaN" }
        assertEquals("445", text(widgetId, R.id.kpi_card_value))
        assertEquals(listOf("$KPI_CALL 401", "$REFRESH 200", "$KPI_CALL 200"), service.calls)

        // Planted only now, so the wait below matches the log line of the failing refresh.
        Timber.plant(log)
        WidgetHost.logIn("expired-token", System.currentTimeMillis() - 1000, "revoked-refresh-token")
        widgetId = fetch()
        waitUntil { log.messages.any { "HTTP 401" in it } }
        assertEquals("NaN", text(widgetId, R.id.kpi_card_value))
        // The refresh for the expired token fails with 403, the KPI call is still made and gets a
        // 401, and the refresh tried after that 401 also gets 403.
        assertEquals(listOf("$REFRESH 403", "$KPI_CALL 401", "$REFRESH 403"), service.calls)
    }

    companion object {
        const val REFRESH = "/oauth/token"
        const val KPI_CALL = SnapshotService.KPI_PATH + "dashboard/sales/widget/acme"
    }
}
