/*
 * Groups four required string settings for card payment, including a password, with no defaults.
 */
package es.torsator.pidetaxi.entities

data class CreditCardConfig(var environment: String,
                            var clientCode: String,
                            var terminalNumber: String,
                            var password: String)
