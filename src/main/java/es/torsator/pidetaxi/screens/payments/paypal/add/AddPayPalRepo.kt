/*
 * Repository with no members beyond those of its base class.
 */
package es.torsator.pidetaxi.screens.payments.paypal.add

import es.torsator.pidetaxi.base.BaseRepo

class AddPayPalRepo: BaseRepo() {

}
