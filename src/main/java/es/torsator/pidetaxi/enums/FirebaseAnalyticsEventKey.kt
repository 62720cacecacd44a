/*
 * Analytics event names. Each `key` holds the snake_case string; read `key`, not `name`, because
 * `name` gives "EVENT_LOGIN_FAILURE" instead of "login_failure".
 */
package es.torsator.pidetaxi.enums

enum class FirebaseAnalyticsEventKey(var key: String){
    EVENT_LOGIN_FAILURE("login_failure"),
    EVENT_TRIP_BOOKING("trip_booking"),
    EVENT_GO_AGAIN("go_again"),
    EVENT_TRIP_CANCEL("trip_cancel"),
    EVENT_TRIP_NOT_CONFIRMED("trip_not_confirmed"),
    EVENT_FAVORITE_ADD("favorite_add"),
    EVENT_COMPANY_CALL("company_call_button"),
    EVENT_ADDING_CREDIT_CARD("add_credit_card"),
    EVENT_PAYING("pay_for_trip"),
    EVENT_REQUEST_INVOICE("request_invoice")
}
