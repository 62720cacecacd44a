package es.torsator.pidetaxi.utils

/*
 * SplashActivity: Actividad principal.
 * LoginActivity: Actividad de inicio de sesión.
 * RegisterActivity: Actividad de registrar nuevo usuario.
 * ResetPasswordActivity: Actividad para restaurar la contraseña.
 * EmailActivity: Actividad que muestra un email para activar mediante lick.
 * EmailActivationActivity: Actividad que debe abrir cuando se clikea el email.
 * SMSActivationActivity: Actividad para activar mediante clave SMS.
 */

enum class UnRegisteredActivities(var type: String) {
    /**
     * Each type string is the simple class name of the matching screen, so names must stay in step
     * if a screen class is renamed.
     */
    SPLASH_ACTIVITY("SplashActivity"),
    LOGIN_ACTIVITY("LoginActivity"),
    REGISTER_ACTIVITY("RegisterActivity"),
    RESET_PASSWORD_ACTIVITY("ResetPasswordActivity"),
    EMAIL_ACTIVITY("EmailActivity"),
    EMAIL_ACTIVATION_ACTIVITY("EmailActivationActivity"),
    SMS_ACTIVATION_ACTIVITY("SMSActivationActivity")
 }
