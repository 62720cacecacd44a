/*
 * Declares a class with no members or constructor parameters.
 */
package es.torsator.pidetaxi.screens.taxi_on_the_fly.subscribers_bottom_sheet

class TOTFSubscribersPresenter
