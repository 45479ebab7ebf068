/*
 * Reads and writes widget cards and the auth token in RNSecureStorage, creating a new storage
 * instance from the given Context on each call. Widget cards are kept as a JSON array decoded with
 * kotlinx.serialization, while the token is written as Gson JSON. Reads swallow failures and fall
 * back to an empty list or null.
 */
package com.renrelio.app.widget.data

import android.content.Context

import com.renrelio.app.widget.config.rnsecurestorage.RNSecureStorage
import com.renrelio.app.widget.dao.AuthTokenObject
import com.renrelio.app.widget.dao.KPICardObject
import com.google.gson.Gson

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

import timber.log.Timber

object SecureStorageRepository {

    private const val AUTH_TOKEN_KEY = "token_auth"

    private const val WIDGETS_STORAGE_KEY = "HOME_SCREEN_WIDGETS_ARRAY"

    /**
     * Returns an empty list when the key is missing or empty, or when decoding or the cast throws;
     * the exception is only logged.
     */
    fun getWidgetsFromStorage(context: Context): ArrayList<KPICardObject> {
        var widgetElementsArray = arrayListOf<KPICardObject>()
        val secureStorage = RNSecureStorage(context)
        try {
            val widgetElementsArrayString: String? = secureStorage.get(WIDGETS_STORAGE_KEY)
            if (!widgetElementsArrayString.isNullOrEmpty()) {
                widgetElementsArray = Json.decodeFromString<List<KPICardObject>>(widgetElementsArrayString) as ArrayList<KPICardObject>
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
        return widgetElementsArray
    }

    fun getAuthTokenFromStorage(context: Context): String? {
        val secureStorage = RNSecureStorage(context)
        var tokenAuth: String?
        try {
            tokenAuth = secureStorage.get(AUTH_TOKEN_KEY)
        } catch (e: Exception) {
            Timber.d("Auth Token not found: $e")
            tokenAuth = null
        }
        return tokenAuth
    }
    
    /**
     * The token object is stored as Gson JSON, so getAuthTokenFromStorage hands back that JSON
     * text rather than a bare token.
     */
    fun saveTokenToStorage(context: Context, authToken: AuthTokenObject) {
        try {
            val secureStorage = RNSecureStorage(context)
            val tokenString = Gson().toJson(authToken)
            secureStorage.set(AUTH_TOKEN_KEY, tokenString)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
