/*
 * One catalog skin: its set and skin indices, purchase state and asset cover path.
 */
package mobi.cylerix.photoweather.fragments.skincatalog.b

data class DataB(
        var skinIndex: Int = 0,
        var skinSetIndex: Int = 0,
        var purchased: Boolean = false,
        var coverPath: String? = null)
