/*
 * Carries only the "main_text" JSON field, which Gson maps to mainText.
 */
package es.torsator.pidetaxi.entities

import com.google.gson.annotations.SerializedName

data class StructuredFormatting(
    @SerializedName("main_text") val mainText: String
)
