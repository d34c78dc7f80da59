/*
 * Vignette filter on the GPU transformation base, which gets from createFilter a
 * GPUImageVignetteFilter with that filter's default settings.
 */
package transformations

import android.content.Context
import com.bumptech.glide.load.Key
import java.security.MessageDigest
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter
import transformation.GpuTransformation

class VignetteTransformation(context: Context) : GpuTransformation(context) {

    override fun updateDigest(messageDigest: MessageDigest) {
        // The digest is the cache key, so changing this string stops earlier cached results from
        // matching.
        messageDigest.update("mobi.cylerix.photoweather.glide.VignetteGPUTransformation".toByteArray(Key.CHARSET))
    }

    override fun createFilter(): GPUImageFilter = GPUImageVignetteFilter()
}
