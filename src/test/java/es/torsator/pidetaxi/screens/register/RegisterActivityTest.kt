package es.torsator.pidetaxi.screens.register

import es.torsator.pidetaxi.JobTest
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.screens.activation.email.EmailActivationActivity
import es.torsator.pidetaxi.screens.activation.sms.SMSActivationActivity
import es.torsator.pidetaxi.screens.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RegisterActivityTest : JobTest() {

    private fun signUp(email: String) {
        device.launch()
        run(
            "click signUpForAccountTv", "type emailEt $email", "click nextBtn",
            "type firstNameEt Luis", "type lastNameEt Pérez", "type mobileNumberEt 612345678", "click continueBtn",
            "type passwordEt Clave2024", "click cbAgree", "click registerBtn"
        )
    }

    @Test
    fun aNewAccountIsActivatedWithTheSmsCodeAndThenSignsIn() {
        signUp("luis@example.com")
        assertTrue(device.top is SMSActivationActivity)
        val code = backend.activationCode("luis@example.com")!!
        // The wrong code always differs from the real one: 1111 when the real code is 0000,
        // otherwise 0000.
        run("type otpView ${if (code == "0000") "1111" else "0000"}")
        assertTrue(screen.contains(text(R.string.error_invalid_activation_code)))

        run("back", "type otpView $code")
        assertTrue(device.top is LoginActivity)
        run("type emailEt luis@example.com", "type passwordEt Clave2024", "click loginBtn")
        // The class is compared by simple name rather than with an is check, because MainActivity
        // is not imported in this file.
        assertEquals("MainActivity", device.top!!.javaClass.simpleName)
    }

    @Test
    fun backAtThePasswordStepKeepsTheNamesTypedAndAnAutomaticActivationSignsIn() {
        backend.activationMethod = "auto"
        device.launch()
        run(
            "click signUpForAccountTv", "type emailEt luis@example.com", "click nextBtn",
            "type firstNameEt Luis", "type lastNameEt Pérez", "type mobileNumberEt 612345678", "click continueBtn", "back"
        )
        // The screen dump prefixes each value with its view id and type, so this proves the
        // first-name field still holds the typed name after back.
        assertTrue(screen, screen.contains("[firstNameEt] AppCompatEditText: Luis"))
        run("click continueBtn", "type passwordEt Clave2024", "click cbAgree", "click registerBtn")
        assertEquals("MainActivity", device.top!!.javaClass.simpleName)
    }

    @Test
    fun byEmailActivationTheLinkIsResent() {
        backend.activationMethod = "email"
        signUp("luis@example.com")
        assertTrue(device.top is EmailActivationActivity)
        run("click resendBtn")
        assertTrue(screen.contains(text(R.string.msg_activation_email_sent)))
    }

    @Test
    fun anEmailAlreadySignedUpIsOfferedSignInOrReset() {
        backend.addActiveUser(EMAIL, PASSWORD, "Ana", "García")
        device.launch()
        run("click signUpForAccountTv", "type emailEt $EMAIL", "click nextBtn")
        assertTrue(screen, screen.contains(text(R.string.msg_user_exists_you_can)))
    }
}
