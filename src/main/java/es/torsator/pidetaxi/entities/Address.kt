/*
 * Mutable address record with an optional location and text parts, which toString prints as one
 * labelled line.
 */
package es.torsator.pidetaxi.entities

class Address {

    var location: Location? = null
    var mapName = ""
    var streetName = ""
    /**
     * Starts as "-" rather than empty, unlike the other text fields.
     */
    var buildingNumber = "-"
    var cityName = ""
    var townName = ""
    var countryName = ""
    var placesServicePlaceName = ""

    override fun toString(): String {
        return "Address[mapName:$mapName, streetName:$streetName, buildingNumber:$buildingNumber, cityName:$cityName, " +
                "townName:$townName, countryName:$countryName, location:$location, placesServicePlaceName:$placesServicePlaceName]"
    }
}
