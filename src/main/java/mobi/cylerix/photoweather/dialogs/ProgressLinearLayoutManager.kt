/*
 * Vertical, non-reversed linear layout manager that shows a progress bar while the RecyclerView
 * lays out its children and hides it once a layout pass completes.
 */
package mobi.cylerix.photoweather.dialogs

import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.r_2

class ProgressLinearLayoutManager(val binding: r_2) : LinearLayoutManager((binding.c as ProgressBar).context, 1, false) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        (binding.c as ProgressBar).visibility = View.VISIBLE
        super.onLayoutChildren(recycler, state)
    }

    /**
     * The bar is hidden only after super finishes, so it stays visible for the whole pass.
     */
    override fun onLayoutCompleted(state: RecyclerView.State) {
        super.onLayoutCompleted(state)
        (binding.c as ProgressBar).visibility = View.GONE
    }
}
