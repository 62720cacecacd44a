/*
 * Passes the update request's result straight to a ResultListener: the BaseResponse on success and
 * the BusinessError on failure, with no checks on the body.
 */
package es.torsator.pidetaxi.modules.favorite

import es.torsator.pidetaxi.base.BusinessError
import es.torsator.pidetaxi.base.ResponseCallback
import es.torsator.pidetaxi.base.ResultListener
import es.torsator.pidetaxi.entities.BaseResponse

class FavoriteUpdateCallback(private val resultListener: ResultListener<BaseResponse>): ResponseCallback<BaseResponse>() {

    override fun onSuccess(data: BaseResponse) {
        resultListener.onSuccess(data)
    }

    override fun onFailed(businessError: BusinessError) {
        resultListener.onError(businessError)
    }

}
