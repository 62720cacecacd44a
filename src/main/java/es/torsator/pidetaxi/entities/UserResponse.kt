/*
 * Reply that wraps a single, non-null User under the property user.
 */
package es.torsator.pidetaxi.entities

data class UserResponse(
    var user: User
)
