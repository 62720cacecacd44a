/*
 * Supplies the shared base for the app's screens. It builds each window from activity_base, adds a
 * toolbar chosen by toolbarType and then the subclass's content layout into llMainView, wires the
 * navigation drawer, and attaches the generic presenter with the activity as its view. While
 * resumed, and unless its simple class name is in UnregisteredActivites, it listens for two local
 * broadcasts that log out, either through the FCM deregistration presenter or by clearing local
 * data offline and relaunching the app. A connectivity receiver and a shared LiveData show or
 * dismiss a no-internet dialog, and the remaining helpers show dialogs and the loading overlay and
 * navigate, passing a Bundle under the "bundle" extra key.
 */
package es.torsator.pidetaxi.base

import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.navigation.NavigationView
import com.google.firebase.iid.FirebaseInstanceId
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.application.PideTaxiApp
import es.torsator.pidetaxi.entities.Address
import es.torsator.pidetaxi.enums.ActivationMethod
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.enums.UnregisteredActivites
import es.torsator.pidetaxi.firebase.registerpush.RegisterFCMContract
import es.torsator.pidetaxi.firebase.registerpush.RegisterFCMPresenter
import es.torsator.pidetaxi.screens.activation.email.EmailActivationActivity
import es.torsator.pidetaxi.screens.activation.sms.SMSActivationActivity
import es.torsator.pidetaxi.screens.login.LoginActivity
import es.torsator.pidetaxi.screens.main.MainActivity
import es.torsator.pidetaxi.screens.main.dialog.NoInternetConnectionDialog
import es.torsator.pidetaxi.screens.payments.user_payments.listing.UserPaymentsActivity
import es.torsator.pidetaxi.screens.profile.ProfileActivity
import es.torsator.pidetaxi.screens.resetpassword.ResetPasswordActivity
import es.torsator.pidetaxi.screens.settings.SettingsActivity
import es.torsator.pidetaxi.screens.splash.SplashActivity
import es.torsator.pidetaxi.screens.taxionthefly.TaxiOnTheFlyActivity
import es.torsator.pidetaxi.screens.trips.listing.host.TripsActivity
import es.torsator.pidetaxi.service.NetworkChangeLiveData
import es.torsator.pidetaxi.service.NetworkChangeReceiver
import es.torsator.pidetaxi.storage.LocalStorage
import es.torsator.pidetaxi.utils.ContextWrapper
import es.torsator.pidetaxi.utils.extensions.gone
import es.torsator.pidetaxi.utils.extensions.hideKeyboard
import es.torsator.pidetaxi.utils.extensions.visible
import es.torsator.pidetaxi.utils.language.LangUtility
import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener
import es.torsator.pidetaxi.utils.views.DialogUtils
import kotlinx.android.synthetic.main.activity_base.*
import java.util.HashMap
import java.util.Locale

/**
 * V is the view contract and T a presenter that accepts V; the concrete subclass must itself
 * implement V, because onCreate casts this to V when attaching the presenter.
 */
abstract class BaseActivity<V : BaseView, T : BasePresenter<in V>> : AppCompatActivity(), BaseView, NavigationView.OnNavigationItemSelectedListener,
    View.OnClickListener {

    /**
     * Layout resource that setupUI inflates and appends to llMainView after any toolbar, so it
     * appears below the toolbar.
     */
    protected abstract fun getContentLayout(): Int
    /**
     * Assigned only for NORMAL, NORMAL_WITH_CALL, TRANSPARENT_BACK and HOME; reading it for NONE
     * or NO_TOOLBAR throws UninitializedPropertyAccessException.
     */
    protected lateinit var toolbar: Toolbar
        private set
    /**
     * Read inside onCreate, so the subclass must supply a usable presenter by the time onCreate
     * runs.
     */
    protected abstract var mPresenter: T
    /**
     * Read once by initToolbar in onCreate; changing it later does not rebuild the toolbar.
     */
    protected abstract var toolbarType: ToolbarType
    protected var globalPickupLocation: Address? = null

    /**
     * Keeps the most recently shown offline dialog so a later "connected" update can dismiss it;
     * each "disconnected" update creates a new dialog and replaces this reference.
     */
    private var notInternetConnectionDialogDialog: NoInternetConnectionDialog? = null
    /**
     * Lazy so that onResume and onPause register and unregister the very same receiver instance.
     */
    private val baseActivityReceiver: BaseActivityReceiver by lazy {
        BaseActivityReceiver()
    }
    private val logoutOfflineReceiver: LogoutOfflineReceiver by lazy {
        LogoutOfflineReceiver()
    }
    private val myConnectivityReceiver: NetworkChangeReceiver by lazy {
        NetworkChangeReceiver()
    }

    /**
     * Shared singleton LiveData; this activity only observes it.
     */
    private val networkChangeLiveData: NetworkChangeLiveData by lazy {
        NetworkChangeLiveData.instance
    }

    /**
     * One observer instance per activity, forwarding each Boolean status to onNetworkChange.
     */
    private val networkChangeLiveDataObserver: Observer<Boolean> by lazy {
        Observer<Boolean> { networkStatus -> onNetworkChange(networkStatus) }
    }

    private lateinit var registerFCMPresenter: RegisterFCMPresenter
    private lateinit var toggle: ActionBarDrawerToggle

    /**
     * Callback handed to the FCM presenter. On success it cancels all notifications, clears
     * LocalStorage, starts the package's launch intent and finishes every activity in this task's
     * affinity; on failure it falls back to an offline logout with no message.
     */
    private val registerFCMViewCallBack = object : RegisterFCMContract.View {
        override fun onDeRegisterSuccess() {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancelAll()
            LocalStorage.clearAllData()
            val i = PideTaxiApp.context.packageManager
                .getLaunchIntentForPackage(PideTaxiApp.context.packageName)
            startActivity(i)
            finishAffinity()
        }

        override fun onDeRegisterFail() {
            logoutOffline(false)
        }
    }


    /**
     * Wraps the base context in the locale picked by LangUtility before the activity uses it, so
     * resources and inflated layouts resolve in that language.
     */
    override fun attachBaseContext(baseContext: Context) {
        val locale: Locale = LangUtility.checkLocalizationForUI(baseContext)
        super.attachBaseContext(ContextWrapper.wrap(baseContext, locale))
    }

    /**
     * Order matters: the content view must exist before the toolbar and content are added to
     * llMainView, and the toolbar is added first so it sits above the content.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        mPresenter.attachView(this as V)
        initToolbar()
        setupUI()
        initClickListeners()
        initNetworkChange()
        observeNetworkStatus()
        initRegisterFCMPresenter()
    }


    /**
     * Logout broadcasts are only received while this activity is in the foreground; activities
     * whose simple names are listed in UnregisteredActivites never receive them.
     */
    override fun onResume() {
        super.onResume()
        if (!UnregisteredActivites.arrayOfUnRegisteredActivities.contains(javaClass.simpleName)) {
            LocalBroadcastManager.getInstance(this@BaseActivity)
                .registerReceiver(
                    baseActivityReceiver,
                    IntentFilter("es.torsator.pidetaxi.Finish")
                )
            LocalBroadcastManager.getInstance(this@BaseActivity)
                .registerReceiver(
                    logoutOfflineReceiver,
                    IntentFilter("es.torsator.pidetaxi.FinishOFFLINE")
                )
        }
    }

    /**
     * Uses the same name check as onResume, so only receivers that were registered are
     * unregistered.
     */
    override fun onPause() {
        super.onPause()
        if (!UnregisteredActivites.arrayOfUnRegisteredActivities.contains(javaClass.simpleName)) {
            LocalBroadcastManager.getInstance(this@BaseActivity).unregisterReceiver(baseActivityReceiver)
            LocalBroadcastManager.getInstance(this@BaseActivity).unregisterReceiver(logoutOfflineReceiver)
        }

    }

    /**
     * The up arrow and the close item behave the same: hide the keyboard, then finish this screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                hideKeyboard(this)
                finish()
                true
            }

            R.id.close -> {
                hideKeyboard(this)
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * NONE and NO_TOOLBAR add no toolbar, and every type except HOME locks the drawer closed; HOME
     * alone gets the drawer toggle. NO_TOOLBAR still wires the drawer menu listeners.
     */
    private fun initToolbar() {
        if (toolbarType != ToolbarType.NONE) {
            when (toolbarType) {
                ToolbarType.NORMAL -> {
                    toolbar = layoutInflater.inflate(R.layout.layout_toolbar_normal, null) as Toolbar
                    llMainView.addView(toolbar)
                    setSupportActionBar(toolbar)
                    supportActionBar?.setDisplayHomeAsUpEnabled(true)
                    supportActionBar?.setDisplayShowTitleEnabled(true)
                    disableDrawer()
                }

                ToolbarType.NORMAL_WITH_CALL -> {
                    toolbar = layoutInflater.inflate(R.layout.layout_toolbar_normal_with_call, null) as Toolbar
                    llMainView.addView(toolbar)
                    setSupportActionBar(toolbar)
                    supportActionBar?.setDisplayHomeAsUpEnabled(true)
                    supportActionBar?.setDisplayShowTitleEnabled(true)
                    disableDrawer()
                }

                ToolbarType.TRANSPARENT_BACK -> {
                    toolbar = layoutInflater.inflate(R.layout.layout_toolbar_transparent_back, null) as Toolbar
                    llMainView.addView(toolbar)
                    setSupportActionBar(toolbar)
                    supportActionBar?.setDisplayHomeAsUpEnabled(false)
                    supportActionBar?.setDisplayShowTitleEnabled(false)
                    disableDrawer()
                }

                ToolbarType.HOME -> {
                    toolbar = layoutInflater.inflate(R.layout.layout_toolbar_home, null) as Toolbar
                    llMainView.addView(toolbar)
                    setSupportActionBar(toolbar)
                    supportActionBar?.setDisplayShowTitleEnabled(false)
                    initDrawer()
                }

                ToolbarType.NO_TOOLBAR -> {
                    initMenu()

                    disableDrawer()
                }

                else -> {}
            }
        } else {
            disableDrawer()
        }

    }

    /**
     * Appends the subclass layout after any toolbar, then fills the version label that is part of
     * activity_base.
     */
    private fun setupUI() {
        val inflatedContentView = layoutInflater.inflate(getContentLayout(), null)
        llMainView.addView(inflatedContentView)
        getVersionName()
    }

    /**
     * Formats the version_name string resource with the literal arguments given here.
     */
    fun getVersionName() {
        tvVersionName.text = getString(
            R.string.version_name,
            "6.4.3",
            134.toString(),
            "PideTaxiProduction"
        )
    }

    private fun initClickListeners() {
    }

    /**
     * Listens for system connectivity broadcasts for the whole life of the activity; onDestroy
     * unregisters the receiver.
     */
    private fun initNetworkChange() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(myConnectivityReceiver, intentFilter)
    }

    /**
     * Ties the drawer to the toolbar's navigation icon, and syncState sets the icon to match the
     * drawer's current open or closed state.
     */
    private fun initDrawer() {
        toggle = ActionBarDrawerToggle(
            this,
            drawerLayout,
            toolbar,
            R.string.open_drawer,
            R.string.close_drawer
        )

        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        initMenu()
    }

    /**
     * The drawer header is the NavigationView's first header view; tapping its profile area opens
     * ProfileActivity, while tvTerms clicks go through onClick.
     */
    private fun initMenu() {
        navView.setNavigationItemSelectedListener(this@BaseActivity)

        val headerView: View = navView.getHeaderView(0)
        val closeIv =
            headerView.findViewById(R.id.closeIv) as ImageView
        val profileLayout: RelativeLayout = headerView.findViewById(R.id.profileLayout)
        profileLayout.setOnClickListener { navigateTo(ProfileActivity::class.java) }

        tvTerms.setOnClickListener(this)
    }

    private fun observeNetworkStatus() {
        // Bound to this activity's lifecycle, so updates arrive only while it is started and the
        // observer is removed on destroy.
        networkChangeLiveData.observe(this, networkChangeLiveDataObserver)
    }

    /**
     * For example, false then true shows a new dialog and then dismisses it; a true with no
     * earlier false does nothing, since the reference is still null.
     */
    private fun onNetworkChange(networkStatus: Boolean) {
        if (!networkStatus) {
            notInternetConnectionDialogDialog = NoInternetConnectionDialog(this)
            notInternetConnectionDialogDialog?.show()
        } else {
            notInternetConnectionDialogDialog?.dismiss()
        }
    }

    /**
     * LOCK_MODE_LOCKED_CLOSED stops the user from swiping the drawer open, though openDrawer can
     * still open it from code.
     */
    private fun disableDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    fun openDrawer() {
        drawerLayout.openDrawer(Gravity.START)
    }

    protected fun setToolbarTitle(stringId: Int) {
        supportActionBar?.setTitle(stringId)
    }

    /**
     * Shows a full-window progress overlay; hideLoading hides it again.
     */
    override fun showLoading() {
        rlProgressOverlay.visible()
    }

    /**
     * A null resource id shows nothing.
     */
    override fun showError(message: Int?) {
        message?.let { showDialog(getString(it)) }
    }

    override fun hideLoading() {
        rlProgressOverlay.gone()
    }

    override fun showMessage(message: String) {
        showDialog(message)
    }

    override fun showMessage(message: Int?) {
        message?.let { showDialog(getString(it)) }
    }

    override fun showError(message: String?) {
        message?.let { showDialog(it) }
    }

    /**
     * The title is passed through as given, so a null title shows a dialog without one.
     */
    override fun showError(title: String?, message: String) {
        showDialogWithTitle(title, message)
    }

    /**
     * Unregisters the connectivity receiver and detaches the presenter so it stops reaching this
     * view.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(myConnectivityReceiver)
        mPresenter.detachView()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(baseActivityReceiver)
    }

    /**
     * Skipped while the activity is finishing; a BadTokenException, raised when the window can no
     * longer host a dialog, is caught and the dialog is simply not shown.
     */
    protected fun showDialog(message: String) {
        try {
            if (!isFinishing)
                AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.btn_ok)) { _: DialogInterface, _: Int -> }
                    .show()
        } catch (e: WindowManager.BadTokenException) {

        }
    }

    protected fun showDialogWithTitle(title: String?, message: String) {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(
                getString(R.string.btn_got_it)
            ) { _: DialogInterface, _: Int -> }
            .show()

    }

    /**
     * Shows a generic error whose OK button only closes the dialog.
     */
    protected fun showCouldntProceedError() {
        showDialogWithAction(
            getString(R.string.error_couldnt_proceed_please_try_again_later),
            object : ConfirmationDialogListener {
                override fun onClick() {
                }
            }
        )
    }

    /**
     * The listener runs only when OK is pressed; closing the dialog any other way does not call
     * it.
     */
    protected fun showDialogWithAction(message: String, confirmationDialogListener: ConfirmationDialogListener) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(getString(R.string.btn_ok)) { _: DialogInterface, _: Int -> confirmationDialogListener.onClick() }
            .show()
    }


    /**
     * Must run before logout, because logout reads this lateinit presenter.
     */
    private fun initRegisterFCMPresenter() {
        registerFCMPresenter = RegisterFCMPresenter()
        registerFCMPresenter.attachView(registerFCMViewCallBack)
    }

    /**
     * Fixed texts for a removal confirmation; the listener is forwarded to DialogUtils unchanged.
     */
    protected fun showConfirmationDialog(confirmationDialogListener: ConfirmationDialogListener) {
        DialogUtils.showConfirmationDialog(
            this,
            R.string.msg_are_you_sure_to_remove,
            R.string.btn_no_keep_it,
            R.string.btn_remove,
            confirmationDialogListener
        )
    }

    /**
     * All arguments are forwarded to DialogUtils in this order, and the second listener defaults
     * to null.
     */
    protected fun showConfirmationDialog(
        msg: Int,
        okBtnRes: Int,
        cancelBtnRes: Int,
        negativeConfirmationDialogListener: ConfirmationDialogListener,
        positiveConfirmationDialogListener: ConfirmationDialogListener? = null
    ) {
        DialogUtils.showConfirmationDialog(
            this,
            msg,
            okBtnRes,
            cancelBtnRes,
            negativeConfirmationDialogListener,
            positiveConfirmationDialogListener,

            )
    }

    fun navigateTo(screen: Class<out Activity>) {
        val intent = Intent(this, screen)
        startActivity(intent)
    }

    /**
     * When finish is true, the keyboard is hidden before this screen closes.
     */
    fun navigateTo(screen: Class<out Activity>, finish: Boolean) {
        val intent = Intent(this, screen)
        startActivity(intent)
        if (finish) {
            hideKeyboard(this)
            finish()
        }
    }

    /**
     * Compares against the SMS and EMAIL activation values; any other value, including null,
     * starts nothing and leaves this screen open.
     */
    fun navigateToActivationActivity(applicationActivationMethod: String?, mBundle: Bundle) {
        if (applicationActivationMethod == ActivationMethod.SMS.value) {
            openSMSActivation(mBundle)
            hideKeyboard(this)
            finish()
        } else if (applicationActivationMethod == ActivationMethod.EMAIL.value) {
            openEmailActivation(mBundle)
            hideKeyboard(this)
            finish()
        }
    }

    fun navigateToWithResult(screen: Class<out Activity>, requestCode: Int) {
        val intent = Intent(this, screen)
        startActivityForResult(intent, requestCode)
    }

    /**
     * The target reads the bundle back with the bundle property or getDataResult.
     */
    fun navigateToWithResult(
        screen: Class<out Activity>,
        bundle: Bundle, requestCode: Int
    ) {
        val intent = Intent(this, screen)
        intent.putExtra("bundle", bundle)
        startActivityForResult(intent, requestCode)
    }

    /**
     * Only sets RESULT_OK with the bundle; the caller must still finish for the result to be
     * delivered.
     */
    fun setDataResult(bundle: Bundle) {

        val intent = Intent()
        intent.putExtra("bundle", bundle)
        setResult(Activity.RESULT_OK, intent)


    }

    /**
     * JvmName is needed because this extension and getDataResult(Intent) would otherwise compile
     * to the same JVM signature.
     */
    @JvmName("getDataResultOf")
    fun Intent.getDataResult(): Bundle? = getDataResult(this)

    /**
     * Returns the "bundle" extra of the given intent, or null when it has none.
     */
    fun getDataResult(intent: Intent): Bundle? {
        return if (intent.getBundleExtra("bundle") != null) {
            intent.getBundleExtra("bundle")
        } else {
            null
        }
    }

    fun navigateTo(screen: Class<out Activity>, bundle: Bundle) {
        val intent = Intent(this, screen)
        intent.putExtra("bundle", bundle)
        startActivity(intent)
    }

    /**
     * Each map entry becomes a String extra under its own key.
     */
    fun navigateToWithIntentExtras(
        screen: Class<out Activity>,
        map: HashMap<String, String>
    ) {
        val intent = Intent(this, screen)
        for ((key, value) in map) {
            intent.putExtra(key, value)
        }
        startActivity(intent)
    }

    /**
     * Starts the target with the bundle, then hides the keyboard and closes this screen.
     */
    fun navigateToWithFinish(
        screen: Class<out Activity>,
        bundle: Bundle
    ) {
        val intent = Intent(this, screen)
        intent.putExtra("bundle", bundle)
        startActivity(intent)
        hideKeyboard(this)
        finish()
    }

    /**
     * Closes this screen right after starting the target; unlike navigateToWithFinish it does not
     * hide the keyboard.
     */
    fun navigateToWithFinishAndResult(
        screen: Class<out Activity>,
        bundle: Bundle,
        requestCode: Int
    ) {
        val intent = Intent(this, screen)
        intent.putExtra("bundle", bundle)
        startActivityForResult(intent, requestCode)
        finish()

    }

    /**
     * Evaluated on every access from the activity's current intent, so replacing that intent
     * changes what it returns.
     */
    val bundle: Bundle? get() {
        return if (intent != null && intent.getBundleExtra("bundle") != null) {
            intent.getBundleExtra("bundle")
        } else {
            null
        }
    }


    /**
     * The terms branch closes the drawer and opens terms_url in an external viewer; it assigns the
     * new VIEW intent to the activity's intent property, so later reads of bundle see that intent.
     */
    override fun onClick(view: View?) {
        if (view == findViewById<RelativeLayout>(R.id.profileLayout)) {
            navigateTo(ProfileActivity::class.java)
        } else if (view == tvTerms) {
            drawerLayout.closeDrawer(Gravity.START)
            intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(resources.getString(R.string.terms_url))
            )
            startActivity(intent)
        }
    }

    /**
     * Closes the drawer first; ids not listed here only close it, and returning true marks the
     * item as selected.
     */
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        drawerLayout.closeDrawer(Gravity.START)
        when (menuItem.itemId) {
            R.id.navMenuTrips -> navigateTo(TripsActivity::class.java)
            R.id.navMyAccount -> navigateTo(ProfileActivity::class.java)
            R.id.navMenuPayments -> navigateTo(UserPaymentsActivity::class.java)
            R.id.navMenuLogout -> logout()
            R.id.navMenuTaxiOnTheFly -> navigateTo(TaxiOnTheFlyActivity::class.java)
            R.id.navMenuSettings -> navigateTo(SettingsActivity::class.java)

        }

        return true
    }

    /**
     * goToMain, goToLogin and goToSplash each clear the task's activities and start a single new
     * screen.
     */
    fun goToMain() {
        finishAll(Intent(this, MainActivity::class.java))
    }

    fun goToLogin() {
        finishAll(Intent(this, LoginActivity::class.java))
    }

    fun goToSplash() {
        finishAll(Intent(this, SplashActivity::class.java))
    }

    /**
     * Asynchronous: the outcome arrives later through registerFCMViewCallBack, whose failure path
     * logs out offline.
     */
    fun logout() {
        registerFCMPresenter.deRegisterClientForFCM()
    }

    /**
     * finishAffinity closes this activity and all activities below it in the task with the same
     * affinity, then the given screen is started.
     */
    protected fun finishAll(intent: Intent) {
        finishAffinity()
        startActivity(intent)
    }

    protected fun openSMSActivation(bundle: Bundle) {
        navigateTo(SMSActivationActivity::class.java, bundle)
    }

    protected fun openEmailActivation(bundle: Bundle) {
        navigateTo(EmailActivationActivity::class.java, bundle)
    }

    protected fun openLogin() {
        navigateTo(LoginActivity::class.java, true)
    }

    protected fun openResetPassword() {
        navigateTo(ResetPasswordActivity::class.java)
    }

    /**
     * On the Finish action it runs the online logout through the FCM presenter.
     */
    inner class BaseActivityReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "es.torsator.pidetaxi.Finish" -> {
                    logout()
                }
            }
        }
    }

    /**
     * On the FinishOFFLINE action it logs out locally and shows the session-invalidated message.
     */
    inner class LogoutOfflineReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "es.torsator.pidetaxi.FinishOFFLINE" -> {
                    logoutOffline(true)
                }
            }
        }
    }

    /**
     * The instance ID is deleted on a background thread because deleteInstanceId blocks; failures
     * are only printed. Notifications and local data are cleared at once without waiting for it.
     * With withMessage the app relaunches only after the non-cancelable dialog is confirmed,
     * otherwise it relaunches immediately.
     */
    private fun logoutOffline(withMessage: Boolean) {
        object : Thread() {
            override fun run() {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }.start()

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()
        LocalStorage.clearAllData()
        if (withMessage) {
            val msg = resources.getString(R.string.label_error_session_invalidated)
            DialogUtils.showDialogWithActionNotCancelable(
                this,
                msg,
                object : ConfirmationDialogListener {
                    override fun onClick() {
                        val i = PideTaxiApp.context.packageManager
                            .getLaunchIntentForPackage(PideTaxiApp.context.packageName)
                        startActivity(i)
                        finishAffinity()
                    }
                }
            )
        } else {
            val i = PideTaxiApp.context.packageManager
                .getLaunchIntentForPackage(PideTaxiApp.context.packageName)
            startActivity(i)
            finishAffinity()
        }

    }


}
