package es.torsator.pidetaxi.standin

/*
 * Stand-in for the phone the app runs on; Robolectric is its host here. It starts the app from its launcher
 * entry (PideTaxiApp from the manifest, then the launcher activity), keeps the activity stack (starts what the
 * app starts, finishes what it finishes and hands results back), lets time pass, gives the location, takes the
 * user's input (type, click, back, menu) and reads the screen: the activity, the texts shown, dialogs, toasts.
 * Approximation: finishAffinity() finishes only the calling activity under Robolectric, so when a finishing
 * activity opens one of the app's root screens (splash, sign-in, main) the whole stack is closed, as the
 * app's finishAll/logout intend.
 */

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.Dialog
import android.content.ComponentName
import android.content.ContentProvider
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Address
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.preference.PreferenceManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.huawei.wearengine.p2p.P2pClient
import org.m0skit0.android.mapswrapper.CameraUpdateFactory
import org.m0skit0.android.mapswrapper.CommonMap
import org.m0skit0.android.mapswrapper.SupportMapFragment
import org.m0skit0.android.mapswrapper.model.LatLng
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Locale

class Device(private val backend: BackendServer? = null) {

    private class Entry(val controller: ActivityController<out Activity>, val requestCode: Int)

    private val stack = mutableListOf<Entry>()
    private var toastsSeen = 0
    private val rootScreens = setOf("SplashActivity", "LoginActivity", "MainActivity")

    val app: Application get() = RuntimeEnvironment.getApplication()
    val top: Activity? get() = stack.lastOrNull()?.controller?.get()

    /** What the device "says": the screen after each step. Tests may keep it quiet. */
    var output: (String) -> Unit = { println(it) }

    init {
        // Android grants the normal permissions at install; the user accepts those the app asks for.
        shadowOf(app).grantPermissions(
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // The phone's own apps (a browser, a dialer, the settings); no app store, no Facebook app. Starting what
        // no app takes fails, as on a phone.
        shadowOf(app).checkActivities(true)
        listOf(
            ComponentName("com.android.browser", "Browser") to IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("http"); addDataScheme("https") },
            ComponentName("com.android.dialer", "Dialer") to IntentFilter(Intent.ACTION_DIAL).apply { addDataScheme("tel") },
            ComponentName("com.android.settings", "Settings") to IntentFilter(Settings.ACTION_WIRELESS_SETTINGS)
        ).forEach { (app, filter) ->
            shadowOf(this.app.packageManager).addActivityIfNotPresent(app)
            shadowOf(this.app.packageManager).addIntentFilterForActivity(app, filter.apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
        backend?.let {
            pointAppAt(it.url)
            GeocoderStandIn.answer = { lat, lng -> addressesNear(it, lat, lng) }
            GeocoderStandIn.named = { text -> it.search(text).map(::address) }
            FacebookGraphStandIn.url = it.url.trimEnd('/')
        }
        // Android creates the content providers of the manifest when the app's process starts.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            Robolectric.setupContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java), it.authority)
        }
    }

    /** The server setting: the app talks to the given server in place of its own hosts. */
    fun pointAppAt(url: String) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("alt_base_url", url).putString("alt_base_acc_url", url).commit()
    }

    /** What the phone's geocoder knows of a point: the places of the server within a kilometre, nearest first. */
    private fun addressesNear(backend: BackendServer, latitude: Double, longitude: Double): List<Address> =
        backend.seed.places.filter { distanceKm(latitude, longitude, it.lat, it.lng) < 1.0 }
            .sortedBy { distanceKm(latitude, longitude, it.lat, it.lng) }
            .map(::address)

    private fun address(place: Place) = Address(Locale.getDefault()).apply {
        featureName = place.name ?: place.number
        thoroughfare = place.street.ifEmpty { null }
        subThoroughfare = place.number.ifEmpty { null }
        postalCode = place.postcode
        locality = place.locality
        subAdminArea = place.province
        adminArea = place.community
        countryName = place.country
        countryCode = place.countryCode
        this.latitude = place.lat
        this.longitude = place.lng
        setAddressLine(0, "${place.street}, ${place.number}, ${place.locality}")
    }

    fun launch(): Device {
        PushHost.start()
        start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!, -1)
        settle()
        return this
    }

    private fun start(intent: Intent, requestCode: Int) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        reportTask(intent.component!!)
        val caller = stack.lastOrNull()?.controller?.get()
        caller?.let { if (!it.isFinishing) stack.last().controller.pause().stop() }
        // The screen is set up and its first frame drawn (the views laid out) before any answer from the
        // network reaches it, as on a phone; here the server could answer within the same instant.
        // Started for a result, it knows its caller.
        val show = {
            Robolectric.buildActivity(cls, intent).also { c ->
                if (requestCode >= 0 && caller != null) shadowOf(c.get()).setCallingActivity(caller.componentName)
            }.setup().also {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MILLIS))
            }
        }
        stack += Entry(backend?.holdAnswers(show) ?: show(), requestCode)
    }

    /** Runs the app until it is quiet: main-thread work, answers of the server, screens opened or closed. */
    fun settle(maxMillis: Long = 10_000) {
        val end = System.currentTimeMillis() + maxMillis
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() < end) {
            if (runOnce()) quietSince = System.currentTimeMillis()
            else if (System.currentTimeMillis() - quietSince > QUIET_MILLIS) return
            Thread.sleep(20)
        }
    }

    private fun runOnce(): Boolean {
        // The app clears its preferences when a session ends; the phone keeps pointing it at the server.
        backend?.let { if (PreferenceManager.getDefaultSharedPreferences(app).getString("alt_base_url", null) == null) pointAppAt(it.url) }
        val looper = shadowOf(Looper.getMainLooper())
        var changed = false
        if (!looper.isIdle) {
            looper.idle()
            changed = true
        }
        // Delayed main-thread work due soon (the splash delay, say) runs as its time comes.
        val next = looper.nextScheduledTaskTime.toMillis()
        if (next > 0 && next - SystemClock.uptimeMillis() <= AUTO_ADVANCE_MILLIS) {
            looper.idleFor(Duration.ofMillis(maxOf(0, next - SystemClock.uptimeMillis())))
            changed = true
        }
        val started = top?.let { shadowOf(it).nextStartedActivityForResult }
        if (started != null) {
            openOrReport(started.intent, started.requestCode)
            changed = true
        }
        stack.toList().filter { it.controller.get().isFinishing }.forEach { close(it); changed = true }
        return changed
    }

    private fun openOrReport(intent: Intent, requestCode: Int) {
        // The permissions the app asks for were granted when the phone was set up.
        if (intent.action == "android.content.pm.action.REQUEST_PERMISSIONS") return
        val target = intent.component?.className
        // The app's screens and those of its libraries that its manifest declares (Facebook's login) run in the app.
        val declared = intent.component?.let { runCatching { app.packageManager.getActivityInfo(it, 0) }.isSuccess } == true
        if (target == null || !declared) {
            output("-- opens outside the app: ${target ?: intent.action} ${intent.data ?: ""}")
            // The user comes back without finishing there, so a caller waiting for a result gets "canceled".
            if (requestCode >= 0) top?.let { shadowOf(it).receiveResult(intent, Activity.RESULT_CANCELED, null) }
            return
        }
        val caller = stack.lastOrNull()
        if (caller != null && caller.controller.get().isFinishing && target.substringAfterLast('.') in rootScreens) {
            stack.toList().forEach { close(it, deliver = false) }
        }
        start(intent, requestCode)
    }

    private fun close(entry: Entry, deliver: Boolean = true) {
        val index = stack.indexOf(entry)
        if (index < 0) return
        val activity = entry.controller.get()
        stack.removeAt(index)
        entry.controller.pause().stop().destroy()
        val below = stack.getOrNull(index - 1)
        if (deliver && below != null && entry.requestCode >= 0) {
            shadowOf(below.controller.get()).receiveResult(
                activity.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent
            )
        }
        if (index == stack.size && below != null && !below.controller.get().isFinishing) {
            reportTask(below.controller.get().componentName)
            below.controller.start().resume()
        }
    }

    /** The phone's running task, as ActivityManager.getRunningTasks reports it: the app's, with this screen on top. */
    private fun reportTask(topActivity: ComponentName) {
        val task = ActivityManager.RunningTaskInfo().apply { this.topActivity = topActivity; baseActivity = topActivity }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setTasks(listOf(task))
    }

    // ---------------------------------------------------------------------------------------------- input

    /** Runs one step of the user's (or the world's) and prints the screen. */
    fun run(step: String): Device {
        val words = step.trim().split(Regex("\\s+"), limit = 3)
        val arg = words.getOrNull(1)?.let { resolve(it) }
        val rest = words.getOrNull(2)?.let { resolve(it) }
        output("> ${step.trim()}")
        when (words[0]) {
            // The field takes the focus (the one left loses it) and gets the text.
            "type" -> when (val view = find(arg!!)) {
                is RatingBar -> view.rating = rest!!.toFloat()
                is DatePicker -> rest!!.split('-').map { it.toInt() }.let { (y, m, d) -> view.updateDate(y, m - 1, d) }
                is TimePicker -> rest!!.split(':').map { it.toInt() }.let { (h, m) -> view.hour = h; view.minute = m }
                else -> (view as EditText).apply { requestFocus() }.setText(rest ?: "")
            }
            "click" -> click(listOfNotNull(arg, rest).joinToString(" "))
            "back" -> back()
            "scroll" -> scroll(arg!!)
            "wait" -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(arg!!.toLong()))
            "location" -> location(arg!!.toDouble(), rest!!.toDouble())
            "drag" -> maps().first().moveCamera(CameraUpdateFactory.newLatLng(LatLng(arg!!.toDouble(), rest!!.toDouble())))
            "push" -> deliverPushes()
            "facebook" -> facebook(arg!!, rest ?: "")
            "network" -> network(arg == "on")
            "restart" -> restart()
            "server" -> server(arg!!, rest?.split(' ') ?: emptyList())
            "screen" -> Unit
            else -> error("unknown step: $step")
        }
        settle()
        output(screen())
        return this
    }

    /**
     * {code:e-mail} in a step stands for the activation code the server sent to that user (or to that corporate
     * address being linked), {trip} for the id of the latest trip on the server.
     */
    private fun resolve(word: String): String =
        Regex("\\{code:([^}]+)}").replace(word) { m ->
            m.groupValues[1].let { backend?.activationCode(it) ?: backend?.subscriberEmailCode(it) ?: "" }
        }
            .replace("{trip}", backend?.trips?.lastOrNull()?.id ?: "")

    /** The app is closed and opened again from its launcher (what it stored is kept). */
    fun restart() {
        close()
        launch()
    }

    /** The app is closed: every screen is finished. */
    fun close() = stack.toList().forEach { close(it, deliver = false) }

    /** What the world does on the server side (the dispatcher, the card holder...): a method of BackendServer. */
    private fun server(method: String, args: List<String>) {
        val target = BackendServer::class.java.methods.first { it.name == method && it.parameterCount == args.size }
        val values = target.parameterTypes.zip(args).map { (type, value) ->
            when (type) {
                Boolean::class.javaPrimitiveType -> value.toBoolean()
                Int::class.javaPrimitiveType -> value.toInt()
                else -> value
            }
        }
        target.invoke(backend, *values.toTypedArray())?.let { output("-- server: $it") }
    }

    /** The dialogs open over the current screen. */
    private fun dialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing && owner(it.context) === top }

    private fun owner(context: Context?): Activity? =
        context as? Activity ?: (context as? ContextWrapper)?.let { owner(it.baseContext) }

    private fun windows(): List<View> = listOfNotNull(top?.window?.decorView) + dialogs().mapNotNull { it.window?.decorView }

    /** A view on screen in the topmost window (a dialog over the screen takes the touch), by its id name or its text. */
    fun find(idOrText: String): View? {
        val views = windows().lastOrNull()?.let { all(it) }?.filter { onScreen(it) } ?: return null
        for (id in listOf(idOf(idOrText), app.resources.getIdentifier(idOrText, "id", "android")).filter { it != 0 }) {
            views.firstOrNull { it.id == id }?.let { return it }
        }
        return views.firstOrNull { it is TextView && it.text.toString().equals(idOrText, true) }
    }

    /** Shown, and not on a page of a pager beside the one it shows (those pages are laid out off screen). */
    private fun onScreen(view: View): Boolean =
        view.isShown && generateSequence(view) { it.parent as? View }.none { offPage(it) }

    /** The pager lays its pages out side by side; it shows its current item's (even while still scrolling to it). */
    private fun offPage(view: View): Boolean {
        val pager = view.parent as? ViewPager ?: return false
        val pageWidth = pager.width - pager.paddingLeft - pager.paddingRight + pager.pageMargin
        return pageWidth > 0 && (view.left - pager.paddingLeft + pageWidth / 2) / pageWidth != pager.currentItem
    }

    private fun idOf(name: String) = app.resources.getIdentifier(name, "id", app.packageName)

    private fun all(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    private fun click(idOrText: String) {
        val view = find(idOrText) ?: if (dialogs().isEmpty()) inClosedDrawer(idOrText) else null
        if (view != null) {
            var target: View? = view
            while (target != null && !target.hasOnClickListeners() && target !is CompoundButton && target !is TabLayout.TabView) target = target.parent as? View
            // A disabled view takes no tap.
            if (!view.isEnabled || target?.isEnabled == false) return output("-- $idOrText is disabled: nothing happens")
            (target ?: view).performClick()
            return
        }
        // A menu entry: the drawer's or the toolbar's
        val activity = top ?: error("no screen")
        if (dialogs().isNotEmpty()) return output("-- $idOrText is not on the dialog shown: nothing happens")
        val id = idOf(idOrText)
        val navigation = all(activity.window.decorView).filterIsInstance<NavigationView>().firstOrNull()
        val item = navigation?.menu?.let { menu -> (0 until menu.size()).map { menu.getItem(it) } }
            ?.firstOrNull { it.itemId == id || it.title.toString().equals(idOrText, true) }
        when {
            item?.isVisible == false -> output("-- $idOrText is not shown: nothing to click")
            item != null -> (activity as NavigationView.OnNavigationItemSelectedListener).onNavigationItemSelected(item)
            id != 0 && shadowOf(activity).clickMenuItem(id) -> Unit
            else -> error("nothing to click: $idOrText")
        }
    }

    /** A view of the side drawer while it is closed: the user opens the drawer to reach it. */
    private fun inClosedDrawer(idOrText: String): View? {
        val drawer = top?.window?.decorView?.let { all(it) }?.filterIsInstance<DrawerLayout>()?.firstOrNull() ?: return null
        val view = idOf(idOrText).takeIf { it != 0 }?.let { drawer.findViewById<View>(it) } ?: return null
        drawer.openDrawer(GravityCompat.START, false)
        return view.takeIf { it.isShown }
    }

    /** The user drags the list from its first row down to its last. */
    private fun scroll(idOrText: String) {
        val list = find(idOrText) as? RecyclerView ?: return output("-- $idOrText is not a list on screen: nothing to scroll")
        list.scrollBy(0, -list.computeVerticalScrollOffset())
        list.scrollBy(0, list.computeVerticalScrollRange())
    }

    private fun back() {
        val dialog: Dialog? = dialogs().lastOrNull()
        if (dialog != null) dialog.onBackPressed() else top?.onBackPressed()
    }

    /** On Facebook's login page (a web view) the user approves the app as this account; the page goes on to its redirect. */
    private fun facebook(email: String, name: String) {
        val page = windows().flatMap { all(it) }.filterIsInstance<WebView>().lastOrNull() ?: error("no Facebook page")
        val redirect = backend!!.approveFacebook(shadowOf(page).lastLoadedUrl, email, name)
        shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, redirect)
    }

    /** The device's position, as the location services report it. */
    fun location(latitude: Double, longitude: Double) {
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            accuracy = 5f
        }
        // Robolectric keeps a location manager per context: the app's and the screen's both learn it.
        listOfNotNull(app, top).map { it.getSystemService(LocationManager::class.java) }.distinct().forEach {
            shadowOf(it).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            shadowOf(it).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
            shadowOf(it).simulateLocation(location)
        }
    }

    /** The maps on the screen, as the map stand-in hands them to whoever asks. */
    fun maps(): List<CommonMap> {
        val activity = top as? FragmentActivity ?: return emptyList()
        fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        val maps = mutableListOf<CommonMap>()
        all(activity.supportFragmentManager).filterIsInstance<SupportMapFragment>().filter { it.isVisible }
            .forEach { fragment -> fragment.getMapAsync { maps += it } }
        shadowOf(Looper.getMainLooper()).idle()
        return maps
    }

    /** Push messages the server queued reach the app's push service, as the push host delivers them. */
    fun deliverPushes() {
        val sent = P2pClient.sentPayloads().size
        backend?.takePushes()?.forEach { PushHost.deliver(it) }
        // What the paired watch received meanwhile (the app relays pushes to it)
        P2pClient.sentPayloads().drop(sent).forEach { output("-- watch: ${String(it, Charsets.UTF_8)}") }
    }

    /** The phone loses or regains its connection; the system announces the change to the app. */
    fun network(connected: Boolean) {
        val info = ShadowNetworkInfo.newInstance(
            if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, connected
        )
        // Robolectric keeps a connectivity manager per context: the app's and each screen's learn it.
        (listOf<Context>(app) + stack.map { it.controller.get() }).map { it.getSystemService(ConnectivityManager::class.java) }
            .distinct().forEach { shadowOf(it).setActiveNetworkInfo(if (connected) info else null) }
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    // ---------------------------------------------------------------------------------------------- output

    fun screen(): String {
        val activity = top ?: return "(no screen)"
        val out = StringBuilder("== ${activity.javaClass.simpleName}")
        (activity as? AppCompatActivity)?.supportActionBar?.title?.let { if (it.isNotBlank()) out.append(" \"$it\"") }
        out.append('\n')
        describe(activity.window.decorView, out)
        maps().forEach { map ->
            val target = map.cameraPosition.target
            out.append("  (map at %.5f, %.5f: %d markers)\n".format(Locale.ROOT, target.latitude, target.longitude, map.markers.size))
        }
        dialogs().forEach { dialog ->
            out.append("-- dialog\n")
            dialog.window?.decorView?.let { describe(it, out) }
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount()
            out.append("-- toast: ${ShadowToast.getTextOfLatestToast()}\n")
        }
        return out.toString().trimEnd()
    }

    private fun describe(view: View, out: StringBuilder) {
        if (!view.isShown || offPage(view)) return
        if (view is NavigationView && (view.parent as? DrawerLayout)?.isDrawerOpen(view) != true) return
        val id = if (view.id != View.NO_ID && view.id != 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val name = id?.let { "[$it] " } ?: ""
        when {
            view is RatingBar -> out.append("  $name${view.rating.toInt()}/${view.numStars} stars\n")
            view is CompoundButton -> out.append("  $name${if (view.isChecked) "[x]" else "[ ]"} ${view.text}\n")
            view is EditText -> out.append("  $name${view.javaClass.simpleName}: ${view.text.ifEmpty { "(${view.hint ?: ""})" }}" +
                "${view.error?.let { " (error: $it)" } ?: ""}\n")
            view is TextView && view.text.isNotBlank() ->
                out.append("  $name${view.text}${if (!view.isEnabled) " (disabled)" else ""}\n")
            view is ImageView && id != null && view.hasOnClickListeners() -> out.append("  $name(image)\n")
            view is WebView -> out.append("  $name(web page ${shadowOf(view).lastLoadedUrl ?: "blank"})\n")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) describe(view.getChildAt(i), out)
    }

    companion object {
        private const val QUIET_MILLIS = 600L
        private const val AUTO_ADVANCE_MILLIS = 5_000L
        private const val FRAME_MILLIS = 100L
    }
}
