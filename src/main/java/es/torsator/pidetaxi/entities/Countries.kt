/*
 * Wraps a mutable list of Country entries in one object.
 */
package es.torsator.pidetaxi.entities

import java.util.ArrayList

data class Countries(var countries: ArrayList<Country>)
