/*
 * An event object whose only payload is one log message.
 */
package mobi.cylerix.photoweather.events

data class LogEvent(val message: String)
