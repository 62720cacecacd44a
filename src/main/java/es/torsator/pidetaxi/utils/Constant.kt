/*
 * Collects the app's shared constants: list item types, action names, request and result codes for
 * activity results, and keys for bundles, intents, arguments and saved preferences. It also holds
 * card number prefixes and time spans in milliseconds. Everything is internal, so only this module
 * sees it, and const val inlines each value where it is used.
 */
package es.torsator.pidetaxi.utils

object Constant {

    /**
     * The two item types must differ, or a caller telling items apart by this Int would mix them
     * up.
     */
    internal const val ITEM_TYPE_PREDICTED_AREA = 0

    internal const val ITEM_TYPE_OTHER_VIEW = 1

    /**
     * Action names only tell actions apart if each value stays distinct from the others in this
     * group.
     */
    internal const val ACTION_ADD = "actionAdd"
    internal const val ACTION_EDIT = "actionEdit"
    internal const val ACTION_SHOW = "actionShow"
    internal const val ACTION_DETAILS = "actionDetails"
    internal const val ACTION_CANCEL = "actionCancel"
    internal const val ACTION_FAVORITE_SELECTED = "actionFavoriteSelected"
    internal const val ACTION_TRACK = "actionTrack"
    internal const val ACTION_CREATE_FAVORITE = "actionCreateFavorite"
    internal const val ACTION_UPDATE_FAVORITE = "actionUpdateFavorite"
    internal const val ACTION_DELETE = "actionDelete"

    internal const val ACTION_PAY = "actionPay"

    internal const val ACTION_REQUEST_INVOICE = "actionRequestInvoice"
    internal const val ACTION_REQUEST_PORTUGAL_INVOICE = "actionRequestPortugalInvoice"

    /// Request codes
    internal const val RC_COUNTRY = 1
    /**
     * Request codes come back with the result of the activity they started, so each must be unique
     * among the RC_ values; RC_EXTERNAL_STORAGE leaves the 1 to 8 run at 30.
     */
    internal const val RC_INVOICE = 2
    internal const val RC_PICKUP_ADDRESS = 3
    internal const val RC_DESTINATION_ADDRESS = 4
    internal const val RC_SECURE_PAYMENT = 5
    internal const val RC_SIGN_IN = 6
    internal const val RC_SUBSCRIBER_CONFIG = 7
    internal const val RC_PORTUGAL_INVOICE = 8
    internal const val RC_EXTERNAL_STORAGE = 30

    /// Activity results
    internal const val PAYMENT_METHOD_ADDED_SUCCESSFULLY = 1011
    /**
     * These result codes, 1011 and 1012, sit above RESULT_OK (-1) and RESULT_CANCELED (0), so a
     * caller can tell them apart from the two standard results.
     */
    internal const val REGISTERATION_CYCLE_ENDED = 1012

    /// Bundle keys
    internal const val DEVICE_TYPE_ANDROID = "android"
    /**
     * From here on, each value is a key under which data is stored or passed. Renaming a constant
     * is harmless, but changing its string stops readers from finding anything saved or sent under
     * the old string.
     */
    internal const val DEVICE_TYPE_HUAWEI = "huawei"
    internal const val ACTIVATION_METHOD = "activationMethod"
    internal const val PAY_PAL_EMAIL = "payPalEmail"
    internal const val CARD_BRAND = "cardBrand"
    internal const val BOOKING_TYPE = "bookingType"
    internal const val REFRESH_TOKEN_EXPIRATION = "refreshTokenExpiration"
    internal const val TOKEN_EXPIRATION = "tokenExpiration"
    internal const val USER_PAYMENTS_SCREEN = "userPaymentsActivity"
    internal const val PAYMENT_LAST_THREE_NUMBERS = "paymentLastThreeNumbers"
    internal const val TAX_DATA = "taxData"
    internal const val DISCOUNT_TYPE = "discountType"
    internal const val PERCENTAGE = "percentage"
    internal const val FIXED = "fixed"
    internal const val DISCOUNT_VALUE = "discountValue"
    internal const val DASH = "-"

    internal const val TAXI_ON_THE_FLY = "taxiOnTheFlyActivity"

    internal const val RESET_PASSWORD_SCREEN = "resetPasswordScreen"
    internal const val REGISTER_REQUEST = "registerRequest"
    internal const val IS_GOOGLE_POPULAR_PLACE = "isPopularPlace"

    /**
     * CountriesUtil compares a country name against N_A to decide whether the SIM lookup found a
     * country.
     */
    internal const val N_A = ""
    internal const val ZERO = "0"

    internal const val TRIP_TYPE = "tripType"
    internal const val COMING_FROM_SCREEN = "comingFromScreen"
    internal const val PICK_UP_SCREEN = "pickUpScreen"

    internal const val PAYMENT_ID = "paymentId"
    internal const val IS_LAST_TRIP_NOT_RATED = "isLastTripNotRated"

    internal const val LOCATION_FOR_POI = "locationForPOI"

    //Company info
    internal const val COMPANY_NAME = "companyName"
    internal const val SUBSCRIBER_EMAIL = "subscriberEmail"

    //Payment info
    internal const val PAYMENT_METHOD = "paymentMethod"
    internal const val TRACKING_PUSH_MESSAGE = "trackingPushMessage"
    internal const val ORIGINAL_PRICE = "originalPrice"
    internal const val FINAL_PRICE = "finalPrice"
    internal const val CURRENCY_ISO = "currencyIso"
    internal const val CURRENCY_SYMBOL = "currencySymbol"

    //Arguments related constants
    internal const val ARG_VOUCHER = "voucher"
    internal const val ARG_PROMO = "promo"
    internal const val ARG_COMPANY = "company"
    internal const val ARG_COMPANY_ID = "companyId"
    internal const val ARG_PICKUP_ADDRESS = "pickupAddress"
    internal const val ARG_DESTINATION_ADDRESS = "destinationAddress"

    //Subscriber info intent
    internal const val SUBSCRIBER_INFO = "subscriberInfo"
    internal const val SUBSCRIBER_CONFIG = "subscriberConfig"
    internal const val SUBSCRIBER_ACCOUNT = "subscriberAccount"
    internal const val SUBSCRIBER_DATA = "subscriberData"
    internal const val SUBSCRIBER_NAME = "subscriberName"
    /**
     * The key string differs from the constant name; only the string has to match wherever the
     * value is read.
     */
    internal const val ENCRYPTED_CC_CONFIG_MESSAGE = "encryptedConfigMsg"
    internal const val SUBSCRIBER_USER_ID = "subscriberUserId"
    internal const val SUBSCRIBER_ID = "subscriberId"

    internal const val UNPAID_PAYMENTS = "unpaidPayments"

    // Card number prefixes
    internal const val PREFIX_VISA = "4"
    /**
     * These are the leading digits of a card number. PREFIX_JBC and both PREFIX_AMERICAN_EXPRESS
     * values start with 3, so only two digits tell them apart, and the two PREFIX_AMERICAN_EXPRESS
     * values belong to one brand.
     */
    internal const val PREFIX_MASTER_CARD = "5"
    internal const val PREFIX_DISCOVER = "6"
    internal const val PREFIX_AMERICAN_EXPRESS_1 = "37"
    internal const val PREFIX_AMERICAN_EXPRESS_2 = "34"
    internal const val PREFIX_JBC = "35"

    internal const val APP_NAME = "PideTaxi"
    /**
     * 5 minutes × 60 seconds × 1000 ms = 300000.
     */
    internal const val FIVE_MINUTES_IN_MILLISECONDS = 300000L
    internal const val PERCENT = "%"

    //Universal
    internal const val BUNDLE = "bundle"
    internal const val UUID = "uuid"
    internal const val EMAIL = "email"
    internal const val USER = "user"
    internal const val TEMP_USER = "tempUser"
    internal const val LOGIN_DATA = "loginData"
    internal const val LANGUAGE = "language"
    internal const val ADDRESS = "address"
    internal const val TRIP_DETAILS = "tripDetails"
    internal const val TRIP_ID = "tripId"
    internal const val TRIP_STATUS = "tripStatus"
    internal const val FCM_REGISTERED = "fcmRegistered"
    internal const val HMS_REGISTERED = "hmsRegistered"

    internal const val LAT = "latitude"
    internal const val LONG = "long"
    internal const val LAST_LOCATION = "lastLocation"

    internal const val IS_REFRESHING_TOKEN = "isRefreshingToken"

    //Saved preferences
    internal const val APP_SETTINGS = "appSettings"

    internal const val SEND_VERIFY_METHOD = "sendVerifyMethod"
    internal const val EMAIL_ACTIVATION = "emailActivation"
    internal const val SMS_ACTIVATION = "smsActivation"

    internal const val PREDICTED_AREA = "predictedArea"
    /**
     * Pattern letters as date formatters read them: two-digit day, full month name, four-digit
     * year, then 24-hour hour and minute.
     */
    internal const val DATE_FORMAT = "dd MMMM yyyy HH:mm"
    /**
     * 30 × 24 × 60 × 60 × 1000 = 2592000000, which is above Int's maximum of 2147483647, so the L
     * suffix is required.
     */
    internal const val THIRTY_DAYS_IN_MILLISECONDS = 2592000000L
    internal const val THIRTY_SECONDS_IN_MILLISECONDS = 3000L
    /**
     * 59 × 1000 = 59000.
     */
    internal const val FIFTY_NINE_SECONDS_IN_MILLISECONDS = 59000L

    internal const val LOCATION_NAME = "locationName"
    internal const val LOCATION = "location"
    internal const val SECURE_PAYMENT_SUCCESS = "securePaymentSuccess"
    internal const val SECURE_PAYMENT_URL = "securePaymentUrl"
    internal const val COUNTRY = "country"
    internal const val CITY = "city"
    internal const val DRIVER_NAME = "driverName"

}
