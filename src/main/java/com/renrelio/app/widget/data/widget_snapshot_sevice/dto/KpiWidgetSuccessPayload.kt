/*
 * Success payload holding a display string and an optional list of context options.
 */
package com.renrelio.app.widget.data.widget_snapshot_sevice.dto

class KpiWidgetSuccessPayload(
    val displayValue: String,
    val contextOptions: List<String>?
): KpiWidgetResponsePayload
