/*
 * Activity class names stored as plain strings in `type`, for example "SMSActivationActivity", not
 * class references.
 */
package es.torsator.pidetaxi.enums

enum class UnRegisteredActivities(var type: String) {
    SPLASH_ACTIVITY("SplashActivity"),
    LOGIN_ACTIVITY("LoginActivity"),
    REGISTER_ACTIVITY("RegisterActivity"),
    RESET_PASSWORD_ACTIVITY("ResetPasswordActivity"),
    EMAIL_ACTIVITY("EmailActivity"),
    EMAIL_ACTIVATION_ACTIVITY("EmailActivationActivity"),
    SMS_ACTIVATION_ACTIVITY("SMSActivationActivity")
}
