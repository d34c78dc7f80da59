/*
 * Serializable back stack entry that is compared only by its fragment key; the runnable key and
 * the id are the same for every instance.
 */
package backstack

import java.io.Serializable

class BackStackEntry(val keyFragment: String) : Serializable {
    val keyRunnable: String = "popBackStack"
    val id: Int = -1

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is BackStackEntry) {
            return false
        }
        if (keyFragment != other.keyFragment) {
            return false
        }
        return true
    }

    /**
     * Because id and keyRunnable never vary, entries differ in hash only through keyFragment,
     * which keeps hashing consistent with equals.
     */
    override fun hashCode(): Int {
        var hash = id
        hash = 31 * hash + keyFragment.hashCode()
        hash = 31 * hash + keyRunnable.hashCode()
        return hash
    }

    override fun toString(): String {
        return "BackStackEntry(id=$id, keyFragment=$keyFragment, keyRunnable=$keyRunnable)"
    }

}
