/*
 * Clears the GL surface every frame to one fixed colour whose brightness slowly pulses over time.
 * No geometry is drawn.
 */
package app.render

import android.content.Context
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import androidx.core.content.ContextCompat
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/** Draws the sign-in dialog's background: the theme's primary colour, fading a little over time. */
class BackgroundRenderer(context: Context) : GLSurfaceView.Renderer {
    private val color = ContextCompat.getColor(context, android.R.color.holo_blue_dark)
    private val start = System.currentTimeMillis()

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) = Unit

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) = GLES20.glViewport(0, 0, width, height)

    override fun onDrawFrame(gl: GL10?) {
        // The brightness factor ranges from 0.6 to 1.0 and starts at 0.8. The sine's argument is
        // seconds elapsed divided by 2, so one full cycle takes about 12.6 s.
        val shade = 0.8f + 0.2f * kotlin.math.sin((System.currentTimeMillis() - start) / 2000.0).toFloat()
        // Pulls the red, green and blue bytes out of the ARGB int and scales each one by shade. A
        // byte of 0xff at shade 0.8 gives 0.8. The alpha is fixed at 1.
        GLES20.glClearColor((color shr 16 and 0xff) / 255f * shade, (color shr 8 and 0xff) / 255f * shade, (color and 0xff) / 255f * shade, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
    }
}
