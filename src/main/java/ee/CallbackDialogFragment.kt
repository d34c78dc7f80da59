/*
 * Base dialog that reports a result to its host when dismissed. onAttach requires the host to be
 * an ActivityResultListener, and onCreate needs arguments holding request_code. onDismiss sends
 * requestCode, resultCode and resultData, which subclasses set before calling dismiss.
 */
package ee

import app.dispatch2.ComponentManager
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment

open class CallbackDialogFragment : DialogFragment() {

    var requestCode = 0
    var resultCode = 0
    var resultData: Bundle? = null

    var callback: ActivityResultListener? = null

    override fun onAttach(context: Context) {
        // The superclass gets the unwrapped context, or the given one when unwrap yields null. The
        // cast below checks the context as passed.
        super.onAttach(ComponentManager.unwrap(context) ?: context)
        try {
            callback = context as ActivityResultListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement Callback")
        }
    }

    /**
     * requireArguments throws when no arguments were set. A missing request_code reads as 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Получаем код запроса из аргументов
        requestCode = requireArguments().getInt("request_code")
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Передаем результат в Activity
        callback?.onDialogResult(requestCode, resultCode, resultData)
    }

    companion object
}
