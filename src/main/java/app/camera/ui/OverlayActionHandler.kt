/*
 * Handles a click from CameraFragment4 by logging two events to the "firebase" analytics and then
 * opening a screen through dialogLauncher: the skin catalog for kind 0 and the stickers for any
 * other kind. If that analytics is absent, the screen still opens. The argument v is ignored.
 */
package app.camera.ui

import analytics.api.AnalyticsRegistry
import android.os.Bundle
import app.shared.TemperatureFormatter

class OverlayActionHandler(
    val fragment: CameraFragment4,
    val dialogLauncher: TemperatureFormatter,
    val kind: Int,
) : Function1<Any, Unit> {

    override fun invoke(v: Any) {
        val fragment = fragment
        when (kind) {
            0 -> {
                (fragment.analyticsRegistry as AnalyticsRegistry).getAnalytics("firebase")?.let {
                    it.accept(null as Bundle?, "enter_skin_catalog")
                    it.accept(null as Bundle?, "enter_skin_catalog_from_camera")
                }
                dialogLauncher.showSkinCatalog()
            }
            else -> {
                (fragment.analyticsRegistry as AnalyticsRegistry).getAnalytics("firebase")?.let {
                    it.accept(null as Bundle?, "enter_stickers")
                    it.accept(null as Bundle?, "enter_stickers_from_camera")
                }
                // showStickers receives true when the sticker list is empty or has no value yet.
                dialogLauncher.showStickers(fragment.cameraState.stickers.value?.isEmpty() ?: true)
            }
        }
    }
}
