/*
 * Shows one guide page: inflates fragment_guide_a, then after layout loads the intro_1_b drawable
 * into image_view through ImageLoader. While attached it sits in the application's RemoteConfig
 * observer list, joining in onAttach and leaving in onDetach.
 */
package mobi.cylerix.photoweather.guide

import android.content.Context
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
import mobi.cylerix.photoweather.config.RemoteConfig
import mobi.cylerix.photoweather.config.RemoteConfigProvider

class FragmentA : Fragment(), RemoteConfig.Observer {
    /**
     * Set in onAttach; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var remoteConfig : RemoteConfig

    override fun updateUI() {
    }

    companion object {
        fun newInstance(): FragmentA {
            val fragment = FragmentA()
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Posting waits for layout so image_view has real dimensions; isAdded skips the load if
        // the fragment was removed before the runnable ran, since requireView and resources would
        // then fail.
        view?.post {
            if (isAdded) {
                val imageSource = ResourceImageSource(resources, R.drawable.intro_1_b)
                // The larger side becomes a square target, e.g. a 1080x600 view gives 1080x1080.
                val screenWidth = Math.max(requireView().findViewById<ImageView>(R.id.image_view).width,
                    requireView().findViewById<ImageView>(R.id.image_view).height)
                // Both caches are skipped, so the drawable is decoded fresh on each display.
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
        return inflater.inflate(R.layout.fragment_guide_a, container, false)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Throws if the application does not implement RemoteConfigProvider.
        remoteConfig = (context?.applicationContext as RemoteConfigProvider).remoteConfig
        remoteConfig.observerList.add(this)
    }

    override fun onDetach() {
        super.onDetach()
        remoteConfig.observerList.remove(this)
    }
}
