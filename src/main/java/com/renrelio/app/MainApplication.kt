/*
 * Stores the application context in onCreate for getAppContext; a call before then throws, because
 * appContext is lateinit.
 */
package com.renrelio.app

import android.app.Application
import android.content.Context

class MainApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
    }

    companion object {
        private lateinit var appContext: Context

        fun getAppContext(): Context = appContext
    }
}
