/*
 * Has no members; it only gives TrackingPresenter a BaseRepo subtype.
 */
package es.torsator.pidetaxi.screens.tracking

import es.torsator.pidetaxi.base.BaseRepo

class TrackingRepo : BaseRepo() {}
