/*
 * Collects the type string of all seven UnRegisteredActivities entries into one array, in
 * declaration order.
 */
package es.torsator.pidetaxi.utils

import es.torsator.pidetaxi.utils.UnRegisteredActivities.*

object UnregisteredActivites {
    var arrayOfUnRegisteredActivities = arrayOf(
        SPLASH_ACTIVITY.type,
        LOGIN_ACTIVITY.type,
        REGISTER_ACTIVITY.type,
        RESET_PASSWORD_ACTIVITY.type,
        EMAIL_ACTIVITY.type,
        EMAIL_ACTIVATION_ACTIVITY.type,
        SMS_ACTIVATION_ACTIVITY.type
    )
}
