/*
 * Looks up one company or a list of companies near given coordinates through the authenticated
 * client.
 */
package es.torsator.pidetaxi.network.manager

import es.torsator.pidetaxi.entities.CompaniesResponse
import es.torsator.pidetaxi.entities.CompanyResponse
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.network.apis.CompanyApi
import io.reactivex.Observable

object CompanyApiManager : ApiManager() {
    /**
     * Unlike the other paths here, these start with a slash, which Retrofit resolves from the host
     * root, dropping any path in the base URL.
     */
    const val GET_COMPANY = "/mobile/v1/company/coords"
    const val GET_COMPANIES = "/mobile/v1/companies/coords"
    private const val COMPANY_BASE_API = "mobile/v1"

    fun getCompany(latitude: Double, longitude: Double, companyId: String?): Observable<ResponseEntity<CompanyResponse>> {
        return secureRequest(CompanyApi::class.java).getCompany(latitude, longitude, companyId)
    }

    /**
     * Both filters default to false when callers leave them out.
     */
    fun getCompanies(
        latitude: Double,
        longitude: Double,
        onlyWithActiveSubscribers: Boolean = false,
        taxiOnTheFly: Boolean = false
    ): Observable<ResponseEntity<CompaniesResponse>> {
        return secureRequest(CompanyApi::class.java).getCompanies(
            latitude,
            longitude,
            onlyWithActiveSubscribers,
            taxiOnTheFly
        )
    }
}
