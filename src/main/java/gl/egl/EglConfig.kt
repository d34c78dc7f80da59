/*
 * Wraps a non-null Android EGLConfig handle in a value-comparing data class.
 */
package gl.egl

import android.opengl.EGLConfig

data class EglConfig(val native: EGLConfig)
