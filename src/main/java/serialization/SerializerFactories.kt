/*
 * Factory helpers wrap the given serializers in c_2, B_2 or N_2 instances, and a G_2 extension
 * only reads d0_2.a.
 */
package serialization

import ec.B_2
import ec.N_2
import ec.c_2
import ec.d0_2
import kotlin.jvm.internal.G_2
import kotlinx.serialization.KSerializer

fun <T> listSerializer(elementSerializer: KSerializer<T>): c_2<T> =
    c_2(elementSerializer)

fun <K, V> mapSerializer(
    keySerializer: KSerializer<K>,
    valueSerializer: KSerializer<V>,
): B_2<K, V> = B_2(keySerializer, valueSerializer)

/**
 * Wraps in N_2 only when descriptor.c() is false; otherwise it returns this, cast.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Any> KSerializer<T>.nullableSerializer(): KSerializer<T?> =
    if (!descriptor.c()) N_2(this) else this as KSerializer<T?>

fun G_2.registerDefaultSerializers() {
    // Only touches the shared serializer instance; nothing is returned.
    d0_2.a
}
