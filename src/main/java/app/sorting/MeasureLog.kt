package app.sorting

import measure.MeasurePass

/** The measure passes of a view since its last size search (AutoResizeTextView). */
class MeasureLog(capacity: Int) {
    val splits = ArrayList<MeasurePass>(capacity)
}
