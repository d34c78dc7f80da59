/*
 * Collects a descriptor's elements in parallel lists that addElement keeps the same length, with
 * index i in each list describing one element. BuiltSerialDescriptor copies these lists when it is
 * built.
 */
package serialization.descriptors

import kotlinx.serialization.descriptors.SerialDescriptor

class SerialDescriptorBuilder(
    val serialName: String
) {

    val elementNames: ArrayList<String> = ArrayList()
    val elementNameSet: HashSet<String> = HashSet()
    val elementDescriptors: ArrayList<SerialDescriptor> = ArrayList()
    val elementAnnotations: ArrayList<List<Annotation>> = ArrayList()
    val elementOptionals: ArrayList<Boolean> = ArrayList()
    var annotations: List<Annotation> = emptyList()

    fun addElement(elementName: String, descriptor: SerialDescriptor) {
        // A duplicate name throws IllegalArgumentException before any list changes, so the lists
        // stay aligned.
        require(elementNameSet.add(elementName)) { "Element with name '$elementName' is already registered in $serialName" }
        elementNames.add(elementName)
        elementDescriptors.add(descriptor)
        elementAnnotations.add(emptyList())
        elementOptionals.add(false) // all false
    }
}
