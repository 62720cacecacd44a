package es.torsator.pidetaxi.network.apis

import es.torsator.pidetaxi.entities.CompaniesResponse
import es.torsator.pidetaxi.entities.CompanyResponse
import es.torsator.pidetaxi.entities.ResponseEntity
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Coordinates go as query parameters, so each call is a plain GET that the server can answer per
 * location.
 */
interface CompanyApi {

    /**
     * The leading slash makes Retrofit resolve this against the host root, dropping any path
     * segment of the base URL.
     */
    @GET("/mobile/v1/companies/coords")
    fun getCompanies(
            @Query("lat") latitude: Double,
            @Query("long") longitude: Double,
            @Query("onlyWithActiveSubscribers") onlyWithActiveSubscribers: Boolean = false,
            @Query("taxiOnTheFly") taxiOnTheFly: Boolean = false
    ): Observable<ResponseEntity<CompaniesResponse>>

    /**
     * getCompany
     * Consulta los datos de una Taxi Company para esa coordenada reviando la existencia de compañías cercanas con el Ante ID definido
     */
    @GET("/mobile/v1/company/coords")
    fun getCompany(
            @Query("lat") latitude: Double,
            @Query("long") longitude: Double,
            @Query("companyId") companyId: String?
    ): Observable<ResponseEntity<CompanyResponse>>

}
