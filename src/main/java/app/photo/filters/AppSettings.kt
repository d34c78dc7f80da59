package app.photo.filters

import settings.AppTheme

/** The user's settings, as SettingsStore keeps them in the default preferences. */
interface AppSettings {
    fun getSortMode(): AppTheme
    fun getFileNamePrefix(): String
    fun getJpegQuality(): Int
    fun getWidthOption(): Int
    fun getHeightOption(): Int
    fun getFormatOption(): Int
    val isWatermarkEnabled: Boolean
    val isLocationEnabled: Boolean
    val isAutoSaveEnabled: Boolean
    val isHintShown: Boolean
}
