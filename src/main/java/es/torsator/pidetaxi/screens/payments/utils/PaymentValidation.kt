/*
 * Checks card form fields by length alone, and empty input is always invalid.
 */
package es.torsator.pidetaxi.screens.payments.utils

object PaymentValidation {
    fun isValidCCNumber(ccNumber: String): Boolean {

        if (ccNumber.isNotEmpty()) {
            // Numbers starting with 34 or 37 need exactly 15 characters, and every other number
            // needs exactly 16.
            return if (ccNumber.startsWith("37") || ccNumber.startsWith("34")) {
                ccNumber.length == 15
            } else {
                ccNumber.length == 16
            }
        }

        return false
    }

    fun isValidCVV(cvv: String): Boolean {
        if (cvv.isNotEmpty()) {
            // There is no upper bound, so any value of three or more characters passes.
            return cvv.length >= 3
        }

        return false
    }

    fun isValidExpiryDate(expiryDate: String): Boolean {
        if (expiryDate.isNotEmpty()) {
            return expiryDate.length == 5
        }

        return false
    }
}
