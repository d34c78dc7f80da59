package geometry

/** A rectangle by its left-top corner and size. */
class CropRect {
    var left = 0f
    var top = 0f
    var width = 0f
    var height = 0f

    fun set(left: Float, top: Float, width: Float, height: Float) {
        this.left = left
        this.top = top
        this.width = width
        this.height = height
    }
}
