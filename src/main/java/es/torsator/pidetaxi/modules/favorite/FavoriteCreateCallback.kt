/*
 * Turns the create request's network response into a ResultListener of FavoritePlace by unwrapping
 * the entity held in the response.
 */
package es.torsator.pidetaxi.modules.favorite

import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResponseCallback
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.FavoritePlace
import es.torsator.pidetaxi.entities.ResponseEntity

class FavoriteCreateCallback(private val resultListener: ResultListener<FavoritePlace>): ResponseCallback<ResponseEntity<FavoritePlace>>() {

    override fun onSuccess(data: ResponseEntity<FavoritePlace>) {
        // A response without an entity is reported as an error with a default BusinessError, so
        // the listener never gets a success without a place.
        data.entity?.let {
            resultListener.onSuccess(it)
        } ?: resultListener.onError(BusinessError())
    }

    override fun onFailed(businessError: BusinessError) {
        resultListener.onError(businessError)
    }

}
