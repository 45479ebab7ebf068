/*
 * Redirect payload carrying a message, a code and a required target URL string.
 */
package com.renrelio.app.widget.data.widget_snapshot_sevice.dto

class KpiWidgetRedirectResponse(
    val message: String?,
    val code: Int,
    val redirectUrl: String
): KpiWidgetResponsePayload
