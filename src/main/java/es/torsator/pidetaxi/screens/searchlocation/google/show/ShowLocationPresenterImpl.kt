/*
 * Presenter for the locations list; it only supplies a new ShowLocationsRepo as its repository.
 */
package es.torsator.pidetaxi.screens.searchlocation.google.show

import es.torsator.pidetaxi.base.BasePresenterImpl

class ShowLocationPresenterImpl : BasePresenterImpl<ShowLocationContract.View, ShowLocationsRepo>(), ShowLocationContract.Presenter {

    override var repository = ShowLocationsRepo()

}
