/*
 * Replaces Glide's default memory cache and bitmap pool with LRU versions, each sized by
 * MemorySizeCalculator for sixty screens' worth of image data and handed to the GlideBuilder.
 */
package mobi.cylerix.photoweather.application

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator
import com.bumptech.glide.module.AppGlideModule

class GlideSetupModule : AppGlideModule() {

    override fun applyOptions(
        context: Context,
        builder: GlideBuilder
    ) {
        // A screen here means one bitmap the size of the device's display. The calculator turns
        // both screen counts into byte sizes, which are then read as Ints and widened to Long.
        val calculator = MemorySizeCalculator.Builder(context).also {
            it.setMemoryCacheScreens(60f)
            it.setBitmapPoolScreens(60f)
        }.build()

        builder.apply {
            setMemoryCache(LruResourceCache(calculator.memoryCacheSize.toLong()))
            setBitmapPool(LruBitmapPool(calculator.bitmapPoolSize.toLong()))
        }
    }
}
