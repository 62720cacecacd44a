/*
 * Repository for the subscriber accounts screen that adds nothing to BaseRepo.
 */
package es.torsator.pidetaxi.screens.subscriber.accounts

import es.torsator.pidetaxi.base.BaseRepo

class SubscriberAccountsRepo : BaseRepo()
