/*
 * Serializes JsonPrimitive values, with JsonNull and other primitives taking separate encode
 * calls. Decoding reads one JSON element and returns it only when it is a JsonPrimitive.
 */
package app.json

import Z7.u0_2
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

object JsonPrimitiveSerializer : KSerializer<JsonPrimitive> {
    override val descriptor: SerialDescriptor = pe.o_2.f("kotlinx.serialization.json.JsonPrimitive", cc.c_2.k, arrayOf<SerialDescriptor>(), cc.f_2.d)

    override fun serialize(encoder: Encoder, value: JsonPrimitive) {
        u0_2.a(encoder)
        when (value) {
            is JsonNull -> encoder.x(t_2.a, JsonNull)
            else -> encoder.x(r_2.a, value as q_2)
        }
    }

    override fun deserialize(decoder: Decoder): JsonPrimitive {
        val jsonInput = u0_2.b(decoder)
        val element = jsonInput.m()
        if (element is JsonPrimitive) return element
        // Any other element, such as an object or array, throws with a message naming the
        // element's class.
        throw gc.o_2.d(element.toString(), -1, "Unexpected JSON element, expected JsonPrimitive, had ${element::class}")
    }
}
