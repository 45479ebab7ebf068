/*
 * Calls KpiWidgetResponseDeserializer directly with a null type and a null context. It checks that
 * responseType picks the payload class and that an answer the deserializer cannot read becomes an
 * error with code 0.
 */
package com.renrelio.app.widget.data.widget_snapshot_sevice.dto

import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test

class KpiWidgetResponseDeserializerTest {

    private fun parse(json: String) =
        KpiWidgetResponseDeserializer().deserialize(JsonParser.parseString(json), null, null)

    @Test
    fun readsDataErrorAndRedirectPayloads() {
        // contextOptions keeps the order of the JSON array.
        val data = parse("""{"responseType":"data","payload":{"displayValue":"42","contextOptions":["A","B"]}}""")
        assertEquals(ResponseType.data, data.responseType)
        assertEquals("42", (data.payload as KpiWidgetSuccessPayload).displayValue)
        assertEquals(listOf("A", "B"), (data.payload as KpiWidgetSuccessPayload).contextOptions)

        val error = parse("""{"responseType":"error","payload":{"message":"No such page","code":404}}""")
        assertEquals(ResponseType.error, error.responseType)
        assertEquals("No such page", (error.payload as KpiWidgetErrorResponse).message)
        assertEquals(404, (error.payload as KpiWidgetErrorResponse).code)

        val redirect = parse("""{"responseType":"redirect","payload":{"code":451,"redirectUrl":"eu.example.com"}}""")
        assertEquals(ResponseType.redirect, redirect.responseType)
        assertEquals("eu.example.com", (redirect.payload as KpiWidgetRedirectResponse).redirectUrl)
    }

    @Test
    fun unknownTypeAndMissingPayloadGiveAnErrorWithCodeZero() {
        // responseType is matched case-sensitively, so DATA is unknown; a data answer with no
        // payload falls into the same error.
        for (json in listOf("""{"responseType":"DATA","payload":{}}""", """{"responseType":"data"}""")) {
            val result = parse(json)
            assertEquals(ResponseType.error, result.responseType)
            assertEquals(0, (result.payload as KpiWidgetErrorResponse).code)
        }
    }
}
