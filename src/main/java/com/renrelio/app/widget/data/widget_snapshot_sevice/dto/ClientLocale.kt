/*
 * Holds a required language and an optional country, defaulting to empty.
 */
package com.renrelio.app.widget.data.widget_snapshot_sevice.dto

data class ClientLocale(
    val language: String,
    val country: String? = "",
)
