/*
 * Repository for the arrival screen that adds nothing to BaseRepo.
 */
package es.torsator.pidetaxi.screens.arrival

import es.torsator.pidetaxi.base.BaseRepo

class ArrivalRepo : BaseRepo() {}
