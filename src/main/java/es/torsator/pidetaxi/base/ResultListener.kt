/*
 * A callback that receives either a result of type T or a BusinessError.
 */
package es.torsator.pidetaxi.base

interface ResultListener<in T> {
    fun onSuccess(data: T)
    fun onError(businessError: BusinessError)
}
