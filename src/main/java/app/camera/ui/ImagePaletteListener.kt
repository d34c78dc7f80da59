package app.camera.ui

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import androidx.lifecycle.lifecycleScope
import androidx.palette.graphics.Palette
import imageengine.ImageLoadException
import imagerequest.ResourceCallback
import imagesource.ImageDataSource
import imagetarget.ImageTarget
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * In mode 0 this shows the loaded bitmap and derives sorted palette colors from it. In any other
 * mode it saves the bitmap.
 */
class ImagePaletteListener(private val fragment: EditorFragment, private val mode: Int):
    ResourceCallback<Bitmap> {

    /**
     * @param exception: The failure of the load, if any.
     * @param target: The target being loaded.
     * @return `true` if the failure was handled and no further handling should occur.
     */
    override fun onLoadFailed(exception: ImageLoadException?, target: ImageTarget<Bitmap>): Boolean {
        // Every mode returns true, so a failed load is always treated as handled. Every mode logs
        // the failure and shows an error.
        return when(mode) {
            0 -> {
                Log.e("Glide", "Load error", exception)
                fragment.lifecycleScope.launch(Dispatchers.Main) {
                    fragment.showLoadError()
                }
                true
            }
            else -> {
                Log.e("Glide", "Load error", exception)
                fragment.lifecycleScope.launch(Dispatchers.Main) {
                    fragment.showLoadError()
                }
                true
            }

        }

    }

    /**
     * @param resource: The resource that was loaded for the target.
     * @param model: The model that was loaded for the target.
     * @param target: The target the model was loaded into.
     * @param dataSource: The source the data was retrieved from.
     * @return `true` if the resource was handled here, `false` otherwise.
     */
    override fun onResourceReady(
        resource: Bitmap,
        model: Any,
        target: ImageTarget<Bitmap>?,
        dataSource: ImageDataSource
    ): Boolean {
        return when(mode) {
            0 -> {
                val bitmap = resource

                // Display is posted to the main thread. The palette below is generated on the
                // calling thread, so showing the image does not wait on it.
                fragment.lifecycleScope.launch(Dispatchers.Main) {
                    fragment.showBitmap(bitmap)
                }

                // Collect the opaque swatch, body text and title text colors of the image
                val palette = Palette.Builder(bitmap).generate()
                val swatches = HashSet<Int>()
                for (swatch in palette.swatches) {
                    swatches.add(swatch.rgb)
                    // Rebuilding with Color.rgb drops the alpha of the text color. A translucent
                    // text color therefore becomes opaque and may merge in the set with an
                    // identical swatch color.
                    swatches.add(
                        Color.rgb(
                            Color.red(swatch.bodyTextColor),
                            Color.green(swatch.bodyTextColor),
                            Color.blue(swatch.bodyTextColor)
                        )
                    )
                    swatches.add(
                        Color.rgb(
                            Color.red(swatch.titleTextColor),
                            Color.green(swatch.titleTextColor),
                            Color.blue(swatch.titleTextColor)
                        )
                    )
                }

                // Order the colors by the sum of their channels, one color per sum
                val colors = swatches.toMutableList()
                val brightness = ArrayList<Int>()
                // The key is the channel sum, so colors with equal sums overwrite each other and
                // the last one wins. For example, (255,0,0) and (0,255,0) both sum to 255, and
                // only one of them survives.
                val colorByBrightness = LinkedHashMap<Int, Int>()
                for (i in 0 until colors.size) {
                    val color = colors[i]
                    brightness.add(i, Color.red(color) + Color.green(color) + Color.blue(color))
                    colorByBrightness[brightness[i]] = color
                }
                // Duplicate sums stay in the list, so one color can be looked up several times in
                // a row. The previous check below keeps it only once.
                brightness.sort()

                val sortedColors = ArrayList<Int>()
                var previous = 0
                var index = 0
                for (i in 0 until brightness.size) {
                    val color = colorByBrightness[brightness[i]]
                    if (color != null) {
                        if (color != previous) {
                            sortedColors.add(index, color)
                            index++
                        }
                        previous = color
                    }
                }

                fragment.editorModel.pendingEdits = sortedColors
                // Returning false marks the resource as not handled here.
                false
            }
            else -> {
                fragment.saveBitmap(resource)
                true
            }
        }
    }
}
