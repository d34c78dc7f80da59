package app.camera.ui

import android.os.Bundle
import app.binding.ViewContext
import analytics.api.AnalyticsCenter
import databinding.CameraFragmentBinding
import s.CameraBinding

/** Logs the visible page item to Firebase analytics, then passes the selected value on to the camera state. */
class ViewItemLogger(
    val owner: FragmentBase,
    val binding: Any,
    val caseIndex: Int,
) : (String?, ViewContext?, Boolean) -> Unit {
    /**
     * caseIndex fixes both the owner type and the binding type: 0 needs CameraFragment5 with
     * CameraFragmentBinding, 1 needs CameraFragment with CameraBinding (EditorFragment's case is
     * aside in ViewItemLoggerParts.kt). A mismatch throws ClassCastException.
     */
    override fun invoke(value: String?, pageItem: ViewContext?, result: Boolean) {
        when (caseIndex) {
            0 -> {
                val fragment = owner as CameraFragment5
                // Only a true result logs the event. The skin set request at the end of the branch
                // runs either way.
                if (result) {
                    // The !! throws if no overlay category is chosen.
                    val skinCache = fragment.skinCatalogCache.getDetails(fragment.cameraState.overlayCategory.value!!)
                    // Nothing is logged when the repository has no details for the current skin
                    // set.
                    if (skinCache != null) {
                        val firebaseAnalytics = (fragment.marker as AnalyticsCenter)
                            .getAnalytics("firebase")
                        // If no "firebase" analytics is registered, the event is dropped silently.
                        firebaseAnalytics?.accept(
                            Bundle(2).apply {
                                // A call without a page item still logs, under a fixed fallback
                                // id.
                                val itemId = pageItem?.config?.id ?: "configurationAssociatedWithOverlayViewPager"
                                putString(
                                    "item_id",
                                    itemId,
                                )
                                // Skin name plus current pager page, e.g. skin "retro" on page 3
                                // gives "retro_3".
                                putString(
                                    "item_name",
                                    "${skinCache.name}_${(binding as CameraFragmentBinding).widgetPager.currentItem}",
                                )
                            },
                            "view_item",
                        )
                    }
                }
                // Forwards the value whether or not anything was logged, including null.
                fragment.cameraState.overlayName.setValue(value)
            }

            1 -> {
                val fragment = owner as CameraFragment
                if (result) {
                    // Unlike the other branch, the overlay category is passed through without a null
                    // assertion.
                    val cachedSkin = fragment.bitmapCache.getDetails(fragment.cameraState.overlayCategory.value)
                    if (cachedSkin != null) {
                        val firebaseAnalytics = (fragment.marker as AnalyticsCenter)
                            .getAnalytics("firebase")
                        firebaseAnalytics?.accept(
                            Bundle(2).apply {
                                val itemId = pageItem?.config?.id ?: "configurationAssociatedWithOverlayViewPager"
                                putString(
                                    "item_id",
                                    itemId,
                                )
                                putString(
                                    "item_name",
                                    "${cachedSkin.name}_${(binding as CameraBinding).viewPager.currentItem}",
                                )
                            },
                            "view_item",
                        )
                    }
                }
                fragment.cameraState.overlayName.setValue(value)
            }

        }
    }
}
