package es.torsator.pidetaxi.screens.trips.listing.host

import es.torsator.pidetaxi.base.BaseRepo

/**
 * Repository for the Trips host screen. It has no operations of its own.
 */
class TripsActivityRepo : BaseRepo()
