/*
 * Declares the user's preferences as one interface. Only customLogo can be written; every other
 * member is read-only. Units, qualities and the other numeric choices come back as plain Int
 * codes.
 */
package app.photo.filters

import camera.AppCompatMode
import settings.AppTheme

/** The user's settings, as SettingsStore keeps them in the default preferences. */
interface AppSettings {
    fun getCameraEngine(): AppCompatMode
    fun getFileNamePrefix(): String
    fun getJpegQuality(): Int
    val isWatermarkEnabled: Boolean
    val isLocationEnabled: Boolean
    val isAutoSaveEnabled: Boolean
    val isHintShown: Boolean
    val appTheme: AppTheme
    fun getTemperatureUnit(): Int
    fun getSystemUnits(): Int
    fun getWindSpeedUnit(): Int
    fun getImageQuality(): Int
    fun isGeotaggingEnabled(): Boolean
    fun useMediaMetadata(): Boolean
    var customLogo: String
    fun isSaveOriginalEnabled(): Boolean
    fun isHighQualityVideo(): Boolean
}
