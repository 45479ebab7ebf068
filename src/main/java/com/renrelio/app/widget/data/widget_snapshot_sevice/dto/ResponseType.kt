/*
 * These lowercase names must match the JSON responseType values exactly.
 */
package com.renrelio.app.widget.data.widget_snapshot_sevice.dto

enum class ResponseType {
    error, data, redirect
}
