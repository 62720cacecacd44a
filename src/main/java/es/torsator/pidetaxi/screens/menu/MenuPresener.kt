/*
 * Menu presenter that gives BasePresenterImpl a fresh MenuRepo as its repository.
 */
package es.torsator.pidetaxi.screens.menu

import es.torsator.pidetaxi.base.BasePresenterImpl

class MenuPresener : BasePresenterImpl<MenuContract.View,MenuRepo>(), MenuContract.Presenter {
    override var repository: MenuRepo = MenuRepo()

}
