/*
 * Declares the empty view and presenter types that link the fragment to its presenter.
 */
package es.torsator.pidetaxi.screens.search_location.google.show

import es.torsator.pidetaxi.base.BasePresenter
import es.torsator.pidetaxi.base.BaseView

interface ShowLocationContract {

    interface Presenter: BasePresenter<View>

    interface View: BaseView
}
