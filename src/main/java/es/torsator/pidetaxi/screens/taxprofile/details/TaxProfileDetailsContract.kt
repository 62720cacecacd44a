/*
 * Declares the view and presenter roles for the details screen. Neither adds members.
 */
package es.torsator.pidetaxi.screens.taxprofile.details

import es.torsator.pidetaxi.base.BaseView

interface TaxProfileDetailsContract {

    interface View : BaseView

    interface Presenter
}
