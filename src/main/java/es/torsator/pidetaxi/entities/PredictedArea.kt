/*
 * Gson fills this from one prediction's JSON object, and SerializedName maps keys such as place_id
 * to differently named properties.
 */
package es.torsator.pidetaxi.entities

import com.google.gson.annotations.SerializedName

data class PredictedArea (
    @SerializedName("description")
    val desc: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("place_id")
    val placeID: String,
    @SerializedName("structured_formatting")
    val structuredFormatting: StructuredFormatting
)
