package weather.parse

/** The moment (epoch milliseconds) that the hourly entries are measured against. */
class ReferenceTime(val time: Long)
