package data

import android.graphics.Typeface

/** The typefaces that text views have loaded from assets, by asset path (one for the app). */
class DataSource {
    @JvmField val typefaces: MutableMap<String, Typeface> = HashMap()
}
