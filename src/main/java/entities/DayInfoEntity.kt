/*
 * Holds one day's timestamp with an optional location and temperature.
 */
package entities

import java.util.Date

data class DayInfoEntity(
    val timestamp: Date,
    val location: String?,
    val temperature: Int?,
)
