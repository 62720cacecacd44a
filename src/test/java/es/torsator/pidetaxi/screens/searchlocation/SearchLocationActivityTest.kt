package es.torsator.pidetaxi.screens.searchlocation

import es.torsator.pidetaxi.JobTest
import es.torsator.pidetaxi.screens.main.MainActivity
import es.torsator.pidetaxi.screens.searchlocation.google.search.SearchLocationActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SearchLocationActivityTest : JobTest() {

    @Test
    fun typingMoreThanThreeLettersListsPlacesAndThePickedOneBecomesThePickup() {
        signIn()
        // The GPS fix is set first, so the search screens have a position to search around.
        run("location 40.41694 -3.70349", "click rlMyLocation", "type etSearch Gra")
        assertTrue(device.top is SearchLocationActivity)
        assertFalse(screen.contains("Gran Vía"))   // three letters ask for nothing
        run("type etSearch Gran Via")
        assertTrue(screen.contains("[tvStreet] Calle Gran Vía, 28"))
        run("click tvStreet")
        assertTrue(device.top is MainActivity)
        assertTrue(screen.contains("[tvCurrentLocation] Calle Gran Vía, 28"))
    }

    @Test
    fun thePointsOfInterestTabListsThoseOfTheCompany() {
        signIn()
        run("location 40.41694 -3.70349", "click btnRideNow", "click cvDestination", "click Puntos de interés")
        assertTrue(screen.contains("[tvStreetName]"))
        run("click tvStreetName")
        assertTrue(device.top is MainActivity)
        assertTrue(screen.contains("[tvDestinationLocation]"))
    }

    @Test
    fun thePointsOfInterestOfTheNextPagesFollowTheFirst() {
        // This is set before sign-in, so every paged list answers three rows per page, and the
        // asserted station can only appear if the scroll fetches the next page.
        backend.pageSize = 3
        signIn()
        run("location 40.41694 -3.70349", "click btnRideNow", "click cvDestination", "click Puntos de interés", "scroll poiRv")
        assertTrue(screen.contains("Estación de Chamartín"))   // the last of the second page
    }

    @Test
    fun aPlaceThatOnlyGooglePlacesKnowsBecomesTheDestinationWithItsFare() {
        signIn()
        run("location 40.41694 -3.70349", "click btnRideNow", "click cvDestination", "type etSearch Torre Caleido")
        assertTrue(screen.contains("[tvStreet] Torre Caleido"))   // Cercalia finds nothing: the Places prediction
        run("click tvStreet")
        // The destination row shows a street address rather than the prediction's name, and the
        // fare uses the Spanish decimal comma.
        assertTrue(screen.contains("[tvDestinationLocation] Paseo de la Castellana, 259E"))
        assertTrue(screen.contains("[tvTripFare] 17,59 €"))
    }
}
