package app.camera.ui

import analytics.api.AnalyticsRegistry
import android.os.Bundle
import app.binding.PageItem
import camera.CameraBinding
import app.tasks2.AdContainerBinding
import preview.CameraFragmentBinding

/** Logs the visible page item to Firebase analytics, then passes the selected value on to the camera state. */
class ViewItemLogger(
    val owner: BaseCameraFragment,
    val binding: Any,
    val caseIndex: Int,
) : (String?, PageItem?, Boolean) -> Unit {
    /**
     * caseIndex fixes both the owner type and the binding type: 0 needs CameraFragment5 with
     * CameraFragmentBinding, 1 needs CameraFragment with CameraBinding, anything else
     * EditorFragment with AdContainerBinding. A mismatch throws ClassCastException.
     */
    override fun invoke(value: String?, pageItem: PageItem?, result: Boolean) {
        when (caseIndex) {
            0 -> {
                val fragment = owner as CameraFragment5
                // Only a true result logs the event. The skin set request at the end of the branch
                // runs either way.
                if (result) {
                    // The !! throws if skinSetName.d() returns null.
                    val skinCache = fragment.skinsSetsRepository.getDetails(fragment.cameraState.skinSetName.d()!!)
                    // Nothing is logged when the repository has no details for the current skin
                    // set.
                    if (skinCache != null) {
                        val firebaseAnalytics = (fragment.analytics as AnalyticsRegistry)
                            .getAnalytics("firebase")
                        // If no "firebase" analytics is registered, the event is dropped silently.
                        firebaseAnalytics?.accept(
                            Bundle(2).apply {
                                // A call without a page item still logs, under a fixed fallback
                                // id.
                                val itemId = pageItem?.id ?: "configurationAssociatedWithOverlayViewPager"
                                putString(
                                    "item_id",
                                    itemId,
                                )
                                // Skin name plus current pager page, e.g. skin "retro" on page 3
                                // gives "retro_3".
                                putString(
                                    "item_name",
                                    "${skinCache.name}_${(binding as CameraFragmentBinding).viewPager.currentItem}",
                                )
                            },
                            "view_item",
                        )
                    }
                }
                // Forwards the value whether or not anything was logged, including null.
                fragment.cameraState.skinSetRequest.k(value)
            }

            1 -> {
                val fragment = owner as CameraFragment
                if (result) {
                    // Unlike the other branches, skinSetName.d() is passed through without a null
                    // assertion.
                    val cachedSkin = fragment.skinsSetsRepository.getDetails(fragment.cameraState.skinSetName.d())
                    if (cachedSkin != null) {
                        val firebaseAnalytics = (fragment.analytics as AnalyticsRegistry)
                            .getAnalytics("firebase")
                        firebaseAnalytics?.accept(
                            Bundle(2).apply {
                                val itemId = pageItem?.id ?: "configurationAssociatedWithOverlayViewPager"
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
                fragment.cameraState.skinSetRequest.k(value)
            }

            else -> {
                val fragment = owner as EditorFragment
                if (result) {
                    val cachedSkin = fragment.skinsSetsRepository.getDetails(fragment.cameraState.skinSetName.d()!!)
                    if (cachedSkin != null) {
                        val firebaseAnalytics = (fragment.analytics as AnalyticsRegistry)
                            .getAnalytics("firebase")
                        firebaseAnalytics?.accept(
                            Bundle(2).apply {
                                val itemId = pageItem?.id ?: "configurationAssociatedWithOverlayViewPager"
                                putString(
                                    "item_id",
                                    itemId,
                                )
                                putString(
                                    "item_name",
                                    "${cachedSkin.name}_${(binding as AdContainerBinding).viewPager.currentItem}",
                                )
                            },
                            "view_item",
                        )
                    }
                }
                fragment.cameraState.skinSetRequest.k(value)
            }
        }
    }
}
