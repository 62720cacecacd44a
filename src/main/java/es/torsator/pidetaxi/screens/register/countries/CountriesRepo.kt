/*
 * Has no members of its own; it only fills CountriesPresenter's repository type parameter.
 */
package es.torsator.pidetaxi.screens.register.countries

import es.torsator.pidetaxi.base.BaseRepo

class CountriesRepo : BaseRepo()
