/*
 * Names the display states WidgetConfig chooses between when rendering a widget.
 */
package com.renrelio.app.widget.config

enum class WidgetState {
    NOT_LOGGED,
    LOGGED_EMPTY_KPI_LIST,
    LOGGED_NOT_CONFIGURED,
    DEVICE_UNSECURED,
    CONFIGURED,
    UPDATE
}
