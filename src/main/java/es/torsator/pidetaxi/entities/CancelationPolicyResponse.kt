/*
 * Cancel permission, true by default, and an optional current fee, null by default.
 */
package es.torsator.pidetaxi.entities

data class CancelationPolicyResponse(
    var canCancel: Boolean = true,
    var currentFee: CurrentPolicy? = null
)
