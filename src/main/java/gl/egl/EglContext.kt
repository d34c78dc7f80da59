/*
 * Wraps a nullable Android EGLContext handle in a value-comparing data class.
 */
package gl.egl

import android.opengl.EGLContext

data class EglContext(val native: EGLContext?)
