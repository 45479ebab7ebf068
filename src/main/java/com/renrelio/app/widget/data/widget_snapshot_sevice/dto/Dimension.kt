/*
 * Pairs a dimension id with an item id, both required strings.
 */
package com.renrelio.app.widget.data.widget_snapshot_sevice.dto

data class Dimension(
    val dimensionId: String,
    val itemId: String
)
