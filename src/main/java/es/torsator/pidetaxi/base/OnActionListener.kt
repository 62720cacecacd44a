/*
 * Generic action callback whose actionType argument callers may omit.
 */
package es.torsator.pidetaxi.base

interface OnActionListener<T> {

    fun onAction(data: T, actionType: String = "")
}
