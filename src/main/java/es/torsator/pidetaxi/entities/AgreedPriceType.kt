/*
 * Wraps a price type name; toString prints it as AgreedPriceType[ name:...].
 */
package es.torsator.pidetaxi.entities

class AgreedPriceType(
    var name: String
) {
    override fun toString(): String {
        return "AgreedPriceType[ name:$name]"
    }
}
