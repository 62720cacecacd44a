package es.torsator.pidetaxi.entities

import com.google.gson.annotations.SerializedName

/**
 * Resource
 */
data class Resource(
  @SerializedName("resource_type") val resourceType: String,
  @SerializedName("resource_id") val resourceId: String,
  @SerializedName("relation_data") val relationData: RelationData
)
