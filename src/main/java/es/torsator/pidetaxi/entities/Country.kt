/*
 * Describes one country; Gson maps JSON phoneCode to countryCode and name_es to countryName_es,
 * and each field defaults to an empty string.
 */
package es.torsator.pidetaxi.entities

import com.google.gson.annotations.SerializedName

data class Country(@SerializedName("phoneCode") var countryCode: String = "",
        @SerializedName("name") var countryName: String = "",
        @SerializedName("name_es") var countryName_es: String = "",
        @SerializedName("code") var code: String = "")
