/*
 * Receives Firebase Cloud Messaging data pushes and routes each one by its "topic" value into
 * local broadcasts, system notifications and updates to the shared map-tracking and radar
 * live-data singletons. onMessageReceived first forwards the raw payload to the smartwatch helper.
 * A per-topic branch then picks a broadcast action and fills an Intent; scheduled-trip pushes go
 * through goToScheduled and status or cancel-failure pushes through checkTripStatusThenNavigate,
 * and both of these end in sendNotification. The chosen broadcast is sent once, after the branch
 * finishes. Token refreshes re-register the device through RegisterFCMPresenter, with this service
 * acting as its view.
 */
package es.torsator.pidetaxi.firebase

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.application.PideTaxiApp
import es.torsator.pidetaxi.entities.TrackingInfo
import es.torsator.pidetaxi.entities.TrackingPushMessage
import es.torsator.pidetaxi.entities.Trip
import es.torsator.pidetaxi.entities.TripDetails
import es.torsator.pidetaxi.entities.Vehicle
import es.torsator.pidetaxi.firebase.registerpush.RegisterFCMContract
import es.torsator.pidetaxi.firebase.registerpush.RegisterFCMPresenter
import es.torsator.pidetaxi.huaweismartwatch.HuaweiSmartwatchCommunications
import es.torsator.pidetaxi.screens.arrival.ArrivalActivity
import es.torsator.pidetaxi.screens.location.MapData
import es.torsator.pidetaxi.screens.location.MapTrackingLiveData
import es.torsator.pidetaxi.screens.main.radar.RadarLiveData
import es.torsator.pidetaxi.screens.pay.PayActivity
import es.torsator.pidetaxi.screens.payments.utils.PaymentType
import es.torsator.pidetaxi.screens.tracking.TrackingActivity
import es.torsator.pidetaxi.screens.trips.details.TripDetailsActivity
import es.torsator.pidetaxi.screens.trips.listing.host.TripsActivity
import es.torsator.pidetaxi.screens.trips.utils.TripStatus
import es.torsator.pidetaxi.storage.LocalStorage
import es.torsator.pidetaxi.utils.ErrorCode
import es.torsator.pidetaxi.utils.JSONUtils

/**
 * Implements RegisterFCMContract.View so the presenter created in registerClientForFCM can call
 * back into this service.
 */
class MyFirebaseService : FirebaseMessagingService(), RegisterFCMContract.View {

    private val TAG = "MyFirebaseService"
    /**
     * Both live-data fields are resolved on first use and point at shared singletons, so screens
     * observing them see the updates pushed from here.
     */
    private val mapLiveData: MapTrackingLiveData by lazy {
        MapTrackingLiveData.instance
    }
    private val radarLiveData: RadarLiveData by lazy {
        RadarLiveData.instance
    }
    /**
     * The same id is used when creating the channel and when building every notification; on
     * Android O and later a notification is only shown if its channel id matches a created
     * channel.
     */
    val ANDROID_CHANNEL_ID = "es.torsator.pidetaxi.ANDROID"

    val ANDROID_CHANNEL_NAME = "ANDROID CHANNEL"

    companion object {
        /**
         * Base values for notification ids. Only the service-status base is used in this class,
         * with a per-trip offset added to it.
         */
        const val NOTIFICATION_ID_SERVICE_STATUS = 100000000
        const val NOTIFICATION_ID_TAXI_APPROXIMATE = 200000000
        const val NOTIFICATION_ID_PAYMENT = 300000000

        /**
         * Accepted values of the "bookingType" field. Any other value or a missing field matches
         * neither branch, so the title stays empty and no tap intent is attached.
         */
        const val TRIP_TYPE_IMMEDIATE = 0
        const val TRIP_TYPE_SCHEDULED = 1

        /**
         * Values compared against the payload's "topic" key; an unmatched or missing topic does
         * nothing beyond the wearable forward and the logging.
         */
        const val TOPIC_TRIP_CANCELED = "tripCanceled"
        const val TOPIC_TRIP_UPDATED = "tripUpdated"
        const val TOPIC_TRIP_BOOKED = "tripBooked"
        const val TOPIC_CC_CONFIGURATION = "creditCardConfiguration"
        const val TOPIC_PAYCOMET_SUCCESS = "paycometPaymentSuccess"
        const val TOPIC_TRIP_STATUS_UPDATED = "tripStatusUpdated"
        const val TOPIC_RADAR_VEHICLES = "radarVehicles"

    }

    /**
     * Runs once per incoming data message and dispatches on its topic; each branch sets broadcast,
     * and the final block decides which Intent is sent.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        val message = remoteMessage.data
        // Null when the key is absent. The "!= false" checks treat a missing flag as success,
        // while later topics use success!! and so expect the key to be present.
        val success = message["success"]?.toBoolean()
        val messageTopic = message["topic"]

        // Every payload is forwarded before routing, whatever its topic, including topics this
        // service ignores.
        HuaweiSmartwatchCommunications.sendMessageToWearable(message)

        // The empty default Intent is replaced in every branch that sets a broadcast action;
        // branches that leave broadcast null send nothing.
        var intent = Intent()
        var broadcast: String? = null
        when (messageTopic) {
            TOPIC_TRIP_BOOKED -> {

                if (success != false) {

                    broadcast = "es.torsator.pidetaxi.tripBookingSucceed"
                    var notifyIntent: Intent? = null
                    val tripId: String? = message["tripId"]
                    intent = Intent(broadcast)
                    val bundle = Bundle()
                    // The offset is the sum of the UTF-16 codes of the trip id. For example, "ab"
                    // gives 97+98=195 and the id 100000195, and a null id gives 100000000. Ids
                    // made of the same characters in any order share one notification slot.
                    val sum: Int? = tripId?.toCharArray()?.map { it.code }?.sum()
                    val uniqueID = NOTIFICATION_ID_SERVICE_STATUS + (sum ?: 0)

                    var title: String = ""
                    var body: String = ""

                    // toInt parses the string, and a missing field gives null, which matches
                    // neither booking type.
                    val bookingType = message["bookingType"]?.toInt()

                    when (bookingType) {
                        TRIP_TYPE_IMMEDIATE -> {
                            // The type is stored both as a top-level extra and inside the "bundle"
                            // extra, so receivers that read either one find it.
                            intent.putExtra("bookingType", TRIP_TYPE_IMMEDIATE)
                            bundle.putInt("bookingType", TRIP_TYPE_IMMEDIATE)

                            title = resources.getString(R.string.notification_booked_successfully_message)
                            body = resources.getString(R.string.notification_booked_successfully_body)

                            // Tapping the notification for an immediate booking opens tracking for
                            // this trip, with the tripBooked flag set.
                            notifyIntent = Intent(this, TrackingActivity::class.java)
                            notifyIntent.putExtra("tripId", tripId)
                            notifyIntent.putExtra("tripBooked", true)
                        }
                        TRIP_TYPE_SCHEDULED -> {
                            intent.putExtra("bookingType", TRIP_TYPE_SCHEDULED)
                            bundle.putInt("bookingType", TRIP_TYPE_SCHEDULED)

                            // Scheduled bookings set only a title; the body stays the empty
                            // string.
                            title = resources.getString(R.string.notification_scheduled_successfully_message)

                            notifyIntent = Intent(this, TripsActivity::class.java)
                            notifyIntent.putExtra("tripId", tripId)
                            notifyIntent.putExtra("tripUpdated", true)
                            // These are the same extras goToScheduled puts on its TripsActivity
                            // intent.
                            notifyIntent.putExtra("fragmentPosition", 1)
                        }
                    }

                    intent.putExtra("bundle", bundle)
                    // autoCancel is true, so tapping the notification dismisses it.
                    sendNotification(title, body, uniqueID, notifyIntent, NotificationCompat.PRIORITY_DEFAULT, true)
                } else {
                    // On failure, errorCode selects a specific broadcast action. An unknown code
                    // or a missing errorCode both lead to the generic tripBookingFailed action.
                    if (message.containsKey("errorCode")) {
                        val errorCode = message["errorCode"]?.toInt()
                        Log.d(TAG, "> errorCode - $errorCode ")
                        broadcast = if (errorCode == ErrorCode.TRIP_VEHICLE_DOESNT_EXIST) //Requested vehicle doesn't exist
                            "es.torsator.pidetaxi.tripBookingFailedVehicleDoesntExist"
                        else if (errorCode == ErrorCode.TRIP_SCHEDULED_BOOKED_FAILED) //Scheduled trip couldn't be booked
                            "es.torsator.pidetaxi.tripScheduledBookedFailed"
                        else if (errorCode == ErrorCode.TRIP_VEHICLE_BUSY) //Requested vehicle is busy
                            "es.torsator.pidetaxi.tripBookingFailedVehicleBusy"
                        else if (errorCode == ErrorCode.TRIP_USER_BLOCKED) //User is blocked
                            "es.torsator.pidetaxi.tripBookingFailedUserBlocked"
                        else if (errorCode == ErrorCode.TRIP_DESTINATION_MANDATORY) //Destination is mandatory
                            "es.torsator.pidetaxi.tripBookingFailedDestinationMandatory"
                        else if (errorCode == ErrorCode.INVALID_PICKUP_TOO_CLOSE_TO_STAND) //Pick-up too close to a stand
                            "es.torsator.pidetaxi.invalidPickUpTooCloseToStand"
                        else "es.torsator.pidetaxi.tripBookingFailed"
                    } else {
                        broadcast = "es.torsator.pidetaxi.tripBookingFailed"
                    }
                    // The failure intent carries no extras. The final send rebuilds a bare Intent
                    // from the action anyway, because success is false on this path.
                    intent = Intent(broadcast)
                }
            }

            TOPIC_TRIP_CANCELED -> {
                if (success != false) {
                    broadcast = "es.torsator.pidetaxi.tripCanceled"

                    val tripId: String? = message["tripId"]
                    intent = Intent(broadcast)
                    intent.putExtra("tripId", tripId)
                    val bundle = Bundle()
                    bundle.putString("tripId", tripId)

                    intent.putExtra("bundle", bundle)
                    // Marks the trip as canceled on the map. The second MapData argument is true
                    // here and false in the status-update path.
                    mapLiveData.update(MapData(TrackingPushMessage().apply { this.tripId = tripId }, true))

                    val tripJson = message["trip"]
                    // The TypeToken keeps the generic type for Gson. Gson returns null for a null
                    // JSON string, so trip can be null when "trip" is absent, which is why the
                    // reads below use ?.
                    val tripType = object : TypeToken<Trip>() {}.type
                    val trip = Gson().fromJson<Trip>(tripJson, tripType)

                    val sum: Int? = tripId?.toCharArray()?.map { it.code }?.sum()
                    val uniqueID = NOTIFICATION_ID_SERVICE_STATUS + (sum ?: 0)
                    val title = resources.getString(R.string.notification_trip_canceled_message)
                    // The reason is appended directly after the prefix string, for example prefix
                    // + "No drivers".
                    val body = if (trip?.cancellationReason != null) {
                        resources.getString(R.string.notification_trip_canceled_body_with_reason) + trip.cancellationReason
                    } else {
                        resources.getString(R.string.notification_trip_canceled_body)
                    }

                    val notifyIntent = Intent(this, TripDetailsActivity::class.java)
                    val bundleForIntent = Bundle()
                    bundleForIntent.putString("tripId", tripId)
                    notifyIntent.putExtra("tripId", tripId)
                    notifyIntent.putExtra("bundle", bundleForIntent)

                    // The priority argument only reaches the builder below Android O. On later
                    // versions the channel importance decides.
                    sendNotification(title, body, uniqueID, notifyIntent, NotificationCompat.PRIORITY_HIGH, true)
                } else {
                    // A failed cancel reads previousStatus from the "trip" JSON. BOOKED posts a
                    // scheduled-trip notification with fixed text. The six in-progress or finished
                    // statuses go through checkTripStatusThenNavigate with its defaults, so the
                    // title is the could-not-be-canceled string. Other statuses post nothing.
                    // Every path yields the tripCancelingFailed action.
                    broadcast = if (message.containsKey("trip")) {
                        val trip = message["trip"]
                        // The containsKey check above guarantees the key is in the map.
                        val tripDetails = JSONUtils.fromJson(trip!!, TripDetails::class.java)
                        // toIntOrNull turns a missing or non-numeric status into null, which falls
                        // into the empty else branch.
                        val tripStatus: Int? = tripDetails.previousStatus?.toIntOrNull()
                        when (tripStatus) {
                            TripStatus.BOOKED.status -> {
                                goToScheduled(message, null, "Couldn't be canceled", "Your scheduled trip couldn't be canceled")
                            }
                            TripStatus.SEARCHING_FOR_TAXI.status -> {
                                checkTripStatusThenNavigate(message, tripStatus, null, null)
                            }
                            TripStatus.TAXI_SENT.status -> {
                                checkTripStatusThenNavigate(message, tripStatus, null, null)
                            }
                            TripStatus.TAXI_ON_WAY.status -> {
                                checkTripStatusThenNavigate(message, tripStatus, null, null)
                            }
                            TripStatus.TAXI_ARRIVED.status -> {
                                checkTripStatusThenNavigate(message, tripStatus, null, null)
                            }
                            TripStatus.ON_BOARD.status -> {
                                checkTripStatusThenNavigate(message, tripStatus, null, null)
                            }
                            TripStatus.FINALIZED.status -> {
                                checkTripStatusThenNavigate(message, tripStatus, null, null)
                            }
                            else -> {

                            }
                        }
                        "es.torsator.pidetaxi.tripCancelingFailed"
                    } else {
                        "es.torsator.pidetaxi.tripCancelingFailed"
                    }
                    intent = Intent(broadcast)
                }

            }
            TOPIC_TRIP_UPDATED -> {
                // goToScheduled builds its own TripsActivity intent, so the null passed here is
                // never used.
                if (success!!) {
                    broadcast = "es.torsator.pidetaxi.tripUpdated"
                    intent = Intent(broadcast)
                    val tripId = message["tripId"]
                    intent.putExtra("tripId", tripId)
                    val bundle = Bundle()
                    bundle.putString("tripId", tripId)
                    intent.putExtra("bundle", bundle)

                    val title = resources.getString(R.string.notification_updated_scheduled_trip)
                    // The title and the body are deliberately the same string resource.
                    val body = resources.getString(R.string.notification_updated_scheduled_trip)

                    val notifyIntent: Intent? = null
                    goToScheduled(message, notifyIntent,title,body)
                } else {
                    broadcast = "es.torsator.pidetaxi.tripUpdatingFailed"
                    intent = Intent(broadcast)
                }

            }
            TOPIC_CC_CONFIGURATION -> {
                if (success!!) {
                    broadcast = "es.torsator.pidetaxi.ccConfig"
                    // The "message" field is passed through unchanged to receivers under the key
                    // encryptedConfigMsg.
                    val encryptedConfigMsg = message["message"]
                    intent = Intent(broadcast)
                    val bundle = Bundle()
                    bundle.putString("encryptedConfigMsg", encryptedConfigMsg)
                    intent.putExtra("bundle", bundle)
                } else {
                    broadcast = "es.torsator.pidetaxi.addingCCFailed"
                    intent = Intent(broadcast)
                }

            }

            // Neither outcome carries extras; receivers only see the action.
            TOPIC_PAYCOMET_SUCCESS -> {
                if (success!!) {
                    broadcast = "es.torsator.pidetaxi.paycometPayment"
                    intent = Intent(broadcast)
                } else {
                    broadcast = "es.torsator.pidetaxi.paycometPaymentFailed"
                    intent = Intent(broadcast)
                }

            }
            TOPIC_TRIP_STATUS_UPDATED -> {

                // This topic never uses the final broadcast. On success the map is updated, and
                // checkTripStatusThenNavigate posts any notification and sends its own
                // tripPushMessage broadcast. On failure nothing happens.
                if (success!!) {
                    val tripId = message["tripId"]
                    val tripTrackingInfo = if (message.containsKey("trackingInfo")) {
                        val trackingInfoString = message["trackingInfo"]
                        // A missing trackingInfo key leaves the tracking info null, which later
                        // makes the status null and the title "pending".
                        JSONUtils.fromJson(trackingInfoString!!, TrackingInfo::class.java)
                    } else {
                        null
                    }

                    val trackingPushMessage = TrackingPushMessage()
                    trackingPushMessage.tripId = tripId
                    trackingPushMessage.trackingInfo = tripTrackingInfo

                    mapLiveData.update(MapData(trackingPushMessage, false))

                    // The status arrives as a string; a non-numeric value becomes null.
                    val tripStatus = tripTrackingInfo?.status?.toIntOrNull()

                    val status = tripStatus

                    // autoCancel is true and notificationTypeIsCanceledFailure is false, so the
                    // title comes from the per-status resource and a tap dismisses the
                    // notification.
                    checkTripStatusThenNavigate(message, status, null, trackingPushMessage, true, false, tripTrackingInfo)

                }
                // A null action skips the common send at the end.
                broadcast = null
            }
            TOPIC_RADAR_VEHICLES -> {
                val vehiclesJson = message["vehicles"]
                val vehicleType = object : TypeToken<List<Vehicle>>() {}.type
                // An empty list is not pushed, so the radar keeps the last vehicles it received.
                val vehicles = Gson().fromJson<List<Vehicle>>(vehiclesJson, vehicleType)
                if (vehicles.isNotEmpty()) {
                    radarLiveData.update(vehicles)
                }
                broadcast = null
            }
            else -> {
                broadcast = null
            }
        }

        // On success or a missing flag, the intent built above is sent with its extras. On an
        // explicit failure, a fresh Intent carrying only the action is sent.
        val sent = if (broadcast != null) {
            if (success != false) {
                LocalBroadcastManager.getInstance(PideTaxiApp.context).sendBroadcast(intent)
            } else
                LocalBroadcastManager.getInstance(PideTaxiApp.context).sendBroadcast(Intent(broadcast!!))
        } else null

        // Both log lines print the full payload for every message.
        Log.v("messageTopicmessageTop", "messageTopic   ->   $messageTopic")
        Log.v("messageTopicmessageTop", "message  ->   $message")

    }

    /**
     * Always builds a TripsActivity intent and ignores the notifyIntent argument. It uses the
     * trip-id notification id, default priority and autoCancel true, so its notification replaces
     * any earlier one for the same trip.
     */
    private fun goToScheduled(
        message: Map<String, String>,
        notifyIntent: Intent?,
        title: String,
        body: String
    ) {
        var notifyIntent1 = notifyIntent
        val tripId = message["tripId"]


        val sum: Int? = tripId?.toCharArray()?.map { it.code }?.sum()
        val uniqueID = NOTIFICATION_ID_SERVICE_STATUS + (sum ?: 0)

        val notifying = true

        notifyIntent1 = Intent(this, TripsActivity::class.java)
        notifyIntent1.putExtra("tripId", tripId)
        notifyIntent1.putExtra("tripUpdated", true)
        notifyIntent1.putExtra("fragmentPosition", 1)

        sendNotification(title, body, uniqueID, notifyIntent1, NotificationCompat.PRIORITY_DEFAULT, notifying)
    }


    /**
     * Chooses the title, body and target activity from tripStatus, decides whether a notification
     * is warranted, and finally rebroadcasts the tracking message when one is given. The
     * cancel-failure path passes null for both tracking arguments.
     */
    private fun checkTripStatusThenNavigate(
        message: Map<String, String>,
        tripStatus: Int?,
        notifyIntent: Intent?,
        trackingPushMessage: TrackingPushMessage?,
        autoCancel: Boolean = false,
        notificationTypeIsCanceledFailure: Boolean = true,
        tripTrackingInfo: TrackingInfo? = null
    ) {
        var notifyIntent1 = notifyIntent
        val tripId = message["tripId"]
        val tripJson = message["trip"]
        val tripType = object : TypeToken<Trip>() {}.type
        val trip = Gson().fromJson<Trip>(tripJson, tripType)

        // Title order: a null status gives "pending", a cancel-failure gives the fixed
        // could-not-cancel text, and otherwise TripStatus supplies a per-status resource. The
        // cancel-like statuses below override this title.
        var title = if (tripStatus != null) {
            if (notificationTypeIsCanceledFailure)
                resources.getString(R.string.msg_trip_could_not_be_canceled)
            else
                resources.getString(TripStatus.getStringResValue(tripStatus))
        } else resources.getString(R.string.trip_status_pending)

        // taxiData comes from the tripTrackingInfo parameter, while the body reads the taxi data
        // through trackingPushMessage. In the status-update path both refer to the same object.
        val taxiData = tripTrackingInfo?.taxiData

        var body = ""
        // The body is filled only when both the vehicle description and the plate are present; the
        // pair is formatted into notification_body.
        if (trackingPushMessage?.trackingInfo !== null && trackingPushMessage?.trackingInfo?.taxiData?.vehicleDescription != null && trackingPushMessage?.trackingInfo?.taxiData?.vehiclePlateNumber != null) {
            body = String.format(
                getString(R.string.notification_body),
                trackingPushMessage?.trackingInfo?.taxiData?.vehicleDescription,
                trackingPushMessage?.trackingInfo?.taxiData?.vehiclePlateNumber
            )
        }
        // Uses the same id scheme as the booking and cancel branches, so a status notification
        // replaces the earlier notification for the same trip.
        val sum: Int? = tripId?.toCharArray()?.map { it.code }?.sum()

        val uniqueID = NOTIFICATION_ID_SERVICE_STATUS + (sum ?: 0)

        when (tripStatus) {
            // For a finished trip paid by card or PayPal, the tracking info is stored as unpaid
            // after tripId is copied into it. Tapping then opens Arrival if paid is true and Pay
            // otherwise, and a tripNeedsToBePaid broadcast is sent. Other payment methods open
            // Arrival.
            TripStatus.FINALIZED.status -> {
                body = resources.getString(R.string.notification_finalize_body)
                val paymentMethod = tripTrackingInfo?.paymentMethod
                if (paymentMethod == PaymentType.CREDIT_CARD.type || paymentMethod == PaymentType.PAY_PAL.type) {
                    tripTrackingInfo?.tripId = tripId
                    LocalStorage.addUnPaidTrip(tripTrackingInfo!!)
                    notifyIntent1 = if (tripTrackingInfo.paid == true) Intent(this, ArrivalActivity::class.java) else Intent(this, PayActivity::class.java)
                    LocalBroadcastManager.getInstance(PideTaxiApp.context).sendBroadcast(Intent("es.torsator.pidetaxi.tripNeedsToBePaid"))
                }
                else {
                    notifyIntent1 = Intent(this, ArrivalActivity::class.java)

                }
                // The payment method is attached whichever branch ran and can be null.
                notifyIntent1.putExtra("paymentMethod", tripTrackingInfo?.paymentMethod)
            }

            // All three cancel-like statuses replace the title and body with the cancellation text
            // and open the trip details.
            TripStatus.CANCELED.status, TripStatus.DISPATCHER_CANCELED.status, TripStatus.INTEGRATIONERROR.status -> {
                title = resources.getString(R.string.notification_trip_canceled_message)
                body = if (trip?.cancellationReason != null) {
                    resources.getString(R.string.notification_trip_canceled_body_with_reason) + trip.cancellationReason
                } else {
                    resources.getString(R.string.notification_trip_canceled_body)
                }

                notifyIntent1 = Intent(this, TripDetailsActivity::class.java)

            }
            else -> {
                // Every other status, including null, opens tracking.
                notifyIntent1 = Intent(this, TrackingActivity::class.java)
            }
        }

        // tripId and the status flag go both into the bundle and into top-level extras, so
        // receivers can read either.
        val notifyBundle = Bundle()
        notifyBundle.putString("tripId", tripId)
        notifyBundle.putBoolean("tripStatusUpdated", true)
        notifyIntent1.putExtra("bundle", notifyBundle)
        notifyIntent1.putExtra("tripId", tripId)
        notifyIntent1.putExtra("tripStatusUpdated", true)
        // A notification is posted only if taxi data exists, the status is finished or
        // cancel-like, or this is a cancel failure. For example, a SEARCHING_FOR_TAXI update
        // without taxi data posts nothing, but the broadcast below is still sent.
        if (taxiData != null ||
            (tripStatus == TripStatus.FINALIZED.status || tripStatus == TripStatus.CANCELED.status || tripStatus == TripStatus.DISPATCHER_CANCELED.status || tripStatus == TripStatus.INTEGRATIONERROR.status || notificationTypeIsCanceledFailure)
        ) {

            // If posting throws, a generic notification that opens Arrival is posted under a fixed
            // id, with the same priority and autoCancel.
            try {
                val intent = notifyIntent1
                sendNotification(title, body, uniqueID, intent, NotificationCompat.PRIORITY_MAX, autoCancel)
            } catch (ex: Exception) {
                val titleException = resources.getString(R.string.exception_push_default_title)
                val bodyException = resources.getString(R.string.exception_push_default_body)
                val intentNotification = Intent(this, ArrivalActivity::class.java)

                val notificationID = 100002668
                sendNotification(titleException, bodyException, notificationID, intentNotification, NotificationCompat.PRIORITY_MAX, autoCancel)
            }
        }

        // Runs whether or not a notification was posted. It is skipped only when no tracking
        // message was given, as in the cancel-failure path.
        trackingPushMessage?.let { sendBroadcastWithTrip(it) }
    }

    /**
     * Receivers get the tracking message as a JSON string under "trackingPushMessage" and must
     * parse it back themselves.
     */
    private fun sendBroadcastWithTrip(trackingPushMessage: TrackingPushMessage) {
        val intent = Intent("es.torsator.pidetaxi.tripPushMessage")
        val bundle = Bundle()
        val trackingPushMessageJson = Gson().toJson(trackingPushMessage)
        bundle.putString("trackingPushMessage", trackingPushMessageJson)
        intent.putExtra("bundle", bundle)
        LocalBroadcastManager.getInstance(PideTaxiApp.context).sendBroadcast(intent)
    }

    /**
     * Each refresh creates a new presenter, attaches this service as its view and registers. The
     * token parameter is not handed to the presenter here.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        registerClientForFCM()
    }

    /**
     * The registration success callback takes no action.
     */
    override fun onRegisterFCMSuccess() {   }

    private fun registerClientForFCM() {
        val mPresenter = RegisterFCMPresenter()
        mPresenter.attachView(this)
        mPresenter.registerClientForFCM(this)
    }

    /**
     * On O and later, the high-importance channel is registered on every call, and re-registering
     * an existing id does not reset its sound, vibration or lights. Below O, priority, sound,
     * vibration and lights are set on the builder, which is the only place the priority argument
     * is used.
     */
    private fun sendNotification(
        title: String,
        msg: String,
        uniqueIdentifier: Int,
        notifyIntent: Intent?,
        priority: Int,
        autoCancel: Boolean
    ) {
        val manager = this.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        var builder = NotificationCompat.Builder(this, ANDROID_CHANNEL_ID)
        val ringtoneManager = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(ANDROID_CHANNEL_ID, ANDROID_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.description = "Takasi  notification"
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.RED
            // The pattern has no initial delay, vibrates for 1000 ms, pauses for 500 ms and
            // vibrates for another 1000 ms.
            notificationChannel.vibrationPattern = longArrayOf(0, 1000, 500, 1000)
            notificationChannel.enableVibration(true)
            notificationChannel.setSound(ringtoneManager, AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM).build())
            manager.createNotificationChannel(notificationChannel)
            builder = NotificationCompat.Builder(this, ANDROID_CHANNEL_ID)
        } else {
            builder.priority = priority

            builder.setSound(ringtoneManager)
            builder.setVibrate(longArrayOf(500, 500, 500, 500, 500, 500, 500, 500, 500))
            // The lights stay on for 1000 ms and off for 1000 ms.
            builder.setLights(0xFFFFFF, 1000, 1000)
        }

        val googlePlayServicesIcon = BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher)

        /*
            Set Icons in StatusBar
         */
        builder.setSmallIcon(R.drawable.ic_notification)
        builder.setLargeIcon(googlePlayServicesIcon)
        builder.setContentTitle(title)
        val bigTextStyle = NotificationCompat.BigTextStyle()
        builder.setStyle(bigTextStyle)
        builder.setContentText(msg)

        // With autoCancel set, tapping the notification removes it.
        if (autoCancel) {
            builder.setAutoCancel(true)
        }

        if (notifyIntent != null) {
            // Every call uses request code 0 with FLAG_UPDATE_CURRENT. Intents that target the
            // same activity therefore map to one PendingIntent, and its extras are replaced by
            // those of the latest call.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        }

        // Posting with an id that is already showing replaces that notification.
        manager.notify(uniqueIdentifier, builder.build())
    }

    /**
     * Returns the class name of the top activity of the most recent task. It reads element 0, so
     * it expects at least one task to be returned.
     */
    fun isAppRunning(): String? {
        val am = this.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val taskInfo = am.getRunningTasks(1)
        Log.d("topActivity", "CURRENT Activity ::"
                + taskInfo[0].topActivity?.className)
        taskInfo[0].topActivity?.packageName
        val componentInfo = taskInfo[0].topActivity
        return componentInfo?.className
    }
}
