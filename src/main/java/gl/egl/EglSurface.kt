/*
 * Wraps a nullable Android EGLSurface handle in a value-comparing data class.
 */
package gl.egl

import android.opengl.EGLSurface

data class EglSurface(val native: EGLSurface?)
