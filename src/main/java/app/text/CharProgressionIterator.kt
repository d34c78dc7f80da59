package app.text

import java.util.NoSuchElementException

/** Iterates the chars from [f] towards [l] in increments of [step]. */
class CharProgressionIterator(f: Char, l: Char, val step: Int) : CharIterator() {
    val last: Int
    var hasMore: Boolean
    var next: Int

    init {
        this.last = l.code

        // The range is empty when step points away from l, as in 'c' to 'a' with step 1.
        this.hasMore = when {
            step > 0 -> f.compareTo(l) <= 0
            else -> f.compareTo(l) >= 0
        }

        this.next = when {
            // When empty, next is set to l, so nextChar hits the last check and throws.
            this.hasMore -> f.code
            else -> l.code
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
