/*
 * Declares the contract between the main screen view and its presenter. The presenter starts
 * requests for app settings, trip creation, vehicles in an area and price estimates, and the view
 * receives results through matching success and failure callbacks. Most view callbacks have empty
 * default bodies, so a view overrides only the ones it needs. onGettingAppSettingsSuccess,
 * onCreateTripSuccess and onCreateTripError have no default and must be implemented.
 * priceTypeEstimate and estimateWithAgreedPrice take the same parameters, but numberOfBags and
 * numberOfPassengers are swapped between them, so positional calls can mix the two up.
 */
package es.torsator.pidetaxi.screens.main

import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.entities.Address
import es.torsator.pidetaxi.entities.AppSettingsResponse
import es.torsator.pidetaxi.entities.Company
import es.torsator.pidetaxi.entities.CreateTripRequest
import es.torsator.pidetaxi.entities.Preference
import es.torsator.pidetaxi.entities.PriceTypeEstimateResponse
import es.torsator.pidetaxi.entities.Promo
import es.torsator.pidetaxi.entities.SubscriberConfig
import es.torsator.pidetaxi.entities.SubscriberDataAccount
import es.torsator.pidetaxi.entities.TaxiMeterEstimateResponse
import es.torsator.pidetaxi.entities.VehicleResponse
import es.torsator.pidetaxi.enums.AgreedPriceTypes

import io.reactivex.disposables.Disposable

import org.m0skit0.android.mapswrapper.CommonMap

interface MainContract {
    interface View : BaseView {

        fun onGettingAppSettingsSuccess(appSettingsResponse: AppSettingsResponse)

        fun onCreateTripSuccess(tripId: String)

        fun onCreateTripError(businessError: BusinessError)

        /**
         * The empty default lets a view that does not handle version errors compile without
         * overriding it. The message may be null.
         */
        fun onVersionError(error: String?) {

        }

        /**
         * The price-type and agreed-price callbacks both receive PriceTypeEstimateResponse, so the
         * view tells the two results apart only by which callback fires.
         */
        fun onPriceTypeEstimateSuccess(priceTypeEstimate: PriceTypeEstimateResponse) {

        }

        fun onPriceTypeEstimateFailed() {

        }

        fun onEstimateWithAgreedPriceSuccess(priceTypeEstimate: PriceTypeEstimateResponse) {

        }

        fun onEstimateWithAgreedPriceFailed() {

        }

        fun onEstimateSuccess(estimateResponse: TaxiMeterEstimateResponse) {

        }

        fun onEstimateFailed() {

        }

        fun onGettingVehiclesSuccess(vehicleResponse: VehicleResponse) {

        }

        fun onGettingVehiclesFailed() {
            
        }
    }

    interface Presenter {

        fun getAppSettings()

        /**
         * The view's onCreateTripSuccess, which takes a trip id, and onCreateTripError, which
         * takes a BusinessError, pair with this call.
         */
        fun createTrip(createTripRequest: CreateTripRequest)

        /**
         * Returns a Disposable that the caller holds so it can cancel the radar work. Both the
         * pickup address and the map may be null.
         */
        fun getRadarDisposable(tripPickupAddress: Address?, map: CommonMap?): Disposable

        /**
         * Takes a centre point, lat and lng, plus the lower-left and upper-right corners of a
         * rectangular area. The view's onGettingVehiclesSuccess and onGettingVehiclesFailed pair
         * with this call.
         */
        fun getVehicles(
            lat: Double,
            lng: Double,
            lowerLeftPointLatitude: Double,
            lowerLeftPointLongitude: Double,
            upperRightPointLatitude: Double,
            upperRightPointLongitude: Double
        )

        /**
         * The result is nullable, so callers must handle a company for which no Promo is returned.
         */
        fun getPromoFromCompany(company: Company): Promo?

        fun updateSubscriberInfoList(subscriberInfoList: List<SubscriberDataAccount>?): List<SubscriberDataAccount>?

        fun priceTypeEstimate(
            pickupAddress: Address,
            destinationAddress: Address,
            companyId: String,
            pickupDate: String = "",
            numberOfBags: Int? = null,
            numberOfPassengers: Int? = null,
            bookingType: Int = 0,
            bookingDate: Long? = null,
            userTimezone: String?,
            agreedPriceType: AgreedPriceTypes?,
            includesTolls: Boolean?,
            paymentMethod: String?,
            subscriberConfig: SubscriberConfig?,
            subscriberId: String?,
            subscriberUserId: String?,
            vehiclePreferences: List<Preference>?,
            driverPreferences: List<Preference>?
        )


        /**
         * Calculates amount of money for trip with agreed price
         */
        fun estimateWithAgreedPrice(
            pickupAddress: Address,
            destinationAddress: Address,
            companyId: String,
            pickupDate: String = "",
            numberOfPassengers: Int? = null,
            numberOfBags: Int? = null,
            bookingType: Int = 0,
            bookingDate: Long? = null,
            userTimezone: String?,
            agreedPriceType: AgreedPriceTypes?,
            includesTolls: Boolean?,
            paymentMethod: String?,
            subscriberConfig: SubscriberConfig?,
            subscriberId: String?,
            subscriberUserId: String?,
            vehiclePreferences: List<Preference>?,
            driverPreferences: List<Preference>?
        )

        /**
         * Both the argument and the result are nullable, so callers must handle a null list on
         * either side.
         */
        fun filterVehiclePreferences(preferences: List<Preference>?): List<Preference>?

        fun isNotesNeeded(createTripRequest: CreateTripRequest, tripPaymentMethod: String?): Boolean

        /**
         * Calculates amount of money from taxi meter
         */
        fun estimate(
            pickupAddress: Address,
            destinationAddress: Address,
            companyId: String,
            pickupDate: String = ""
        )
    }
}
