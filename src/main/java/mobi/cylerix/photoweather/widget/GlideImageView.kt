/*
 * Loads an image into the view as soon as it is inflated from XML, using the source string from
 * its styled attributes. The source is resolved first. Names ending in "svg" then go to the shared
 * SVG loader, which reads them from app assets. Anything else goes to Glide. Assigning source
 * after construction loads nothing by itself.
 */
package mobi.cylerix.photoweather.widget

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import app.shared.res.R
import app.shared.svg.SvgLoader
import app.shared.svg.options.SvgOptions
import app.shared.svg.source.AssetSvgSource

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

class GlideImageView : AppCompatImageView {

    var source: String? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        context.obtainStyledAttributes(attrs, R.styleable.GlideImageView, 0, 0).apply {
            // Without a value, source stays null and nothing is loaded.
            if (hasValue(0)) {
                getString(0)?.let {
                    // "@assets/" sources: SVGs keep the relative asset path, other files become asset URLs
                    source = if (it.startsWith("@assets/")) {
                        val newSrc = it.substringAfter("@assets/")
                        if (!it.endsWith("svg")) "file:///android_asset/$newSrc"
                        else newSrc
                    } else it
                }
            }
            // Recycling returns the TypedArray to its pool, so it must come after every read.
            recycle()
        }

        if (source != null) {
            // The check has no dot, and plain sources are treated as asset paths here too.
            if (source?.endsWith("svg") == true) {
                val svgSource = AssetSvgSource(resources.assets, source)
                val builder = SvgOptions.Builder()
                builder.enabled = true
                val options = builder.build()
                SvgLoader.getInstance().load(svgSource, options, this, resources)
            } else {
                // The application context binds the request to the application lifecycle, not the
                // hosting screen.
                Glide.with(context.applicationContext)
                        .load(source)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(this)
            }
        }
    }
}
