/*
 * Wraps the tax-profile endpoints in a singleton whose four methods each fetch a TaxProfileApi
 * implementation through the inherited secureRequest and forward their arguments unchanged.
 */
package es.torsator.pidetaxi.network.manager

import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.entities.TaxData
import es.torsator.pidetaxi.network.apis.TaxProfileApi

import io.reactivex.Observable

object TaxProfileApiManager : ApiManager() {

    private const val TAX_PROFILE_BASE_API = "mobile/v1/client/taxProfiles"
    /**
     * LIST and ADD resolve to the same path, so the two calls differ only in how TaxProfileApi
     * declares them.
     */
    const val LIST: String = TAX_PROFILE_BASE_API
    const val DELETE: String = "$TAX_PROFILE_BASE_API/{taxId}"
    const val SEARCH: String = "$TAX_PROFILE_BASE_API/{taxId}/searchTaxData"
    const val ADD: String = TAX_PROFILE_BASE_API

    fun getTaxProfileList(): Observable<ResponseEntity<List<TaxData>>> {
        return secureRequest(TaxProfileApi::class.java).getTaxProfileList()
    }

    fun addTaxProfile(taxData: TaxData): Observable<ResponseEntity<TaxData>> {
        return secureRequest(TaxProfileApi::class.java).addTaxProfile(taxData)
    }

    /**
     * Unlike the other three methods, this one returns a bare BaseResponse rather than one wrapped
     * in ResponseEntity; country is not part of the DELETE path template.
     */
    fun deleteTaxProfile(taxId: String, country: String): Observable<BaseResponse> {
        return secureRequest(TaxProfileApi::class.java).deleteTaxProfile(taxId, country)
    }

    fun searchTaxProfile(taxId: String, country: String): Observable<ResponseEntity<TaxData>> {
        return secureRequest(TaxProfileApi::class.java).searchTaxProfile(taxId, country)
    }

}
