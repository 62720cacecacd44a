/*
 * Generic paged list wrapper: total count, page size and number around a result typed L.
 */
package es.torsator.pidetaxi.entities

import com.google.gson.annotations.SerializedName

data class ListBaseResponse<L>(
    val totalCount: Int,
    val pageSize: Int,
    val pageNumber: Int,
    @SerializedName("result")
    val result: L
)
