/*
 * Declares the MVP contract for the subscriber configuration screen. The view needs only the base
 * behaviour, and the presenter extracts the launching bundle's values.
 */
package es.torsator.pidetaxi.screens.subscriber.subscriber_configurations

import android.os.Bundle

import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.entities.Address
import es.torsator.pidetaxi.entities.SubscriberDataAccount

interface SubscriberConfigurationsContract {
    interface View: BaseView {

    }

    /**
     * Each getter accepts a null bundle and returns a nullable value.
     */
    interface Presenter {
        fun getCompanyIdFromBundle(bundle: Bundle?): String?
        fun getPickupAddressFromBundle(bundle: Bundle?): Address?
        fun getSubscriberInfoFromBundle(bundle: Bundle?): SubscriberDataAccount?
        fun getSubscriberAccountFromBundle(bundle: Bundle?): SubscriberDataAccount?
    }
}
