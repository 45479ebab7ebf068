/*
 * Seeds the secure store from the secureStore object of the phone-app storage file, then places a
 * widget. It taps the main button, picks the first listed card and waits for the fetched value,
 * printing the widget's view tree after each step. printShown walks that tree depth first, naming
 * each view and its text, and stops at hidden views.
 */
package com.renrelio.app.widget

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonParser
import com.renrelio.app.R
import com.renrelio.app.widget.WidgetHost.context
import com.renrelio.app.widget.config.rnsecurestorage.RNSecureStorage
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import snapshotservice.SnapshotService
import java.io.File

/**
 * README's start: the widget in Robolectric as a launcher and a user run it, printing what it shows.
 * Not a test, so the plain test run skips it: mvn -B test -Dtest=LauncherExample
 */
@RunWith(RobolectricTestRunner::class)
class LauncherExample {

    @Test
    fun run() = SnapshotService().use {
        val phoneApp = JsonParser.parseString(File("stubs/phone-app-storage.json").readText()).asJsonObject
        for ((key, value) in phoneApp["secureStore"].asJsonObject.entrySet()) {
            // Each value is stored as its JSON text from toString, so arrays and objects go in
            // serialized.
            RNSecureStorage(context).set(key, value.toString())
        }
        val widgetId = WidgetHost.place()
        show("Widget placed", widgetId)

        WidgetHost.view(widgetId).findViewById<View>(R.id.widget_main_button).performClick()
        val (_, rows) = WidgetHost.openConfigurationScreen()
        println("== Main button tapped: the configuration screen lists")
        rows.forEach { println("  " + it.findViewById<TextView>(R.id.card_title).text) }

        // Tapping the first row puts that card on the widget and closes the screen.
        rows[0].performClick()
        show("First card picked", widgetId)

        WidgetHost.waitUntil { WidgetHost.text(widgetId, R.id.kpi_card_value) != "NaN" }
        show("Value fetched from the snapshot service", widgetId)
    }

    private fun show(state: String, widgetId: Int) {
        println("== $state")
        printShown(WidgetHost.view(widgetId), "  ")
    }

    private fun printShown(view: View, indent: String) {
        // A view without an id is printed as widget; any other view is named by its resource entry
        // name.
        val name = if (view.id == View.NO_ID) "widget" else context.resources.getResourceEntryName(view.id)
        if (view.visibility != View.VISIBLE) return println("$indent$name: hidden")
        println(indent + name + ((view as? TextView)?.let { ": \"${it.text}\"" } ?: ""))
        if (view is ViewGroup) for (i in 0 until view.childCount) printShown(view.getChildAt(i), "$indent  ")
    }
}
