/*
 * Returns the map's value for a key, or the default when absent.
 */
package mobi.cylerix.commonjava.extensions

fun <K, V> Map<K, V>.getOrDefaultKt(key: K, defaultValue: V) = this.run { this.withDefault { defaultValue }.getValue(key) }
