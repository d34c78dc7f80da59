/*
 * Base for full-screen dialogs without an action bar. onCreate asks the subclass through
 * isLightTheme and applies the light or dark device-default fullscreen theme.
 */
package ee

import android.os.Bundle

abstract class FullscreenDialogFragment : CallbackDialogFragment() {
    abstract fun isLightTheme(): Boolean
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val theme =
            if (isLightTheme()) {
                android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen
            } else {
                android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen
            }
        // Called in onCreate so the style applies before the dialog is created.
        setStyle(STYLE_NORMAL, theme)
    }
}
