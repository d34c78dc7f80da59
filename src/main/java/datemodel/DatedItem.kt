package datemodel

import java.util.Date

/** An entry of the journal list: each one belongs to a date. */
interface DatedItem {
    val date: Date
}
