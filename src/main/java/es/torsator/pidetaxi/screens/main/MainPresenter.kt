/*
 * Mediates between the main screen's view and MainRepo: network methods hand the repository an
 * anonymous ResultListener whose callbacks forward the outcome to a matching view method. Every
 * view call goes through the nullable mView with a safe call, so a callback that arrives when no
 * view is set does nothing. The methods that show a loading indicator hide it in both the success
 * and error callbacks. The remaining methods compute results locally from their arguments.
 * getRadarDisposable starts a repeating vehicle query that runs until the caller disposes what it
 * returns.
 */
package es.torsator.pidetaxi.screens.main

import android.util.Log

import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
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
import es.torsator.pidetaxi.screens.subscriber.utils.SubscriberUtils
import es.torsator.pidetaxi.utils.ErrorCode

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.m0skit0.android.mapswrapper.CommonMap

class MainPresenter: BasePresenterImpl<MainContract.View, MainRepo>(), MainContract.Presenter {

    /**
     * Each presenter builds its own MainRepo, and every network method below goes through it.
     */
    override var repository: MainRepo = MainRepo()
    private val TAG: String = "MainPresenter"


    /**
     * Loading is shown before the request and hidden in both callbacks, and the trip string from
     * the repository is passed to the view unchanged.
     */
    override fun createTrip(createTripRequest: CreateTripRequest) {
        mView?.showLoading()
        Log.d(TAG, ">>>Create Trip = $createTripRequest")
        repository.createTrip(createTripRequest, object: ResultListener<String>{
            override fun onSuccess(data: String) {
                mView?.hideLoading()
                mView?.onCreateTripSuccess(data)
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                mView?.onCreateTripError(businessError)
            }
        })
    }

    /**
     * No loading indicator is shown here, so the repeated calls from getRadarDisposable refresh
     * quietly. On failure the BusinessError is dropped and the view only learns that the query
     * failed.
     */
    override fun getVehicles(lat: Double, longitude: Double,
                             lowerLeftPointLatitude: Double, lowerLeftPointLongitude: Double,
                             upperRightPointLatitude: Double, upperRightPointLongitude: Double) {
        repository.getVehicles(lat, longitude, lowerLeftPointLatitude, lowerLeftPointLongitude,
            upperRightPointLatitude, upperRightPointLongitude, object: ResultListener<VehicleResponse> {
            override fun onSuccess(data: VehicleResponse) { mView?.onGettingVehiclesSuccess(data) }
            override fun onError(businessError: BusinessError) { mView?.onGettingVehiclesFailed() }
        })
    }

    /**
     * Like getVehicles, this runs without a loading indicator and reports failure without the
     * error details.
     */
    override fun estimate(pickupAddress: Address, destinationAddress: Address, companyId: String, pickupDate: String) {
        repository.estimate(pickupAddress, destinationAddress, companyId, pickupDate, object:
            ResultListener<TaxiMeterEstimateResponse> {
            override fun onSuccess(data: TaxiMeterEstimateResponse) {
                mView?.onEstimateSuccess(data)
            }

            override fun onError(businessError: BusinessError) {
                mView?.onEstimateFailed()

            }
        })
    }

    /**
     * Makes the same repository call as priceTypeEstimate but reports to the agreed-price view
     * callbacks. The enum goes out through its toString property, and a null agreedPriceType sends
     * null. The passenger and bag counts are reordered at the call to match the repository.
     */
    override fun estimateWithAgreedPrice(
        pickupAddress: Address,
        destinationAddress: Address,
        companyId: String,
        pickupDate: String,
        numberOfPassengers: Int?,
        numberOfBags: Int?,
        bookingType: Int,
        bookingDate: Long?,
        userTimestamp: String?,
        agreedPriceType: AgreedPriceTypes?,
        includesTolls: Boolean?,
        paymentMethod: String?,
        subscriberConfig: SubscriberConfig?,
        subscriberId: String?,
        subscriberUserId: String?,
        vehiclePreferences: List<Preference>?,
        driverPreferences: List<Preference>?
    ) {
        mView?.showLoading()
        repository.priceTypeEstimate(
            pickupAddress,
            destinationAddress,
            companyId,
            pickupDate,
            numberOfBags,
            numberOfPassengers,
            bookingType,
            bookingDate,
            userTimestamp,
            agreedPriceType?.toString,
            includesTolls,
            paymentMethod,
            subscriberConfig,
            subscriberId,
            subscriberUserId,
            vehiclePreferences,
            driverPreferences,
            object:
            ResultListener<PriceTypeEstimateResponse> {
            override fun onSuccess(data: PriceTypeEstimateResponse) {
                mView?.hideLoading()
                this@MainPresenter.mView?.onEstimateWithAgreedPriceSuccess(data)
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                this@MainPresenter.mView?.onEstimateWithAgreedPriceFailed()
            }
        })
    }

    /**
     * Differs from estimateWithAgreedPrice only in the log line and in which view callbacks
     * receive the result.
     */
    override fun priceTypeEstimate(
        pickupAddress: Address,
        destinationAddress: Address,
        companyId: String,
        pickupDate: String,
        numberOfBags: Int?,
        numberOfPassengers: Int?,
        bookingType: Int,
        bookingDate: Long?,
        userTimestamp: String?,
        agreedPriceType: AgreedPriceTypes?,
        includesTolls: Boolean?,
        paymentMethod: String?,
        subscriberConfig: SubscriberConfig?,
        subscriberId: String?,
        subscriberUserId: String?,
        vehiclePreferences: List<Preference>?,
        driverPreferences: List<Preference>?
    ) {
        mView?.showLoading()
        Log.d(TAG, ">>> priceTypeEstimate!")
        // Unlike estimateWithAgreedPrice, this override takes numberOfBags before
        // numberOfPassengers; both pass them to the repository in its own order. Keep argument
        // order in step with the repository signature when editing either.
        repository.priceTypeEstimate(
            pickupAddress,
            destinationAddress,
            companyId,
            pickupDate,
            numberOfBags,
            numberOfPassengers,
            bookingType,
            bookingDate,
            userTimestamp,
            agreedPriceType?.toString,
            includesTolls,
            paymentMethod,
            subscriberConfig,
            subscriberId,
            subscriberUserId,
            vehiclePreferences,
            driverPreferences,
            object: ResultListener<PriceTypeEstimateResponse>{
            override fun onSuccess(data: PriceTypeEstimateResponse) {
                mView?.hideLoading()
                mView?.onPriceTypeEstimateSuccess(data)
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                mView?.onPriceTypeEstimateFailed()

            }

        })
    }

    /**
     * Delegates entirely to SubscriberUtils, so the handling of a null or empty list is whatever
     * that helper does.
     */
    override fun updateSubscriberInfoList(subscriberInfoList: List<SubscriberDataAccount>?): List<SubscriberDataAccount>? {
        return SubscriberUtils.updateSubscriberInfoList(subscriberInfoList)
    }

    /**
     * The interval emits on the io scheduler, but ticks are observed on the main thread, so the
     * map projection is read and getVehicles is called there. The address and map are captured
     * when this is called, so a new pickup point needs a new disposable. The caller must dispose
     * the result to stop polling.
     */
    override fun getRadarDisposable(tripPickupAddress: Address?, map: CommonMap?) : Disposable {
        Log.d(TAG, ">> GetVehicles : [${tripPickupAddress?.location?.latitude}, ${tripPickupAddress?.location?.longitude}]")
        // Refreshes the nearby vehicles every 30 seconds, starting immediately
        return Observable.interval(0, 30000, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // If the address has no location or the map is null, that tick is skipped and
                // polling carries on. The nearLeft and farRight corners of the visible region form
                // the lower-left and upper-right bounds of the search box.
                tripPickupAddress?.location?.let { location ->
                    map?.let { map ->
                        getVehicles(
                            location.latitude!!,
                            location.longitude!!,
                            map.projection.visibleRegion.nearLeft.latitude,
                            map.projection.visibleRegion.nearLeft.longitude,
                            map.projection.visibleRegion.farRight.latitude,
                            map.projection.visibleRegion.farRight.longitude
                        )
                    }
                }
            }
    }

    /**
     * Notes are needed only when both the building number and the remarks are missing. For
     * example, building "0" with remarks "" gives true, while building "12" gives false whatever
     * the remarks are. The request must carry a pickup address.
     */
    override fun isNotesNeeded(createTripRequest: CreateTripRequest, tripPaymentMethod: String?): Boolean {
        val buildingNumber = createTripRequest.pickupAddress!!.buildingNumber
        val remarks = createTripRequest.remarks
        // "0" counts as missing alongside a null or blank value.
        val addressMissingExtraInfo = buildingNumber.isNullOrBlank()
                || buildingNumber == "0"
        val remarksMissing = remarks.isNullOrBlank()
        return addressMissingExtraInfo && remarksMissing
    }

    /**
     * Drops preferences whose relatedType is "paymentMethods". Entries with a null relatedType are
     * kept, because null never equals that string. A null list gives null, and an all-payment list
     * gives an empty list.
     */
    override fun filterVehiclePreferences(preferences: List<Preference>?): List<Preference>? {
        return preferences?.filter {
            it.relatedType!="paymentMethods"
        }?.toMutableList()
    }

    /**
     * Only the first promo is returned. A null or empty promos list gives null.
     */
    override fun getPromoFromCompany(company: Company): Promo? {
        return if (company.promos != null && company.promos!!.isNotEmpty()) {
            company.promos!![0]
        } else
            null
    }

    override fun getAppSettings() {
        mView?.showLoading()
        repository.getAppSettings(object : ResultListener<AppSettingsResponse> {
            override fun onSuccess(data: AppSettingsResponse) {
                mView?.hideLoading()
                mView?.onGettingAppSettingsSuccess(data)
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                // INVALID_INSTALLED_VERSION goes to onVersionError with the server's message. Any
                // other code is turned into text by BusinessError.getErrorMessage, and a null code
                // sends showError a null message.
                when (businessError.errorCode) {
                    ErrorCode.INVALID_INSTALLED_VERSION -> mView?.onVersionError(businessError.errorMessage)
                    else -> mView?.showError(businessError.errorCode?.let { BusinessError.getErrorMessage(it) })
                }
            }

        })
    }
}
