/*
 * Handles the result of a Glide bitmap load in one of two modes chosen by identifier. SHARE writes
 * the bitmap to a cached JPEG and passes its content URI to the share helper, while LOGO shows or
 * hides the logoImage view inside a given view. The target passed in must fit the mode, an
 * Application for SHARE and a View for LOGO, or the cast throws. Each callback returns true, which
 * tells Glide the result was handled, so Glide does not set the resource on its own target.
 */
package badge.share

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import mobi.cylerix.photoweather.R
import androidx.core.content.FileProvider
import app.media.store.MediaStoreHelper
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.io.File
import java.io.FileOutputStream
import whitelist.ShareHelper

class ImageLoadListener(
    private val target : Any,
    private val identifier : Int
) : RequestListener<Bitmap> {

    companion object {
        val LOGO = 0
        val SHARE = 1
    }

    override fun onResourceReady(
        resource: Bitmap,
        model: Any,
        target: Target<Bitmap>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        // this.target is the constructor field; a plain target here would be the Glide Target
        // parameter.
        return when(identifier) {
            SHARE -> {
                val application = this.target as Application

                var contentUri : Uri? = null
                try {
                    val cachePath = File(application.applicationContext.cacheDir, "images")
                    if(!cachePath.exists()) {
                        cachePath.mkdir()
                    }
                    // Every share overwrites the same file, so only the latest image is kept;
                    // mkdir creates just the one images folder inside cacheDir.
                    val file = File(application.applicationContext.cacheDir, "images/share_image.jpg")
                    FileOutputStream(file).use {
                        // A failed compress makes check throw IllegalStateException. The catch
                        // below reports it in a toast and leaves contentUri null, so nothing is
                        // shared.
                        check(resource.compress(Bitmap.CompressFormat.JPEG, 100, it)) { "compress failed" }
                    }
                    // getting a contentUri from provider mapping
                    contentUri = FileProvider.getUriForFile(application.applicationContext, "mobi.cylerix.weathershotapp.provider", file)
                } catch (e: Exception){
                    Log.d("Share", "Post sharing error!", e)
                    Toast.makeText(application.applicationContext, "Error - ${e.message}", Toast.LENGTH_LONG).show()
                }
                contentUri?.let { uri ->
                    MediaStoreHelper.updateImageUriIsNotPending(uri)
                    ShareHelper.share(application, uri, null)
                }
                true
            }
            LOGO -> {
                // The user's logo, loaded by DynamicLogo.updateViews
                (this.target as View).findViewById<ImageView>(R.id.logoImage)?.apply {
                    setImageBitmap(resource)
                    visibility = View.VISIBLE
                }
                true
            }
            else -> throw IllegalArgumentException("identifier $identifier")
        }
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Bitmap>,
        isFirstResource: Boolean
    ): Boolean {
        return when(identifier) {
            SHARE -> {
                Log.d("Share", "Post sharing error!", e)
                Toast.makeText(this.target as Application, "Error - ${e?.message}", Toast.LENGTH_LONG).show()
                true
            }
            LOGO -> {
                (this.target as View).findViewById<ImageView>(R.id.logoImage)?.visibility = View.GONE
                true
            }
            else -> throw IllegalArgumentException("identifier $identifier")
        }
    }
}
