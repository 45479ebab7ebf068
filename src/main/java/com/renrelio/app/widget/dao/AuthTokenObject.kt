/*
 * Mutable token record for kotlinx.serialization; every property has a default, so input that
 * omits any field still decodes.
 */
package com.renrelio.app.widget.dao

import kotlinx.serialization.Serializable

@Serializable
data class AuthTokenObject(
    var tokenValue: String? = null,
    var expiresAt: Long? = null,
    var loginViaSSO: Boolean = false,
    var auth0RefreshToken: String? = null,
    var baseUrl: String? = null,
    var clientId: String = ""
)
