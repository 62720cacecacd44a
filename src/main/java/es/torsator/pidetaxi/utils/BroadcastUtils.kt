/*
 * Holds the action strings that the app sends and filters broadcasts under. They fall into groups:
 * general errors and finish signals, trip booking outcomes, trip update and cancel outcomes, card
 * and payment results, and notification and pickup errors. A receiver only gets an intent whose
 * action equals one of these strings exactly, so sender and receiver must use the same constant,
 * and each value must stay unique.
 */
package es.torsator.pidetaxi.utils

class BroadcastUtils {

    /**
     * They are declared in a companion object, so callers read them as BroadcastUtils.NAME without
     * an instance; const val makes each a compile-time constant.
     */
    companion object {

        const val INTENT_FILTER_SHOW_ERROR = "es.torsator.pidetaxi.error"
        const val INTENT_FILTER_FINISH = "es.torsator.pidetaxi.Finish"
        const val INTENT_FILTER_FINISH_OFFLINE = "es.torsator.pidetaxi.FinishOFFLINE"
        const val INTENT_STOP_RADAR = "es.torsator.pidetaxi.stopRadar"
        const val INTENT_FILTER_TRIP_PUSH_MESSAGE = "es.torsator.pidetaxi.tripPushMessage"

            const val INTENT_FILTER_TRIP_BOOKING_SUCCEED = "es.torsator.pidetaxi.tripBookingSucceed"
            const val INTENT_FILTER_TRIP_BOOKING_FAILED = "es.torsator.pidetaxi.tripBookingFailed"
            /**
             * Each booking failure has its own action, so a receiver registers for every reason it
             * wants to handle; registering for INTENT_FILTER_TRIP_BOOKING_FAILED alone does not
             * deliver these.
             */
            const val INTENT_FILTER_TRIP_BOOKING_FAILED_DESTINATION_MANDATORY =
                "es.torsator.pidetaxi.tripBookingFailedDestinationMandatory"
            const val INTENT_FILTER_TRIP_BOOKING_FAILED_USER_BLOCKED =
                "es.torsator.pidetaxi.tripBookingFailedUserBlocked"
            const val INTENT_FILTER_TRIP_BOOKING_VEHICLE_BUSY =
                "es.torsator.pidetaxi.tripBookingFailedVehicleBusy"
            const val INTENT_FILTER_TRIP_BOOKING_VEHICLE_DOESNT_EXIST =
                "es.torsator.pidetaxi.tripBookingFailedVehicleDoesntExist"
            const val INTENT_FILTER_SCHEDULED_TRIP_BOOKED_FAILED = "es.torsator.pidetaxi.tripScheduledBookedFailed"

            const val INTENT_FILTER_TRIP_NEEDS_TO_BE_PAID = "es.torsator.pidetaxi.tripNeedsToBePaid"


            const val INTENT_FILTER_TRIP_UPDATED = "es.torsator.pidetaxi.tripUpdated"
        const val INTENT_FILTER_TRIP_UPDATING_FAILED = "es.torsator.pidetaxi.tripUpdatingFailed"

            const val INTENT_FILTER_TRIP_CANCELED = "es.torsator.pidetaxi.tripCanceled"
            const val INTENT_FILTER_TRIP_CANCELING_FAILED = "es.torsator.pidetaxi.tripCancelingFailed"


            const val INTENT_FILTER_ADDING_CC_FAILED = "es.torsator.pidetaxi.addingCCFailed"

            const val INTENT_FILTER_PAYCOMET_PAYMENT = "es.torsator.pidetaxi.paycometPayment"
            const val INTENT_FILTER_PAYCOMET_PAYMENT_FAILED = "es.torsator.pidetaxi.paycometPaymentFailed"

            const val INTENT_FILTER_CC_CONFIG = "es.torsator.pidetaxi.ccConfig"

        const val INTENT_FILTER_NOTIFICATION_ERROR = "es.torsator.pidetaxi.notificationError"

        const val INTENT_FILTER_INVALID_PICKUP_TOO_CLOSE_TO_STAND =
            "es.torsator.pidetaxi.invalidPickUpTooCloseToStand"

    }

}
