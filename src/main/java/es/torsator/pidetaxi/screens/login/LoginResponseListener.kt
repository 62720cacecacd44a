/*
 * Extends ResultListener for results whose type is LoginResponse or a subtype, adding separate
 * callbacks for an invalid email, an invalid password and the server being down.
 */
package es.torsator.pidetaxi.screens.login

import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.LoginResponse

interface LoginResponseListener<T : LoginResponse> : ResultListener<T> {

    fun onInvalidEmail()
    fun onInvalidPassword()
    fun onServerDown()
}
