/*
 * Properties that a view exposes so that Measurement can turn spec sizes into a ratio-shaped size
 * and then scale it by factors.
 */
package mobi.cylerix.commonandroid.widget.newaspectratio

interface AspectRatioLayout {
    var dimensionRatioSide: DimensionRatioSide
    var dimensionRatioValue: Float
    var dimensionRatioInverse: Boolean
    var widthFactor: Float
    var heightFactor: Float
    enum class DimensionRatioSide {
        AUTO,
        LONGER,
        SHORTER,
        WIDTH,
        HEIGHT
    }
}
