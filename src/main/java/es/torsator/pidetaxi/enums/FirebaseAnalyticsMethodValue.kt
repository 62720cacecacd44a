/*
 * Analytics method values, read through `value` rather than the constant's `name`. Most strings
 * end in "_clicked", but "login_failed", "didnt_confirm_trip" and "new_user_login" do not.
 */
package es.torsator.pidetaxi.enums

enum class FirebaseAnalyticsMethodValue(var value: String){
    LOG_IN_CLICKED("login_clicked"),
    LOG_IN_FAILED("login_failed"),
    RIDE_NOW_CLICKED("ride_now_clicked"),
    SCHEDULE_TRIP_CLICKED("schedule_trip_clicked"),
    TAXI_ON_THE_FLY_TRIP_CLICKED("taxi_on_the_fly_trip_clicked"),
    GO_AGAIN_CLICKED("go_again_clicked"),
    CANCEL_BOOKED_TRIP_BUTTON_CLICKED("cancel_booked_trip_clicked"),
    DIDNT_CONFIRM_TRIP_BUTTON("didnt_confirm_trip"),
    FAVORITE_CLICKED("favorite_clicked"),
    /**
     * These three call-button values share the suffix and differ only by their screen prefix:
     * confirm_pickup, tracking or trip_details.
     */
    CONFIRM_PICKUP_COMPANY_CALL_BUTTON_CLICKED("confirm_pickup_company_call_button_clicked"),
    TRACKING_COMPANY_CALL_BUTTON_CLICKED("tracking_company_call_button_clicked"),
    TRIP_DETAILS_COMPANY_CALL_BUTTON_CLICKED("trip_details_company_call_button_clicked"),
    ADDING_CREDIT_CARD("add_credit_card_clicked"),
    PAY_CLICKED("pay_for_trip_clicked"),
    REQUEST_INVOICE_CLICKED("request_invoice_clicked"),
    NEW_USER_LOGIN("new_user_login")
}
