package app.text

import java.util.NoSuchElementException

/** Iterates the chars from [first] towards [last] in increments of [step]. */
class CharProgressionIterator(first: Char, last: Char, val step: Int) : CharIterator() {
    val last: Int
    var hasMore: Boolean
    var next: Int

    init {
        this.last = last.code

        // The range is empty when step points away from last, as in 'c' to 'a' with step 1.
        this.hasMore = when {
            step > 0 -> first.compareTo(last) <= 0
            else -> first.compareTo(last) >= 0
        }

        this.next = when {
            // When empty, next is set to last, so nextChar hits the last check and throws.
            this.hasMore -> first.code
            else -> last.code
        }
    }

    override fun nextChar(): Char {
        val value = next
        // With 'a', 'e' and step 2 this yields a, c, e, then hasMore becomes false.
        if (value == this.last) {
            if (!this.hasMore) {
                throw NoSuchElementException()
            }
            hasMore = false
        } else {
            next += step
        }
        return value.toChar()
    }

    public override fun hasNext(): Boolean = hasMore
}
