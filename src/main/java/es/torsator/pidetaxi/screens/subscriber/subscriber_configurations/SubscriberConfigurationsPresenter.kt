/*
 * Reads this screen's launch arguments from an Android Bundle. The company id is a plain string.
 * The pickup address and the two subscriber entries are JSON strings that Gson decodes into
 * objects. Each getter returns null when the bundle is null or its key is absent, so callers must
 * handle a missing value.
 */
package es.torsator.pidetaxi.screens.subscriber.subscriber_configurations

import android.os.Bundle

import com.google.gson.Gson

import es.torsator.pidetaxi.base.BasePresenterImpl
import es.torsator.pidetaxi.entities.Address
import es.torsator.pidetaxi.entities.SubscriberDataAccount

class SubscriberConfigurationsPresenter :
    BasePresenterImpl<SubscriberConfigurationsContract.View, SubscriberConfigurationsRepo>(),
    SubscriberConfigurationsContract.Presenter {
    override var repository: SubscriberConfigurationsRepo = SubscriberConfigurationsRepo()

    override fun getCompanyIdFromBundle(bundle: Bundle?) = bundle?.getString("companyId")
    override fun getPickupAddressFromBundle(bundle: Bundle?) =
        bundle?.getString("pickupAddress")?.run {
            Gson().fromJson(this, Address::class.java)
        }

    /**
     * "subscriberInfo" and "subscriberAccount" are separate keys, but both decode to
     * SubscriberDataAccount.
     */
    override fun getSubscriberInfoFromBundle(bundle: Bundle?) =
        bundle?.getString("subscriberInfo")?.run {
            Gson().fromJson(this, SubscriberDataAccount::class.java)
        }


    override fun getSubscriberAccountFromBundle(bundle: Bundle?) =
        bundle?.getString("subscriberAccount")?.run {
            Gson().fromJson(this, SubscriberDataAccount::class.java)
        }
}
