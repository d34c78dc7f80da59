package picker

import app.ui.ImageInfoDialogFragment
import com.google.android.material.snackbar.Snackbar

/** Once the "posted" snackbar of photo details has gone, the posting is over and the details close with their result. */
class PostCompleteSnackbarCallback(private val fragment: ImageInfoDialogFragment) : Snackbar.Callback() {
    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
        fragment.isEditing = false
        if (fragment.isVisible) fragment.dismissAllowingStateLoss()
    }
}
