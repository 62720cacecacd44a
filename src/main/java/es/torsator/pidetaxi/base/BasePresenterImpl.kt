/*
 * Presenter base that holds a nullable view and a repository; detaching clears the view and
 * cancels the repository's collected subscriptions.
 */
package es.torsator.pidetaxi.base

import androidx.annotation.CallSuper

abstract class BasePresenterImpl<V: BaseView, T: BaseRepo> : BasePresenter<V> {

    protected abstract var repository: T

    /**
     * Null before attachView and after detachView, so callers must null-check it.
     */
    var mView: V? = null

    override fun attachView(view: V) {
        mView = view
    }

    @CallSuper
    override fun detachView() {
        mView = null
        repository.unsubscribe()
    }
}
