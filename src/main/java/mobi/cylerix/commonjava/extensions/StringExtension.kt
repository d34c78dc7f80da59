/*
 * Parses a nullable string to Int; null or non-numeric text yields the default.
 */
package mobi.cylerix.commonjava.extensions

fun String?.toIntOrDefault(defaultValue: Int) = this?.toIntOrNull() ?: defaultValue
