/*
 * Response body for an email check: validity flag, activation method text and numeric user status.
 */
package es.torsator.pidetaxi.entities

data class VerifyEmailResponse(
        val valid: Boolean,
        val applicationActivationMethod: String,
        val userStatus: Int
)
