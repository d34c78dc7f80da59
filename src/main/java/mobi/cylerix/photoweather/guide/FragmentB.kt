/*
 * Shows the guide page built from fragment_guide_b and, after layout, loads the intro_2_b drawable
 * into its image_view through ImageLoader, sized from the view's larger side and bypassing both
 * image caches.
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

class FragmentB : Fragment() {

    companion object {
        fun newInstance(): FragmentB {
            val fragment = FragmentB()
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
        // Deferred with post so image_view is measured before its size is read; isAdded guards
        // against the fragment having been removed before the runnable runs.
        view?.post {
            if (isAdded) {
                val imageSource = ResourceImageSource(resources, R.drawable.intro_2_b)
                // Taking the max yields a square target covering the view's longer side, e.g.
                // 720x1280 becomes 1280x1280; a view still at 0x0 would give ImageSize(0, 0).
                val screenWidth = Math.max(requireView().findViewById<ImageView>(R.id.image_view).width,
                    requireView().findViewById<ImageView>(R.id.image_view).height)
                // skipMemoryCache and skipDiskCache make every display decode intro_2_b again
                // rather than reuse a cached copy.
                val imageLoadingOptions = ImageLoadingOptions.Builder()
                    .skipMemoryCache()
                    .skipDiskCache()
                    .targetSize(ImageSize(screenWidth, screenWidth))
                    .build()
                ImageLoader.getInstance().display(imageSource, imageLoadingOptions, requireView().findViewById<ImageView>(R.id.image_view), resources)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_guide_b, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}
