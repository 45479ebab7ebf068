/*
 * Body of the refresh request; Gson writes three fields in snake_case, while scope keeps its name.
 */
package com.renrelio.app.widget.data.token_api

import com.google.gson.annotations.SerializedName

data class RefreshPayload (
    @SerializedName("refresh_token")
    val refreshToken:String,
    val scope:String,
    @SerializedName("client_id")
    val clientId:String,
    @SerializedName("grant_type")
    val grantType:String
)
