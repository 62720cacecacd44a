/*
 * Repository for the subscriber details screen, inheriting everything from BaseRepo.
 */
package es.torsator.pidetaxi.screens.payments.user_payments.details

import es.torsator.pidetaxi.base.BaseRepo

class SubscriberDetailsRepo: BaseRepo() {

}
