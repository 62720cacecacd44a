/*
 * Account state as an integer code: 0 inactive, 1 active.
 */
package es.torsator.pidetaxi.enums

enum class UserStatus(val value: Int) {
    IN_ACTIVE(0),
    ACTIVE(1)
}
