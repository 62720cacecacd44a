/*
 * Presenter for the settings screen that only supplies a SettingsRepo as its repository and
 * declares no behaviour of its own.
 */
package es.torsator.pidetaxi.screens.settings

import es.torsator.pidetaxi.base.BasePresenterImpl

class SettingsPresenter: BasePresenterImpl<SettingsContract.View, SettingsRepo>(), SettingsContract.Presenter {

    override var repository: SettingsRepo = SettingsRepo()
}
