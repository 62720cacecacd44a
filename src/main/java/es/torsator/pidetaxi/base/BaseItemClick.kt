/*
 * Click callback for items of type T, where handleClick does nothing by default.
 */
package es.torsator.pidetaxi.base

interface BaseItemClick<T> {

    fun handleClick(t: T) {}
}
