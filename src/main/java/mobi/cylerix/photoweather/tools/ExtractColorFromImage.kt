/*
 * Runs on an AsyncTask to turn a Bitmap into a list of colors ordered by brightness.
 * doInBackground builds a Palette, and getMore collects three colors from each swatch. sortProcess
 * then removes duplicates and orders the rest by brightness. The list reaches the listener through
 * onPostExecute, so setCompleteListener must be called before the task finishes or the result is
 * dropped.
 */
package mobi.cylerix.photoweather.tools

import android.graphics.Bitmap
import android.graphics.Color
import android.os.AsyncTask
import androidx.palette.graphics.Palette
import androidx.palette.graphics.Palette.Swatch

import java.util.Arrays

class ExtractColorFromImage : AsyncTask<Bitmap, Void, List<Int>>() {

    /**
     * Receives the result on the main thread in onPostExecute; while it is null the result is
     * discarded.
     */
    private var listener: ExtractColorFromImage.OnCompleteListener? = null

    //UTILS
    private fun addColor(swatch: Swatch, colorsPalette: MutableList<Int>) {
        // Three entries per swatch: its own color, then its body and title text colors passed
        // through toRgb.
        colorsPalette.addAll(Arrays.asList(
                swatch.rgb,
                toRgb(swatch.getBodyTextColor()),
                toRgb(swatch.getTitleTextColor())
        ))
    }

    private fun extractAndSort(palette: Palette): List<Int> {
        var colors: MutableList<Int> = ArrayList<Int>()
        colors.addAll(sortProcess(getMore(palette)))
        return colors
    }

    private fun getMore(palette: Palette): MutableList<Int> {
        val colorsPalette = ArrayList<Int>()
        for (swatch in palette.getSwatches()) {
            if (null != swatch) {
                addColor(swatch, colorsPalette)
            }
        }
        return colorsPalette
    }

    /**
     * Goes through a HashSet, so the original order is lost; sortColors sets the final order
     * afterwards.
     */
    private fun removeDuplicates(values: MutableList<Int>) {
        val unique = HashSet<Int>()
        unique.addAll(values)
        values.clear()
        values.addAll(unique)
    }

    private fun sort(values: MutableList<Int>) {
        values.sort()
    }

    /**
     * Brightness is red+green+blue, from 0 to 765. The map is keyed by brightness, so colors with
     * equal sums keep only the last one put. For example, pure red and pure green both sum to 255,
     * and only the later one survives. The brightness list still holds 255 twice, and the second
     * lookup is skipped because it equals the previous color.
     */
    private fun sortColors(colors: MutableList<Int>): List<Int> {
        val brightness: MutableList<Int> = ArrayList<Int>()
        val color = LinkedHashMap<Int, Int>()
        for (i in colors.indices) {
            val tempColor = colors.get(i)
            val tempColorBrightness = Color.red(tempColor) + Color.green(tempColor) + Color.blue(tempColor)
            // add(i, ...) appends here, since i always equals the list's current size.
            brightness.add(i, tempColorBrightness)
            color.put(brightness.get(i), tempColor)
        }
        // Ascending, so the returned list runs from darkest to brightest.
        sort(brightness)

        // Colors ordered by brightness, skipping a color equal to the one before it
        val sorted = ArrayList<Int>()
        var index = 0
        var previousColor = 0
        for (b in brightness) {
            val currentColor = color[b]
            if (null != currentColor) {
                if (currentColor != previousColor) {
                    sorted.add(index++, currentColor)
                }
                previousColor = currentColor
            }
        }

        return sorted
    }

    private fun sortProcess(colorsPalette: MutableList<Int>): List<Int> {
        removeDuplicates(colorsPalette)
        return sortColors(colorsPalette)
    }

    /**
     * Color.rgb forces alpha to 255, dropping any transparency the text colors carry.
     */
    private fun toRgb(color: Int): Int {
        return Color.rgb(Color.red(color), Color.green(color), Color.blue(color))
    }

    override fun doInBackground(vararg params: Bitmap?): List<Int> {
        // An empty argument list or a null bitmap yields an empty list instead of a palette.
        if (params.size != 0) {
            val image = params[0]
            if (null != image) {
                val palette = Palette.from(image).generate()
                return extractAndSort(palette)
            }
        }
        return ArrayList()
    }

    override fun onPostExecute(result: List<Int>) {
        listener?.onComplete(result)
    }

    fun setCompleteListener(listener: ExtractColorFromImage.OnCompleteListener) {
        this.listener = listener
    }

    interface OnCompleteListener {
        fun onComplete(result: List<Int>)
    }
}
