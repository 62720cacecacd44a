package es.torsator.pidetaxi.entities

/**
 * Relation data
 */
data class RelationData(
  val code: String,
  val created_at: String,
  val description: Any,
  val discountType: String,
  val discountValue: Int,
  val endDate: String,
  val id: String,
  val immediate: Boolean,
  val message: String,
  val name: String,
  val repetitions: Int,
  val resources: List<Any>,
  val startingDate: String,
  val status: String,
  val timeZone: String,
  val timeZoneZ: String,
  val updated_at: String
)
