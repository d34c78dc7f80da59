// Stand-in for CameraX's internal trace-name helper (renamed in this code as tracing.TraceNames): CameraX isn't served.
package tracing

object TraceNames {
    /** Trace section names are limited to 127 characters. */
    @JvmStatic
    fun truncate(name: String): String = if (name.length > 127) name.substring(0, 127) else name
}
