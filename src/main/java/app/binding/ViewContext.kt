package app.binding

import mobi.cylerix.photoweather.overlays.data.SkinDetails
import mobi.cylerix.photoweather.overlays.data.VariantAspectRatio

/** One overlay page: the skin ([config]) and its variant for the photo's aspect ratio ([component]). */
class ViewContext(val config: SkinDetails, val component: VariantAspectRatio) {
    /** The variant names the page's background. */
    val theme get() = component
}
