/*
 * Pairs the response type with its parsed payload; both fields are mutable.
 */
package com.renrelio.app.widget.data.widget_snapshot_sevice.dto

data class KpiWidgetResponseDto(
    var responseType: ResponseType,
    var payload: KpiWidgetResponsePayload
)
