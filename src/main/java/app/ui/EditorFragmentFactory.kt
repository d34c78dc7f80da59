/*
 * Builds an ImageInfoDialogFragment whose arguments hold the request code, the URI as a string and
 * the return flag; readers must use these same keys.
 */
package app.ui

import android.net.Uri
import android.os.Bundle

object EditorFragmentFactory {
    @JvmStatic
    fun newInstance(requestCode: Int, uri: Uri, returnToEditor: Boolean): ImageInfoDialogFragment {
        return ImageInfoDialogFragment().apply {
            arguments = Bundle().apply {
                putInt("request_code", requestCode)
                putString("uri", uri.toString())
                putBoolean("returnToEditor", returnToEditor)
            }
        }
    }
}
