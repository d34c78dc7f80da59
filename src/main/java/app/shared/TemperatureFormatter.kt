package app.shared

import androidx.fragment.app.FragmentManager
import remoteconfig.RemoteConfig

/** The navigator of the screens that share one fragment manager. */
class TemperatureFormatter(private val fragmentManager: FragmentManager, private val remoteConfig: RemoteConfig) {

    fun fragmentManager(): FragmentManager = fragmentManager

}
