/*
 * Repository with no members of its own; its behaviour comes from BaseRepo.
 */
package es.torsator.pidetaxi.screens.searchlocation.google.show

import es.torsator.pidetaxi.base.BaseRepo

class ShowLocationsRepo : BaseRepo() {
}
