/*
 * Holds the `type` strings of the unregistered activities in one array.
 */
package es.torsator.pidetaxi.enums

object UnregisteredActivites{
    /**
     * This array is written out by hand, so a new UnRegisteredActivities constant appears here
     * only if it is also added below.
     */
    var arrayOfUnRegisteredActivities = arrayOf(
            UnRegisteredActivities.SPLASH_ACTIVITY.type,
            UnRegisteredActivities.LOGIN_ACTIVITY.type,
            UnRegisteredActivities.REGISTER_ACTIVITY.type,
            UnRegisteredActivities.RESET_PASSWORD_ACTIVITY.type,
            UnRegisteredActivities.EMAIL_ACTIVITY.type,
            UnRegisteredActivities.EMAIL_ACTIVATION_ACTIVITY.type,
            UnRegisteredActivities.SMS_ACTIVATION_ACTIVITY.type)
}
