/*
 * Builds endless iterators that restart at the head of a collection whenever they reach its end.
 * Each one keeps a current inner iterator and swaps in a fresh one on exhaustion.
 */
package mobi.cylerix.commonjava.collect

import java.util.Arrays

object Iterators {
    fun <T> cycle(iterable: Iterable<T>): Iterator<T> {
        // Returns an iterator that returns the given iterable,
        // always starting from the beginning once the end is reached.
        return object : Iterator<T> {
            internal var iterator: Iterator<T> = iterable.iterator()

            /**
             * This is true for any non-empty iterable, so the iterator never ends. It is false
             * only when the iterable is empty.
             */
            override fun hasNext(): Boolean =
                iterator.hasNext() || iterable.iterator().hasNext()

            /**
             * On exhaustion, the inner iterator is replaced and then checked again, so an empty
             * iterable throws instead of looping.
             */
            override fun next(): T {
                if (!iterator.hasNext()) {
                    iterator = iterable.iterator()

                    if (!iterator.hasNext())
                        throw NoSuchElementException()
                }
                return iterator.next()
            }
        }
    }

    fun <T> cycle(vararg elements: T): Iterator<T> =
        Arrays.asList(*elements).let { cycle(it) }

    fun <T> cycleList(list: List<T>): ListIterator<T> = cycleList(list, 0)

    /**
     * index is the first position returned by next. listIterator rejects any value outside
     * 0..size.
     */
    fun <T> cycleList(list: List<T>, index: Int): ListIterator<T> {
        // Returns an iterator that returns the given iterable,
        // always starting from the beginning once the end is reached.
        return object : ListIterator<T> {
            internal var listIterator: ListIterator<T> = list.listIterator(index)

            override fun hasNext(): Boolean =
                listIterator.hasNext() || list.listIterator().hasNext()

            override fun hasPrevious(): Boolean =
                listIterator.hasPrevious() || list.listIterator(list.size).hasPrevious()

            override fun next(): T {
                if (!listIterator.hasNext()) {
                    listIterator = list.listIterator()

                    if (!listIterator.hasNext())
                        throw NoSuchElementException()
                }
                return listIterator.next()
            }

            /**
             * The inner index is wrapped into range. For a three-item list that has been read to
             * its end, the inner value 3 is reported as 0.
             */
            override fun nextIndex(): Int = listIterator.nextIndex() % list.size

            /**
             * Moving back past the head restarts from the tail, so the list can be walked in
             * either direction without end.
             */
            override fun previous(): T {
                if (!listIterator.hasPrevious()) {
                    listIterator = list.listIterator(list.size)

                    if (!listIterator.hasPrevious())
                        throw NoSuchElementException()
                }
                return listIterator.previous()
            }

            /**
             * The extra plus size keeps the result non-negative. At the head, the inner value -1
             * becomes ((-1 % 3) + 3) % 3 = 2 for a three-item list.
             */
            override fun previousIndex(): Int = ((listIterator.previousIndex() % list.size) + list.size) % list.size
        }
    }

    fun <T> cycleWithIndex(iterable: Iterable<T>): Iterator<IndexedValue<T>> = cycleWithIndex(iterable, 0)

    /**
     * Each IndexedValue index is the position within the iterable, so it restarts at 0 on every
     * pass rather than counting up without end.
     */
    fun <T> cycleWithIndex(iterable: Iterable<T>, index: Int): Iterator<IndexedValue<T>> {
        // Returns an iterator that returns the given iterable,
        // always starting from the beginning once the end is reached.
        return object : Iterator<IndexedValue<T>> {
            internal var iterator: Iterator<IndexedValue<T>> = iterable.withIndex().iterator()

            /**
             * This runs after the iterator property initializer above it, which next needs. An
             * index larger than the size wraps around, and any positive index on an empty iterable
             * throws.
             */
            init {
                // set initial index
                repeat(index) { this.next() }
            }

            override fun hasNext(): Boolean =
                iterator.hasNext() || iterable.withIndex().iterator().hasNext()

            override fun next(): IndexedValue<T> {
                if (!iterator.hasNext()) {
                    iterator = iterable.withIndex().iterator()

                    if (!iterator.hasNext())
                        throw NoSuchElementException()
                }
                return iterator.next()
            }
        }
    }
}
