/*
 * Carries the current password, the new password and its confirmation as three strings.
 */
package es.torsator.pidetaxi.entities

data class ChangePasswordRequest(
    var currentPassword: String,
    var newPassword: String,
    var confirmPassword: String
)
