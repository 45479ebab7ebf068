package com.renrelio.app.widget

import android.app.Activity
import android.app.Application
import android.appwidget.AppWidgetManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrelio.app.R
import com.renrelio.app.widget.dao.AuthTokenObject
import com.renrelio.app.widget.data.SecureStorageRepository
import com.renrelio.app.widget.view.WidgetConfigurationActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import timber.log.Timber
import java.util.concurrent.CopyOnWriteArrayList

/** Places widgets through the provider as a launcher does, and reads what they show. */
object WidgetHost {
    val context: Application get() = RuntimeEnvironment.getApplication()
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(context))

    fun place(): Int = widgets.createWidget(KpiWidgetProvider::class.java, R.layout.kpi_appwidget)

    fun view(widgetId: Int): View = widgets.getViewFor(widgetId)

    fun text(widgetId: Int, viewId: Int) = view(widgetId).findViewById<TextView>(viewId).text.toString()

    fun logIn(
        tokenValue: String = "demo-access-token",
        expiresAt: Long = System.currentTimeMillis() + 3_600_000,
        refreshToken: String? = null
    ) = SecureStorageRepository.saveTokenToStorage(
        context, AuthTokenObject(tokenValue, expiresAt, auth0RefreshToken = refreshToken, baseUrl = "localhost:8080")
    )

    /** Starts the screen that a tap on the widget asked for and lays out its list: the screen and its rows. */
    fun openConfigurationScreen(): Pair<Activity, List<View>> {
        val activity = Robolectric.buildActivity(
            WidgetConfigurationActivity::class.java, shadowOf(context).nextStartedActivity
        ).setup().get()
        val list = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView
        list.layout(0, 0, 1080, 1920)
        return activity to (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Runs the main looper, where the widget's fetch resumes, until the condition holds. */
    fun waitUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "Timed out waiting for the widget" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** The messages that the code logs through Timber. */
    class Log : Timber.Tree() {
        val messages = CopyOnWriteArrayList<String>()

        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            messages += message
        }
    }
}
