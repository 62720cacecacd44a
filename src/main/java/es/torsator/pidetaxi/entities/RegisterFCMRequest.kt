package es.torsator.pidetaxi.entities

/**
 * Push registration of this device; deviceType tells the backend which push service the token is for.
 */
class RegisterFCMRequest {
    /**
     * Every field starts null; the caller fills in each one.
     */
    var applicationName: String? = null
    var applicationVersion: String? = null
    var deviceToken: String? = null
    var deviceType: String? = null
    var deviceName: String? = null
}
