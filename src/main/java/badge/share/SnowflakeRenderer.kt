/*
 * Draws 25 textured snowflake quads in columns of five on a GL ES 1.x surface cleared to the app's
 * accent colour, with each column drifting up or down and wrapping around. The constructor places
 * one Snowflake per image. onSurfaceCreated uploads each image into its own texture and gives its
 * name to the Snowflake at the same index, so both lists must keep one length and one order.
 * onSurfaceChanged sets the perspective and renders a bottom-half gradient into one extra texture,
 * and onDrawFrame moves and draws each Snowflake.
 */
package badge.share

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.opengl.GLSurfaceView
import android.opengl.GLU
import android.opengl.GLUtils
import androidx.core.content.ContextCompat
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import mobi.cylerix.photoweather.R

class SnowflakeRenderer(private val context: Context) : GLSurfaceView.Renderer {
    private val snowflakes = mutableListOf<Snowflake>()
    /**
     * Unit square in triangle-strip order, four bytes per float, in a direct native-order buffer
     * as GL requires; rewind makes GL read from the first vertex.
     */
    private val vertices: Buffer = ByteBuffer.allocateDirect(vertexCoords.size * 4)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer()
        .put(vertexCoords).rewind()
    /**
     * t is 0 at the bitmap's top row and pairs with y=1, so the images appear upright.
     */
    private val texCoords: Buffer = ByteBuffer.allocateDirect(texCoordsArray.size * 4)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer()
        .put(texCoordsArray).rewind()

    private val red: Float
    private val green: Float
    private val blue: Float
    private val color = ContextCompat.getColor(context, R.color.colorAccent)

    companion object {
        private val vertexCoords = floatArrayOf(
            0f, 1f, 0f,
            1f, 1f, 0f,
            0f, 0f, 0f,
            1f, 0f, 0f
        )
        private val texCoordsArray = floatArrayOf(
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f
        )
        private val snowflakeImages = listOf(
            R.drawable.snowflake_1,
            R.drawable.snowflake_2,
            R.drawable.snowflake_3,
            R.drawable.snowflake_4,
            R.drawable.snowflake_5,
            R.drawable.snowflake_6,
            R.drawable.snowflake_7,
            R.drawable.snowflake_8,
            R.drawable.snowflake_9,
            R.drawable.snowflake_10,
            R.drawable.snowflake_11,
            R.drawable.snowflake_12,
            R.drawable.snowflake_13,
            R.drawable.snowflake_14,
            R.drawable.snowflake_15,
            R.drawable.snowflake_16,
            R.drawable.snowflake_17,
            R.drawable.snowflake_18,
            R.drawable.snowflake_19,
            R.drawable.snowflake_20,
            R.drawable.snowflake_21,
            R.drawable.snowflake_22,
            R.drawable.snowflake_23,
            R.drawable.snowflake_24,
            R.drawable.snowflake_25
        )
    }

    private var textureId = 0

    /**
     * This block must stay below the color property, because initialisers run in declaration
     * order; above it, color would still be 0 and the clear colour would be black.
     */
    init {
        red = Color.red(color) / 255f
        green = Color.green(color) / 255f
        blue = Color.blue(color) / 255f

        // Lay the snowflakes out in columns of five
        var x = 0f
        var y = 0f
        val total = snowflakeImages.size
        // i=1..5 give y=0, 1.1, 2.2, 3.3 and 4.4 at x=0; after i=5, x becomes 1.1 and y resets, so
        // 25 images fill five columns with 0.1 gaps between the unit quads.
        for (i in 1..total) {
            snowflakes.add(Snowflake(this, x, y))
            y += 1.1f
            if (i % 5 == 0) {
                x += 1.1f
                y = 0f
            }
        }
    }

    override fun onSurfaceCreated(gl: GL10, eglConfig: EGLConfig) {
        gl.glClearColor(red, green, blue, 1.0f)
        gl.glEnable(GL10.GL_TEXTURE_2D)
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA)
        gl.glEnable(GL10.GL_BLEND)

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY)
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY)

        gl.glFrontFace(GL10.GL_CW)
        gl.glActiveTexture(GL10.GL_TEXTURE0)

        // One texture per snowflake plus one extra for the gradient
        val textures = IntArray(snowflakeImages.size + 1)
        gl.glGenTextures(snowflakeImages.size + 1, textures, 0)

        var i = 0
        snowflakeImages.forEach {
            // Throws ClassCastException if a listed drawable is not a bitmap, such as a vector.
            val bitmapDrawable = ContextCompat.getDrawable(context, it) as BitmapDrawable
            val bitmap = bitmapDrawable.bitmap
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[i])

            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0)
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST.toFloat())
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST.toFloat())
            gl.glBindTexture(GL10.GL_TEXTURE_2D, 0)

            // Index i matches because the constructor added one Snowflake per image, in the same
            // order.
            snowflakes[i].textureId = textures[i]
            i++
        }

        textureId = textures[snowflakeImages.size]
    }

    override fun onSurfaceChanged(gl: GL10, width: Int, height: Int) {
        gl.glViewport(0, 0, width, height)

        gl.glMatrixMode(GL10.GL_PROJECTION)
        gl.glLoadIdentity()

        val ratio = width.toFloat() / height.toFloat()
        GLU.gluPerspective(gl, 45f, ratio, 0.1f, 100f)

        gl.glMatrixMode(GL10.GL_MODELVIEW)
        gl.glLoadIdentity()

        val backgroundCoords = floatArrayOf(
            -ratio, 1f, 0f,
            ratio, 1f, 0f,
            -ratio, -1f, 0f,
            ratio, -1f, 0f
        )
        ByteBuffer.allocateDirect(backgroundCoords.size * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
            .put(backgroundCoords).rewind()

        // The bitmap keeps the surface aspect: 1080x1920 gives ratio 0.5625 and a bitmap of 281 by
        // 500 pixels.
        val width1 = (ratio * 500).toInt()
        val height1 = 500
        val bitmap = Bitmap.createBitmap(width1, height1, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmap)

        val paint = Paint().apply {
            style = Paint.Style.FILL_AND_STROKE
            color = this@SnowflakeRenderer.color
            strokeWidth = 4f
            isAntiAlias = true
            // The gradient runs from transparent at the vertical middle to the accent colour at
            // the bottom; the rect below covers only the lower half, so the top stays transparent.
            shader = LinearGradient(
                bitmap.width.toFloat() / 2f,
                bitmap.height.toFloat() / 2f,
                bitmap.width.toFloat() / 2f,
                bitmap.height.toFloat(),
                Color.TRANSPARENT,
                this@SnowflakeRenderer.color,
                Shader.TileMode.CLAMP
            )
        }

        canvas.drawRect(
            0f,
            bitmap.height.toFloat() / 2f,
            bitmap.width.toFloat(),
            bitmap.height.toFloat(),
            paint
        )

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId)
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0)
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST.toFloat())
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST.toFloat())
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0)

        // Recycling is possible here because texImage2D has already copied the pixels into GL.
        bitmap.recycle()
    }

    override fun onDrawFrame(gl: GL10) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT)
        gl.glLoadIdentity()
        gl.glPushMatrix()
        // Places the grid's bottom-left flake to the left, down and 4.3 units ahead, within the
        // 0.1 to 100 depth range, then tilts the grid 30 degrees about the view axis.
        gl.glTranslatef(-4.0f, -1.4f, -4.3f)
        gl.glRotatef(30f, 0f, 0f, -1f)

        // Each column of five drifts opposite to its neighbour and wraps around
        var backForth = 1
        var i = 0
        snowflakes.forEach {
            it.y += backForth * 0.001f
            // 5.5 is five rows of 1.1: a flake at 5.4995 reaches 5.5005 and wraps to 0, while one
            // falling below 0 reappears at the top.
            if (it.y > 5.5f) {
                it.y = 0f
            } else if (it.y < 0f) {
                it.y = 5.5f
            }

            // Texture 0 means onSurfaceCreated has not run yet, so such flakes move but are not
            // drawn.
            if (it.textureId != 0) {
                // Push and pop stop each flake's translation from adding onto the next one.
                gl.glPushMatrix()

                gl.glTranslatef(it.x, it.y, 0f)
                gl.glBindTexture(GL10.GL_TEXTURE_2D, it.textureId)

                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, it.renderer.vertices)
                gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, it.renderer.texCoords)
                gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4)

                gl.glPopMatrix()
            }

            // backForth flips after every fifth flake, which matches one column because flakes are
            // stored column by column: column 0 rises, column 1 falls, and so on, at 0.001 units
            // per frame.
            i++
            if (i % 5 == 0) {
                backForth *= -1
            }
        }

        gl.glPopMatrix()
    }
}
