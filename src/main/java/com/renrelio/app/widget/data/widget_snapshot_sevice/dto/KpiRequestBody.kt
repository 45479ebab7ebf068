/*
 * Request body with a list of dimensions and an optional locale, null by default.
 */
package com.renrelio.app.widget.data.widget_snapshot_sevice.dto

data class KpiRequestBody(
    val context: List<Dimension>,
    val locale: ClientLocale? = null
)
