/*
 * Declares the trip calls: fare estimates, creating, editing and cancelling a trip, applying a
 * voucher, invoicing, paying, rating, and paged listings. Each returns a cold RxJava Observable
 * that sends its request only when subscribed. Paths mix the trips/v1 and mobile/v1 prefixes, and
 * the same trip id is passed to both groups.
 */
package es.torsator.pidetaxi.network.apis

import es.torsator.pidetaxi.entities.ApplyVoucherRequest
import es.torsator.pidetaxi.entities.ApplyVoucherResponse
import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.CancelationPolicyResponse
import es.torsator.pidetaxi.entities.CreateInvoiceRequest
import es.torsator.pidetaxi.entities.CreateInvoiceResponse
import es.torsator.pidetaxi.entities.CreateTripRequest
import es.torsator.pidetaxi.entities.EstimateRequest
import es.torsator.pidetaxi.entities.ListBaseResponse
import es.torsator.pidetaxi.entities.PayResponse
import es.torsator.pidetaxi.entities.PayTripInvoiceRequest
import es.torsator.pidetaxi.entities.PriceTypeEstimateRequest
import es.torsator.pidetaxi.entities.PriceTypeEstimateResponse
import es.torsator.pidetaxi.entities.RateRequest
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.entities.TaxiMeterEstimateResponse
import es.torsator.pidetaxi.entities.Trip
import es.torsator.pidetaxi.entities.TripDetails
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface TripsApi {

    /**
     * There are two estimate kinds: estimate returns a TaxiMeterEstimateResponse, while
     * priceTypeEstimate posts to trips/v1/trips/fixed with its own request type.
     */
    @POST("trips/v1/trips/estimate")
    fun estimate(@Body estimateRequest: EstimateRequest): Observable<ResponseEntity<TaxiMeterEstimateResponse>>

    @POST("trips/v1/trips/fixed")
    fun priceTypeEstimate(@Body estimateRequest: PriceTypeEstimateRequest): Observable<ResponseEntity<PriceTypeEstimateResponse>>

    /**
     * Cancelling is a DELETE on the trip resource, the same path that getTripDetails reads with
     * GET.
     */
    @DELETE("trips/v1/trips/{tripId}")
    fun cancelTrip(@Path("tripId") tripId: String): Observable<BaseResponse>

    @GET("trips/v1/trips/{tripId}/cancellationFee")
    fun getCancelationPolicy(@Path("tripId") tripId: String): Observable<ResponseEntity<CancelationPolicyResponse>>

    /**
     * createTrip and editTrip send the same CreateTripRequest body. Create uses POST on the
     * collection and edit uses PUT on the trip's own path; both get a String payload in the
     * ResponseEntity.
     */
    @POST("mobile/v1/trips")
    fun createTrip(@Body createTripRequest: CreateTripRequest): Observable<ResponseEntity<String>>

    @PUT("mobile/v1/trips/{tripId}")
    fun editTrip(@Path("tripId") tripId: String,
                 @Body createTripRequest: CreateTripRequest): Observable<ResponseEntity<String>>

    /**
     * The voucher, invoice and pay calls all target mobile/v1/trips/{tripId}, so each needs the id
     * of an existing trip.
     */
    @POST("mobile/v1/trips/{tripId}/applyVoucher")
    fun applyVoucher(
        @Path("tripId") tripId: String,
        @Body applyVoucherRequest: ApplyVoucherRequest
    ): Observable<ResponseEntity<ApplyVoucherResponse>>

    @POST("mobile/v1/trips/{tripId}/invoices")
    fun createInvoice(
        @Path("tripId") tripId: String,
        @Body createInvoiceRequest: CreateInvoiceRequest
    ): Observable<ResponseEntity<CreateInvoiceResponse>>

    @POST("mobile/v1/trips/{tripId}/pay")
    fun payTrip(
        @Path("tripId") tripId: String,
        @Body payTripRequest: PayTripInvoiceRequest
    ): Observable<ResponseEntity<PayResponse>>

    /**
     * Rating uses PUT on trips/v1 and returns only a BaseResponse.
     */
    @PUT("trips/v1/trips/{tripId}/rate")
    fun rateTrip(
        @Path("tripId") tripId: String,
        @Body rateRequest: RateRequest
    ): Observable<BaseResponse>

    /**
     * The three listings share one shape: a pageNumber query and a ResponseEntity of
     * ListBaseResponse holding a List of Trip. Only the literal path segment differs.
     */
    @GET("trips/v1/trips/history")
    fun getHistoryTrips(@Query("pageNumber") page: Int): Observable<ResponseEntity<ListBaseResponse<List<Trip>>>>

    @GET("trips/v1/trips/scheduled")
    fun getScheduledTrips(@Query("pageNumber") page: Int): Observable<ResponseEntity<ListBaseResponse<List<Trip>>>>

    @GET("trips/v1/trips/in-progress")
    fun getInProgressTrips(@Query("pageNumber") page: Int): Observable<ResponseEntity<ListBaseResponse<List<Trip>>>>

    @GET("trips/v1/trips/{tripId}")
    fun getTripDetails(@Path("tripId") tripId: String): Observable<ResponseEntity<TripDetails>>

}
