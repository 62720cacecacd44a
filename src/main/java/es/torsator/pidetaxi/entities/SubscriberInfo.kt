/*
 * Groups a subscriber's id, name and credentials with nullable rules and cost centers.
 */
package es.torsator.pidetaxi.entities

data class SubscriberInfo(var _id: String, var name: String, var credentials: SubscriberCredentials, var rules: SubscriberRules?, var costCenters: MutableList<SubscriberCostCenter>?)
