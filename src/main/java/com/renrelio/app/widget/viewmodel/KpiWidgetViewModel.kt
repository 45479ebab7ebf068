package com.renrelio.app.widget.viewmodel

import android.content.Context
import com.renrelio.app.widget.config.AuthTokenUtil
import com.renrelio.app.widget.config.WidgetConfig
import com.renrelio.app.widget.dao.KPICardObject
import com.renrelio.app.widget.data.WidgetServiceRepository
import com.renrelio.app.widget.data.widget_snapshot_sevice.dto.ClientLocale
import com.renrelio.app.widget.data.widget_snapshot_sevice.dto.Dimension
import com.renrelio.app.widget.data.widget_snapshot_sevice.dto.KpiRequestBody
import com.renrelio.app.widget.data.widget_snapshot_sevice.dto.KpiWidgetErrorResponse
import com.renrelio.app.widget.data.widget_snapshot_sevice.dto.KpiWidgetResponseDto
import com.renrelio.app.widget.data.widget_snapshot_sevice.dto.KpiWidgetSuccessPayload
import com.renrelio.app.widget.data.widget_snapshot_sevice.dto.ResponseType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import java.util.Locale

/**
 * The KpiWidgetViewModel class is responsible for interacting with the widget service repository to fetch and display a widget based on a KpiCardObject. It communicates with the repository, processes the response, and handles potential errors.
 *
 * @param context The Context object for accessing resources.
 * @param widgetRepo The WidgetServiceRepository object for communicating with the widget service.
 */
class KpiWidgetViewModel(private val context: Context,
                         private val widgetRepo: WidgetServiceRepository
) {
    /**
     * Fetches the widget data based on the provided KpiCardObject and updates the UI accordingly.
     *
     * @param kpiCardObject The KpiCardObject containing the necessary information.
     * @param appWidgetId The id of the widget to set up.
     */
    fun fetchWidget(kpiCardObject: KPICardObject, appWidgetId: Int) {
        // Each call starts a fresh scope on the main dispatcher and returns at once, before the
        // fetch finishes.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val authTokenValidation = AuthTokenUtil.getAuthTokenValidation(context)

                // Without an auth token nothing happens: the widget is not set up and nothing is
                // logged.
                if (authTokenValidation.authTokenObject != null) {
                    // Each context entry becomes one Dimension, in the same order; an empty
                    // context sends an empty list.
                    val dimensions = kpiCardObject.context.map {
                        Dimension(
                                dimensionId = it.dimensionId,
                                itemId = it.itemId
                        )
                    }

                    val clientLocale = buildClientLocale()

                    val kpiRequestBody = KpiRequestBody(dimensions, clientLocale)

                    // Fetch the widget data from the repository
                    val response: KpiWidgetResponseDto = widgetRepo.getWidget(
                            kpiCardObject.pageType,
                            kpiCardObject.pageGuid,
                            kpiCardObject.clientGuid,
                            kpiRequestBody
                    )

                    // Update the UI based on the response; the widget is set up without data on errors
                    val responseData: KpiWidgetSuccessPayload? = when (response.responseType) {
                        ResponseType.data -> {
                            // A payload of another type throws here, and the catch below skips
                            // widget setup.
                            response.payload as KpiWidgetSuccessPayload
                        }
                        ResponseType.error -> {
                            val errorResponse = response.payload as KpiWidgetErrorResponse
                            handleError(errorResponse.message)
                            null
                        }
                        else -> {
                            // Unknown response types, like error responses, still set up the
                            // widget, only with no data.
                            handleError("Unrecognised response type")
                            null
                        }
                    }
                    WidgetConfig.setupWidget(context, appWidgetId, kpiCardObject, responseData)
                }
            } catch (e: Exception) {
                // Unlike error responses, exceptions skip setupWidget entirely, so the widget is
                // left as it was.
                handleError(e.toString())
            }
        }
    }

    private fun handleError(errorMessage: String?) {
        Timber.e("Error while updating widget: $errorMessage")
    }

    private fun buildClientLocale(): ClientLocale {
        // The locale is read on each request, e.g. en_US gives ("en", "US"); a locale with no
        // country gives an empty country.
        val language = Locale.getDefault().language
        val country = Locale.getDefault().country
        return ClientLocale(language, country)
    }
}
