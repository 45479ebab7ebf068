/*
 * Renders the KPI home-screen widget: setupWidget picks one WidgetState from the stored token,
 * device security, stored widgets and its optional arguments, and updateViewsForState fills a
 * fresh RemoteViews for that state before setupWidget pushes it to AppWidgetManager. Logged-out,
 * unsecured and not-yet-configured states show a configuration panel whose buttons lead to the
 * app's home deep link or to WidgetConfigurationActivity. CONFIGURED shows a card and hands a
 * fetch to KpiWidgetViewModel, while UPDATE fills the card from an already fetched payload.
 */
package com.renrelio.app.widget.config

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RemoteViews

import com.renrelio.app.R
import com.renrelio.app.utils.DeviceSecurityUtils
import com.renrelio.app.widget.dao.KPICardObject
import com.renrelio.app.widget.data.RetrofitBuilder
import com.renrelio.app.widget.data.SecureStorageRepository
import com.renrelio.app.widget.data.WidgetServiceRepository
import com.renrelio.app.widget.data.widget_snapshot_sevice.dto.KpiWidgetSuccessPayload
import com.renrelio.app.widget.view.WidgetConfigurationActivity
import com.renrelio.app.widget.viewmodel.KpiWidgetViewModel

import java.text.SimpleDateFormat
import java.util.Calendar

object WidgetConfig {
    /**
     * Every home button uses this link, with request code 0 and the same intent each time, so they
     * all resolve to the same PendingIntent.
     */
    private const val HOME_DEEPLINK = "com.renrelio.app://home"

    fun setupWidget(
        context: Context,
        appWidgetId: Int,
        kpiCardObject: KPICardObject? = null,
        kpiWidgetResponse: KpiWidgetSuccessPayload? = null
    ) {
        // Below, only whether a token object was decoded matters; its isExpired flag is not read.
        val auth = AuthTokenUtil.getAuthTokenValidation(context)
        val appWidgetManager = AppWidgetManager.getInstance(context)
        // A fresh RemoteViews per call means nothing from earlier renders carries over, so each
        // state branch must set every visibility and text it depends on.
        val views = RemoteViews(context.packageName, R.layout.kpi_appwidget)
        var state :WidgetState =
            if (auth.authTokenObject != null) WidgetState.LOGGED_EMPTY_KPI_LIST else WidgetState.NOT_LOGGED
        // An unsecured device overrides both login states, so a logged-out user on an unsecured
        // device also sees the security message.
        if (!DeviceSecurityUtils.isDeviceSecured(context)) {
            state = WidgetState.DEVICE_UNSECURED
        }
        // Refinements apply only to a logged-in, secured device, and each later check overrides
        // the earlier one, so priority is UPDATE, then CONFIGURED, then LOGGED_NOT_CONFIGURED; for
        // example, a card plus a payload gives UPDATE even when no widgets are stored.
        if (state == WidgetState.LOGGED_EMPTY_KPI_LIST) {
            if (SecureStorageRepository.getWidgetsFromStorage(context).isNotEmpty()) {
                state = WidgetState.LOGGED_NOT_CONFIGURED
            }
            if (kpiCardObject != null) {
                state = WidgetState.CONFIGURED
            }

            if (kpiWidgetResponse != null){
                state = WidgetState.UPDATE
            }
        }
        updateViewsForState(context, state, appWidgetId, views, kpiCardObject, kpiWidgetResponse)
        // updateAppWidget replaces the widget's whole view with these views, so it must run only
        // after updateViewsForState has finished filling them.
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }

    /**
     * Only writes into views; handing them to the launcher is left to setupWidget.
     */
    private fun updateViewsForState(
        context: Context,
        state: WidgetState,
        appWidgetId: Int,
        views: RemoteViews,
        kpiCardObject: KPICardObject?,
        kpiWidgetResponse: KpiWidgetSuccessPayload?
    ) {
        // The first four branches show kpi_config_parent and hide kpi_card_parent, and the last
        // two do the reverse.
        when (state) {
            WidgetState.NOT_LOGGED -> {
                val clickIntent = Intent(Intent.ACTION_VIEW)
                    .apply {
                    data = Uri.parse(HOME_DEEPLINK)
                }
                val pendingIntent = PendingIntent.getActivity(context, 0, clickIntent, 0)
                views.setViewVisibility(R.id.kpi_config_parent, View.VISIBLE)
                views.setViewVisibility(R.id.kpi_card_parent, View.GONE)
                views.setOnClickPendingIntent(R.id.widget_main_button, pendingIntent)
                views.setTextViewText(
                    R.id.widget_main_button,
                    context.getString(R.string.homeScreenWidgets_loginTitle)
                )
                views.setViewVisibility(R.id.widget_secondary_button, View.GONE)
            }

            WidgetState.LOGGED_EMPTY_KPI_LIST -> {
                val openAppHomeIntent = Intent(Intent.ACTION_VIEW)
                    .apply {
                    data = Uri.parse(HOME_DEEPLINK)
                }
                val pendingIntent = PendingIntent.getActivity(context, 0, openAppHomeIntent, 0)
                views.setViewVisibility(R.id.kpi_config_parent, View.VISIBLE)
                views.setViewVisibility(R.id.kpi_card_parent, View.GONE)
                views.setOnClickPendingIntent(R.id.widget_main_button, pendingIntent)
                views.setTextViewText(
                    R.id.widget_main_button,
                    context.getString(R.string.homeScreenWidgets_selectKPIView_title)
                )
                // In this state both buttons fire the same home PendingIntent.
                views.setViewVisibility(R.id.widget_secondary_button, View.VISIBLE)
                views.setOnClickPendingIntent(R.id.widget_secondary_button, pendingIntent)
            }

            WidgetState.LOGGED_NOT_CONFIGURED -> {
                val configIntent =
                    Intent(
                        context,
                        WidgetConfigurationActivity::class.java
                    ).apply {
                        // NEW_TASK is needed to start an activity from the widget's non-activity
                        // context; CLEAR_TASK clears any existing task for that activity before it
                        // starts.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                        // The activity receives this widget's id and the SHOULD_OPEN_CONFIG flag
                        // as extras.
                        putExtra("SHOULD_OPEN_CONFIG", true)
                    }
                // The widget id is the request code, so each widget keeps its own PendingIntent;
                // FLAG_UPDATE_CURRENT rewrites only that widget's extras.
                val configPendingIntent = PendingIntent.getActivity(
                    context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT
                )
                val homeIntent = Intent(Intent.ACTION_VIEW)
                    .apply {
                    data = Uri.parse(HOME_DEEPLINK)
                }
                // The secondary button still leads to the app home through the shared
                // request-code-0 PendingIntent.
                val homePendingIntent = PendingIntent.getActivity(context, 0, homeIntent, 0)
                views.setViewVisibility(R.id.kpi_config_parent, View.VISIBLE)
                views.setViewVisibility(R.id.kpi_card_parent, View.GONE)
                views.setOnClickPendingIntent(R.id.widget_main_button, configPendingIntent)
                views.setTextViewText(
                    R.id.widget_main_button,
                    context.getString(R.string.homeScreenWidgets_addAKpiShort)
                )
                views.setViewVisibility(R.id.widget_secondary_button, View.VISIBLE)
                views.setOnClickPendingIntent(R.id.widget_secondary_button, homePendingIntent)
            }

            WidgetState.DEVICE_UNSECURED -> {
                val deviceSecureIntent = Intent(Intent.ACTION_VIEW)
                    .apply {
                    data = Uri.parse(HOME_DEEPLINK)
                }
                val pendingIntent = PendingIntent.getActivity(context, 0, deviceSecureIntent, 0)
                views.setViewVisibility(R.id.kpi_config_parent, View.VISIBLE)
                views.setViewVisibility(R.id.kpi_card_parent, View.GONE)
                // Tapping the security message opens the app home; no settings screen is launched
                // from here.
                views.setOnClickPendingIntent(R.id.widget_main_button, pendingIntent)
                views.setTextViewText(
                    R.id.widget_main_button,
                    context.getString(R.string.homeScreenWidgets_deviceSecurityMissing)
                )
                views.setViewVisibility(R.id.widget_secondary_button, View.GONE)
            }

            WidgetState.CONFIGURED -> {
                views.setViewVisibility(R.id.kpi_config_parent, View.GONE)
                views.setViewVisibility(R.id.kpi_card_parent, View.VISIBLE)
                kpiCardObject?.let {
                    views.setTextViewText(R.id.kpi_card_title, it.displayTitle)
                    // In this state the value text is the literal NaN; only the UPDATE branch
                    // writes a fetched displayValue.
                    views.setTextViewText(R.id.kpi_card_value, "NaN")
                    views.setTextViewText(R.id.kpi_card_context, it.contextsString)
                }
                // Passes the card and widget id to KpiWidgetViewModel.fetchWidget; nothing from
                // that call is used here, and the views that setupWidget pushes still carry NaN.
                kpiCardObject?.let {
                    KpiWidgetViewModel(
                        context,
                        WidgetServiceRepository(RetrofitBuilder.apiService)
                    ).fetchWidget(
                        it,
                        appWidgetId
                    )
                }
            }

            WidgetState.UPDATE -> {
                views.setViewVisibility(R.id.kpi_config_parent, View.GONE)
                views.setViewVisibility(R.id.kpi_card_parent, View.VISIBLE)
                kpiWidgetResponse?.let {
                    // Needs both the response and the card. If either is null, only visibility is
                    // set. Context example: options [A, B, C] show as "A | B | C".
                    kpiCardObject?.let {
                        views.setTextViewText(R.id.kpi_card_title, it.displayTitle)
                        views.setTextViewText(R.id.kpi_card_value, kpiWidgetResponse.displayValue)
                        // Joins the context options with " | ", leaving each option's own text as it is
                        views.setTextViewText(
                            R.id.kpi_card_context,
                            kpiWidgetResponse.contextOptions
                                ?.joinToString(" | ")
                                .toString()
                        )
                        // The refreshed time is the device clock at render, formatted as 24-hour
                        // HH:mm in the default locale, so 2:05 pm shows as 14:05.
                        val dateRefreshed = Calendar.getInstance().time
                        views.setTextViewText(
                            R.id.kpi_card_last_refreshed_value,
                            SimpleDateFormat("HH:mm").format(dateRefreshed)
                        )
                    }
                }
            }
        }
    }
}
