/*
 * Maps a style name to a new ShapeView.Schema. "none" gives a transparent fill and "solid" a
 * translucent black fill. "radial" gives a radial gradient from translucent black to fully
 * transparent, scaled by two on each axis. Any other name falls through the when block and gets
 * that same radial schema.
 */
package mobi.cylerix.photoweather.data

import android.graphics.Color
import mobi.cylerix.photoweather.presentation.ui.customviews.advanced.ShapeView

object ShapeViewSchemaFactory {
    fun create(name: String): ShapeView.Schema {
        when (name) {
            "none" -> {
                val schema = ShapeView.Schema()
                schema.name = "None"
                schema.solidColor = Color.TRANSPARENT
                return schema
            }
            "solid" -> {
                val schema = ShapeView.Schema()
                schema.name = "Solid"
                schema.solidColor =
                    0x89_00_00_00.toInt()
                return schema
            }
            "radial" -> {
                val schema = ShapeView.Schema()
                schema.name = "Radial"
                schema.gradientColors = intArrayOf(
                    0x40_00_00_00, // Color.Black @ 25%
                    0x00_00_00_00 // Color.Black @ 0%
                )
                schema.gradientType =
                    ShapeView.GradientType.RADIAL_GRADIENT
                schema.scaleX = 2.0f
                schema.scaleY = 2.0f
                return schema
            }
        }
        // Reached for unmatched names, including case variants such as "None", and builds a schema
        // identical to the "radial" case.
        val schema = ShapeView.Schema()
        schema.name = "Radial"
        schema.gradientColors = intArrayOf(0x40_00_00_00, 0x00_00_00_00)
        schema.gradientType =
            ShapeView.GradientType.RADIAL_GRADIENT
        schema.scaleX = 2.0f
        schema.scaleY = 2.0f
        return schema
    }
}
