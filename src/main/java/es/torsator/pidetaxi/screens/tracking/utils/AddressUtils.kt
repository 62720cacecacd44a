/*
 * Converts three kinds of geocoding result into the app's Address: a suggestion plus geocoder
 * item, a platform android.location.Address, and a Geocode with typed components. The suggestion
 * path hands off to another overload when the geocoder item has a location. Otherwise it
 * reconciles two house numbers before building. Each path fills the number, street, town, city,
 * country and coordinates, and derives mapName, with "0" meaning no building number.
 * setPlacesServicePlaceNameValue can later replace mapName, and getFormattedAddress then prefers
 * that place name.
 */
package es.torsator.pidetaxi.screens.tracking.utils

import com.obteria.suggest.model.GeocoderItem
import com.obteria.suggest.model.SuggestItem
import es.torsator.pidetaxi.entities.Address
import es.torsator.pidetaxi.entities.Geocode
import es.torsator.pidetaxi.entities.Location
import org.m0skit0.android.mapswrapper.model.LatLng

object AddressUtils {
    
    /**
     * Returns the place name when one is set, otherwise street and number, so an address built
     * here without a number reads as "Gran Vía, 0".
     */
    fun getFormattedAddress(address: Address): String {
        return if (address.placesServicePlaceName.isNotEmpty()) {
                address.placesServicePlaceName
            } else {
                "${address.streetName}, ${address.buildingNumber}"
            }
        }


    fun getAddressFromGeoCode(address: SuggestItem, geoCode: GeocoderItem, latLng: LatLng): Address {
        // When the geocoder item has a location, the result comes wholly from that overload and
        // the suggestion's fields are ignored.
        geoCode.location?.let { return getAddressFromGeoCode(it, latLng) }

        var portalNumber: Int? = null
        try {
            val fullPortalNumber = address.portalNumber
            // Takes the leading digits of the portal number: "12B" splits to ["12", ""] giving 12,
            // while "B12" gives "", which fails toInt; any failure leaves portalNumber null.
            val splitPortalNumber = fullPortalNumber.split(Regex("\\D+"))
            portalNumber = splitPortalNumber[0].toInt()
        } catch (e: Exception) {}

        // Prefer the geocoder's number unless it is close to the suggested portal number
        val number =
            try {
                // Worked case: housenumber "25" against portal 12 differ by 13, so "25" wins; "15"
                // against "12B" differ by 3, so "12B" is kept. A non-numeric housenumber throws
                // here, and the catch returns it unchanged.
                if (geoCode.housenumber?.toInt() != null && portalNumber != null) {
                    if (Math.abs(geoCode.housenumber.toInt() - portalNumber) > 10) geoCode.housenumber
                    else address.portalNumber
                } else if (geoCode.housenumber != null) geoCode.housenumber
                else if (address.portalNumber != null) address.portalNumber
                else "0"
            } catch (e: NumberFormatException) { geoCode.housenumber }
        
        // Missing suggestion fields become empty strings before createAddress.
        val street = address.street ?: ""
        val town = address.town ?: ""
        val city = address.city ?: ""
        val country = address.country ?: ""
        
        return createAddress(number, street, town, city, country, latLng)
    }
    
    fun getAddressFromGeoCode(address: android.location.Address, latLng: LatLng): Address {
        // A missing house number becomes "0", the marker createAddress reads as no number.
        val subThoroughfare = address.subThoroughfare ?: "0"
        val thoroughfare = address.thoroughfare ?: ""
        val subLocality = address.subLocality ?: ""
        val locality = address.locality ?: ""
        val countryName = address.countryName ?: ""
        
        return createAddress(subThoroughfare, thoroughfare, subLocality, locality, countryName, latLng)
    }
    
    private fun createAddress(
        buildingNumber: String,
        streetName: String,
        townName: String,
        cityName: String,
        countryName: String,
        latLng: LatLng
    ): Address {
        return Address().apply {
            this.buildingNumber = buildingNumber
            this.streetName = streetName
            this.townName = townName
            this.cityName = cityName
            this.countryName = countryName
            this.location = Location().apply {
                latitude = latLng.latitude
                longitude = latLng.longitude
            }
            
            // Order matters because the second check overrides the first: ("0", "", city "Madrid")
            // gives mapName "Madrid", while ("7", "Gran Vía") gives "Gran Vía, 7".
            if (buildingNumber == "0") mapName = streetName
            if (buildingNumber == "0" && streetName == "") mapName = cityName
            if (buildingNumber != "0") mapName = "$streetName, $buildingNumber"
        }
    }


    fun getAddressFromGeoCode(geocode: Geocode, latLng: LatLng): Address {
        var buildingNumber = "0"
        var streetName = ""
        var townName = ""
        var cityName = ""
        var countryName = ""
        
        // Each field keeps the first matching component because of the isEmpty guards, except
        // buildingNumber, which takes the last street_number seen. One component can fill several
        // fields: types [locality, political] set town from short_name and city from long_name.
        for (component in geocode.address_components) {
            // A component with no types counts as the street name if none is set yet.
            if (component.types.isEmpty()) {
                if (streetName.isEmpty()) streetName = "${component.short_name}"
                continue
            }
            
            if (component.types.contains("street_number")) buildingNumber = "${component.short_name}"
            if (component.types.contains("administrative_area_level_3") || component.types.contains("transit_station")
                    || component.types.contains("train_station") || component.types.contains("bus_station")
                    || component.types.contains("neighborhood") || component.types.contains("airport")
                    || component.types.contains("establishment") || component.types.contains("point_of_interest")
                    || component.types.contains("premise") || component.types.contains("route")
                    || component.types.contains("street_address")) {
                if (streetName.isEmpty()) streetName = "${component.short_name}"
            }
            if (component.types.contains("administrative_area_level_2") || component.types.contains("political")) {
                if (townName.isEmpty()) townName = "${component.short_name}"
            }
            if (component.types.contains("administrative_area_level_1") || component.types.contains("locality")) {
                if (cityName.isEmpty()) cityName = "${component.long_name}"
            }
            if (component.types.contains("country")) {
                if (countryName.isEmpty()) countryName = "${component.long_name}"
            }
        }
        
        return Address().apply {
            this.buildingNumber = buildingNumber
            this.streetName = streetName
            this.townName = townName
            this.cityName = cityName
            this.countryName = countryName
            this.location = Location().apply {
                latitude = latLng.latitude
                longitude = latLng.longitude
            }
            
            if (buildingNumber == "0") mapName = streetName
            if (buildingNumber == "0" && streetName == "") mapName = cityName
            if (buildingNumber != "0") mapName = "$streetName, $buildingNumber"
        }
    }
    
    /**
     * Mutates and returns the same instance, overwriting mapName so the place name replaces any
     * street-based label.
     */
    fun setPlacesServicePlaceNameValue(address: Address, placeName: String): Address {
        address.placesServicePlaceName = placeName
        address.mapName = placeName
        return address
    }
}
