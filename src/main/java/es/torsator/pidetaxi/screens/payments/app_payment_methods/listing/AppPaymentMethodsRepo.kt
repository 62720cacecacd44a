/*
 * Repository type for this screen's presenter, adding nothing to BaseRepo.
 */
package es.torsator.pidetaxi.screens.payments.app_payment_methods.listing

import es.torsator.pidetaxi.base.BaseRepo

class AppPaymentMethodsRepo : BaseRepo()
