/*
 * Presenter for the profile screen; it only supplies a ProfileRepo as its repository and adds
 * nothing else.
 */
package es.torsator.pidetaxi.screens.profile

import es.torsator.pidetaxi.base.BasePresenterImpl

class ProfilePresenter : BasePresenterImpl<ProfileContract.View, ProfileRepo>(),
    ProfileContract.Presenter {
    override var repository = ProfileRepo()
}
