package es.torsator.pidetaxi.screens.login

import android.widget.EditText
import es.torsator.pidetaxi.JobTest
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.screens.activation.sms.SMSActivationActivity
import es.torsator.pidetaxi.screens.main.MainActivity
import es.torsator.pidetaxi.standin.PushHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginActivityTest : JobTest() {

    @Test
    fun goodCredentialsOpenTheMainScreenWhichRegistersThePushToken() {
        signIn()
        assertTrue(device.top is MainActivity)
        val devices = backend.users.single { it.email == EMAIL }.devices.values
        // single() fails the test if the user has no device or several, so a repeated registration
        // would show here.
        assertEquals(PushHost.token, devices.single().get("deviceToken").asString)
    }

    @Test
    fun aWrongPasswordOrAnInvalidEmailIsRefused() {
        backend.addActiveUser(EMAIL, PASSWORD, "Ana", "García")
        signIn(password = "otra-clave")
        assertTrue(device.top is LoginActivity)
        assertTrue(screen.contains(text(R.string.error_invalid_credentials)))

        run("back", "type emailEt ana@example")
        // After back closes the error, an address with no dot after the @ keeps the button
        // disabled and puts the error on the text input layout, not on the field.
        assertTrue(screen.contains("[loginBtn] ${text(R.string.btn_login)} (disabled)"))
        assertEquals(text(R.string.error_invalid_email), device.top!!.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.emailTil).error)
    }

    @Test
    fun anAccountNotYetActivatedGoesToActivation() {
        device.launch()
        run(
            "click signUpForAccountTv", "type emailEt luis@example.com", "click nextBtn",
            "type firstNameEt Luis", "type lastNameEt Pérez", "type mobileNumberEt 612345678", "click continueBtn",
            "type passwordEt Clave2024", "click cbAgree", "click registerBtn", "click goToLoginTv",
            "type emailEt luis@example.com", "type passwordEt Clave2024", "click loginBtn"
        )
        assertTrue(screen, device.top is SMSActivationActivity)
    }

    @Test
    fun facebookFillsInTheApprovedAccountsEmailAndCancellingLeavesItEmpty() {
        backend.addActiveUser("luisa.fb@example.com", PASSWORD, "Luisa", "Vega")
        device.launch()
        val email = device.top!!.findViewById<EditText>(R.id.emailEt)
        // Backing out of the Facebook step is the cancel case, and the email field must stay
        // empty.
        run("click ivFacebook", "back")
        assertEquals("", email.text.toString())

        run("click ivFacebook", "facebook luisa.fb@example.com Luisa Vega")
        assertEquals("luisa.fb@example.com", email.text.toString())
        run("type passwordEt $PASSWORD", "click loginBtn")
        assertTrue(device.top is MainActivity)
    }
}
