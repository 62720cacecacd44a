package es.torsator.pidetaxi.screens.resetpassword

import es.torsator.pidetaxi.JobTest
import es.torsator.pidetaxi.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ResetPasswordActivityTest : JobTest() {

    @Test
    fun aKnownEmailGetsTheResetMailAndAnUnknownOneIsTold() {
        backend.addActiveUser(EMAIL, PASSWORD, "Ana", "García")
        device.launch()
        // An unknown address is refused. back then closes the error.
        run("click forgotPasswordTv", "type emailEt nadie@example.com", "click resetBtn")
        assertTrue(screen, screen.contains(text(R.string.error_user_not_found)))

        run("back", "type emailEt $EMAIL", "click resetBtn")
        assertTrue(screen.contains(text(R.string.msg_reset_password_email_sent)))
        // Exactly one reset must have been requested for the known email.
        assertEquals(1, backend.passwordResets(EMAIL))
    }
}
