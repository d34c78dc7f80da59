package units

/** How a temperature is written: the number alone (21), with the degree sign (21°) or with the unit (21°C). */
enum class DegreeStyle { NONE, SHORT, LONG }
