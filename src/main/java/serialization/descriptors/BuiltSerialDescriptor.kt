/*
 * Freezes what a SerialDescriptorBuilder collected into arrays that are indexed by element
 * position and looked up by name. Element names, descriptors, annotations and optional flags keep
 * the builder's order, so index i in each array describes the same element. Two descriptors are
 * equal when they share the serial name, type parameters, element count and, for each element, the
 * descriptor's serial name and kind. The hash uses only the serial name and type parameters, so
 * equal descriptors always hash alike.
 */
package serialization.descriptors

import descriptorsupport.DescriptorArrays
import descriptorsupport.ElementNamesProvider
import kinds.DescriptorKind
import kotlinx.serialization.descriptors.SerialDescriptor

class BuiltSerialDescriptor(
    override val serialName: String,
    override val kind: DescriptorKind,
    override val elementsCount: Int,
    typeParameters: List<SerialDescriptor>,
    builder: SerialDescriptorBuilder
) : SerialDescriptor, ElementNamesProvider {

    override val annotations: List<Annotation> = builder.annotations

    /**
     * The set and arrays are new copies, so later changes to the builder do not reach this
     * descriptor.
     */
    private val elementNameSet: Set<String> = builder.elementNames.toHashSet()

    private val elementNames: Array<String> = builder.elementNames.toTypedArray()

    private val elementDescriptors: Array<SerialDescriptor> = DescriptorArrays.toDescriptorArray(builder.elementDescriptors)

    private val elementAnnotations: Array<List<Annotation>> =
        builder.elementAnnotations.toTypedArray()

    /**
     * Copied into a primitive array so lookups avoid boxing.
     */
    private val elementOptionals: BooleanArray = BooleanArray(builder.elementOptionals.size).also { optionals ->
        builder.elementOptionals.forEachIndexed { index, value -> optionals[index] = value }
    }

    /**
     * Maps each name to its position; for names "x", "y" this gives {x=0, y=1}. The builder
     * rejects duplicate names, so no entry is overwritten.
     */
    private val elementIndices: Map<String, Int> = elementNames.withIndex().map { it.value to it.index }.toMap()

    private val typeParameterDescriptors: Array<SerialDescriptor> = DescriptorArrays.toDescriptorArray(typeParameters)

    /**
     * Computed once, on the first hashCode call.
     */
    private val hashCodeLazy: Lazy<Int> = lazy { hashCodeImpl() }

    override fun getElementAnnotations(index: Int): List<Annotation> = elementAnnotations[index]

    override fun getElementName(index: Int): String = elementNames[index]

    override fun isElementOptional(index: Int): Boolean = elementOptionals[index]

    override fun getElementDescriptor(index: Int): SerialDescriptor = elementDescriptors[index]

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BuiltSerialDescriptor) return false
        if (serialName != other.serialName) return false
        if (!typeParameterDescriptors.contentEquals(other.typeParameterDescriptors)) return false
        if (elementsCount != other.elementsCount) return false
        // Element names, annotations and optional flags are not compared, only each element
        // descriptor's serial name and kind.
        repeat(elementsCount) {
            if (elementDescriptors[it].serialName != other.getElementDescriptor(it).serialName) return false
            if (elementDescriptors[it].kind != other.getElementDescriptor(it).kind) return false
        }
        return true
    }

    override fun hashCode(): Int = hashCodeLazy.value

    private fun hashCodeImpl(): Int {
        var result = serialName.hashCode()
        result = 31 * result + typeParameterDescriptors.contentHashCode()
        return result
    }

    override val isNullable: Boolean
        get() = false

    override val isInline: Boolean
        get() = false

    /**
     * For serialName "Point" with elements x and y whose descriptors are named "Int", this gives
     * "Point(x: Int, y: Int)".
     */
    override fun toString(): String = (0 until elementsCount).joinToString(
        prefix = "$serialName(",
        separator = ", ",
        postfix = ")",
    ) { i ->
        "${getElementName(i)}: ${getElementDescriptor(i).serialName}"
    }

    // -3 marks a name that is not an element of this descriptor
    override fun getElementIndex(name: String): Int = elementIndices[name] ?: -3

    /**
     * Returns the same set on every call.
     */
    override fun getElementNames(): Set<String> = elementNameSet
}
