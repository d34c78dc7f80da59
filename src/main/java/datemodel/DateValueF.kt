/*
 * Wraps a Date as a DatedItem and adds mutable retry, label, error-code and enabled fields.
 */
package datemodel

import java.util.Date

class DateValueF(override val date: Date) : DatedItem {
    companion object
    var attemptCount = 0
    var retryLimit = 0
    var label: String? = null
    var errorCode: Int? = null
    var enabled = false
}
