package app.runnables

import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide

/**
 * Runnables merged into one class; kind picks the work.
 * 6: empties the image cache on disk for the settings screen (a worker thread runs it, as Glide asks).
 */
class ActionRunnable(val target: Any?, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            6 -> (target as Fragment).context?.let { Glide.get(it).clearDiskCache() }
        }
    }
}
