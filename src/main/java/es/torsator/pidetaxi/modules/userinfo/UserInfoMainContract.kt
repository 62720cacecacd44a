/*
 * Extends the general user-info contract with an error callback for failed fetches.
 */
package es.torsator.pidetaxi.modules.userinfo

interface UserInfoMainContract {
    interface Presenter : UserInfoGeneralContract.Presenter
    interface View : UserInfoGeneralContract.View {
        fun onGettingUserInfoError()
    }
}
