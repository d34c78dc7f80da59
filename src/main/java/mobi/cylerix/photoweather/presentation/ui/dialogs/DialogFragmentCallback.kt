/*
 * A callback for dialog results, whose two result codes equal the Activity values RESULT_CANCELED
 * (0) and RESULT_OK (-1).
 */
package mobi.cylerix.photoweather.presentation.ui.dialogs

import android.app.Activity
import android.os.Bundle

interface DialogFragmentCallback {

    fun onDialogResult(requestCode: Int, resultCode: Int, data: Bundle?)

    companion object {

        val RESULT_CANCEL = Activity.RESULT_CANCELED
        val RESULT_OK = Activity.RESULT_OK
    }
}
