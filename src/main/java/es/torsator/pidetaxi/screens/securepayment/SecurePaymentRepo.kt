/*
 * A repository with no members, used as the presenter's repository type.
 */
package es.torsator.pidetaxi.screens.securepayment

import es.torsator.pidetaxi.base.BaseRepo

class SecurePaymentRepo: BaseRepo() {

}
