/*
 * Holds a location name and the Date it was added.
 */
package entities

import java.util.Date

data class UserLocationEntity(
    val name: String,
    val dateAdded: Date,
)
