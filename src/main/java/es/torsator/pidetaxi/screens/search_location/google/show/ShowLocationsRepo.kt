/*
 * Empty subclass that gives the presenter a concrete BaseRepo type.
 */
package es.torsator.pidetaxi.screens.search_location.google.show

import es.torsator.pidetaxi.base.BaseRepo

class ShowLocationsRepo : BaseRepo() {
}
