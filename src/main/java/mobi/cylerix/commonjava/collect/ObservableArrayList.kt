/*
 * An ArrayList that tells its observers which position range changed after each overridden add,
 * set or remove. Each notification runs after the superclass has already changed the list, so
 * observers see the new contents. Observers are called in the order they were registered.
 */
package mobi.cylerix.commonjava.collect

class ObservableArrayList<T> : ArrayList<T>, ObservableList<T> {
    /**
     * addObserver keeps this list free of duplicates, so each observer gets each event once.
     */
    private val observerList: MutableList<ObservableList.Observer<in ObservableList<T>>> = mutableListOf()

    constructor() : super()

    constructor(initialCapacity:Int) : super(initialCapacity)

    constructor(c:Collection<T>?) : super(c)

    /**
     * The size is read after the append, so size - 1 is the new element's position.
     */
    override fun add(element: T): Boolean {
        return super.add(element).also {
            for (observer in observerList) {
                observer.onItemRangeInserted(this, size - 1, 1)
            }
        }
    }

    override fun add(index:Int, element: T) {
        super.add(index,element)
            .also {
            for (observer in observerList) {
                observer.onItemRangeInserted(this, index, 1)
            }
        }
    }

    /**
     * The size is taken before the insert, so the reported count is the number of items actually
     * added. An empty collection still calls observers, with a count of 0.
     */
    override fun addAll(elements: Collection<T>): Boolean {
        val startIndex = size
        return super.addAll(elements).also {
            for (observer in observerList) {
                observer.onItemRangeInserted(this, startIndex, size - startIndex)
            }
        }
    }

    override fun addAll(index:Int,elements: Collection<T>): Boolean {
        return super.addAll(index,elements)
            .also {
            for (observer in observerList) {
                observer.onItemRangeInserted(this, index, elements.size)
            }
        }
    }

    override val size: Int
        get() = super.size

    override fun set(index:Int,element: T):T {
        return super.set(index,element)
            .also {
            for (observer in observerList) {
                observer.onItemRangeChanged(this, index, 1)
            }
        }
    }

    override fun removeAt(index: Int): T {
        return super.removeAt(index)
            .also {
            for (observer in observerList) {
                observer.onItemRangeRemoved(this, index, 1)
            }
        }
    }

    /**
     * The index must be found before removal, since the element is gone afterward. ArrayList
     * removes only the first match, which is the same one that indexOf finds. Nothing is sent when
     * the element is absent.
     */
    override fun remove(element: T): Boolean {
        val removingIndex = indexOf(element)
        return super.remove(element).also {
            if(it)for (observer in observerList) {
                observer.onItemRangeRemoved(this, removingIndex, 1)
            }
        }
    }

    override fun removeAllObservers() {
        observerList.clear()
    }

    override fun addObserver(observer: ObservableList.Observer<in ObservableList<T>>) {
        if(observerList.notContains(observer)) {
            observerList.add(observer)
        }
    }

    override fun removeObserver(observer: ObservableList.Observer<in ObservableList<T>>) {
        if(observerList.contains(observer)) {
            observerList.remove(observer)
        }
    }

    /**
     * An empty range sends nothing. For example, a range from 2 to 5 reports 3 items removed from
     * position 2.
     */
    override fun removeRange(fromIndex: Int, toIndex: Int) {
        super.removeRange(fromIndex, toIndex)
            .also {
                val removedSize = toIndex-fromIndex
                if(removedSize>0){
                    for (observer in observerList) {
                        observer.onItemRangeRemoved(this, fromIndex, removedSize)
                    }
                }
            }
    }

    /**
     * The count is taken before clearing so that observers learn how many items left. Clearing an
     * empty list sends nothing.
     */
    override fun clear() {
        val count = size
        super.clear().also {
            if(count>0) {
                for (observer in observerList) {
                    observer.onItemRangeRemoved(this, 0, count)
                }
            }
        }
    }
}
