/*
 * Carries only a Date, exposed through the DatedItem date property.
 */
package datemodel

import java.util.Date

class DateValueD(override val date: Date) : DatedItem
