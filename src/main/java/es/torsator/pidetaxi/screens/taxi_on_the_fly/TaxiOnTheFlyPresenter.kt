/*
 * Runs the taxi-on-the-fly screen's logic: it shows loading, asks the repository for companies
 * near a location, and sends the outcome to the view as success, empty or error. It also rebuilds
 * an Address from JSON stored in a Bundle and hands subscriber-list updates to SubscriberUtils.
 */
package es.torsator.pidetaxi.screens.taxi_on_the_fly

import android.os.Bundle
import com.google.gson.Gson
import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.Address
import es.torsator.pidetaxi.entities.CompaniesResponse
import es.torsator.pidetaxi.entities.Location
import es.torsator.pidetaxi.entities.SubscriberInfo
import es.torsator.pidetaxi.screens.subscriber.utils.SubscriberUtils

class TaxiOnTheFlyPresenter : BasePresenterImpl<TaxiOnTheFlyContract.View, TaxiOnTheFlyRepo>(), TaxiOnTheFlyContract.Presenter {

    override var repository: TaxiOnTheFlyRepo = TaxiOnTheFlyRepo()

    override fun getCompanies(location: Location) {
        mView?.showLoading()
        // Latitude and longitude must both be set; a null coordinate throws here, before any
        // request is made or loading is hidden.
        repository.getCompanies(location.latitude!!, location.longitude!!, object : ResultListener<CompaniesResponse> {
            override fun onSuccess(data: CompaniesResponse) {
                mView?.hideLoading()
                // A null or empty result list counts as failure, so the view never gets an empty
                // list; for example, a response with zero companies goes to
                // onGettingCompaniesFailed.
                if ((data.result?.size ?: 0) > 0) {
                    mView?.onGettingCompaniesSuccess(data.result!!)
                } else {
                    mView?.onGettingCompaniesFailed()
                }
            }

            override fun onError(businessError: BusinessError) {
                mView?.hideLoading()
                mView?.showError(businessError.errorMessage)
            }
        })
    }

    override fun getAddressFromBundle(bundle: Bundle?): Address? {
        // A null bundle returns null without parsing anything.
        if(bundle!= null) {
            val addressJson = bundle.getString("address")
            return Gson().fromJson(addressJson, Address::class.java)
        }
        return null
    }

    override fun updateSubscriberInfoList(subscriberInfoList: MutableList<SubscriberInfo>?): MutableList<SubscriberInfo> =
        SubscriberUtils.updateSubscriberInfoList(subscriberInfoList)

}
