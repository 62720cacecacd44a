/*
 * Declares the view and presenter pair for requesting an invoice for a trip, optionally with tax
 * data.
 */
package es.torsator.pidetaxi.modules.createinvoice

import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.entities.TaxData

interface CreateInvoiceContract {

    interface View: BaseView {
        fun onCreatingInvoiceSuccess(serviceId: String?)
    }

    interface Presenter {
        fun createInvoice(tripId: String, taxData: TaxData?)
    }
}
