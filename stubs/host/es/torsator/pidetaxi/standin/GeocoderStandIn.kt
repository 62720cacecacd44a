package es.torsator.pidetaxi.standin

/*
 * Stand-in for the phone's geocoding service (android.location.Geocoder, which asks a remote service): a
 * Robolectric shadow that answers the address of a point, or the places a text names, with what the run gives it
 * (Device: the places the backend stand-in knows), nearest first; nothing where no place is known.
 */

import android.location.Address
import android.location.Geocoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(Geocoder::class)
class GeocoderStandIn {

    /**
     * Out-of-range points pass here; Android's Geocoder throws IllegalArgumentException.
     */
    @Implementation
    protected fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        answer(latitude, longitude).take(maxResults)

    @Implementation
    protected fun getFromLocationName(locationName: String, maxResults: Int): List<Address> = named(locationName).take(maxResults)

    companion object {
        /** The addresses of a point, nearest first. */
        var answer: (Double, Double) -> List<Address> = { _, _ -> emptyList() }

        /** The addresses of the places a text names. */
        var named: (String) -> List<Address> = { emptyList() }
    }
}
