/*
 * Binds the view and presenter types for the locations list; neither adds members to its base.
 */
package es.torsator.pidetaxi.screens.searchlocation.google.show

import es.torsator.pidetaxi.base.BasePresenter
import es.torsator.pidetaxi.base.BaseView

interface ShowLocationContract {

    interface View : BaseView

    interface Presenter : BasePresenter<View>
}
