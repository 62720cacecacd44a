/*
 * Holds a token-refresh reply for Gson, with every field defaulting to null. The snake_case
 * property names are read by their own names, while the hyphenated not-before-policy key, which is
 * no valid Kotlin name, maps onto notBeforePolicy through SerializedName.
 */
package es.torsator.pidetaxi.entities

import com.google.gson.annotations.SerializedName

data class RefreshTokenResponse(
    val access_token: String? = null,
    val expires_in: Long? = null,
    @field:SerializedName("not-before-policy")
    val notBeforePolicy: Int? = null,
    val refresh_expires_in: Long? = null,
    val refresh_token: String? = null,
    val scope: String? = null,
    val session_state: String? = null,
    val token_type: String? = null
)
