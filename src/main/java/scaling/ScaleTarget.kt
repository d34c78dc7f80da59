package scaling

/** Told a pinch's scale step (about ±0.1 a step) while the pinch lasts. */
interface ScaleTarget {
    var scaling: Boolean
    var scaleDelta: Float
}
