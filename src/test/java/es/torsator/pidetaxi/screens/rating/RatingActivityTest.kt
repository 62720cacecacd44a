package es.torsator.pidetaxi.screens.rating

import es.torsator.pidetaxi.JobTest
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.screens.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RatingActivityTest : JobTest() {

    @Test
    fun aRatingNeedsStarsAndALowOneFeedbackThenItIsSentAndTheMainScreenOpens() {
        signIn()
        bookNow()
        advanceTrip(5)
        // Submitting without stars is refused.
        run("click continueBtn", "click submitBtn")
        assertTrue(device.top is RatingActivity)
        assertTrue(screen.contains(text(R.string.msg_should_rate)))
        // A two-star rating needs feedback. With feedback it is sent and stored as 2.
        run("back", "type ratingBar 2", "click submitBtn")
        assertTrue(screen.contains(text(R.string.msg_should_write_feedback)))

        run("back", "type feedbackEt El taxi olía a tabaco", "click submitBtn")
        assertTrue(device.top is MainActivity)
        assertEquals(2, backend.trips.last().rate)
    }
}
