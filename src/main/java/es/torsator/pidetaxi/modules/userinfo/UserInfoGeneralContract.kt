/*
 * Declares a request for the current user's info and the view callback that receives the response.
 */
package es.torsator.pidetaxi.modules.userinfo

import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.entities.UserResponse

interface UserInfoGeneralContract {
    interface Presenter {
        fun getUserInfo()
    }

    interface View : BaseView {
        fun onGettingUserInfoSuccess(userResponse: UserResponse)
    }
}
