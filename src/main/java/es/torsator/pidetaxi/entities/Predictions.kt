/*
 * Gson target whose top-level predictions array becomes a list of PredictedArea.
 */
package es.torsator.pidetaxi.entities

import com.google.gson.annotations.SerializedName

data class Predictions (
    @SerializedName("predictions")
    val predictions: List<PredictedArea>
)
