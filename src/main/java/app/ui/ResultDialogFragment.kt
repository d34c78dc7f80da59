package app.ui

import android.os.Bundle
import ee.CallbackDialogFragment

/**
 * A dialog that hands its result (requestCode from the "request_code" argument, resultCode, resultData) to the
 * host when it is dismissed. Without auto-dismiss, back and outside touches don't close it: only its own dismiss
 * calls do.
 */
open class ResultDialogFragment : CallbackDialogFragment() {
    open fun isAutoDismissEnabled() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = isAutoDismissEnabled()
    }
}
