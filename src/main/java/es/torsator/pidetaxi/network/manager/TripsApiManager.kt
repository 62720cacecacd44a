/*
 * Gathers the trip operations behind one singleton: creation, editing, cancellation, rating,
 * invoicing, payment, vouchers, paged listings and fare estimates. Each method obtains a TripsApi
 * implementation from the inherited secureRequest and forwards its arguments without change, and
 * this object does no validation or scheduling of its own. The paths come from two prefixes. Some
 * are built on the private trips/v1/trips base, and the rest are written out in full under
 * mobile/v1/trips.
 */
package es.torsator.pidetaxi.network.manager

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
import es.torsator.pidetaxi.network.apis.TripsApi

import io.reactivex.Observable

object TripsApiManager : ApiManager() {

    /**
     * Only some constants reuse this base; for example, TRIPS_HISTORY resolves to
     * trips/v1/trips/history. CREATE, EDIT, CREATE_INVOICE, PAY and APPLY_VOUCHER spell out the
     * mobile/v1/trips prefix instead.
     */
    private const val TRIPS_BASE_API = "trips/v1/trips"
    const val CREATE = "mobile/v1/trips"
    /**
     * CANCEL and TRIP_DETAILS resolve to the identical template trips/v1/trips/{tripId}; the
     * {tripId} placeholder is meant to be filled per call.
     */
    const val CANCEL = "$TRIPS_BASE_API/{tripId}"
    const val CANCELATION_POLICY = "$TRIPS_BASE_API/{tripId}/cancellationFee"
    const val EDIT = "mobile/v1/trips/{tripId}"
    const val RATE =  "$TRIPS_BASE_API/{tripId}/rate"
    const val TRIP_DETAILS = "$TRIPS_BASE_API/{tripId}"
    const val CREATE_INVOICE = "mobile/v1/trips/{tripId}/invoices"
    const val PAY = "mobile/v1/trips/{tripId}/pay"
    const val APPLY_VOUCHER = "mobile/v1/trips/{tripId}/applyVoucher"
    const val TRIPS_HISTORY = "$TRIPS_BASE_API/history"
    const val TRIPS_SCHEDULED = "$TRIPS_BASE_API/scheduled"
    const val TRIPS_IN_PROGRESS = "$TRIPS_BASE_API/in-progress"
    const val ESTIMATE = "$TRIPS_BASE_API/estimate"
    const val FIXED_PRICE_ESTIMATE = "$TRIPS_BASE_API/fixed"

    fun createTrip(createTripRequest: CreateTripRequest): Observable<ResponseEntity<String>> {
        return secureRequest(TripsApi::class.java).createTrip(createTripRequest)
    }

    fun cancelTrip(tripId: String): Observable<BaseResponse> {
        return secureRequest(TripsApi::class.java).cancelTrip(tripId)
    }

    fun getCancelationPolicy(tripId: String): Observable<ResponseEntity<CancelationPolicyResponse>> {
        return secureRequest(TripsApi::class.java).getCancelationPolicy(tripId)
    }

    /**
     * Takes the same CreateTripRequest body as createTrip and yields the same
     * ResponseEntity<String> type, but targets an existing trip by tripId.
     */
    fun editTrip(tripId: String, createTripRequest: CreateTripRequest): Observable<ResponseEntity<String>> {
        return secureRequest(TripsApi::class.java).editTrip(tripId, createTripRequest)
    }

    fun getTripDetails(tripId: String): Observable<ResponseEntity<TripDetails>> {
        return secureRequest(TripsApi::class.java).getTripDetails(tripId)
    }

    /**
     * cancelTrip and this method return a bare BaseResponse rather than a ResponseEntity wrapper,
     * so callers read their result differently from the other trip calls.
     */
    fun rateTrip(tripId: String, rateRequest: RateRequest): Observable<BaseResponse> {
        return secureRequest(TripsApi::class.java).rateTrip(tripId, rateRequest)
    }

    fun createInvoice(tripId: String, createInvoiceRequest: CreateInvoiceRequest): Observable<ResponseEntity<CreateInvoiceResponse>>{
        return secureRequest(TripsApi::class.java).createInvoice(tripId, createInvoiceRequest)
    }

    /**
     * The page number is forwarded as given: this object sets no lower bound and does not check it
     * against a total. The same holds for the scheduled and in-progress listings below.
     */
    fun getHistoryTrips(page: Int): Observable<ResponseEntity<ListBaseResponse<List<Trip>>>> {
        return secureRequest(TripsApi::class.java).getHistoryTrips(page)
    }

    fun getScheduledTrips(page: Int): Observable<ResponseEntity<ListBaseResponse<List<Trip>>>> {
        return secureRequest(TripsApi::class.java).getScheduledTrips(page)
    }

    fun getInProgressTrips(page: Int): Observable<ResponseEntity<ListBaseResponse<List<Trip>>>> {
        return secureRequest(TripsApi::class.java).getInProgressTrips(page)
    }

    fun payTrip(tripId: String, payTripRequest: PayTripInvoiceRequest): Observable<ResponseEntity<PayResponse>> {
        return secureRequest(TripsApi::class.java).payTrip(tripId, payTripRequest)
    }

    fun applyVoucher(tripId: String, applyVoucherRequest: ApplyVoucherRequest): Observable<ResponseEntity<ApplyVoucherResponse>> {
        return secureRequest(TripsApi::class.java).applyVoucher(tripId, applyVoucherRequest)
    }

    /**
     * The two estimate calls take different request types and return different response types:
     * TaxiMeterEstimateResponse here and PriceTypeEstimateResponse below.
     */
    fun estimate(estimateRequest: EstimateRequest): Observable<ResponseEntity<TaxiMeterEstimateResponse>> {
        return secureRequest(TripsApi::class.java).estimate(estimateRequest)
    }

    fun priceTypeEstimate(estimateRequest: PriceTypeEstimateRequest): Observable<ResponseEntity<PriceTypeEstimateResponse>> {
        return secureRequest(TripsApi::class.java).priceTypeEstimate(estimateRequest)
    }

}
