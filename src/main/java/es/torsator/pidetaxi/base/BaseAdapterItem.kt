/*
 * ArrayList subclass whose removeAt and size overrides only delegate to ArrayList.
 */
package es.torsator.pidetaxi.base

class BaseAdapterItem<T> : ArrayList<T>() {

    override fun removeAt(index: Int): T {
        return super.removeAt(index)
    }

    override val size: Int
        get() = super.size

}
