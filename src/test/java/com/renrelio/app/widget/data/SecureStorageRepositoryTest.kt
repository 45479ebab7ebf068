/*
 * Writes the auth token and the KPI card list through SecureStorageRepository or RNSecureStorage,
 * then checks what AuthTokenUtil and getWidgetsFromStorage read back.
 */
package com.renrelio.app.widget.data

import android.content.Context
import com.renrelio.app.widget.config.AuthTokenUtil
import com.renrelio.app.widget.config.rnsecurestorage.RNSecureStorage
import com.renrelio.app.widget.dao.AuthTokenObject
import com.renrelio.app.widget.dao.KPICardObject
import com.renrelio.app.widget.dao.KPIContextObject
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SecureStorageRepositoryTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val inAnHour = System.currentTimeMillis() + 3_600_000

    @Test
    fun savedTokenIsReadBackByAuthTokenUtil() {
        // Before any save there is no stored token and no token object, isExpired is false, and
        // the base URL reads as an empty string.
        assertNull(RNSecureStorage(context).get("token_auth"))
        assertNull(AuthTokenUtil.getAuthTokenValidation(context).authTokenObject)
        assertFalse(AuthTokenUtil.getAuthTokenValidation(context).isExpired)
        assertEquals("", AuthTokenUtil.getEnvironmentBaseUrl(context))

        SecureStorageRepository.saveTokenToStorage(
            context, AuthTokenObject(tokenValue = "token-1", expiresAt = inAnHour, baseUrl = "localhost:8080")
        )
        val valid = AuthTokenUtil.getAuthTokenValidation(context)
        assertFalse(valid.isExpired)
        assertEquals("token-1", valid.authTokenObject?.tokenValue)
        assertEquals("localhost:8080", AuthTokenUtil.getEnvironmentBaseUrl(context))

        // This save replaces the first one under the same key; an expiresAt one second in the past
        // counts as expired.
        SecureStorageRepository.saveTokenToStorage(
            context, AuthTokenObject(tokenValue = "token-1", expiresAt = System.currentTimeMillis() - 1000)
        )
        assertTrue(AuthTokenUtil.getAuthTokenValidation(context).isExpired)

        // With tokenValue left at its default, the token counts as expired even with an hour left.
        SecureStorageRepository.saveTokenToStorage(context, AuthTokenObject(expiresAt = inAnHour))
        assertTrue(AuthTokenUtil.getAuthTokenValidation(context).isExpired)
    }

    @Test
    fun savedKpiListIsReadBackAndAnUnreadableOneGivesNone() {
        val cards = listOf(
            KPICardObject(
                title = "Revenue", pageGuid = "sales", pageType = "dashboard",
                context = mutableListOf(KPIContextObject("north", "region", "North"))
            ),
            KPICardObject(title = "Orders", nickname = "My orders", context = mutableListOf())
        )
        // Under kotlinx Json's default settings, fields left at their defaults are not written, so
        // the reader must fill them in for the equality check to pass.
        RNSecureStorage(context).set("HOME_SCREEN_WIDGETS_ARRAY", Json.encodeToString(cards))
        assertEquals(cards, SecureStorageRepository.getWidgetsFromStorage(context))

        // Text that cannot be parsed gives an empty list rather than an exception.
        RNSecureStorage(context).set("HOME_SCREEN_WIDGETS_ARRAY", "{not a list")
        assertTrue(SecureStorageRepository.getWidgetsFromStorage(context).isEmpty())
    }
}
