/*
 * Shows the guide page built from fragment_guide_c and, once layout has run, hands ImageLoader a
 * request to draw intro_3_b into image_view at a square size taken from the view's longer side,
 * with memory and disk caching turned off.
 */
package mobi.cylerix.photoweather.guide

import android.os.Bundle
import androidx.fragment.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.examples.imageloaderlibrary.ImageLoader
import com.examples.imageloaderlibrary.imagesource.ResourceImageSource
import com.examples.imageloaderlibrary.task.ImageLoadingOptions
import com.examples.imageloaderlibrary.util.ImageSize

import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.config.RemoteConfigProvider

class FragmentC : Fragment() {

    companion object {
        fun newInstance(): FragmentC {
            val fragment = FragmentC()
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (context?.applicationContext is RemoteConfigProvider) {
            (context?.applicationContext as RemoteConfigProvider).remoteConfig
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Run from the view's message queue so the layout pass has already set image_view's width
        // and height.
        view?.post {
            // The fragment may be detached by the time this runs, in which case requireView and
            // resources would throw, so the load is skipped.
            if (isAdded) {
                val imageSource = ResourceImageSource(resources, R.drawable.intro_3_b)
                // E.g. a 900x900 view gives 900 either way, and 1080x1920 gives a 1920x1920
                // target.
                val screenWidth = Math.max(requireView().findViewById<ImageView>(R.id.image_view).width,
                    requireView().findViewById<ImageView>(R.id.image_view).height)
                val imageLoadingOptions = ImageLoadingOptions.Builder()
                    .skipMemoryCache()
                    .skipDiskCache()
                    .targetSize(ImageSize(screenWidth, screenWidth))
                    .build()
                ImageLoader.getInstance().display(imageSource, imageLoadingOptions, requireView().findViewById<ImageView>(R.id.image_view), resources)
            }
        }
    }

    /**
     * Passing false leaves attaching the returned view to the fragment manager.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_guide_c, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
