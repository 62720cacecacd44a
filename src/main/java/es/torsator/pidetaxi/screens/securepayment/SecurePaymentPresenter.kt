/*
 * The presenter only holds its repository and adds no methods of its own to the empty contract.
 */
package es.torsator.pidetaxi.screens.securepayment

import es.torsator.pidetaxi.base.BasePresenterImpl

class SecurePaymentPresenter : BasePresenterImpl<SecurePaymentContract.View, SecurePaymentRepo>(), SecurePaymentContract.Presenter {

    override var repository: SecurePaymentRepo = SecurePaymentRepo()

}
