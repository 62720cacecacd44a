/*
 * Defines an empty presenter class with no fields or methods.
 */
package es.torsator.pidetaxi.screens.profile.editprofile.languages

class LanguagesPresenter {
}
