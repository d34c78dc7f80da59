package observable

import weather.WeatherDataSourceType
import java.util.Vector

/** The weather data source that the settings select, with the screens that watch it. */
class DialogState(dataSourceType: WeatherDataSourceType) {
    @JvmField val observers = Vector<Any>()

    var dataSourceType: WeatherDataSourceType = dataSourceType
        private set

    @Synchronized
    fun updateDataSourceType(type: WeatherDataSourceType) {
        dataSourceType = type
    }
}
