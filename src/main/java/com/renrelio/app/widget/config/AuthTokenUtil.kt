/*
 * Reads the stored auth token JSON, decodes it into AuthTokenObject, and reports either whether it
 * has expired or which base URL it holds. Each public method reads storage again on every call,
 * and nothing is cached between calls.
 */
package com.renrelio.app.widget.config

import android.content.Context

import com.renrelio.app.widget.dao.AuthTokenObject
import com.renrelio.app.widget.data.SecureStorageRepository

import java.util.Date

import kotlinx.serialization.json.Json

object AuthTokenUtil {

    /**
     * The default instance (not expired, null object) is what callers get when no token is stored.
     */
    class AuthTokenValidation(var isExpired: Boolean = false, var authTokenObject: AuthTokenObject? = null)

    fun getAuthTokenValidation(context: Context): AuthTokenValidation {
        val authToken = SecureStorageRepository.getAuthTokenFromStorage(context)

        if (!authToken.isNullOrEmpty()) {
            // Malformed JSON makes decodeFromString throw, and nothing here catches it.
            val tokenObject = Json.decodeFromString<AuthTokenObject>(authToken)
            return AuthTokenValidation(
                isExpired = isTokenExpired(tokenObject),
                authTokenObject = tokenObject
            )
        } else {
            return AuthTokenValidation()
        }
    }

    private fun isTokenExpired(tokenObj: AuthTokenObject): Boolean {
        val tokenDate = tokenObj.expiresAt
        // A token lacking its value or its expiry counts as expired; otherwise expiresAt is read
        // as epoch milliseconds and compared with the current time.
        return if (tokenObj.tokenValue == null || tokenDate == null) {
            true
        } else {
            Date(tokenDate).before(Date())
        }
    }

    fun getEnvironmentBaseUrl(context: Context): String {
        // A null or empty stored token, or one without baseUrl, yields an empty string.
        val authToken = SecureStorageRepository.getAuthTokenFromStorage(context) ?: return ""
        return if (authToken.isNotEmpty()) {
            val tokenObject = Json.decodeFromString<AuthTokenObject>(authToken)
            tokenObject.baseUrl ?: ""
        } else ""
    }
}
