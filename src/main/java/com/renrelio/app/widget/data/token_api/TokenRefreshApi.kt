/*
 * Retrofit call that trades a refresh token for new credentials.
 */
package com.renrelio.app.widget.data.token_api

import com.renrelio.app.widget.dao.Auth0Credentials

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface TokenRefreshApi {

    @Headers(
        "Accept: application/json",
        "Content-Type: application/json",
        "X-AUTH-TOKEN: true"
    )
    /**
     * The leading slash makes Retrofit resolve this against the host root, dropping any path in
     * the base URL.
     */
    @POST("/oauth/token")
    suspend fun refreshToken(
        @Body payload: RefreshPayload
    ): Auth0Credentials

}
