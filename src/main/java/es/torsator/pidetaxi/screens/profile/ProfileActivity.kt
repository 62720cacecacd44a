/*
 * Shows the stored user's name, email and phone read-only and offers an edit action that opens
 * EditProfileActivity. The fields are filled from LocalStorage in onCreate and again in every
 * onResume, so changes saved on the edit screen appear when the user comes back to this screen.
 */
package es.torsator.pidetaxi.screens.profile

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.customcomponents.views.PideTaxiTextView
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.screens.profile.editprofile.EditProfileActivity
import es.torsator.pidetaxi.storage.LocalStorage

class ProfileActivity : BaseActivity<ProfileContract.View, ProfilePresenter>(), ProfileContract.View {
    override var toolbarType = ToolbarType.NORMAL
    override var mPresenter = ProfilePresenter()
    override fun getContentLayout(): Int = R.layout.activity_profile

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(R.string.title_profile)
        updateDate()
    }

    /**
     * Reads the user once from LocalStorage. If no user is stored, each text view is given null.
     * The phone line combines the country code and the mobile number through the
     * format_nav_menu_user_name string.
     */
    private fun updateDate() {
        val user = LocalStorage.getUser()
        findViewById<PideTaxiTextView>(R.id.fnTv).setText(user?.firstName)
        findViewById<PideTaxiTextView>(R.id.lnTv).setText(user?.lastName)
        findViewById<PideTaxiTextView>(R.id.emailTv).setText(user?.email)
        findViewById<PideTaxiTextView>(R.id.mobileTv).setText(
            String.format(
                getString(R.string.format_nav_menu_user_name),
                user?.countryCode,
                user?.mobileNumber
            )
        )
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_edit, menu)
        // Returning true is what makes the edit item appear in the toolbar.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.edit -> {
                navigateTo(EditProfileActivity::class.java)
                return true
            }
        }
        // Any item other than edit, such as the toolbar's home item, is left to the base
        // activity's handling.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs after onCreate on first launch as well, so updateDate runs twice then; the second call
     * simply repeats the same reads.
     */
    override fun onResume() {
        super.onResume()
        updateDate()
    }
}
