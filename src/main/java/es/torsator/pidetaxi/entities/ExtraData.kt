/*
 * Wraps one optional application activation method string.
 */
package es.torsator.pidetaxi.entities

data class ExtraData(
    var applicationActivationMethod : String?
)
