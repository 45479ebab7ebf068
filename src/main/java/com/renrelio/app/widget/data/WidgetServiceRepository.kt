/*
 * Wraps ApiService so callers can fetch a KPI widget without touching Retrofit. getWidget forwards
 * its three path values and body unchanged and lets any network or HTTP exception propagate.
 */
package com.renrelio.app.widget.data

import com.renrelio.app.widget.data.widget_snapshot_sevice.ApiService
import com.renrelio.app.widget.data.widget_snapshot_sevice.dto.KpiRequestBody
import com.renrelio.app.widget.data.widget_snapshot_sevice.dto.KpiWidgetResponseDto

class WidgetServiceRepository(
    private val apiService: ApiService
) {
    suspend fun getWidget(
        pageType: String,
        pageGuid: String,
        clientGuid: String,
        kpiRequestBody: KpiRequestBody
    ) : KpiWidgetResponseDto {
        return apiService.getWidget(
            pageType = pageType,
            pageGuid = pageGuid,
            clientGuid = clientGuid,
            body = kpiRequestBody
        )
    }
}
