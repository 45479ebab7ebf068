/*
 * Checks which state a newly placed widget shows, depending on sign-in, device security and saved
 * cards, and where its buttons lead. mainButtonText places the widget and stores its id in
 * widgetId, which visibility and tap then read, so it must run first in each test. tap clicks a
 * view of the widget and returns the intent of the activity it started, taken from the application
 * shadow.
 */
package com.renrelio.app.widget

import android.app.KeyguardManager
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.view.View
import com.renrelio.app.R
import com.renrelio.app.widget.WidgetHost.context
import com.renrelio.app.widget.WidgetHost.logIn
import com.renrelio.app.widget.config.rnsecurestorage.RNSecureStorage
import com.renrelio.app.widget.view.WidgetConfigurationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager

@RunWith(RobolectricTestRunner::class)
class KpiWidgetProviderTest {
    /**
     * Zero until mainButtonText places a widget.
     */
    private var widgetId = 0

    private fun mainButtonText(): String {
        widgetId = WidgetHost.place()
        return WidgetHost.text(widgetId, R.id.widget_main_button)
    }

    private fun visibility(id: Int) = WidgetHost.view(widgetId).findViewById<View>(id).visibility

    private fun tap(id: Int): Intent {
        WidgetHost.view(widgetId).findViewById<View>(id).performClick()
        return shadowOf(context).nextStartedActivity
    }

    private fun assertOpensHome(id: Int) {
        val intent = tap(id)
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The login and the select-view states both open the app through this home deep link.
        assertEquals("com.renrelio.app://home", intent.dataString)
    }

    @Test
    fun loggedOutAsksToLogIn() {
        assertEquals(context.getString(R.string.homeScreenWidgets_loginTitle), mainButtonText())
        assertOpensHome(R.id.widget_main_button)
        assertEquals(View.GONE, visibility(R.id.widget_secondary_button))
        assertEquals(View.GONE, visibility(R.id.kpi_card_parent))
    }

    @Test
    fun deviceWithoutLockOrBiometricsAsksForSecurityEvenWhenLoggedIn() {
        logIn()
        // Both checks are switched off, biometrics and a secure keyguard, so the widget sees a
        // device with neither.
        Shadow.extract<ShadowBiometricManager>(context.getSystemService(BiometricManager::class.java))
            .setCanAuthenticate(false)
        shadowOf(context.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(false)
        assertEquals(context.getString(R.string.homeScreenWidgets_deviceSecurityMissing), mainButtonText())
        assertEquals(View.GONE, visibility(R.id.widget_secondary_button))
    }

    @Test
    fun loggedInWithoutCardsAsksToSelectAKpiView() {
        logIn()
        assertEquals(context.getString(R.string.homeScreenWidgets_selectKPIView_title), mainButtonText())
        assertEquals(View.VISIBLE, visibility(R.id.widget_secondary_button))
        assertOpensHome(R.id.widget_main_button)
        assertOpensHome(R.id.widget_secondary_button)
    }

    @Test
    fun loggedInWithCardsOpensTheConfigurationScreenForThisWidget() {
        logIn()
        // A stored list with one card, holding only a title and an empty context, switches the
        // widget to the add-a-KPI state.
        RNSecureStorage(context).set("HOME_SCREEN_WIDGETS_ARRAY", """[{"title":"Revenue","context":[]}]""")
        assertEquals(context.getString(R.string.homeScreenWidgets_addAKpiShort), mainButtonText())
        WidgetHost.place() // a second widget waiting for its card, drawn after this one
        val intent = tap(R.id.widget_main_button)
        assertEquals(WidgetConfigurationActivity::class.java.name, intent.component?.className)
        // The intent must carry the tapped widget's id, not the id of the widget placed after it,
        // so the pick lands on the right widget.
        assertEquals(widgetId, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
        assertTrue(intent.getBooleanExtra("SHOULD_OPEN_CONFIG", false))
    }
}
