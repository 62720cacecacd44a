/*
 * Declares Retrofit calls for the client's tax profiles: adding one, listing the client's own, and
 * deleting or looking up one by tax id. Delete and search build the same path from taxId and also
 * send country as a query parameter. Add and search return TaxData in a ResponseEntity, while
 * delete returns only a BaseResponse.
 */
package es.torsator.pidetaxi.network.apis

import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.entities.TaxData
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * No path has a leading slash, so each extends the base URL's path.
 */
interface TaxProfileApi {

    /**
     * addTaxProfile
     * Agregar datos fiscales
     */
    @POST("mobile/v1/client/taxProfiles")
    fun addTaxProfile(@Body taxData: TaxData): Observable<ResponseEntity<TaxData>>

    /**
     * deleteTaxProfile
     * Borrar datos fiscales
     */
    @DELETE("mobile/v1/client/taxProfiles/{taxId}")
    fun deleteTaxProfile(
            @Path("taxId") taxId: String,
            @Query("country") country: String
    ): Observable<BaseResponse>

    /**
     * getTaxProfileList
     * Obtener lista de datos fiscales del usuario
     */
    @GET("mobile/v1/client/taxProfiles")
    fun getTaxProfileList(): Observable<ResponseEntity<List<TaxData>>>

    /**
     * searchTaxProfile
     * Buscar datos fiscales publicos segun criterios
     */
    @GET("mobile/v1/client/taxProfiles/{taxId}/searchTaxData")
    fun searchTaxProfile(
            @Path("taxId") taxId: String,
            @Query("country") country: String
    ): Observable<ResponseEntity<TaxData>>

}
