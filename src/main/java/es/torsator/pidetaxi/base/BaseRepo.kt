/*
 * Repository base that runs Rx streams on the IO scheduler and delivers their results on the
 * Android main thread. Subscriptions that an overload adds go into one CompositeDisposable, which
 * unsubscribe clears all at once. The protected loadNetwork overloads differ only in how results
 * reach the caller: lambdas, a ResponseCallback, or a Disposable that the subclass built itself.
 */
package es.torsator.pidetaxi.base

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

abstract class BaseRepo {

    // Disposables
    private val disposable = CompositeDisposable()

    private fun <T> loadNetwork(observable: Observable<T>): Observable<T> {
        return observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    private fun loadNetwork(completable: Completable): Completable {
        return completable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    protected fun <T> loadNetwork(observable: Observable<T>, success: (T) -> Unit?, error: (Throwable) -> Unit?): Boolean {
        // The returned Boolean is CompositeDisposable.add's result, which is true unless the
        // composite has been disposed.
        return loadNetwork(observable).subscribe({ success(it) }, { error(it) }).let { disposable.add(it) }
    }

    protected fun <T> loadNetwork(observable: Observable<T>, logic: (T) -> Unit?, success: (T) -> Unit?, error: (Throwable) -> Unit?): Boolean {
        // doAfterNext follows observeOn, so logic runs on the main thread after success has
        // handled each item.
        return loadNetwork(observable).doAfterNext { logic(it) }.subscribe({ success(it) }, { error(it) }).let { disposable.add(it) }
    }

    protected fun <T> loadNetwork(observable: Observable<T>, responseCallback: ResponseCallback<T>) {
        loadNetwork(observable).subscribe(responseCallback)
    }

    protected fun loadNetwork(completable: Completable, success: () -> Unit?, error: (Throwable) -> Unit?) {
        loadNetwork(completable).subscribe({ success() }, { error(it) }).let { disposable.add(it) }
    }

    /**
     * Lets subclasses register a subscription they built themselves, so unsubscribe also cancels
     * it.
     */
    protected fun loadNetwork(disposable: Disposable): Boolean {
        return this.disposable.add(disposable)
    }

    fun unsubscribe() {
        // clear disposes the current subscriptions but keeps the composite usable, so the
        // repository can load again after unsubscribing.
        disposable.clear()
    }
}
