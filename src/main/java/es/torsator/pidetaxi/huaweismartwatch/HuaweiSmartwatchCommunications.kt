/*
 * Links the phone app to a paired Huawei wearable through the WearEngine clients and sends JSON
 * payloads to an app on the watch. Setup runs as a chain of asynchronous callbacks: a permission
 * check, then a device search, then a list of bonded devices, then a choice of one connected
 * device, then an installed-app check, then a ping. Each step starts the next one only from a
 * success listener, so the chain stops quietly at the first failure or negative result. The steps
 * share state through the object's fields, mainly connectedDevice, deviceList and canSendMessages.
 * canSendMessages is what sendMessageToWearable checks, so data passed in before the ping succeeds
 * is dropped.
 */
package es.torsator.pidetaxi.huaweismartwatch

import android.util.Log
import com.google.gson.Gson
import com.huawei.hmf.tasks.OnFailureListener
import com.huawei.hmf.tasks.OnSuccessListener
import com.huawei.hms.push.RemoteMessage
import com.huawei.wearengine.HiWear
import com.huawei.wearengine.auth.AuthCallback
import com.huawei.wearengine.auth.AuthClient
import com.huawei.wearengine.auth.Permission
import com.huawei.wearengine.device.Device
import com.huawei.wearengine.device.DeviceClient
import com.huawei.wearengine.monitor.MonitorClient
import com.huawei.wearengine.monitor.MonitorData
import com.huawei.wearengine.monitor.MonitorItem
import com.huawei.wearengine.monitor.MonitorListener
import com.huawei.wearengine.p2p.Message
import com.huawei.wearengine.p2p.P2pClient
import com.huawei.wearengine.p2p.PingCallback
import com.huawei.wearengine.p2p.SendCallback
import es.torsator.pidetaxi.application.PideTaxiApp

/**
 * As a Kotlin object there is one instance per process, so every caller sees the same flags,
 * device list and clients.
 */
object HuaweiSmartwatchCommunications {

    internal const val TAG = "WearEngine"
    private const val devicePkgName: String = "es.torsator.pidetaxi"
    /**
     * Holds the last result of hasAvailableDevices. The chain goes on to list bonded devices
     * whether this is true or false.
     */
    internal var hasAvailableDevices = false
    internal var canConnectToDevice = false
    /**
     * Set by connectToDevice to a bonded device that reports isConnected. It stays null until
     * then, and every later step checks it before using it.
     */
    private var connectedDevice: Device? = null
    var hasWearableDeviceConnected = false
    /**
     * Becomes true only after a successful ping in checkIfAppIsRunning. It is set back to false
     * when the installed-app check fails or the ping fails.
     */
    var canSendMessages: Boolean = false
    private var hasFailedSendingMessage = false
    private var exceptionWhileSendingMessage: Exception? = null
    private var exceptionToThrow: Exception? = null
    /**
     * Each client is created on first use from PideTaxiApp.context, so that context must be ready
     * before the first call into this object.
     */
    private val deviceClient: DeviceClient by lazy {HiWear.getDeviceClient(PideTaxiApp.context)}
    internal val authClient: AuthClient by lazy {HiWear.getAuthClient(PideTaxiApp.context)}
    private val monitorClient: MonitorClient by lazy {HiWear.getMonitorClient(PideTaxiApp.context)}
    internal val p2pClient: P2pClient by lazy{HiWear.getP2pClient(PideTaxiApp.context)}
    /**
     * Filled by obtainPairedDevices with addAll and scanned by connectToDevice.
     */
    internal val deviceList = arrayListOf<Device>()
    /**
     * This is the package name of the watch app. It is given to p2pClient before the ping and used
     * in the installed-app check.
     */
    private val PEER_PACKAGE_NAME = "es.torsator.pidetaxi.watch"
    /**
     * Set on p2pClient only after a successful ping, just before sending is enabled.
     */
    private val PEER_FINGER_PRINT = "es.torsator.pidetaxi.watch_BMTlPrdCxRd6FQMysN2VNGuS3gpLnZ3i0N++iOa1+NTrnrefHme5NZibkD8iWGHd1lMSaQ5YeleqfSE7VR/+VfE="

    /**
     * Returns at once. All results arrive later through the callback chain that
     * checkForPermissions starts.
     */
    fun setUpWearableDevice() {
        Log.d(TAG, "> SetUpWearableDevice")
        checkForPermissions()
    }


    /**
     * Gson turns the map into a JSON object string, for example mapOf("ride" to "42") gives
     * {"ride":"42"}. toByteArray then encodes that string as UTF-8.
     */
    fun sendMessageToWearable(data: Map<String, String?>) {
        Log.d(TAG, "> Sending Message To Wearable..")
        Log.d(TAG, "> data -> ${data}")
        try {

            // When the flag is false, the data is neither queued nor logged, so it is lost.
            if (canSendMessages) {
                val gson = Gson()
                val payload = gson.toJson(data).toByteArray()
                sendMessageToWearableDevice(payload)
            }
        } catch (e: Exception) {
            Log.d(TAG, "> Exception -> ${e.localizedMessage}", e)
        }
    }

    private fun checkIfCanSendMessages() {
        Log.d(TAG, "> Checking If Can Send Messages..")
        checkIfAppInDevice()
    }

    /**
     * The chain goes on only when the result is non-null. A null result or a failure ends the
     * setup.
     */
    internal fun searchAndConnectToDevice() {
        Log.d(TAG, "> Connecting To Device..")
        deviceClient.hasAvailableDevices().addOnSuccessListener(object :
            OnSuccessListener<Boolean?> {
            override fun onSuccess(result: Boolean?) {
                result?.let {
                    Log.d(TAG, "> HasAvailableDevices onSucess -> $it")
                    hasAvailableDevices = it
                    obtainPairedDevices()
                }
            }
        }).addOnFailureListener(object :
            OnFailureListener {
            override fun onFailure(e: Exception?) {
                Log.d(TAG, "> HasAvailableDevices onFailure -> ${e?.localizedMessage}")
            }
        })
    }

    /**
     * Asks for DEVICE_MANAGER and NOTIFY. The result holds one Boolean for each permission, and
     * any false entry leads to a request for both.
     */
    private fun checkForPermissions() {
        Log.d(TAG, "> CheckingForPermissions..")
        // Set to true when a result arrives, then cleared by any false entry. For example, [true,
        // false] leaves it false, which triggers the request.
        var gotPermissions = false
        var permissions = arrayOf(Permission.DEVICE_MANAGER,Permission.NOTIFY)
        authClient.checkPermissions(permissions).addOnSuccessListener(object : OnSuccessListener<Array<Boolean>?>{
            override fun onSuccess(result: Array<Boolean>?) {
                result?.let {
                    gotPermissions = true
                    // This callback only logs. The setup goes on from the request task's success
                    // listener, not from onOk.
                    val authCallback = object : AuthCallback {
                        override fun onOk(result: Array<Permission>?) {
                            Log.d(TAG, "> CheckPermission onOk -> $result" )
                        }

                        override fun onCancel() {
                            Log.d(TAG, "> CheckPermission onCancel ")
                        }

                    }

                    result.forEach {
                        if(!it){
                            gotPermissions = false
                        }
                    }

                    if(!gotPermissions){
                        // On success this does the same as the else branch: it marks that a
                        // connection is allowed and starts the device search.
                        authClient.requestPermission(authCallback,Permission.DEVICE_MANAGER,Permission.NOTIFY).addOnSuccessListener(object: OnSuccessListener<Void>{
                            override fun onSuccess(result: Void?){
                                Log.d(TAG, "> RequestPermission onSuccess")
                                canConnectToDevice = true
                                searchAndConnectToDevice()

                            }

                        }).addOnFailureListener(object : OnFailureListener{
                            override fun onFailure(e: Exception?) {
                                Log.d(TAG, "> RequestPermission onFailure -> ${e?.localizedMessage}")
                            }

                        })
                    }else{
                        canConnectToDevice = true
                        searchAndConnectToDevice()
                    }

                }

            }

        }).addOnFailureListener(object : OnFailureListener{
            override fun onFailure(e: Exception?) {
                Log.d(TAG, "> Exception- ${e?.localizedMessage}")
            }

        })
    }

    /**
     * connectToDevice is called even when the result is null, and then it works on whatever
     * deviceList already holds. A failure ends the chain.
     */
    internal fun obtainPairedDevices() {
        Log.d(TAG, "> Obtaining Paired Devices..")
        deviceClient.getAllBondedDevices().addOnSuccessListener(object :
            OnSuccessListener<MutableList<Device>?> {
            override fun onSuccess(result: MutableList<Device>?) {
                Log.d(TAG, "> AllBondedDevices onSuccess -> $result")
                result?.let {
                    deviceList.addAll(it)
                }
                connectToDevice()
            }

        }).addOnFailureListener(object : OnFailureListener {
            override fun onFailure(e: Exception?) {
                Log.d(TAG, "> AllBondedDevices onFailure -> ${e?.localizedMessage}")

            }

        })
    }

    /**
     * With an empty list nothing happens. forEach does not stop early, so the last connected
     * device wins: for [A connected, B not, C connected], C is chosen.
     */
    internal fun connectToDevice() {
        Log.d(TAG, "> Connecting To Device..")
        if (deviceList.isNotEmpty()) {
            deviceList.forEach {
                if (it.isConnected) {
                    Log.d(TAG, "> Connected To -> $it")
                    connectedDevice = it
                    hasWearableDeviceConnected = true
                }
            }
            // This runs even when no device was connected. In that case checkIfAppInDevice returns
            // at once, because connectedDevice is still null.
            checkIfCanSendMessages()
        }
    }


    /**
     * Queries the sport monitor item for the connected device. The success listener ignores the
     * returned data, and only failures are logged.
     */
    private fun checkDeviceStatus() {
        connectedDevice?.let {
            if (it.isConnected) {
                monitorClient.query(it, MonitorItem.MONITOR_ITEM_SPORT)
                    .addOnSuccessListener(object : OnSuccessListener<MonitorData?> {
                        override fun onSuccess(result: MonitorData?) {

                        }
                    })
                    .addOnFailureListener(object : OnFailureListener {
                        override fun onFailure(e: Exception?) {
                            Log.d(TAG, "> Exception- ${e?.localizedMessage}")
                        }

                    })
            }
        }
    }


    /**
     * The listener only reacts to callbacks whose item name matches MONITOR_ITEM_CONNECTION. It
     * reads their data as an Int into a local value.
     */
    private fun subscribeToStatus() {
        var statusListener = object : MonitorListener {
            override fun onChanged(p0: Int, p1: MonitorItem?, data: MonitorData?) {
                if (MonitorItem.MONITOR_ITEM_CONNECTION.name == p1?.name) {
                    val connect = data?.asInt()
                }
            }

        }

        connectedDevice?.let {
            if (it.isConnected) {
                monitorClient.register(it, MonitorItem.MONITOR_ITEM_SPORT, statusListener)
                    .addOnFailureListener(object : OnFailureListener {
                        override fun onFailure(e: Exception?) {
                            Log.d(TAG, "> Exception- ${e?.localizedMessage}")
                        }

                    }).addOnSuccessListener(object : OnSuccessListener<Void> {
                        override fun onSuccess(p0: Void?) {
                        }
                    })
            }
        }
    }

    /**
     * Needs a non-null, connected device. If the app is installed, the ping step follows. A false
     * or null result ends the chain without changing canSendMessages, and a failure clears it.
     */
    private fun checkIfAppInDevice() {
        Log.d(TAG, "> Checking If App In Device..")

        if (connectedDevice != null) {
            if (connectedDevice!!.isConnected) {
                p2pClient.isAppInstalled(connectedDevice, PEER_PACKAGE_NAME).addOnSuccessListener(object : OnSuccessListener<Boolean?> {
                    override fun onSuccess(result: Boolean?) {
                        Log.d(TAG, "> IsAppInstalled onSuccess -> $result")

                        if (result == true) {
                            checkIfAppIsRunning()
                        }
                    }
                }).addOnFailureListener(object : OnFailureListener {
                    override fun onFailure(e: Exception?) {
                        Log.d(TAG, "> IsAppInstalled onFailure -> ${e?.localizedMessage}")
                        canSendMessages = false
                    }

                })
            }
        }
    }

    internal fun checkIfAppIsRunning() {
        Log.d(TAG, "> Checking If App Is Running..")
        Log.d(TAG, "> PEER_PACKAGE_NAME -> ${PEER_PACKAGE_NAME}")

        // The peer package is set before the ping, so that the ping and later sends go to the
        // watch app.
        p2pClient.setPeerPkgName(PEER_PACKAGE_NAME)

        connectedDevice?.let {
            if (it.isConnected) {
                // The PingCallback result code is ignored. The outcome is taken only from the
                // task's success and failure listeners.
                p2pClient.ping(
                    it,
                    object : PingCallback {
                        override fun onPingResult(p0: Int) {}

                    }).addOnSuccessListener(object : OnSuccessListener<Void> {
                    override fun onSuccess(p0: Void?) {
                        Log.d(TAG, "> Ping onSuccess")
                        Log.d(TAG, "> SetPeerFingerPrint -> $PEER_FINGER_PRINT")

                        // The fingerprint is set before the flag turns true, so any send that the
                        // flag allows already has it configured.
                        p2pClient.setPeerFingerPrint(PEER_FINGER_PRINT)
                        canSendMessages = true
                    }

                })
                    .addOnFailureListener(object : OnFailureListener {
                        override fun onFailure(error: Exception?) {
                            Log.d(TAG, "> Ping onFailure -> ${error?.localizedMessage}")
                            canSendMessages = false
                        }

                    })
            }
        }
    }


    /**
     * Turns a whole push RemoteMessage into JSON with Gson and encodes it as UTF-8. All its
     * success and progress callbacks do nothing.
     */
    private fun sendShortMessageToWearableDeviceHW(message: RemoteMessage) {

        val messageBuilder = Message.Builder()
        val gson = Gson().toJson(message)
        val payload = gson.encodeToByteArray()
        messageBuilder.setPayload(payload)
        val newMessage =messageBuilder.build()

        val success : com.huawei.hmf.tasks.OnSuccessListener<Void> = object :
            com.huawei.hmf.tasks.OnSuccessListener<Void> {
            override fun onSuccess(result: Void?) {

            }
        }

        val failure: com.huawei.hmf.tasks.OnFailureListener = object :
            com.huawei.hmf.tasks.OnFailureListener {
            override fun onFailure(e: Exception?) {
                Log.d(TAG, "> Exception- ${e?.localizedMessage}")
            }
        }

        val sendCallback = object : SendCallback {
            override fun onSendResult(p0: Int) {}

            override fun onSendProgress(p0: Long) {}


        }

        connectedDevice?.let {
            if (it.isConnected) {
                p2pClient.send(connectedDevice,newMessage,sendCallback).addOnSuccessListener(success) .addOnFailureListener( failure);
            }
        }

    }

    private fun sendMessageToWearableDevice(data: ByteArray) {
        // Interpolating a ByteArray logs the array's identity, not its bytes.
        Log.d(TAG, "> ByteArray -> ${data}")
        val message = Message.Builder()
            .setPayload(data)
            .build()



        val success: com.huawei.hmf.tasks.OnSuccessListener<Void> = object :
            com.huawei.hmf.tasks.OnSuccessListener<Void> {
            override fun onSuccess(result: Void?) {
                Log.d(TAG, "> p2pClient send onSuccess")
            }
        }
        val failure: com.huawei.hmf.tasks.OnFailureListener = object :
            com.huawei.hmf.tasks.OnFailureListener {
            override fun onFailure(e: Exception?) {
                Log.d(TAG, "> p2pClient send onFailure- ${e?.localizedMessage}")
            }
        }

        val sendCallback = object : SendCallback {
            override fun onSendResult(p0: Int) {
                Log.d(TAG, "> onSendResult p0 -> $p0")
            }

            override fun onSendProgress(p0: Long) {
                Log.d(TAG, "> onSendProgress p0 -> $p0")
            }


        }

        // The connection is checked again at send time. If the watch has disconnected since setup,
        // the message is skipped even though canSendMessages is still true.
        connectedDevice?.let {
            if (it.isConnected && message != null) {
                // SendCallback reports a result code and progress, and the task listeners report
                // how the call ended. All of these are only logged.
                p2pClient.send(connectedDevice, message, sendCallback)
                    .addOnSuccessListener(success)
                    .addOnFailureListener(failure);
            }
        }

    }


}
