/*
 * Declares the view and presenter pair for fetching a company by coordinates and an optional
 * company id.
 */
package es.torsator.pidetaxi.modules.companies

import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.entities.CompanyResponse

interface CompaniesContract {

    interface View: BaseView {
        fun onGettingCompanySuccess(companyResponse: CompanyResponse)
    }

    interface Presenter {
        fun getCompany(latitude: Double, longitude: Double, companyId:String?)
    }
}
