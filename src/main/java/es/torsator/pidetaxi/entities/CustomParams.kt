/*
 * Describes one configurable parameter. Every field is nullable with a null default, and listItems
 * holds Items entries.
 */
package es.torsator.pidetaxi.entities

data class CustomParams(var code: Int? = null,
                        var description: String? = null,
                        var defaultValue: String? = null,
                        var type: String? = null,
                        var requiered: String? = null,
                        var listItems: List<Items>? = null)
