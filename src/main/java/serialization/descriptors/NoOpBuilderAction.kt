package serialization.descriptors

/**
 * No-op empty action with kotlin callables style of "builder.() -> Unit"
 */
object NoOpBuilderAction : (SerialDescriptorBuilder) -> Unit {
    /**
     * Leaves the builder as it was given.
     */
    override fun invoke(builder: SerialDescriptorBuilder) { }
}
