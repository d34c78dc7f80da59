package entrypoints

/** Hilt's injector types of the overlay labels; the application container is each of them. */
interface AltitudeKey
interface FeelsKey
interface FeelsLikeKey
interface GreetingKey
interface GreetingsFromKey
interface GustsKey
interface HumidityKey
interface IAmHereKey
interface MyWeatherReportKey
interface TimeOfDayKey
interface TodayKey
interface TodayMaxKey
interface WindKey

/** All of the above, as the one type the container takes on. */
interface LabelInjectors : AltitudeKey, FeelsKey, FeelsLikeKey, GreetingKey, GreetingsFromKey, GustsKey, HumidityKey,
    IAmHereKey, MyWeatherReportKey, TimeOfDayKey, TodayKey, TodayMaxKey, WindKey
