/*
 * Repository for the details screen. It adds nothing to BaseRepo.
 */
package es.torsator.pidetaxi.screens.taxprofile.details

import es.torsator.pidetaxi.base.BaseRepo

class TaxProfileDetailsRepo : BaseRepo()
