/*
 * Subclasses supply only the layout id and the presenter. The view lifecycle then brackets the
 * presenter's work: the fragment attaches after its view exists and detaches before that view is
 * torn down.
 */
package es.torsator.pidetaxi.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * The fragment counterpart of BaseActivity: inflates getLayout(), attaches the presenter while the view
 * exists, and shows its messages, errors and loading through the host activity.
 */
abstract class BaseFragment<V : BaseView, T : BasePresenter<in V>> : Fragment(), BaseView {

    protected abstract var mPresenter: T

    abstract fun getLayout(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayout(), container, false)

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast to V holds only if the concrete fragment implements V. The generic bounds
        // cannot check this at compile time.
        mPresenter.attachView(this as V)
    }

    override fun onDestroyView() {
        // Detaching here rather than in onDestroy means a fragment whose view is rebuilt is
        // attached again in onViewCreated.
        mPresenter.detachView()
        super.onDestroyView()
    }

    /**
     * Null when the fragment has no activity or its activity is not a BaseView. Each display call
     * below then does nothing.
     */
    private val host: BaseView? get() = activity as? BaseView

    override fun showMessage(message: String) { host?.showMessage(message) }

    override fun showMessage(message: Int?) { host?.showMessage(message) }

    override fun showError(message: Int?) { host?.showError(message) }

    override fun showError(message: String?) { host?.showError(message) }

    override fun showError(title: String?, message: String) { host?.showError(title, message) }

    override fun showLoading() { host?.showLoading() }

    override fun hideLoading() { host?.hideLoading() }
}
