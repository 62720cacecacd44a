/*
 * Exception that carries a backend error's code, message, cause and extra data, together with a
 * lookup from numeric codes to string resources. All four fields start null and are set after
 * construction, and toString lists them.
 */
package es.torsator.pidetaxi.base

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.entities.ExtraData

class BusinessError() : Exception() {

    /**
     * getErrorMessage takes a non-null Int, so callers must unwrap this value before looking up
     * its text.
     */
    var errorCode: Int? = null
    var errorMessage: String? = null
    /**
     * Kept apart from Exception's own cause, which the no-argument constructor leaves unset.
     */
    var throwable: Throwable? = null
    var extraData: ExtraData? = null

    companion object {

        // Maps a backend error code to a string resource id
        fun getErrorMessage(errorCode: Int): Int {
            // Matching is on the exact code, and any code not listed, including 0 or a negative
            // value, falls through to the generic error string. For example, 4217 and 100 both
            // return the card-expired string.
            return when (errorCode) {

                // Every listed code appears once, so the order of the branches does not change
                // which resource is returned.
                777 -> R.string.error_ssl_handshake_fail
                888 -> R.string.error_connection_failed
                999 -> R.string.error_timeout

                100 -> R.string.error_credit_card_expired
                4006 -> R.string.error_trip_already_assigned_to_voucher
                4111 -> R.string.error_version_need_update
                4103 -> R.string.error_invalid_credentials
                4105 -> R.string.error_user_already_exist
                4108 -> R.string.error_invalid_password
                4007 -> R.string.error_user_not_found
                4104 -> R.string.error_account_not_activated
                6004 -> R.string.error_subscriber_email_is_already_linked
                4106 -> R.string.error_invalid_activation_code
                10010 -> R.string.error_subscriber_email_is_invalid
                4002 -> R.string.error_tax_profile_params_required
                10000 -> R.string.error_subscriber_not_supported
                10040 -> R.string.error_subscriber_email_invalid_verification_code
                4214 -> R.string.error_tax_profile_already_linked
                10020 -> R.string.error_subscriber_account_already_active

                4200 -> R.string.error_device_blocked
                4201 -> R.string.error_booking_failed_user_blocked
                // Codes 4220, 4209 and 4202 return msg_ resources rather than error_ ones.
                4220 -> R.string.msg_destination_address_is_required
                4230 -> R.string.error_no_car_meet_requirements
                4225 -> R.string.error_simultaneous_trips
                4217 -> R.string.error_credit_card_expired
                4206 -> R.string.error_payment_voucher_conflict_with_trip
                4211 -> R.string.error_payment_invalid_voucher_code
                4215 -> R.string.error_trip_invalid_subscriber_data
                4218 -> R.string.error_insufficient_funds_in_your_card
                4212 -> R.string.error_payment_voucher_already_used
                // 4206 and 4213 both return the same voucher-conflict string.
                4213 -> R.string.error_payment_voucher_conflict_with_trip
                4304 -> R.string.error_favorite_place_name_not_unique
                4209 -> R.string.msg_schedule_within_promo
                4202 -> R.string.msg_no_company_found

                11001 -> R.string.error_payment_remove_title
                12000 -> R.string.error_add_credit_card_ptpv

                6005 -> R.string.error_subscriber_user_is_expired
                90001 -> R.string.error_wrong_credit_card
                // 111111 is the largest code listed; any larger value gets the generic string.
                111111 -> R.string.subscriber_pin_incorrect
                else -> R.string.error_something_went_wrong
            }
        }
    }

    override fun toString(): String {
        // A field that is null prints as the text null.
        return "BusinessError[errorCode:$errorCode, errorMessage:$errorMessage, throwable:$throwable, extraData:$extraData]"
    }

}
