/*
 * A base for full-screen dialog fragments without an action bar. onCreate calls the subclass's
 * isLightTheme once and uses it to pick the light or the dark device-default fullscreen theme.
 */
package mobi.cylerix.photoweather.presentation.ui.dialogs

import android.os.Bundle

abstract class FullScreenDialogFragment:AbstractDialogFragment(){

    abstract fun isLightTheme(): Boolean

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setStyle(STYLE_NORMAL,
                if (isLightTheme())
                    android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen
                else
                    android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
    }
}
