/*
 * A mutable list that reports each change to its registered observers as a range, given as a start
 * position and an item count, for a change, an insertion or a removal.
 */
package mobi.cylerix.commonjava.collect

interface ObservableList<E> : MutableList<E> {
    interface Observer<T: ObservableList<*>> {
        fun onItemRangeChanged(sender: T, positionStart: Int, itemCount: Int)
        fun onItemRangeInserted(sender: T, positionStart: Int, itemCount: Int)
        fun onItemRangeRemoved(sender: T, positionStart: Int, itemCount: Int)
    }

    fun addObserver(observer: Observer<in ObservableList<E>>)
    fun removeAllObservers()
    fun removeObserver(observer: Observer<in ObservableList<E>>)
}
