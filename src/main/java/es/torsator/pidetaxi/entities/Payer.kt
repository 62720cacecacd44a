/*
 * Wraps payer info, which Gson reads from the JSON key payer_info.
 */
package es.torsator.pidetaxi.entities

import com.google.gson.annotations.SerializedName

data class Payer(
        @SerializedName("payer_info")
        val payerInfo: PayerInfo
)
