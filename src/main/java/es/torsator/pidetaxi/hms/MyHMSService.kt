/*
 * Receives push messages and token updates from the HMS push service and turns each message into
 * system notifications, in-app local broadcasts and updates of shared tracking and radar live
 * data. onMessageReceived reads the message's string map and forwards it to the smartwatch. It
 * then switches on the "topic" value: each branch picks a broadcast action and intent, and some
 * branches post a notification through sendNotification, either directly or via
 * checkTripStatusThenNavigate and goToScheduled. Trip notification ids are
 * NOTIFICATION_ID_SERVICE_STATUS plus the character-code sum of the trip id, so later messages
 * about the same trip replace its earlier notification. A new device token is stored in the
 * companion and registered through RegisterHMSPresenter.
 */
package es.torsator.pidetaxi.hms

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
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
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.application.PideTaxiApp
import es.torsator.pidetaxi.entities.TaxiData
import es.torsator.pidetaxi.entities.TrackingInfo
import es.torsator.pidetaxi.entities.TrackingPushMessage
import es.torsator.pidetaxi.entities.Trip
import es.torsator.pidetaxi.entities.TripDetails
import es.torsator.pidetaxi.entities.Vehicle
import es.torsator.pidetaxi.hms.registerpush.RegisterHMSContract
import es.torsator.pidetaxi.hms.registerpush.RegisterHMSPresenter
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
import es.torsator.pidetaxi.utils.JSONUtils

/**
 * Acts as the view of RegisterHMSContract so the presenter created for each new token can report
 * back through onRegisterHMSSuccess.
 */
class MyHMSService: HmsMessageService(), RegisterHMSContract.View {

    /**
     * Shared tracking live data singleton, fetched on first use; status-update and cancellation
     * messages push MapData into it.
     */
    private val mapLiveData: MapTrackingLiveData by lazy {
        MapTrackingLiveData.instance
    }
    /**
     * Shared radar singleton that receives the vehicle lists carried by radarVehicles messages.
     */
    private val radarLiveData: RadarLiveData by lazy {
        RadarLiveData.instance
    }

    /**
     * Every notification from sendNotification is posted on this one channel id; on Android O and
     * later the name below is the channel's name.
     */
    val ANDROID_CHANNEL_ID = "es.torsator.pidetaxi.ANDROID"
    val ANDROID_CHANNEL_NAME = "ANDROID CHANNEL"

    /**
     * Called by the push service when a token is issued or refreshed; the token is kept in the
     * companion field before registration is attempted.
     */
    override fun onNewToken(deviceToken: String?) {
        super.onNewToken(deviceToken)

        token = deviceToken
        registerClientForHMS(deviceToken)
    }


    /**
     * Builds a new presenter per call, attaches this service as its view and then starts
     * registration; attaching first lets the presenter call back onRegisterHMSSuccess.
     */
    private fun registerClientForHMS(token: String?) {
        val registerHMSPresenter = RegisterHMSPresenter(token)

        registerHMSPresenter.attachView(this)

        registerHMSPresenter.registerClientForHMS(this)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)

        // A null message is treated as an empty map, so topic and success are both null, the when
        // falls to else and no broadcast is sent.
        val data: Map<String, String> = remoteMessage?.dataOfMap ?: emptyMap()

        var messageTopic: String? = null
        var success: Boolean? = null

        // success is null when the key is absent; toBoolean yields true only for "true" ignoring
        // case, so any other text reads as false.
        success = data["success"]?.toBoolean()
        messageTopic = data["topic"]

        // Sends data to smartwatch
        HuaweiSmartwatchCommunications.sendMessageToWearable(data)

        // Each branch sets broadcastAction and intent; the block after the when sends something
        // only if broadcastAction ended non-null.
        var broadcastAction: String? = null
        var intent: Intent = Intent()

        when (messageTopic) {

            // Only an explicit false counts as failure here; a missing success flag takes the
            // success path.
            TOPIC_TRIP_BOOKED -> {
                if (success == false) {
                    intent = Intent("es.torsator.pidetaxi.tripBookingFailed")
                    broadcastAction = "es.torsator.pidetaxi.tripBookingFailed"

                } else {
                    intent = Intent("es.torsator.pidetaxi.tripBookingSucceed")
                    var tripId = data["tripId"]

                    // Sums the character codes of tripId to make a per-trip notification id, e.g.
                    // "ab" gives 97 + 98 = 195 and id 100000195; an absent tripId leaves 0. The
                    // sum depends only on which characters occur, not on their order.
                    var asciiValue: Int = 0
                    tripId?.toList()?.let { list ->
                        asciiValue = list.fold(0, { i, v -> i + v.toInt() })
                    }

                    val notificationId = NOTIFICATION_ID_SERVICE_STATUS.plus(asciiValue)
                    val title: String
                    val body: String
                    var resultIntent: Intent?

                    val bookingType = data["bookingType"]?.toInt()

                    // The booking type is carried both as a direct extra and inside this bundle,
                    // so receivers reading either form find it.
                    val bundle = Bundle()

                    when (bookingType) {
                        TRIP_TYPE_IMMEDIATE -> {
                            intent?.putExtra("bookingType", TRIP_TYPE_IMMEDIATE)
                            bundle.putInt("bookingType", TRIP_TYPE_IMMEDIATE)

                            // Immediate bookings open TrackingActivity with tripBooked set when
                            // the notification is tapped.
                            title =
                                resources.getString(R.string.notification_booked_successfully_message)
                            body =
                                resources.getString(R.string.notification_booked_successfully_body)
                            resultIntent =
                                Intent(this, TrackingActivity::class.java)
                            resultIntent.putExtra("tripId", tripId)
                            resultIntent.putExtra("tripBooked", true)
                        }
                        TRIP_TYPE_SCHEDULED -> {
                            intent?.putExtra("bookingType", TRIP_TYPE_SCHEDULED)
                            bundle.putInt("bookingType", TRIP_TYPE_SCHEDULED)

                            // Scheduled bookings open TripsActivity with tripUpdated and
                            // fragmentPosition 1, the same extras goToScheduled puts on its
                            // intent.
                            title =
                                resources.getString(R.string.notification_scheduled_successfully_message)
                            body = ""
                            resultIntent =
                                Intent(this, TripsActivity::class.java)
                            resultIntent.putExtra("tripId", tripId)
                            resultIntent.putExtra("tripUpdated", true)
                            resultIntent.putExtra(
                                "fragmentPosition",
                                1
                            )
                        }

                        else -> {
                            // An unknown or missing booking type still posts a notification, with
                            // empty title and body and no tap action since resultIntent is null.
                            title = ""
                            body = ""
                            resultIntent = null
                        }
                    }

                    intent?.putExtra("bundle", bundle)

                    // The notification is posted first; the broadcast is only sent after the when
                    // completes.
                    sendNotification(
                        title,
                        body,
                        notificationId,
                        resultIntent,
                        NotificationCompat.PRIORITY_DEFAULT,
                        true
                    )

                    broadcastAction = "es.torsator.pidetaxi.tripBookingSucceed"

                }

            }

            TOPIC_TRIP_UPDATED -> {
                // This topic expects a success value; without one the !! throws
                // NullPointerException. The payment, card configuration and status topics below
                // behave the same way.
                if (!success!!) {
                    broadcastAction = "es.torsator.pidetaxi.tripUpdatingFailed"
                    intent = Intent("es.torsator.pidetaxi.tripUpdatingFailed")

                } else {
                    broadcastAction = "es.torsator.pidetaxi.tripUpdated"
                    intent = Intent("es.torsator.pidetaxi.tripUpdated")

                    val tripIdScheduled = data["tripId"]
                    intent.putExtra("tripId", tripIdScheduled)

                    val bundle = Bundle()
                    bundle.putString("tripId", tripIdScheduled)

                    intent?.putExtra("bundle", bundle)
                    val sndNotificationTitle: String =
                        resources.getString(R.string.notification_updated_scheduled_trip)
                    val sndNotificationMsg: String =
                        resources.getString(R.string.notification_updated_scheduled_trip)
                    // The updated trip's notification uses the same string for title and body and
                    // opens the trips list via goToScheduled.
                    goToScheduled(
                        data, null, sndNotificationTitle, sndNotificationMsg
                    )
                }

            }

            TOPIC_TRIP_CANCELED -> {
                // A failed cancellation is reported according to the trip's status before the
                // cancel request. previousStatus is parsed from the "trip" JSON; a missing or
                // non-numeric value gives null, which matches no case, so no notification is
                // posted.
                if (success == false) {

                    if (data.containsKey("trip")) {

                        val tripStr = data["trip"]

                        val tDetail =
                            JSONUtils.fromJson(tripStr!!, TripDetails::class.java)

                        val previousStatus = tDetail.previousStatus?.toIntOrNull()

                        when {
                            // A booked trip is a scheduled one, so its failure notice opens the
                            // trips list; title and body here are fixed English text rather than
                            // string resources.
                            previousStatus == TripStatus.BOOKED.status -> {
                                // ➡️ (Scheduled)
                                goToScheduled(
                                    data,
                                    null,
                                    "Couldn't be canceled",
                                    "Your scheduled trip couldn't be canceled"
                                )
                            }

                            // Each immediate-trip state below calls checkTripStatusThenNavigate
                            // with the default flags. The title is therefore the
                            // could-not-be-canceled string, and the notification is posted with
                            // autoCancel false.
                            previousStatus == TripStatus.SEARCHING_FOR_TAXI.status -> {
                                // ➡️ (Immediate)
                                // Message while taxi is being searched
                                checkTripStatusThenNavigate(
                                    data,
                                    previousStatus,
                                    null,
                                    null
                                )

                            }

                            previousStatus == TripStatus.TAXI_SENT.status -> {
                                // ➡️ (Immediate)
                                // Message when taxi has been found and it is being sent
                                checkTripStatusThenNavigate(
                                    data,
                                    previousStatus,
                                    null,
                                    null
                                )
                            }

                            previousStatus == TripStatus.TAXI_ON_WAY.status -> {
                                // ➡️ (Immediate)
                                // Message when taxi has been sent and it is on the way
                                checkTripStatusThenNavigate(
                                    data,
                                    previousStatus,
                                    null,
                                    null
                                )
                            }

                            previousStatus == TripStatus.TAXI_ARRIVED.status -> {
                                // ➡️ (Immediate)
                                // Message when taxi has arrived
                                checkTripStatusThenNavigate(
                                    data,
                                    previousStatus,
                                    null,
                                    null
                                )
                            }

                            previousStatus == TripStatus.ON_BOARD.status -> {
                                // ➡️ (Immediate)
                                // Message when user has boarded the taxi
                                checkTripStatusThenNavigate(
                                    data,
                                    previousStatus,
                                    null,
                                    null
                                )
                            }

                            // No tracking info is passed, so the payment-method check in
                            // checkTripStatusThenNavigate fails. A finalized trip whose cancel
                            // failed therefore opens ArrivalActivity with the finalize body text.
                            previousStatus == TripStatus.FINALIZED.status -> {

                                checkTripStatusThenNavigate(
                                    data,
                                    previousStatus,
                                    null,
                                    null
                                )
                            }

                        }
                    }

                    // Since success is false here, the final step broadcasts a bare intent with
                    // this action and no extras.
                    intent = Intent("es.torsator.pidetaxi.tripCancelingFailed")
                    broadcastAction = "es.torsator.pidetaxi.tripCancelingFailed"

                } else {

                    broadcastAction = "es.torsator.pidetaxi.tripCanceled"
                    intent = Intent("es.torsator.pidetaxi.tripCanceled")
                    val tripId = data["tripId"]
                    intent.putExtra("tripId", tripId)

                    // Same character-sum id as the other notifications for this trip, so the
                    // canceled notice replaces them.
                    var asciiValue: Int = 0
                    tripId?.toList()?.let { list ->
                        asciiValue = list.fold(0, { i, v -> i + v.toInt() })
                    }


                    val bundle = Bundle()
                    bundle.putString("tripId", tripId)
                    intent.putExtra("bundle", bundle)

                    val mapMessage = TrackingPushMessage()
                    mapMessage.tripId = tripId

                    // Only the trip id is set on the message; this branch passes true as the
                    // MapData flag, whereas status updates pass false.
                    val mapData = MapData(mapMessage, true)
                    mapLiveData.update(mapData)

                    // ➡️ Cancelled booked trip
                    val tripJson = data["trip"]
                    // Gson returns null for a missing "trip" value, which the safe call below
                    // handles by using the body without a reason.
                    val tripType = object : TypeToken<Trip>() {}.type
                    val trip = Gson().fromJson<Trip>(tripJson, tripType)

                    var title = resources.getString(R.string.notification_trip_canceled_message)
                    // The reason text is appended directly to the resource string, with no
                    // separator added here.
                    var body =
                        if (trip?.cancellationReason != null) resources.getString(R.string.notification_trip_canceled_body_with_reason) + trip.cancellationReason
                        else resources.getString(R.string.notification_trip_canceled_body)

                    // The trip id goes both as a direct extra and inside a bundle, matching the
                    // layout checkTripStatusThenNavigate builds for TripDetailsActivity.
                    var resultIntent = Intent(this, TripDetailsActivity::class.java)
                    var bundleNotificationCanceledTrip = Bundle()
                    bundleNotificationCanceledTrip.putString("tripId", tripId)
                    resultIntent.putExtra("tripId", tripId)
                    resultIntent.putExtra("bundle", bundleNotificationCanceledTrip)

                    val notificationId = NOTIFICATION_ID_SERVICE_STATUS.plus(asciiValue)
                    // High priority only takes effect below Android O; on newer versions the
                    // channel's importance applies.
                    sendNotification(
                        title,
                        body,
                        notificationId,
                        resultIntent,
                        NotificationCompat.PRIORITY_HIGH,
                        true
                    )
                }
            }

            TOPIC_CC_CONFIGURATION -> {
                if (!success!!) {
                    broadcastAction = "es.torsator.pidetaxi.addingCCFailed"
                    intent = Intent("es.torsator.pidetaxi.addingCCFailed")

                } else {

                    broadcastAction = "es.torsator.pidetaxi.ccConfig"
                    // The encrypted configuration is passed on unchanged in the bundle; this
                    // service does not decrypt it.
                    val encryptedConfigMsg = data["message"]
                    intent = Intent("es.torsator.pidetaxi.ccConfig")

                    val bundle = Bundle()
                    bundle.putString("encryptedConfigMsg", encryptedConfigMsg)

                    intent?.putExtra("bundle", bundle)
                }
            }

            // Only the action differs between the two outcomes; neither intent carries extras.
            TOPIC_PAYCOMET_SUCCESS -> {
                if (success!!) {
                    broadcastAction = "es.torsator.pidetaxi.paycometPayment"
                    intent = Intent("es.torsator.pidetaxi.paycometPayment")
                } else {
                    broadcastAction = "es.torsator.pidetaxi.paycometPaymentFailed"
                    intent = Intent("es.torsator.pidetaxi.paycometPaymentFailed")
                }
            }

            TOPIC_TRIP_STATUS_UPDATED -> {
                // Status updates set no broadcastAction, so the final block sends nothing;
                // listeners get the update through the live data and sendBroadcastWithTrip
                // instead.
                if (success!!) {
                    val tripId = data["tripId"]
                    var tripTrackingInfo: TrackingInfo? = null

                    // Without a trackingInfo key the tracking info stays null, so tripStatus is
                    // null and the notification title becomes the pending-status string.
                    if (data.containsKey("trackingInfo")) {
                        val trackingInfoStr = data["trackingInfo"]
                        tripTrackingInfo =
                            JSONUtils.fromJson(trackingInfoStr!!, TrackingInfo::class.java)
                    }

                    val mapMessage = TrackingPushMessage()
                    mapMessage.tripId = tripId
                    mapMessage.trackingInfo = tripTrackingInfo

                    var mapData = MapData(mapMessage, false)
                    mapLiveData.update(mapData)


                    // autoCancel true and notificationTypeIsCanceledFailure false make the title
                    // the status's own string and let the notification clear when tapped.
                    val tripStatus = tripTrackingInfo?.status?.toIntOrNull()
                    checkTripStatusThenNavigate(
                        data,
                        tripStatus,
                        null,
                        mapMessage,
                        true,
                        false,
                        tripTrackingInfo
                    )
                }

            }

            TOPIC_RADAR_VEHICLES -> {
                // The vehicles are only pushed when the list has entries, so an empty list leaves
                // the radar with its previous value.
                val vehiclesStr = data["vehicles"]

                val listType = object : TypeToken<List<Vehicle>?>() {}.type
                val vehicles = Gson().fromJson<List<Vehicle>>(vehiclesStr, listType)

                if (vehicles.isNotEmpty()) {
                    radarLiveData.update(vehicles)
                }

            }

            else -> broadcastAction = null
        }

        // On failure a fresh intent holding only the action is sent, so extras set on intent in a
        // failed branch are not delivered. Otherwise the branch's own intent, which already
        // carries the same action, is sent.
        broadcastAction?.let { action ->
            if (success == false) {
                LocalBroadcastManager.getInstance(PideTaxiApp.context!!)
                    .sendBroadcast(Intent(action))
            } else {
                LocalBroadcastManager.getInstance(PideTaxiApp.context!!).sendBroadcast(intent)
            }
        }

        Log.v("messageTopicmessageTop", "messageTopic   ->   " + messageTopic)
        Log.v("data", "messageTopic   ->   " + data)
    }

    /**
     * Serializes the whole tracking message to JSON in a bundle so local receivers can rebuild it;
     * checkTripStatusThenNavigate calls this last whenever it was given a message.
     */
    private fun sendBroadcastWithTrip(trackingPushMessage: TrackingPushMessage) {

        var intent = Intent("es.torsator.pidetaxi.tripPushMessage")
        var bundle = Bundle()
        bundle.putString("trackingPushMessage", Gson().toJson(trackingPushMessage))
        intent?.putExtra("bundle", bundle)

        LocalBroadcastManager.getInstance(PideTaxiApp.context!!).sendBroadcast(intent)

    }

    /**
     * Posts one notification under the given id; reusing an id replaces the notification already
     * shown with that id.
     */
    private fun sendNotification(
        title: String,
        msg: String,
        id: Int,
        intent: Intent?,
        priority: Int,
        autoCancel: Boolean
    ) {

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        //Build the notification.
        var mNotification = NotificationCompat.Builder(this, ANDROID_CHANNEL_ID)
        // The default notification sound, used as the channel sound on O and later and as the
        // builder sound below O.
        val soundNotification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // On O and later, sound, vibration and lights come from the channel. Creating a channel
        // whose id already exists keeps the settings it was first created with, so edits here do
        // not reach devices that already have the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create a NotificationChannel
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel =
                NotificationChannel(ANDROID_CHANNEL_ID, ANDROID_CHANNEL_NAME, importance)
            mChannel.description = "Takasi  notification"
            mChannel.enableLights(true)
            mChannel.lightColor = Color.RED
            mChannel.vibrationPattern = longArrayOf(0, 1000, 500, 1000)
            mChannel.enableVibration(true)

            val audioAttributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_ALARM)
                .build()

            mChannel.setSound(soundNotification, audioAttributes)

            notificationManager.createNotificationChannel(mChannel)

            // Create a notification and set the notification channel.
            mNotification = NotificationCompat.Builder(this, ANDROID_CHANNEL_ID)


        } else {
            // The priority argument is only applied on this branch, below O.
            mNotification.setPriority(priority)
            mNotification.setSound(soundNotification)
            mNotification.setVibrate(longArrayOf(500, 500, 500, 500, 500, 500, 500, 500, 500))
            mNotification.setLights(0xFFFFFF, 1000, 1000)
        }


        val resources = this.resources
        // Decoded on every call, for use as the large icon.
        val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)

        //a resource for your custom small icon
        mNotification.setSmallIcon(R.drawable.ic_notification)
        //the "title" value you sent in your notification
        mNotification.setLargeIcon(bitmap)
        mNotification.setContentTitle(title)
        val bigText = NotificationCompat.BigTextStyle()
        mNotification.setStyle(bigText)
        //the "text" value you sent in your notification
        mNotification.setContentText(msg)

        // When false, the notification stays after being tapped, as for the cancel-failure notices
        // from checkTripStatusThenNavigate.
        if (autoCancel)
            mNotification.setAutoCancel(true)

        // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent and replaces its extras
        val pendingIntent =
            intent?.let { PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_UPDATE_CURRENT) }

        mNotification.setContentIntent(pendingIntent)

        notificationManager.notify(id, mNotification.build())
    }

    /**
     * Builds and posts a trip-status notification: title from status and flag, body from taxi data
     * or the terminal status, and target activity by status. It then broadcasts the tracking
     * message if one was given. notificationTypeIsCanceledFailure true marks a call from a failed
     * cancellation.
     */
    private fun checkTripStatusThenNavigate(
        messageData: Map<String, String>,
        tripStatus: Int?,
        notifyIntent: Intent?,
        trackingPushMessage: TrackingPushMessage?,
        autoCancel: Boolean = false,
        notificationTypeIsCanceledFailure: Boolean = true,
        tripTrackingInfo: TrackingInfo? = null
    ) {

        val tripId = messageData["tripId"]

        val tripJson = messageData["trip"]
        val tripType = object : TypeToken<Trip>() {}.type
        // Gson yields null when "trip" is absent; the canceled branch below checks for that.
        val trip = Gson().fromJson<Trip>(tripJson, tripType)

        // ➡️ Status name

        // notificationTypeIsCanceledFailure variable indicates if the push notification is a trip status update or a trip cancel failed
        var title = if (tripStatus != null) {

            if (!notificationTypeIsCanceledFailure) {
                resources.getString(TripStatus.getStringResValue(tripStatus))
            } else {
                resources.getString(R.string.msg_trip_could_not_be_canceled)
            }


        } else {
            resources.getString(R.string.trip_status_pending)
        }


        // ➡️ Status info

        var body = ""

        // ➡️ Taxi Data
        val taxiData: TaxiData? = null

        // The body names the vehicle only when both description and plate number are present;
        // otherwise it stays empty unless a terminal status below sets it.
        if (trackingPushMessage?.trackingInfo != null) {
            if (trackingPushMessage?.trackingInfo?.taxiData?.vehicleDescription != null && trackingPushMessage?.trackingInfo?.taxiData?.vehiclePlateNumber != null) {

                body = String.format(
                    getString(R.string.notification_body),
                    trackingPushMessage?.trackingInfo?.taxiData?.vehicleDescription,
                    trackingPushMessage?.trackingInfo?.taxiData?.vehiclePlateNumber
                );

            }
        }

        // Same per-trip id scheme as onMessageReceived, so this notification replaces earlier ones
        // for the trip.
        var asciiValue: Int = 0
        tripId?.toList()?.let { list ->
            asciiValue = list.fold(0, { i, v -> i + v.toInt() })
        }


        val notificationId = NOTIFICATION_ID_SERVICE_STATUS.plus(asciiValue)

        val mapIntent = when {
            tripStatus == TripStatus.FINALIZED.status -> {
                body = resources.getString(R.string.notification_finalize_body)

                // Only the two listed payment types get payment handling. Tracking info is null on
                // the cancel-failure path, so that path always opens ArrivalActivity.
                if (tripTrackingInfo?.paymentMethod == PaymentType.CREDIT_CARD.type || tripTrackingInfo?.paymentMethod == PaymentType.PAY_PAL.type) {

                    // The trip id from the message is written into the tracking info, so the
                    // stored unpaid record carries it.
                    tripTrackingInfo?.tripId = tripId

                    // The trip is stored before paid is checked, so a trip already marked paid is
                    // added too.
                    LocalStorage.addUnPaidTrip(tripTrackingInfo)

                    val paymentIntent = if (tripTrackingInfo.paid == true) {
                        Intent(this, ArrivalActivity::class.java)
                    } else {
                        Intent(this, PayActivity::class.java)
                    }
                    // Tells in-app listeners a payment is pending; sent before the notification is
                    // posted.
                    val broadcastIntent = Intent("es.torsator.pidetaxi.tripNeedsToBePaid")
                    LocalBroadcastManager.getInstance(PideTaxiApp.context!!)
                        .sendBroadcast(broadcastIntent)
                    paymentIntent
                } else {
                    Intent(this, ArrivalActivity::class.java)
                }.apply {
                    putExtra("paymentMethod", tripTrackingInfo?.paymentMethod)
                }
            }
            // Three cancel-like statuses share one outcome: the title is replaced by the canceled
            // string and a tap opens TripDetailsActivity.
            tripStatus == TripStatus.CANCELED.status ||
                    tripStatus == TripStatus.DISPATCHER_CANCELED.status ||
                    tripStatus == TripStatus.INTEGRATIONERROR.status -> {

                // ➡️ Cancelled not booked trip
                title = resources.getString(R.string.notification_trip_canceled_message)
                if (trip != null && trip.cancellationReason != null) {
                    body =
                        resources.getString(R.string.notification_trip_canceled_body_with_reason) + trip.cancellationReason
                } else {
                    body = resources.getString(R.string.notification_trip_canceled_body)
                }

                Intent(this, TripDetailsActivity::class.java)
            }
            else -> {
                Intent(this, TrackingActivity::class.java)
            }
        }

        // Extras go both inside a bundle and at top level, matching what the canceled-trip
        // notification in onMessageReceived sends.
        val bundle = Bundle()
        bundle.putString("tripId", tripId)
        bundle.putBoolean("tripStatusUpdated", true)
        mapIntent?.putExtra("bundle", bundle)

        mapIntent?.putExtra("tripId", tripId)
        mapIntent?.putExtra("tripStatusUpdated", true)


        // taxiData is always null here, so this tests whether tripTrackingInfo holds taxi data.
        // With taxi data every status is notified; without it only finalized, canceled or
        // cancel-failure calls are. For example, a status update with no taxi data and status
        // TAXI_SENT posts nothing.
        if ((taxiData ?: tripTrackingInfo?.taxiData) == null) {

            when {

                tripStatus == TripStatus.FINALIZED.status -> {
                    sendNotification(
                        title,
                        body,
                        notificationId,
                        mapIntent,
                        NotificationCompat.PRIORITY_MAX,
                        autoCancel
                    )
                }

                tripStatus == TripStatus.CANCELED.status ||
                        tripStatus == TripStatus.DISPATCHER_CANCELED.status ||
                        tripStatus == TripStatus.INTEGRATIONERROR.status -> {
                    sendNotification(
                        title,
                        body,
                        notificationId,
                        mapIntent,
                        NotificationCompat.PRIORITY_MAX,
                        autoCancel
                    )
                }

                notificationTypeIsCanceledFailure -> {
                    sendNotification(
                        title,
                        body,
                        notificationId,
                        mapIntent,
                        NotificationCompat.PRIORITY_MAX,
                        autoCancel
                    )
                }
            }

        } else {
            sendNotification(
                title,
                body,
                notificationId,
                mapIntent,
                NotificationCompat.PRIORITY_MAX,
                autoCancel
            )
        }

        // Runs whether or not a notification was posted.
        trackingPushMessage?.let { sendBroadcastWithTrip(it) }


    }

    /**
     * Posts a notification that opens the trips list for a scheduled trip; notifyIntent is not
     * read.
     */
    private fun goToScheduled(
        messageData: Map<String, String>, notifyIntent: Intent?, title: String, body: String
    ) {

        var tripIdScheduled = messageData["tripId"]

        var asciiValue: Int = 0
        tripIdScheduled?.toList()?.let { list ->
            asciiValue = list.fold(0, { i, v -> i + v.toInt() })
        }

        val notificationId = NOTIFICATION_ID_SERVICE_STATUS.plus(asciiValue)

        // This is a scheduled trip
        val resultIntent = Intent(this, TripsActivity::class.java)
        resultIntent.putExtra("tripId", tripIdScheduled)
        resultIntent.putExtra("tripUpdated", true)
        // fragmentPosition 1 matches the scheduled-booking notification built in
        // onMessageReceived.
        resultIntent.putExtra("fragmentPosition", 1)


        sendNotification(title, body, notificationId, resultIntent, NotificationCompat.PRIORITY_DEFAULT, true)

    }

    companion object {

        /**
         * Last token received in onNewToken; null until one arrives in this process.
         */
        var token: String? = null

        /**
         * Base for trip notification ids; the character-code sum of a trip id is added to it.
         */
        const val NOTIFICATION_ID_SERVICE_STATUS: Int = 100000000
        const val NOTIFICATION_ID_PAYMENT: Int = 300000000
        const val NOTIFICATION_ID_TAXI_APPROXIMATE: Int = 200000000

        /**
         * Compared with the parsed "bookingType" field of tripBooked messages.
         */
        const val TRIP_TYPE_IMMEDIATE: Int = 0
        const val TRIP_TYPE_SCHEDULED: Int = 1
        /**
         * Matched against the "topic" field of each message; any other topic sends no broadcast.
         */
        const val TOPIC_TRIP_BOOKED: String = "tripBooked"
        const val TOPIC_TRIP_UPDATED: String = "tripUpdated"
        const val TOPIC_TRIP_CANCELED: String = "tripCanceled"
        const val TOPIC_CC_CONFIGURATION = "creditCardConfiguration"
        const val TOPIC_PAYCOMET_SUCCESS = "paycometPaymentSuccess"
        const val TOPIC_TRIP_STATUS_UPDATED: String = "tripStatusUpdated"
        const val TOPIC_RADAR_VEHICLES: String = "radarVehicles"
    }

    /**
     * A successful registration needs no further action in this service.
     */
    override fun onRegisterHMSSuccess() {

    }
}
