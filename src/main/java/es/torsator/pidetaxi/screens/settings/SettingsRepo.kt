/*
 * Repository for the settings screen that adds nothing to BaseRepo.
 */
package es.torsator.pidetaxi.screens.settings

import es.torsator.pidetaxi.base.BaseRepo

class SettingsRepo: BaseRepo() {
}
