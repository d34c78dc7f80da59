package app.sdk

import app.platform.PlatformCompat
import app.random.ThreadLocalRandomSource
import util.random.RandomSource
import util.random.ThreadRandom

/**
 * Use a `RandomSource` that is compatible for current SDK version
 */
internal open class SdkCompat : PlatformCompat {
    constructor() : super(0)

    constructor(ignored: Int) : super(0)

    fun createForSdk(): RandomSource {
        val targetSdk = SdkVersionHolder.sdkInt
        return if (targetSdk != null && targetSdk < 34) {
            // Known SDK below 34 uses ThreadRandom, otherwise the thread-local source
            ThreadRandom()
        } else {
            ThreadLocalRandomSource()
        }
    }

    /**
     * Obtain Build.VERSION.SDK_INT at runtime
     */
    object SdkVersionHolder {
        /**
         * Initialise Build.VERSION.SDK_INT value on demand by referencing it by name.
         */
        @JvmField
        val sdkInt: Int? = run {
            // Build is looked up by name through reflection, so this also runs off Android; any
            // failure there, including a missing class, yields null.
            val sdkInt = try {
                val versionClass = Class.forName("android.os.Build\$VERSION")
                val fieldSdkInt = versionClass.getField("SDK_INT")
                fieldSdkInt[null] /* argument `instance` - null on a static field */
            } catch (runtimeError: Throwable) {
                null
            }
            // A non-Int value, or a level of zero or below, ends as null, which createForSdk
            // treats like level 34 or later.
            sdkInt as? Int
        }?.takeIf { it > 0 }
    }
}
