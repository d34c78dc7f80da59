package settings

import mobi.cylerix.photoweather.R

/** The theme setting; the stored preference is the index of an entry. */
enum class AppTheme(val label: Int) {
    SYSTEM(R.string.theme_system), LIGHT(R.string.theme_light), DARK(R.string.theme_dark);

    val summaryRes: Int get() = label
}
