package es.torsator.pidetaxi.screens.main

import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonParser
import es.torsator.pidetaxi.JobTest
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.screens.tracking.TrackingActivity
import es.torsator.pidetaxi.standin.Card
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDate

class MainActivityTest : JobTest() {

    /** Signed in at [lat],[lng] with the pickup confirmed and a destination found by search. */
    private fun tripTo(search: String, lat: String = "40.41694", lng: String = "-3.70349") {
        signIn()
        // The pickup is confirmed before the destination search starts; tests that need another
        // company or geocoder answer pass their own lat and lng strings.
        run("location $lat $lng", "click btnRideNow", "click cvDestination", "type etSearch $search", "click tvStreet")
    }

    @Test
    fun theHomeMapShowsWhereIAmWhoIAmAndTheTaxisNearbyAndFindsTheCompanyOfThePickup() {
        signIn()
        run("location 40.41694 -3.70349", "push")
        assertTrue(device.top is MainActivity)
        assertTrue(screen.contains("[tvCurrentLocation] Plaza de la Puerta del Sol, 1"))
        assertTrue(screen.contains("2 markers"))   // the free taxis the radar push brought
        assertEquals("Ana García", device.top!!.findViewById<TextView>(R.id.userNameTv).text.toString())
        assertEquals(EMAIL, device.top!!.findViewById<TextView>(R.id.userEmailTv).text.toString())

        // Dragging moves the pickup, so the address label must follow it; confirming then shows
        // the ride button text and the call icon of the company found.
        run("drag 40.42008 -3.70180", "click btnRideNow")
        assertTrue(screen.contains("[tvCurrentLocation] Calle Gran Vía, 28"))
        assertTrue(screen.contains("[btnRideNow] ${text(R.string.ride_now)}"))
        assertTrue(screen.contains("[ibCall]"))   // Radio Taxi Madrid serves it and can be called
    }

    @Test
    fun outsideEveryCompanysAreaNoCompanyIsFound() {
        signIn()
        run("location 39.85810 -4.02260", "click btnRideNow")   // Toledo
        assertTrue(screen.contains(text(R.string.msg_no_company_found)))
    }

    @Test
    fun aDestinationShowsTheFareAndEachPriceTypeIsEstimatedForThePaymentMethod() {
        tripTo("Aeropuerto")
        assertTrue(screen.contains("[tvDestinationLocation] Aeropuerto Madrid-Barajas T4"))
        // Only the presence of tvTripFare is checked here, because its amount depends on the price
        // type chosen next.
        assertTrue(screen.contains("[tvTripFare] ") && screen.contains("[tvTripDistance] 16.2 km") && screen.contains("[tvTripETA] 39 min"))

        run("click rbFixedPrice")
        assertTrue(screen.contains("[estimationLabel] ${text(R.string.label_fixed_price)}"))
        run("click rbMaxPrice")
        // The max-price fare is captured up to the newline so it can be compared once tolls are
        // switched off; the two texts must differ.
        val withTolls = screen.substringAfter("[tvTripFare] ").substringBefore('\n')
        run("click rbNoTolls")
        assertTrue(screen.contains("[rbNoTolls] [x]") && screen.contains("[tvTripFare]"))
        assertTrue(withTolls != screen.substringAfter("[tvTripFare] ").substringBefore('\n'))

        // Cash takes no agreed price: the estimate is refused, the app says so and goes back to the taximeter.
        run("click paymentLayout", "click paymentCashTv")
        assertTrue(screen.contains(text(R.string.error_couldnt_proceed_max_price)))
        assertTrue(screen.contains("[rbTaxiMeter] [x]"))
    }

    @Test
    fun wherePassengersAreRequiredTheirNumberIsAskedFromOneToFive() {
        tripTo("Sants", "41.40363", "2.17436")
        // Six is one above the accepted range and sets an error on the field; three is then
        // accepted and a fare is shown.
        run("click rbFixedPrice", "click layoutPassengersNumber", "type etNumberOfPassengers 6", "click tvDone")
        assertEquals(text(R.string.invalid_number_of_passengers), (device.find("etNumberOfPassengers") as EditText).error)
        run("type etNumberOfPassengers 3", "click tvDone")
        assertTrue(screen.contains("[tvNumberOfPassengers] 3") && screen.contains("[tvTripFare]"))
    }

    @Test
    fun theTripOptionsOfferMyCardThePromoOfTheCompanyAndPreferencesWithANote() {
        backend.addActiveUser(EMAIL, PASSWORD, "Ana", "García")
        // The card data is raw JSON carrying the fields the payment row reads; its last three
        // digits, 111, are what the row must show.
        val data = JsonParser.parseString("""{"userId":"u1","userToken":"t1","cardBrand":"VISA","cardType":"VISA CLASSIC","cardNumberLastThreeDigits":"111","expirationDate":"1230"}""")
        backend.users.first().cards += Card("cc-1", "Mi Visa", data.asJsonObject, true)
        tripTo("Prado")
        run("click paymentLayout")
        assertTrue(screen.contains("[paymentMethodDataTv] Tarjeta •••• 111"))
        // An unknown promo code sets an error on the field; BIENVENIDA is then accepted, and its
        // promo id must reach the booking request.
        run("click paymentMethodNameTv", "click tvAddPromo", "type etPromoCode OTRO", "click tvAddPromo")
        assertEquals(text(R.string.error_invalid_promo_code), (device.find("etPromoCode") as EditText).error)
        run("type etPromoCode BIENVENIDA", "click tvAddPromo")
        assertTrue(screen.contains("[tvPromoActivated]"))

        run("click tvOptions", "type notesEt Portal azul", "click continueBtn", "click btnRideNow")
        // The request is the JSON the app sent for the last trip, so these checks cover payment
        // method, promo id and remarks from end to end.
        val trip = backend.trips.last().request
        assertEquals("creditCard", trip.get("paymentMethod").asString)
        assertEquals("promo-rtm-1", trip.get("promoId").asString)
        assertEquals("Portal azul", trip.get("remarks").asString)
    }

    @Test
    fun bookingNowOpensTheTrackingOfTheNewTrip() {
        tripTo("Prado")
        run("click paymentLayout", "click paymentCashTv", "click btnRideNow")
        assertTrue(device.top is TrackingActivity)
        // Tracking must open for the trip the backend just created, matched through the tripId
        // intent extra.
        assertEquals(backend.trips.last().id, device.top!!.intent.getStringExtra("tripId"))
    }

    @Test
    fun aPickupWithoutStreetOrNumberAsksForTheStreetAndANoteBeforeBooking() {
        tripTo("Prado", "40.41530", "-3.68440")   // El Retiro: the geocoder knows no street or number there
        // With no street known, booking first asks for a street name; a note is still required, so
        // tapping done while it is empty shows a message.
        run("click paymentLayout", "click paymentCashTv", "click btnRideNow", "type streetNameEt Paseo de Coches", "click addStreetName")
        run("click tvDone")
        assertTrue(screen.contains(text(R.string.msg_remarks_could_not_be_empty)))

        run("back", "click btnRideNow", "type etNote Junto a la Puerta de Alcalá", "click tvDone", "click btnRideNow")
        assertTrue(device.top is TrackingActivity)
        // The request must carry the typed street inside pickupAddress and the note as remarks.
        val request = backend.trips.last().request
        assertEquals("Paseo de Coches", request.getAsJsonObject("pickupAddress").get("streetName").asString)
        assertEquals("Junto a la Puerta de Alcalá", request.get("remarks").asString)
    }

    @Test
    fun aTripIsScheduledFromFiveMinutesToThirtyDaysAhead() {
        tripTo("Prado")
        // Accepting both pickers unchanged picks the current date and time, which is below the
        // allowed range and is refused.
        run("click paymentLayout", "click paymentCashTv", "click ivCalender", "click button1", "click button1")   // today, now
        assertTrue(screen.contains(text(R.string.msg_schedule_within_range)))

        val tomorrow = LocalDate.now().plusDays(1)
        // Tomorrow is inside the range; the scheduled request must then carry bookingType 1.
        run("back", "click ivCalender", "type datePicker $tomorrow", "click button1", "click button1", "click btnBookScheduled")
        assertTrue(screen.contains(text(R.string.msg_scheduled_trip_booked_successfully)))
        assertEquals(1, backend.trips.last().request.get("bookingType").asInt)
    }

    @Test
    fun aCorporateAccountThatRequiresADestinationAsksForItBeforeBooking() {
        backend.addActiveUser(EMAIL, PASSWORD, "Ana", "García")
        // Marking the first seeded corporate account as activated by this user makes it a payment
        // option, which is tapped by its displayed name.
        backend.seed.corporateAccounts.first().activatedBy = EMAIL
        signIn()
        run("location 40.41694 -3.70349", "click btnRideNow", "click paymentLayout", "click Acme Consulting S.L.", "click btnRideNow")
        assertTrue(screen.contains(text(R.string.msg_destination_address_is_required)))
        run("click button1", "click cvDestination", "type etSearch Prado", "click tvStreet", "click btnRideNow")
        // subscriberId must be the seeded account's id, which shows the corporate method was used
        // once the destination was set.
        assertEquals("sub-acme", backend.trips.last().request.get("subscriberId").asString)
    }
}
