/*
 * View contract where every method has an empty default, so a screen overrides only the message,
 * error, empty-state and loading hooks it uses.
 */
package es.torsator.pidetaxi.base

interface BaseView {

    fun showMessage(message: String) {}

    fun showMessage(message: Int?) {}

    fun showError(message: Int?) {}

    fun showError(message: String?) {}

    fun showError(title: String?, message: String) {}

    fun showEmptyStateView() {}

    fun hideEmptyState() {}

    fun showLoading() {}

    fun hideLoading() {}
}
