package es.torsator.pidetaxi.screens.menu

import es.torsator.pidetaxi.base.BaseRepo

/**
 * Holds no calls yet.
 */
class MenuRepo : BaseRepo() {
    //donde se mandaran a llamar los llamados al servicio
}
