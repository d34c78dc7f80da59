// Stand-in for CameraX's camera-core config classes (renamed in this code as cameraimpl.*): CameraX
// isn't served. A config is a map of options to values.
package cameraimpl

enum class OptionPriority { ALWAYS_OVERRIDE, REQUIRED, OPTIONAL }

open class FrozenConfig(protected val values: MutableMap<Any, Any?>) {
    fun get(option: Any): Any? = values[option]

    companion object {
        @JvmStatic
        fun copyOf(config: FrozenConfig): FrozenConfig = FrozenConfig(LinkedHashMap(config.values))
    }
}

class MutableConfig : FrozenConfig(LinkedHashMap()) {
    fun put(option: Any, value: Any?) {
        values[option] = value
    }

    fun putWithPriority(option: Any, priority: OptionPriority, value: Any?) {
        if (priority == OptionPriority.ALWAYS_OVERRIDE || !values.containsKey(option)) values[option] = value
    }
}

object ConfigValidator {
    @JvmStatic
    fun validate(config: FrozenConfig) = Unit
}

/** Keeps cameras whose lens faces this way (a CameraCharacteristics.LENS_FACING value). */
class LensFacingFilter(val lensFacing: Int)

object PreviewOptions {
    const val MIRROR_MODE = "camerax.core.imageOutput.mirrorMode"
}

object StillCaptureOptions {
    const val FLASH_MODE = "camerax.core.imageCapture.flashMode"
}
