/*
 * Builds a fixed list of filter chains when it is constructed. Each chain is an array of
 * ImageFilter objects, and every bitmap those filters need is decoded from drawable resources
 * through the companion's loadBitmap. A chain is picked by its index in filters, so the order of
 * entries is part of the contract with whatever reads the list. All resources are decoded in the
 * constructor, so creating a FilterCatalog does all the bitmap work at once, on the calling
 * thread.
 */
package app.photo.filters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import filter.ImageFilter
import mobi.cylerix.photoweather.R
import transformation.BinaryTransformation
import transformation.BlendTransformation
import transformation.BlurTransformation
import transformation.ColorFilterTransformation
import transformation.ContrastTransformation
import transformation.EdgeDetectionTransformation
import transformations.GrayscaleTransformation
import transformation.HueRotateTransformation
import transformations.InvertTransformation
import transformations.LookupTableTransformation
import transformation.SepiaTransformation
import transformation.SharpenTransformation
import transformations.VignetteTransformation

/**
 * The context is used only during construction, to reach resources for decoding and to pass to the
 * transformations that take one; FilterCatalog does not keep it as a field.
 */
class FilterCatalog(context: Context) {

    /**
     * Holds 35 chains. Index 0 is an empty array, a chain with no transformations. Indices 1 to 12
     * hold one transformation each and index 13 combines five. Indices 14 to 20 put an
     * InvertTransformation ahead of a LookupTableTransformation, and indices 21 to 34 hold a
     * lookup table alone. For example, asking for index 14 gives the pair built around the
     * amatorka1 drawable. Building the list calls loadBitmap 22 times, once for the blend image
     * and once per lookup table, even where two entries name the same drawable. Adding or removing
     * an entry shifts every index after it.
     */
    val filters: ArrayList<Array<ImageFilter>> = arrayListOf<Array<ImageFilter>>(

                    emptyArray(),
                    arrayOf(InvertTransformation()),
                    arrayOf(SepiaTransformation()),
                    arrayOf(BinaryTransformation()),
                    arrayOf(GrayscaleTransformation()),
                    arrayOf(ColorFilterTransformation(Color.RED)),
                    arrayOf(ColorFilterTransformation(Color.YELLOW)),
                    arrayOf(ColorFilterTransformation(Color.BLUE)),
                    arrayOf(ColorFilterTransformation(Color.GREEN)),
                    arrayOf(SharpenTransformation()),
                    arrayOf(BlendTransformation(loadBitmap(context, R.drawable.blend_1))),
                    arrayOf(HueRotateTransformation()),
                    arrayOf(VignetteTransformation(context)),

                    // multiple effects
                    arrayOf(
                            ContrastTransformation(context),
                            EdgeDetectionTransformation(),
                            GrayscaleTransformation(),
                            InvertTransformation(),
                            BlurTransformation()
                    ),

                    // LUT filters
                    arrayOf(
                            InvertTransformation(),
                            LookupTableTransformation(
                                    "amatorka1",
                                    loadBitmap(context, R.drawable.amatorka1)
                            )
                    ),
                    arrayOf(
                            InvertTransformation(),
                            LookupTableTransformation(
                                    "etikate",
                                    loadBitmap(context, R.drawable.etikate)
                            )
                    ),
                    arrayOf(
                            InvertTransformation(),
                            LookupTableTransformation(
                                    "elegance1",
                                    loadBitmap(context, R.drawable.elegance1)
                            )
                    ),
                    arrayOf(
                            InvertTransformation(),
                            LookupTableTransformation(
                                    "elegance2",
                                    loadBitmap(context, R.drawable.elegance2)
                            )
                    ),
                    arrayOf(
                            InvertTransformation(),
                            LookupTableTransformation(
                                    "lowcontrast",
                                    loadBitmap(context, R.drawable.lowcontrast)
                            )
                    ),
                    arrayOf(
                            InvertTransformation(),
                            LookupTableTransformation(
                                    "cold",
                                    loadBitmap(context, R.drawable.cold)
                            )
                    ),
                    arrayOf(
                            InvertTransformation(),
                            LookupTableTransformation(
                                    "coldcross",
                                    loadBitmap(context, R.drawable.coldcross)
                            )
                    ),

                    arrayOf(
                            LookupTableTransformation(
                                    "amatorka2",
                                    loadBitmap(context, R.drawable.amatorka1)
                            )
                    ),
                    arrayOf(
                            LookupTableTransformation(
                                    "instantsunset",
                                    loadBitmap(context, R.drawable.instantsunset)
                            )
                    ),
                    arrayOf(
                            LookupTableTransformation(
                                    "elegance3",
                                    loadBitmap(context, R.drawable.elegance1)
                            )
                    ),
                    arrayOf(
                            LookupTableTransformation(
                                    "elegance4",
                                    loadBitmap(context, R.drawable.elegance2)
                            )
                    ),
                    arrayOf(
                            LookupTableTransformation(
                                    "lowcontrast2",
                                    loadBitmap(context, R.drawable.lowcontrast)
                            )
                    ),
                    arrayOf(
                            LookupTableTransformation(
                                    "cold2",
                                    loadBitmap(context, R.drawable.cold)
                            )
                    ),
                    arrayOf(
                            LookupTableTransformation(
                                    "coldcross2",
                                    loadBitmap(context, R.drawable.coldcross)
                            )
                    ),
                    arrayOf(
                            LookupTableTransformation(
                                    "highbw",
                                    loadBitmap(context, R.drawable.highbw)
                            )
                    ),
                    arrayOf(
                            LookupTableTransformation(
                                    "highcolor",
                                    loadBitmap(context, R.drawable.highcolor)
                            )
                    ),
                    arrayOf(
                            LookupTableTransformation(
                                    "land1",
                                    loadBitmap(context, R.drawable.land1)
                            )
                    ),
                    arrayOf(
                            LookupTableTransformation(
                                    "land2",
                                    loadBitmap(context, R.drawable.land2)
                            )
                    ),
                    arrayOf(
                            LookupTableTransformation(
                                    "vintagecold",
                                    loadBitmap(context, R.drawable.vintagecold)
                            )
                    ),
                    arrayOf(
                            LookupTableTransformation(
                                    "vintagewarm",
                                    loadBitmap(context, R.drawable.vintagewarm)
                            )
                    ),
                    arrayOf(
                            LookupTableTransformation(
                                    "warmcross",
                                    loadBitmap(context, R.drawable.warmcross)
                            )
                    )
    )

    companion object {
        // @JvmStatic also exposes loadBitmap as a static method of FilterCatalog for Java callers,
        // besides the Companion accessor.
        @JvmStatic
        fun loadBitmap(context: Context, resId: Int): Bitmap {
            // Decodes one drawable resource into a full-size bitmap. The initializer of filters
            // calls it while the instance is still being built, which works because it sits in the
            // companion and needs no instance state.
            val options = BitmapFactory.Options()
            // Without this, BitmapFactory scales the image by the ratio of the resource folder's
            // density to the screen density, so the same drawable could come out at different
            // pixel sizes on different devices. With it, the bitmap keeps the pixel dimensions
            // stored in the file.
            options.inScaled = false
            // Asks for 8 bits per channel plus alpha, 4 bytes per pixel, so a 512 by 512 image
            // takes 1 MiB.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            // decodeResource reports a failed decode with null. The declared return type is a
            // non-null Bitmap, so that null fails Kotlin's check on the platform-typed value and
            // throws here. A missing or broken drawable therefore makes the FilterCatalog
            // constructor throw.
            return BitmapFactory.decodeResource(context.resources, resId, options)
        }
    }
}
