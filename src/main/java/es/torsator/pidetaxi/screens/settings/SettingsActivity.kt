/*
 * Shows the settings screen. On creation it sets the toolbar title, fills in the user's name,
 * email and version label, and registers itself as the click listener for five rows. onResume
 * rereads the name and email from LocalStorage each time the screen comes back to the foreground.
 * onClick compares the clicked view against each row and opens another screen, opens an external
 * link or logs out.
 */
package es.torsator.pidetaxi.screens.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.screens.changepassword.ChangePasswordActivity
import es.torsator.pidetaxi.screens.profile.ProfileActivity
import es.torsator.pidetaxi.screens.taxprofile.listing.TaxProfileListActivity
import es.torsator.pidetaxi.storage.LocalStorage
import kotlinx.android.synthetic.main.activity_settings.*

class SettingsActivity: BaseActivity<SettingsContract.View, SettingsPresenter>(),
    SettingsContract.View,
    View.OnClickListener {

    override var mPresenter: SettingsPresenter = SettingsPresenter()
    override var toolbarType: ToolbarType = ToolbarType.NORMAL

    override fun getContentLayout(): Int = R.layout.activity_settings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(R.string.title_settings)
        initViews()
        initListeners()
    }

    private fun initViews() {
        updateProfileSettings()
        // Fills the version_name format with three literal values.
        tvVersionName.text = getString(R.string.version_name, "6.4.3", 134.toString(), "PideTaxiProduction")
    }

    override fun onResume() {
        super.onResume()
        updateProfileSettings()
    }

    private fun updateProfileSettings() {
        val user = LocalStorage.getUser()
        // getUser may return null. In that case the safe calls pass null for both name parts and
        // set the email text to null.
        fullNameTv.text = String.format(getString(R.string.format_nav_menu_user_name), user?.firstName, user?.lastName)
        emailTv.text = user?.email
    }

    private fun initListeners() {
        profileLayout.setOnClickListener(this)
        billingDataTv.setOnClickListener(this)
        privacyTv.setOnClickListener(this)
        changePasswordTv.setOnClickListener(this)
        logoutTv.setOnClickListener(this)
    }

    // A view that matches none of the registered rows, or a null view, falls through the when and
    // nothing happens.
    override fun onClick(view: View?) {
        when {
            view == profileLayout -> {
                navigateTo(ProfileActivity::class.java)
            }
            view == billingDataTv -> {
                navigateTo(TaxProfileListActivity::class.java)
            }
            view == privacyTv -> {
                // This assigns the Activity's own intent property, so it replaces the intent that
                // started this screen before the browser is launched.
                intent = Intent(Intent.ACTION_VIEW, Uri.parse(resources.getString(R.string.privacy_url)))
                startActivity(intent)
            }
            view == changePasswordTv -> {
                navigateTo(ChangePasswordActivity::class.java)
            }
            view == logoutTv -> {
                logout()
            }
        }
    }
}
