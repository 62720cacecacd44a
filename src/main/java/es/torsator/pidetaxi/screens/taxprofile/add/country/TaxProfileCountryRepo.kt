/*
 * An empty repository that TaxProfileCountryPresenter creates as its repository.
 */
package es.torsator.pidetaxi.screens.taxprofile.add.country

import es.torsator.pidetaxi.base.BaseRepo

class TaxProfileCountryRepo : BaseRepo() {
}
