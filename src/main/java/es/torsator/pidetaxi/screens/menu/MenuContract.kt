/*
 * Names the menu screen's view and presenter roles; neither adds methods beyond BaseView.
 */
package es.torsator.pidetaxi.screens.menu

import es.torsator.pidetaxi.base.BaseView

interface MenuContract {
    interface View : BaseView {

    }

    interface Presenter {

    }
}
