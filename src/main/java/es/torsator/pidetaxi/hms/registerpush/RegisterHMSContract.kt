/*
 * Declares the view and presenter contract for HMS push registration; view callbacks default to
 * empty bodies, so a view overrides only the outcomes it handles.
 */
package es.torsator.pidetaxi.hms.registerpush

import android.content.Context

import es.torsator.pidetaxi.base.BaseView

interface RegisterHMSContract {

    interface View : BaseView {
        fun onRegisterHMSSuccess() {}
        fun onDeRegisterSuccess() {}
        fun onDeRegisterFail() {}
    }

    interface Presenter {
        fun deRegisterClientForHMS()
        fun isRegisteredForHMS(): Boolean
        fun saveRegisteredForHMS(registered: Boolean)
        fun registerClientForHMS(applicationContext: Context)
    }
}
