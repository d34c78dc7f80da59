/*
 * Builds the editor screen's binding in one step. inflate makes the layout and finds all twelve
 * child views through a local helper that names any missing id. It then hands them to the public
 * constructor, which can also take views built some other way. The ad slot arrives wrapped in
 * AdContainer rather than as a bare frame.
 */
package databinding

import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.github.chrisbanes.photoview.PhotoView
import com.viewpagerindicator.CirclePageIndicator
import mobi.cylerix.commonandroid.widget.newaspectratio.AspectRatioFrameLayout
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.presentation.ui.customviews.advanced.particle.ParticleView
import mobi.cylerix.photoweather.presentation.ui.customviews.other.DynamicLogo
import mobi.cylerix.photoweather.viewpager.api.MyViewPager

/**
 * View binding of EditorFragment's screen (layout/fragment_editor.xml): the photo or video, with the
 * overlay pager, stickers and particles over it in [flOverlays], inside the aspect-ratio frame.
 */
class FragmentMainBinding(
    val root: ConstraintLayout,
    val aspectRatioContainer: AspectRatioFrameLayout,
    val flOverlays: FrameLayout,
    val imageView: PhotoView,
    val playerView: TextureView,
    val particleView: ParticleView,
    val viewpager: MyViewPager,
    val stickersContainer: FrameLayout,
    val dynamicLogo: DynamicLogo,
    val pagerIndicator: CirclePageIndicator,
    val adContainer: AdContainer,
    val progressContainer: FrameLayout,
    val progressBar: ProgressBar
) {
    /** The banner's slot at the top of the screen. */
    class AdContainer(val root: FrameLayout)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentMainBinding {
            // With attachToParent true and a non-null parent, inflate returns parent, so this cast
            // then needs the parent itself to be a ConstraintLayout.
            val root = inflater.inflate(R.layout.fragment_editor, parent, attachToParent) as ConstraintLayout
            // The type parameter is inferred from each constructor slot. A null lookup throws
            // NullPointerException carrying the resource name that getResourceName gives, in the
            // form package:id/entry.
            fun <T : View> find(id: Int): T = root.findViewById(id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
            // The arguments follow the constructor's parameter order one for one, so adding or
            // moving a view means changing both lists together.
            return FragmentMainBinding(
                root, find(R.id.aspectRatioContainer), find(R.id.flOverlays), find(R.id.imageView),
                find(R.id.playerView), find(R.id.particleView), find(R.id.viewpager), find(R.id.stickersContainer),
                find(R.id.dynamicLogo), find(R.id.pagerIndicator), AdContainer(find(R.id.adContainer)),
                find(R.id.progressContainer), find(R.id.progressBar)
            )
        }
    }
}
