/*
 * Opens the device's image or video collection through an ActivityLauncher when a menu item is
 * clicked, choosing between them by useImages. If no activity can handle the launch, it shows a
 * long toast instead.
 */
package app.callbacks2

import android.content.ActivityNotFoundException
import android.provider.MediaStore
import android.view.MenuItem
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import app.activity.result.ActivityLauncher
import bindings.CallbackRegistry

class MediaTypeMenuClickListener
    (
    @JvmField val callback: ActivityLauncher,
    @JvmField val useImages: Boolean,
    @JvmField val binding: CallbackRegistry
) : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val callback: ActivityLauncher = callback
        val useImages: Boolean = useImages
        try {
            // True picks the Images external content URI and false the Video one, which is passed
            // as the launch input.
            callback.launch((if (useImages) MediaStore.Images.Media.EXTERNAL_CONTENT_URI else MediaStore.Video.Media.EXTERNAL_CONTENT_URI))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                (binding.root as ConstraintLayout).context.applicationContext,
                R.string.toast_activity_not_found,
                Toast.LENGTH_LONG
            ).show()
        }
        // Returns true even after the toast, so the click always counts as handled.
        return true
    }
}
