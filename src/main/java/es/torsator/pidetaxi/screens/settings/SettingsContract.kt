/*
 * Pairs an empty presenter role with a view role that adds nothing to BaseView.
 */
package es.torsator.pidetaxi.screens.settings

import es.torsator.pidetaxi.base.BaseView

interface SettingsContract {
    interface Presenter
    interface View : BaseView
}
