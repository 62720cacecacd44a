/*
 * Maps the JSON "data" field to a nullable entity of type T, alongside whatever BaseResponse
 * declares.
 */
package es.torsator.pidetaxi.entities

import com.google.gson.annotations.SerializedName

data class ResponseEntity<T>(
    @SerializedName("data")
    var entity: T? = null) : BaseResponse()
