/*
 * Holds a token response parsed by Gson, which maps the snake_case JSON keys onto these
 * properties.
 */
package com.renrelio.app.widget.dao

import com.google.gson.annotations.SerializedName

data class Auth0Credentials(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("expires_in") val expiresIn: Long? = null,
)
