/*
 * Wraps the trip, vehicle and app-settings network calls for the main screen. Each public method
 * builds a request or passes its arguments to an API manager, hands that call to the inherited
 * loadNetwork with a ResponseCallback, and turns the callback into calls on the caller's
 * ResultListener. On success the response entity is unwrapped and passed to onSuccess. A missing
 * entity becomes onError with a new BusinessError, and a failure is passed on unchanged. The class
 * declares no state of its own beyond the log tag, so its methods can be called in any order.
 */
package es.torsator.pidetaxi.screens.main

import android.util.Log

import es.torsator.pidetaxi.base.BaseRepo
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResponseCallback
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.Address
import es.torsator.pidetaxi.entities.AppSettingsResponse
import es.torsator.pidetaxi.entities.CreateTripRequest
import es.torsator.pidetaxi.entities.EstimateRequest
import es.torsator.pidetaxi.entities.Preference
import es.torsator.pidetaxi.entities.PriceTypeEstimateRequest
import es.torsator.pidetaxi.entities.PriceTypeEstimateResponse
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.entities.SubscriberConfig
import es.torsator.pidetaxi.entities.TaxiMeterEstimateResponse
import es.torsator.pidetaxi.entities.VehicleResponse
import es.torsator.pidetaxi.network.manager.AppSettingsApiManager
import es.torsator.pidetaxi.network.manager.TripsApiManager
import es.torsator.pidetaxi.network.manager.VehiclesApiManager

class MainRepo : BaseRepo() {

    /**
     * Tag used by every Log.d call in this class.
     */
    private val TAG = "MainRepo"

    /**
     * Sends the request unchanged, and the listener receives the String entity of the response.
     */
    fun createTrip(createTripRequest: CreateTripRequest, resultListener: ResultListener<String>) {
        // If the response carries no entity, onError of the listener is called.
        loadNetwork(TripsApiManager.createTrip(createTripRequest), object : ResponseCallback<ResponseEntity<String>>() {
            override fun onSuccess(data: ResponseEntity<String>) {
                data.entity?.let {
                    resultListener.onSuccess(it)
                } ?: resultListener.onError(BusinessError())
            }

            // Forwards the BusinessError from loadNetwork as it is, keeping its code and message.
            override fun onFailed(businessError: BusinessError) {
                resultListener.onError(businessError)
            }
        })
    }

    /**
     * Builds an EstimateRequest from the arguments; the other fields of the request keep whatever
     * values EstimateRequest gives them.
     */
    fun estimate(pickupAddress: Address,
                 destinationAddress: Address,
                 companyId: String,
                 pickupDate: String,
                 resultListener: ResultListener<TaxiMeterEstimateResponse>) {
        val estimateRequest = EstimateRequest()
        estimateRequest.pickupAddress = pickupAddress
        estimateRequest.destinationAddress = destinationAddress
        estimateRequest.companyId = companyId
        // An empty pickupDate is never copied, so the field keeps its value from EstimateRequest;
        // for example, "" leaves it untouched, while any non-empty text is set.
        if (pickupDate.isNotEmpty()) estimateRequest.pickupDate = pickupDate
        loadNetwork(TripsApiManager.estimate(estimateRequest),
                object : ResponseCallback<ResponseEntity<TaxiMeterEstimateResponse>>() {
                    override fun onSuccess(data: ResponseEntity<TaxiMeterEstimateResponse>) {
                        // A null entity reaches onError, just as in createTrip.
                        data.entity?.let {
                            resultListener.onSuccess(it)
                        } ?: resultListener.onError(BusinessError())
                    }

                    // A failure skips the entity check and reaches the listener with the original
                    // error.
                    override fun onFailed(businessError: BusinessError) {
                        resultListener.onError(businessError)
                    }
                })
    }
    
    /**
     * Copies each argument onto a PriceTypeEstimateRequest. Nullable arguments are assigned even
     * when null, so those fields become null. pickupDate is the only argument that is
     * conditionally skipped.
     */
    fun priceTypeEstimate(pickupAddress: Address,
                          destinationAddress: Address,
                          companyId: String,
                          pickupDate: String,
                          numberOfBags: Int?,
                          numberOfPassengers: Int?,
                          bookingType: Int,
                          bookingDate: Long?,
                          userTimestamp: String?,
                          agreedPriceType: String?,
                          includesTolls: Boolean?,
                          paymentMethod: String?,
                          subscriberConfig: SubscriberConfig?,
                          subscriberId: String?,
                          subscriberUserId: String?,
                          vehiclePreferences: List<Preference>?,
                          driverPreferences: List<Preference>?,
                          resultListener: ResultListener<PriceTypeEstimateResponse>) {
        Log.d(TAG, ">>> priceTypeEstimate create!")
        // A new request object is built on each call, so nothing carries over from an earlier
        // estimate.
        val priceTypeEstimateRequest = PriceTypeEstimateRequest()
        priceTypeEstimateRequest.pickupAddress = pickupAddress
        priceTypeEstimateRequest.destinationAddress = destinationAddress
        priceTypeEstimateRequest.numberOfPassengers = numberOfPassengers
        priceTypeEstimateRequest.numberOfBags = numberOfBags
        priceTypeEstimateRequest.companyId = companyId
        priceTypeEstimateRequest.bookingType = bookingType
        priceTypeEstimateRequest.bookingDate = bookingDate
        priceTypeEstimateRequest.userTimestamp = userTimestamp
        priceTypeEstimateRequest.agreedPriceType = agreedPriceType
        priceTypeEstimateRequest.includesTolls = includesTolls
        // Same rule as in estimate: an empty pickupDate leaves the field as
        // PriceTypeEstimateRequest set it.
        if (pickupDate.isNotEmpty()) priceTypeEstimateRequest.pickupDate = pickupDate
        priceTypeEstimateRequest.paymentMethod = paymentMethod
        priceTypeEstimateRequest.subscriberConfig = subscriberConfig
        priceTypeEstimateRequest.subscriberId = subscriberId
        priceTypeEstimateRequest.subscriberUserId = subscriberUserId
        priceTypeEstimateRequest.vehiclePreferences = vehiclePreferences
        priceTypeEstimateRequest.driverPreferences = driverPreferences
        // The debug logs in this callback are the only difference from the other methods' response
        // handling.
        loadNetwork(TripsApiManager.priceTypeEstimate(priceTypeEstimateRequest),
                object : ResponseCallback<ResponseEntity<PriceTypeEstimateResponse>>() {
                    override fun onSuccess(data: ResponseEntity<PriceTypeEstimateResponse>) {
                        Log.d(TAG, ">>> priceTypeEstimate onSuccess - " + data.entity)
                        // Logged before this check, so a null entity still shows in the log before
                        // it reaches onError.
                        data.entity?.let {
                            resultListener.onSuccess(it)
                        } ?: resultListener.onError(BusinessError())
                    }

                    override fun onFailed(businessError: BusinessError) {
                        // Logs the error code and message before forwarding, so failed estimates
                        // can be traced in the log.
                        Log.d(TAG, ">>> priceTypeEstimate onFailed - " +  businessError.errorCode + " _ "  +businessError.errorMessage)
                        resultListener.onError(businessError)
                    }
                })
    }

    /**
     * Asks for vehicles around the point lat/lng inside the box given by its lower-left and
     * upper-right corners. The six values are logged and then passed to VehiclesApiManager in the
     * same order.
     */
    fun getVehicles(
            lat: Double,
            lng: Double,
            lowerLeftPointLatitude: Double,
            lowerLeftPointLongitude: Double,
            upperRightPointLatitude: Double,
            upperRightPointLongitude: Double,
            resultListener: ResultListener<VehicleResponse>) {
        Log.d(TAG, ">>> Get Vehicles[$lat, $lng, "
                + "$lowerLeftPointLatitude, $lowerLeftPointLongitude, "
                + "$upperRightPointLatitude, $upperRightPointLongitude]")

        loadNetwork(VehiclesApiManager.getVehicles(lat, lng, lowerLeftPointLatitude, lowerLeftPointLongitude,
                upperRightPointLatitude, upperRightPointLongitude),
                object : ResponseCallback<ResponseEntity<VehicleResponse>>() {
                    override fun onSuccess(data: ResponseEntity<VehicleResponse>) {
                        data.entity?.let {
                            // The companyId is logged only when an entity is present; a null
                            // entity goes straight to onError.
                            Log.d(TAG, ">>> CompanyId == ${it.companyId}")
                            resultListener.onSuccess(it)
                        } ?: resultListener.onError(BusinessError())
                    }

                    override fun onFailed(businessError: BusinessError) {
                        resultListener.onError(businessError)
                    }
                })
    }

    /**
     * Takes no input and fetches the settings through AppSettingsApiManager.
     */
    fun getAppSettings(resultListener: ResultListener<AppSettingsResponse>) {
        loadNetwork(AppSettingsApiManager.getAppSettings(),
                object : ResponseCallback<ResponseEntity<AppSettingsResponse>>() {
                    override fun onSuccess(data: ResponseEntity<AppSettingsResponse>) {
                        // Logs the raw entity before the null check, so a missing entity shows up
                        // as null in the log.
                        Log.d(TAG, "> AppSettingsResponse -> ${data.entity}")
                        data.entity?.let {
                            resultListener.onSuccess(it)
                        } ?: resultListener.onError(BusinessError())
                    }

                    override fun onFailed(businessError: BusinessError) {
                        resultListener.onError(businessError)
                    }
                })
    }

}
