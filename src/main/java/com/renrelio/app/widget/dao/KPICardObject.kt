/*
 * Holds a serializable KPI card's settings and derives two display strings from them: its context
 * names joined together, and a title that prefers the nickname.
 */
package com.renrelio.app.widget.dao

import kotlinx.serialization.Serializable

@Serializable
data class KPICardObject(
    var title: String? = null,
    var nickname: String? = null,
    var pageGuid: String = "",
    var clientGuid: String = "",
    var pageType: String = "",
    var widgetContextKey: String = "",
    var context: MutableList<KPIContextObject>,
    val appGuid: String? = null,
    val initParamsGuid: String? = null
) {

    /**
     * Joins context names with " | ", so contexts A and B give "A | B", and an empty list gives
     * "".
     */
    val contextsString: String get() {
        var strText = ""
        for (dataItem in context) {
            if (strText != "") {
                strText += " | "
            }
            strText += dataItem.name
        }
        return strText
    }

    val displayTitle: String? get() {
        // An empty or null nickname falls back to title, which may itself be null.
        return if (!nickname.isNullOrEmpty()) {
            nickname
        } else {
            title
        }
    }
}
