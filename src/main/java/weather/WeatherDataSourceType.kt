package weather

/** The weather data sources that the "weather_data_source_type" setting indexes. */
enum class WeatherDataSourceType { AERIS, FORECA, DARK_SKY }
