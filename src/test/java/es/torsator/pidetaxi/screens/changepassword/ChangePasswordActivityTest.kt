package es.torsator.pidetaxi.screens.changepassword

import es.torsator.pidetaxi.JobTest
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.screens.main.MainActivity
import es.torsator.pidetaxi.screens.settings.SettingsActivity
import org.junit.Assert.assertTrue
import org.junit.Test

class ChangePasswordActivityTest : JobTest() {

    @Test
    fun eachWrongInputIsExplainedAndTheNewPasswordSignsIn() {
        signIn()
        run("click navMenuSettings", "click changePasswordTv")
        // Local helper: it types both fields, submits, checks the message view for the given
        // string resource and closes it with back, so the next call starts from the form again.
        fun tryChange(old: String, new: String, message: Int) {
            run("type oldPasswordEt $old", "type newPasswordEt $new", "click changePasswordBtn")
            assertTrue(screen.contains("[message] ${text(message)}"))
            run("back")
        }
        tryChange("", "nuevaClave99", R.string.error_invalid_password)
        tryChange(PASSWORD, PASSWORD, R.string.error_new_password_not_same_as_old_password)
        tryChange(PASSWORD, "abc", R.string.error_invalid_new_password)
        tryChange("equivocada1", "nuevaClave99", R.string.error_invalid_old_password)   // the server answers 4103

        run("type oldPasswordEt $PASSWORD", "type newPasswordEt nuevaClave99", "click changePasswordBtn")
        assertTrue(screen.contains(text(R.string.msg_password_change_successfully)))
        run("click button1")
        assertTrue(device.top is SettingsActivity)

        run("click logoutTv", "type emailEt $EMAIL", "type passwordEt nuevaClave99", "click loginBtn")
        assertTrue(device.top is MainActivity)
    }
}
