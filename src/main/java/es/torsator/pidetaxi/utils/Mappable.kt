package es.torsator.pidetaxi.utils

/**
 * Lets an entity report whether its fields form a usable value.
 */
interface Mappable {
    // Checks if entity is valid.
    fun isValid(): Boolean
}
