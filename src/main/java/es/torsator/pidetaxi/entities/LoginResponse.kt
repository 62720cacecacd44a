/*
 * Maps a login reply onto Kotlin fields through Gson, with SerializedName binding snake-case and
 * hyphenated JSON keys such as not-before-policy to camel-case properties.
 */
package es.torsator.pidetaxi.entities

import com.google.gson.annotations.SerializedName

/**
 * Only refreshToken has a default; other fields are non-null in Kotlin, yet Gson can leave them
 * null or zero when a key is missing.
 */
data class LoginResponse(
        @SerializedName("userId")
        var userId: String,

        @SerializedName("access_token")
        var accessToken: String,

        @SerializedName("expires_in")
        var expiresIn: Long,

        @SerializedName("refresh_expires_in")
        var refreshExpiresIn: Long,

        @SerializedName("refresh_token")
        var refreshToken: String? = null,

        @SerializedName("token_type")
        var tokenType: String,

        @SerializedName("not-before-policy")
        var notBeforePolicy: Int,

        @SerializedName("session_state")
        var sessionState: String,

        @SerializedName("scope")
        var scope: String,
        @SerializedName("userStatus")
        var userStatus: Int,
        @SerializedName("lang")
        var lang: String
)
