/*
 * Price types whose `toString` property holds the lowercase string, e.g. "fixedPrice".
 */
package es.torsator.pidetaxi.enums

enum class AgreedPriceTypes(var toString: String){
    FIXED_PRICE("fixedPrice"),
    MAX_PRICE("maxPrice")
}
