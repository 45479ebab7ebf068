/*
 * Error payload with a nullable message and an integer code; the class is open for subclassing.
 */
package com.renrelio.app.widget.data.widget_snapshot_sevice.dto

open class KpiWidgetErrorResponse(
    val message: String?,
    val code: Int
) : KpiWidgetResponsePayload
