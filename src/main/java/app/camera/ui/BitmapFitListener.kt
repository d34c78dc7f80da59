package app.camera.ui

import android.graphics.Bitmap
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.github.chrisbanes.photoview.PhotoView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.max

/** Crops the loaded bitmap to the region visible in the photo view and stores it for editing. */
class BitmapFitListener(
    val fragment: EditorFragment,
    val photoView: PhotoView,
) : RequestListener<Bitmap> {
    override fun onResourceReady(
        bitmap: Bitmap,
        model: Any,
        target: Target<Bitmap>?,
        dataSource: DataSource,
        isFirstResource: Boolean,
    ): Boolean {
        // Current displayed image bounds
        val rect = photoView.displayRect
        // The part of the picture that the view shows: the view is CENTER_CROP, so the picture
        // covers it and the view's own size is the visible part of the display rect.
        val bitmapSize = Pair(photoView.width.toFloat(), photoView.height.toFloat())
        // Center of the crop area:
        val centerX = ((abs(rect.left) + photoView.width / 2) / rect.width()).coerceIn(0f, 1f)
        val centerY = ((abs(rect.top) + photoView.height / 2) / rect.height()).coerceIn(0f, 1f)
        // The factor is 1 when the bitmap covers the view in both dimensions. Otherwise it is the
        // larger ratio needed to fill the view.
        val scaleFactor =
            if (bitmap.width >= photoView.width && bitmap.height >= photoView.height) {
                1.0f
            } else {
                max(photoView.width / bitmapSize.first, photoView.height / bitmapSize.second)
            }
        // The visible share of the displayed image, e.g. 500 fitted over a 1000-wide display rect
        // gives 0.5 of the bitmap width.
        val normalizedWidth = (bitmapSize.first / rect.width()) * scaleFactor
        val normalizedHeight = (bitmapSize.second / rect.height()) * scaleFactor
        // Fractions are turned into bitmap pixels, with the origin at the center minus half the
        // crop size.
        fragment.editorViewModel.bitmap =
            Bitmap.createBitmap(
                bitmap,
                ((centerX - normalizedWidth / 2) * bitmap.width).toInt(),
                ((centerY - normalizedHeight / 2) * bitmap.height).toInt(),
                (bitmap.width * normalizedWidth).toInt(),
                (bitmap.height * normalizedHeight).toInt(),
                null,
                true,
            )
        // The stored bitmap is already cropped, so earlier rotation and scale are reset.
        fragment.editorViewModel.rotationAngle = 0.0f
        fragment.editorViewModel.scaleX = 1.0f
        fragment.editorViewModel.scaleY = 1.0f
        // Applying the crop touches views, so it runs on the main dispatcher.
        fragment.lifecycleScope.launch(Dispatchers.Main) { fragment.loadPreview() }
        return true
    }

    override fun onLoadFailed(
        exception: GlideException?,
        model: Any?,
        target: Target<Bitmap>,
        isFirstResource: Boolean,
    ): Boolean {
        // No toast is shown once the fragment has no context.
        fragment.context?.let {
            Toast
                .makeText(
                    it,
                    exception?.message,
                    Toast.LENGTH_LONG,
                ).show()
        }
        return true
    }
}
