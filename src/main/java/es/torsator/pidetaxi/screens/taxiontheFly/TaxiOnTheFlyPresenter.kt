/*
 * Runs the taxi-on-the-fly presenter logic. getCompanies shows loading, asks TaxiOnTheFlyRepo for
 * companies near a location and routes the outcome to the view. It hides loading on every outcome,
 * and a non-empty list is the only case that counts as success. The other two methods handle data
 * directly: one parses an Address from a Bundle and the other delegates to SubscriberUtils.
 */
package es.torsator.pidetaxi.screens.taxionthefly

import android.os.Bundle
import android.util.Log

import com.google.gson.Gson

import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.Address
import es.torsator.pidetaxi.entities.CompaniesResponse
import es.torsator.pidetaxi.entities.Location
import es.torsator.pidetaxi.entities.SubscriberDataAccount
import es.torsator.pidetaxi.screens.subscriber.utils.SubscriberUtils

class TaxiOnTheFlyPresenter : BasePresenterImpl<TaxiOnTheFlyContract.View, TaxiOnTheFlyRepo>(),
    TaxiOnTheFlyContract.Presenter {

    override var repository: TaxiOnTheFlyRepo = TaxiOnTheFlyRepo()

    private val TAG = "TaxiOnTheFlyPresenter"

    /**
     * Requires location.latitude and location.longitude to be non-null, because the !! throws
     * before any request is made. Both repository flags are passed as true.
     */
    override fun getCompanies(location: Location) {
        mView?.showLoading()
        Log.d(TAG, ">>> Get Companies start.")
        repository.getCompanies(
            location.latitude!!,
            location.longitude!!,
            true,
            true,
            object : ResultListener<CompaniesResponse> {
                override fun onSuccess(data: CompaniesResponse) {
                    mView?.hideLoading()
                    Log.d(TAG, ">>> Get Companies onSuccess..")
                    // A null result and an empty result both count as failure. For example, a
                    // response whose result has size 0 calls onGettingCompaniesFailed rather than
                    // the success callback.
                    if ((data.result?.size ?: 0) > 0) {
                        Log.d(TAG, ">>> ..Success! data => $data")
                        mView?.onGettingCompaniesSuccess(data.result!!)
                    } else {
                        Log.d(TAG, ">>> ..Failed.")
                        mView?.onGettingCompaniesFailed()
                    }
                }

                override fun onError(businessError: BusinessError) {
                    mView?.hideLoading()
                    // When errorCode is null, showError receives null instead of a looked-up
                    // message.
                    mView?.showError(
                        businessError.errorCode?.let { BusinessError.getErrorMessage(it) }
                    )
                }

            })
    }

    /**
     * Reads the JSON string stored under "address" and parses it with Gson. A null bundle or a
     * missing key returns null without parsing.
     */
    override fun getAddressFromBundle(bundle: Bundle?): Address? {
        return bundle?.getString("address")?.let { addressJson ->
            Gson().fromJson(
                addressJson,
                Address::class.java
            )
        }
    }

    override fun updateSubscriberInfoList(subscriberInfoList: List<SubscriberDataAccount>?): List<SubscriberDataAccount> {
        return SubscriberUtils.updateSubscriberInfoList(subscriberInfoList)
    }
}
