/*
 * Lets OkHttp recover from an authentication challenge by refreshing the token once and retrying.
 * authenticate counts the earlier responses in the chain, reads the stored token through
 * AuthTokenUtil and posts a refresh request via TokenRefreshApi. The new access token goes into
 * the Authorization header of a copy of the failed request. Returning null at any step makes
 * OkHttp stop and deliver the failing response.
 */
package com.renrelio.app.widget.data.widget_snapshot_sevice

import android.content.Context

import com.renrelio.app.widget.config.AuthTokenUtil
import com.renrelio.app.widget.data.RetrofitBuilder
import com.renrelio.app.widget.data.token_api.RefreshPayload
import com.renrelio.app.widget.data.token_api.TokenRefreshApi
import com.renrelio.app.widget.dao.Auth0Credentials

import kotlinx.coroutines.runBlocking

import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

import timber.log.Timber

class TokenAuthenticator(private val context: Context, private val tokenApiService: TokenRefreshApi) : Authenticator {
    companion object {
        const val REFRESH_TOKEN_GRANT_TYPE = "refresh_token"
        const val REFRESH_TOKEN_SCOPE="openid profile offline_access email read:data write:data"
    }
    override fun authenticate(route: Route?, response: Response): Request? {
        // runBlocking holds the OkHttp thread while the suspending refresh call runs, because
        // Authenticator must return synchronously.
        return runBlocking {
            // avoid an infinite retry mechanism
            val responseCount = responseCount(response)
            // The first challenge has no prior response, so the count is 0 and a refresh is tried;
            // if the retried request is challenged again, the count is 1 and the chain stops.
            if (responseCount == 1) {
                return@runBlocking null
            }

            val authTokenValidatorObject = AuthTokenUtil.getAuthTokenValidation(context)
            val credentials = executeRefreshToken(authTokenValidatorObject)

            return@runBlocking if(credentials != null) {
                response.request.newBuilder()
                    .header(RetrofitBuilder.AUTHORIZATION_HEADER, "${RetrofitBuilder.RENRELIO_AUTH_TOKEN} ${credentials.accessToken}")
                    .build()
            } else {
                null
            }

        }
    }

    private fun responseCount(response: Response): Int {
        var result = 0
        var priorResponse = response.priorResponse
        while (priorResponse != null) {
            priorResponse = priorResponse.priorResponse
            result++
        }
        return result
    }

    suspend fun executeRefreshToken(tokenValidation: AuthTokenUtil.AuthTokenValidation?): Auth0Credentials? {
        if(tokenValidation == null) return null
        // Without a stored refresh token, no network call is made.
        if(tokenValidation.authTokenObject == null || tokenValidation.authTokenObject?.auth0RefreshToken == null) return  null
        val refreshPayload = RefreshPayload(
            refreshToken = tokenValidation.authTokenObject!!.auth0RefreshToken!!,
            clientId = tokenValidation.authTokenObject!!.clientId,
            grantType = REFRESH_TOKEN_GRANT_TYPE,
            scope = REFRESH_TOKEN_SCOPE
        )

        // Any refresh failure is logged and becomes null, which ends the retry in authenticate.
        return try {
            tokenApiService.refreshToken(refreshPayload)
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }
}
