/*
 * Presenter contract: attachView gives it a view and detachView releases it.
 */
package es.torsator.pidetaxi.base

interface BasePresenter<in V: BaseView> {

    fun attachView(view: V)

    fun detachView()
}
