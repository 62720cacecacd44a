package es.torsator.pidetaxi

import es.torsator.pidetaxi.standin.BackendServer
import es.torsator.pidetaxi.standin.Device
import android.content.Context
import android.preference.PreferenceManager
import es.torsator.pidetaxi.utils.PrefUtils
import es.torsator.pidetaxi.entities.TrackingPushMessage
import es.torsator.pidetaxi.screens.location.MapData
import es.torsator.pidetaxi.screens.location.MapTrackingLiveData
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A job run as the start command runs it: the app from its launcher, on the phone stand-in, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
abstract class JobTest {

    /**
     * Each test instance gets its own server, started at construction and shut down in stopServer.
     */
    protected val backend = BackendServer().apply { start() }
    /**
     * The device output is printed only when the "show" system property is set.
     */
    protected val device = Device(backend).apply { output = { if (System.getProperty("show") != null) println(it) } }

    /** The app keeps its preferences in a process-wide holder, and each test runs a new app in the same process. */
    @Before
    fun freshPreferences() {
        PrefUtils.preferences = PreferenceManager.getDefaultSharedPreferences(device.app)
        PrefUtils.nonRemovablePreferences = device.app.getSharedPreferences("Non-Removable SP", Context.MODE_PRIVATE)
        // So does the tracking state; the trip ids of a new server could meet the last test's.
        MapTrackingLiveData.instance.update(MapData(TrackingPushMessage(), false))
    }

    @After
    fun stopServer() {
        device.close()
        backend.shutdown()
    }

    protected fun run(vararg steps: String) = steps.forEach { device.run(it) }

    /** The user of the tests, signed in on the main screen. */
    protected fun signIn(email: String = EMAIL, password: String = PASSWORD) {
        // Creates the account once per server, so a second signIn in the same test reuses it.
        if (backend.users.none { it.email == email }) backend.addActiveUser(email, password, "Ana", "García")
        device.launch()
        run("type emailEt $email", "type passwordEt $password", "click loginBtn")
    }

    /** From the main screen: pickup at the Puerta del Sol, the given payment method (its view id in the sheet), book now. */
    protected fun bookNow(payment: String = "paymentCashTv") = run(
        "location 40.41694 -3.70349", "click btnRideNow", "click btnRideNow", "click $payment", "click btnRideNow", "push"
    )

    /** The dispatcher moves the latest trip on [steps] times; the app gets the status pushes. */
    protected fun advanceTrip(steps: Int) {
        // Always moves the most recent trip. The app sees the status changes only at the single
        // push after all of them.
        repeat(steps) { backend.advanceTrip(backend.trips.last().id) }
        run("push")
    }

    /** A text of the app in the language the screen shows. */
    protected fun text(id: Int, vararg args: Any): String = device.top!!.getString(id, *args)

    protected val screen: String get() = device.screen()

    companion object {
        const val EMAIL = "ana@example.com"
        const val PASSWORD = "secreto123"
    }
}
