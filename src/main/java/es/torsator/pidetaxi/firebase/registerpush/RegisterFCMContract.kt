/*
 * Declares the view and presenter roles for push registration; view callbacks default to empty
 * bodies, so a view overrides only the outcomes it handles.
 */
package es.torsator.pidetaxi.firebase.registerpush

import android.content.Context

import es.torsator.pidetaxi.base.BaseView

interface RegisterFCMContract {

    interface View : BaseView {

        fun onRegisterFCMSuccess() {}

        fun onDeRegisterFail() {}

        fun onDeRegisterSuccess() {}

    }

    interface Presenter {

        fun saveRegisteredForFCM(registered: Boolean)

        fun isRegisteredForFCM(): Boolean

        fun registerClientForFCM(applicationContext: Context)

        fun deRegisterClientForFCM()

    }

}
