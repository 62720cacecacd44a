/*
 * Response carrying a token id and a list of links.
 */
package es.torsator.pidetaxi.entities

data class InitAddPayPalResponse(
    val links: List<Link>,
    val token_id: String
)
