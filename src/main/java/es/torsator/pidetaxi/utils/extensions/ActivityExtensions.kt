/*
 * Helpers for hiding the keyboard, opening screens from fragments and swapping fragments. The
 * extension functions also have plain twins under their own JvmName for calls from Java.
 */
package es.torsator.pidetaxi.utils.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

fun Activity.hideKeyboard() {
    // Falls back to the decor view when nothing has focus, so a window token is still there to
    // hide the keyboard from.
    val view = currentFocus ?: window.decorView
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
}

@JvmName("hideKeyboardOf")
fun hideKeyboard(activity: Activity) = activity.hideKeyboard()

fun Fragment.navigateTo(screen: Class<out Activity>) {
    startActivity(Intent(requireContext(), screen))
}

@JvmName("navigateFrom")
fun navigateTo(fragment: Fragment, screen: Class<out Activity>) = fragment.navigateTo(screen)

/**
 * Shows the fragment in the container, in place of the one there.
 */
fun replaceFragment(activity: AppCompatActivity, fragment: Fragment, containerId: Int) {
    // The replacement takes effect asynchronously, and commit throws if the activity has already
    // saved its state.
    activity.supportFragmentManager.beginTransaction().replace(containerId, fragment).commit()
}
