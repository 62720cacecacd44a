/*
 * Repository for the profile screen; all its behaviour comes from BaseRepo.
 */
package es.torsator.pidetaxi.screens.profile

import es.torsator.pidetaxi.base.BaseRepo

class ProfileRepo : BaseRepo()
