/*
 * Turns a JSON response into a KpiWidgetResponseDto. It first reads the responseType string, then
 * parses the payload object into the class that type selects, so the two helpers must run in that
 * order. Any exception along the way is caught and becomes an error result with code 0.
 */
package com.renrelio.app.widget.data.widget_snapshot_sevice.dto

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.lang.reflect.Type

internal class KpiWidgetResponseDeserializer : JsonDeserializer<KpiWidgetResponseDto?> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): KpiWidgetResponseDto {
        // Starts as an error result, which is returned unchanged when json is null.
        var result = KpiWidgetResponseDto(ResponseType.error, KpiWidgetErrorResponse("Cannot deserialize json", 0))
        if (json != null) {
            try {
                // An unknown responseType string gives null, and !! then throws into the catch.
                val responseType = deserializeResponseType(json.asJsonObject)!!
                result.responseType = responseType
                val payload = deserializePayload(json.asJsonObject, result.responseType)
                result.payload = payload
            } catch (e: Exception) {
                result = KpiWidgetResponseDto(ResponseType.error, KpiWidgetErrorResponse(e.localizedMessage, 0))
            }
        }
        return result
    }

    private fun deserializeResponseType(jsonObject: JsonObject): ResponseType? {
        val responseTypeValue = jsonObject["responseType"].asString
        // Matches the enum constant's name, so the JSON must use lowercase error, data or
        // redirect.
        return ResponseType.values().find { it.toString() == responseTypeValue }
    }

    private fun deserializePayload(jsonObject: JsonObject, responseType: ResponseType): KpiWidgetResponsePayload {
        val payLoadObject = jsonObject["payload"].asJsonObject
        val gson = Gson()
        return when (responseType) {
            ResponseType.error -> gson.fromJson(payLoadObject, KpiWidgetErrorResponse::class.java)
            ResponseType.data -> gson.fromJson(payLoadObject, KpiWidgetSuccessPayload::class.java)
            ResponseType.redirect -> gson.fromJson(payLoadObject, KpiWidgetRedirectResponse::class.java)
        }
    }
}
