/*
 * Connects the base presenter to a new ShowLocationsRepo and adds no behaviour of its own.
 */
package es.torsator.pidetaxi.screens.search_location.google.show

import es.torsator.pidetaxi.base.BasePresenterImpl

class ShowLocationPresenterImpl :
    BasePresenterImpl<ShowLocationContract.View, ShowLocationsRepo>(), ShowLocationContract.Presenter {

    override var repository: ShowLocationsRepo = ShowLocationsRepo()
}
