/*
 * Wraps a nullable Android EGLDisplay handle in a value-comparing data class.
 */
package gl.egl

import android.opengl.EGLDisplay

data class EglDisplay(val native: EGLDisplay?)
