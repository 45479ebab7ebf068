/*
 * Marker interface implemented by the error, success and redirect payload classes.
 */
package com.renrelio.app.widget.data.widget_snapshot_sevice.dto

interface KpiWidgetResponsePayload
