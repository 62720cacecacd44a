/*
 * Declares no members, so instances hold no data of their own.
 */
package es.torsator.pidetaxi.entities

class GeoLocation
