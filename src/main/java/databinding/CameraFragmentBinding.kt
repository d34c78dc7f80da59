/*
 * Inflates camera_fragment and fetches its seven views in the constructor, so a binding either
 * holds all of them or is never built. The constructor is private, so only the companion's inflate
 * can create one.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.camera.view.PreviewView
import com.viewpagerindicator.CirclePageIndicator
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.presentation.ui.customviews.advanced.particle.ParticleView
import mobi.cylerix.photoweather.viewpager.api.MyViewPager

/** The views of CameraFragment5's layout (R.layout.camera_fragment). */
class CameraFragmentBinding private constructor(val root: View) {
    /**
     * The explicit type argument sets what findViewById casts to, and !! turns a missing id into a
     * NullPointerException right here.
     */
    val previewView: PreviewView = root.findViewById<PreviewView>(R.id.previewView)!!
    val particleView: ParticleView = root.findViewById<ParticleView>(R.id.particleView)!!
    val stickerController: FrameLayout = root.findViewById<FrameLayout>(R.id.stickerController)!!
    val widgetPager: MyViewPager = root.findViewById<MyViewPager>(R.id.widgetPager)!!
    val pageIndicator: CirclePageIndicator = root.findViewById<CirclePageIndicator>(R.id.pageIndicator)!!
    val container: FrameLayout = root.findViewById<FrameLayout>(R.id.container)!!
    val progressBar: ProgressBar = root.findViewById<ProgressBar>(R.id.progressBar)!!

    companion object {
        /**
         * With attachToParent true and a non-null parent, inflate returns the parent. root is then
         * the parent, and each lookup searches the parent's whole subtree.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            CameraFragmentBinding(inflater.inflate(R.layout.camera_fragment, parent, attachToParent))
    }
}
