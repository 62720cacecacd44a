/*
 * Declares a class with no constructor parameters, body or members.
 */
package es.torsator.pidetaxi.screens.taxiontheFly.subscribers_bottom_sheet

class TOTFSubscribersPresenter
