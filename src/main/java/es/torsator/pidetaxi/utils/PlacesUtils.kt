/*
 * Chooses which geocoding result to use and decides whether a result counts as a well-known place.
 * Both decisions compare a result's types list with an ordered list of type constants, and that
 * list is built anew each time the property is read.
 */
package es.torsator.pidetaxi.utils

import es.torsator.pidetaxi.entities.GeoCodeData
import es.torsator.pidetaxi.entities.Geocode
import java.util.Arrays

object PlacesUtils {

    const val POINT_OF_INTEREST = "point_of_interest"
    const val AIRPORT = "airport"
    const val BUS_STATION = "bus_station"
    const val TRAIN_STATION = "train_station"
    const val TRANSIT_STATION = "transit_station"
    const val POLITICAL = "political"
    const val ESTABLISHMENT = "establishment"
    const val STREET_ADDRESS = "street_address"
    const val PREMISE = "premise"
    const val NEIGHBORHOOD = "neighborhood"
    const val ROUTE = "route"
    const val LOCALITY = "locality"
    const val ADMIN_AREA_LEVEL_1 = "administrative_area_level_1"
    const val ADMIN_AREA_LEVEL_2 = "administrative_area_level_2"
    const val ADMIN_AREA_LEVEL_3 = "administrative_area_level_3"
    const val COUNTRY = "country"
    const val STREET_NUMBER = "street_number"


    /** La prioridad es según orden del arreglo **/
    private val filterTypes: ArrayList<String>
        get() = ArrayList(Arrays.asList(POINT_OF_INTEREST,
                AIRPORT,
                BUS_STATION,
                TRAIN_STATION,
                TRANSIT_STATION,
                STREET_ADDRESS,
                PREMISE,
                NEIGHBORHOOD,
                ROUTE,
                ESTABLISHMENT))

    private val popularFilterTypes:ArrayList<String>
     get() = ArrayList(Arrays.asList(POINT_OF_INTEREST, AIRPORT,BUS_STATION,TRAIN_STATION,TRANSIT_STATION, POLITICAL,ESTABLISHMENT))


    /**
     * Type priority comes first and result order second. For example, with results [A: route] and
     * [B: airport], airport ranks above route in filterTypes, so B is returned even though A comes
     * first.
     */
    fun getTargetGeoCodeFromGeoCodeData(geoCodeData: GeoCodeData): Geocode {
        val priorityTypes = filterTypes
        var targetGeoCode: Geocode? = null

        for (priorityType in priorityTypes) {
            for (geoCode in geoCodeData.geocode) {
                if (geoCode.types.contains(priorityType)) {
                    targetGeoCode = geoCode
                    break
                }

            }
            if (targetGeoCode != null) {break}
        }

        // When no result has any priority type, the first result is used; an empty geocode list
        // makes this lookup fail.
        if (targetGeoCode == null) targetGeoCode = geoCodeData.geocode[0]

        return targetGeoCode
    }



    fun isPopularPlace(geocode: Geocode): Boolean {
        // A result with no types counts as popular from the start.
        var find = geocode.types.isEmpty()

        if (!find) {
            for (popularType in popularFilterTypes) {
                for (type in geocode.types) {
                    // The break leaves only the inner loop, but find stays true. Example: types
                    // [locality, political] return true because of political, while [route]
                    // returns false.
                    if (type == popularType) {
                        find = true
                        break
                    }
                }
            }
        }
        return find
    }
}
