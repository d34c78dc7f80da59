package app.dispatch2

import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater
import androidx.fragment.app.Fragment

/**
 * The context that a hand-injected fragment hands to its views (Hilt's fragment context wrapper):
 * the host's context, with the fragment it belongs to.
 */
class HiltContextWrapper(base: Context, @JvmField val fragment: Fragment) : ContextWrapper(base) {
    private var inflater: LayoutInflater? = null
    private var baseInflater: LayoutInflater? = null

    constructor(baseInflater: LayoutInflater, fragment: Fragment) : this(baseInflater.context, fragment) {
        this.baseInflater = baseInflater
    }

    override fun getSystemService(name: String): Any? {
        if (name != LAYOUT_INFLATER_SERVICE) return baseContext.getSystemService(name)
        return inflater ?: (baseInflater ?: LayoutInflater.from(baseContext)).cloneInContext(this).also { inflater = it }
    }
}
