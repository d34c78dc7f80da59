package ee

import android.os.Bundle

/**
 * Gets the result of a CallbackDialogFragment (or another prompt) under its request code. The
 * dialog calls onDialogResult; its implementers answer under the other names that they give it.
 */
interface ActivityResultListener {
    fun onDialogResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        onPromptResult(requestCode, resultCode, data)
        onFragmentResult(requestCode, resultCode, data)
        onActivityResult2(requestCode, resultCode, data)
        onPickerResult(requestCode, resultCode, data)
        onResult(requestCode, resultCode, data)
        onActivityResult(requestCode, resultCode, data)
    }

    fun onPromptResult(requestCode: Int, resultCode: Int, data: Bundle?) {}
    fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {}
    fun onActivityResult2(requestCode: Int, resultCode: Int, data: Bundle?) {}
    fun onPickerResult(requestCode: Int, resultCode: Int, data: Bundle?) {}
    fun onResult(requestCode: Int, resultCode: Int, data: Bundle?) {}
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Bundle?) {}
}
