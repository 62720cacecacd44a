package es.torsator.pidetaxi.utils.extensions

import android.util.Patterns

fun String.isValidEmail(): Boolean = Patterns.EMAIL_ADDRESS.matcher(this).matches()

/**
 * At least 8 characters, with at least one letter and one digit.
 */
fun String.isValidPassword(): Boolean = length >= 8 && any { it.isLetter() } && any { it.isDigit() }

/**
 * The PIN of a corporate (subscriber) account: 4 to 8 digits.
 */
fun String.isValidPIN(): Boolean = length in 4..8 && all { it.isDigit() }

/**
 * A name: letters, with spaces, apostrophes, dots and hyphens between them.
 */
fun String.isValidCharacters(): Boolean = isNotBlank() && all { it.isLetter() || it in " '.-" }

/**
 * 6 to 15 digits only: "612345678" passes, "+34612345678" and "612 345 678" fail.
 */
fun String.isValidMobileNumber(): Boolean = length in 6..15 && all { it.isDigit() }
