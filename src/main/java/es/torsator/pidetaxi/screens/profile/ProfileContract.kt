/*
 * Declares the profile screen's view and presenter contracts; neither adds any members.
 */
package es.torsator.pidetaxi.screens.profile

import es.torsator.pidetaxi.base.BaseView

interface ProfileContract {

    interface View : BaseView

    interface Presenter

}
