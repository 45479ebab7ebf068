/*
 * Serializable holder for an item id, dimension id and name.
 */
package com.renrelio.app.widget.dao

import kotlinx.serialization.Serializable

@Serializable
data class KPIContextObject(
    var itemId: String = "",
    var dimensionId: String = "",
    var name: String = ""
)
