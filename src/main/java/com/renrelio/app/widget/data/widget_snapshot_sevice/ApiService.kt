/*
 * Declares the Retrofit endpoint that posts a request body to fetch a KPI widget snapshot.
 */
package com.renrelio.app.widget.data.widget_snapshot_sevice

import com.renrelio.app.widget.data.widget_snapshot_sevice.dto.KpiRequestBody
import com.renrelio.app.widget.data.widget_snapshot_sevice.dto.KpiWidgetResponseDto

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface ApiService {
    /**
     * The path is relative, so it is appended to the base URL, and Retrofit URL-encodes each path
     * value.
     */
    @POST("v1/kpi/{pageType}/{pageGuid}/widget/{clientGuid}")
    suspend fun getWidget(
        @Path("pageType") pageType: String,
        @Path("pageGuid") pageGuid: String,
        @Path("clientGuid") clientGuid: String,
        @Body body: KpiRequestBody
    ): KpiWidgetResponseDto
}
