/*
 * Renders a square badge card with OpenGL ES 1.x that moves toward the viewer while spinning about
 * its vertical axis, with a logo on the front and a tinted circle on the back. onSurfaceCreated
 * loads the logo from a local file, a URL or a bundled placeholder, and uploads it and the tinted
 * circular mask as two textures. onSurfaceChanged sets a perspective projection. onDrawFrame
 * advances the animation one step per frame only once a texture id is set, and it calls
 * onAnimationEnd once on the GL thread before the spin finishes.
 */
package badge.share

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.opengl.GLSurfaceView
import android.opengl.GLU
import android.opengl.GLUtils
import android.view.animation.OvershootInterpolator
import androidx.core.content.ContextCompat
import androidx.palette.graphics.Palette
import com.bumptech.glide.Glide
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.BadgeData

class BadgeRenderer(private val context: Context, private val badgeData: BadgeData) : GLSurfaceView.Renderer  {

    private var rotation = 0.0f;

    val interpolator = OvershootInterpolator(1.1f)
    private var progress = 0.0f

    // Texture Handles
    private var frontTexture = 0
    /**
     * Both ids stay 0 until onSurfaceCreated uploads the textures; a face with a zero id is not
     * drawn, and while both are zero the animation does not advance.
     */
    private var backTexture = 0
    var onAnimationEnd : (() -> Unit)? = null

    private val red: Float
    private val green: Float
    private val blue: Float

    /**
     * The clear colour comes from a colour resource, scaled from 0–255 to the 0–1 range
     * glClearColor expects; a channel of 128 becomes about 0.502.
     */
    init {
        val color = ContextCompat.getColor(context, R.color.colorAppLogo2)
        red = Color.red(color) / 255f
        green = Color.green(color) / 255f
        blue = Color.blue(color) / 255f
    }

    // Vertices for a square
    private val vertices = listOf(
        -0.5f, 0.5f, 0.0f,
        0.5f, 0.5f, 0.0f,
        -0.5f, -0.5f, 0.0f,
        0.5f, -0.5f, 0.0f).toFloatArray().let {
            (ByteBuffer.allocateDirect(it.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(it) as Buffer).rewind()
        }

    /**
     * Each vertex maps to the matching image corner with v = 0 at the top, which is the row order
     * in which GLUtils.texImage2D uploads a bitmap.
     */
    private val frontUV = listOf(
        0.0f, 0.0f,
        1.0f, 0.0f,
        0.0f, 1.0f,
        1.0f, 1.0f).toFloatArray().let {
            (ByteBuffer.allocateDirect(it.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(it) as Buffer).rewind()
        }

    /**
     * u is mirrored here because the back face is seen after a half turn, when the quad's left and
     * right sides are swapped; without the mirror the back image would read reversed.
     */
    private val backUV =  listOf(
        1.0f, 0.0f, // Top-Right of the circle
        0.0f, 0.0f, // Top-Left of the circle
        1.0f, 1.0f, // Bottom-Right of the circle
        0.0f, 1.0f  // Bottom-Left of the circle
        ).toFloatArray().let {
            (ByteBuffer.allocateDirect(it.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(it) as Buffer).rewind()
        }

    override fun onDrawFrame(gl: GL10) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT)
        gl.glLoadIdentity()

        if(frontTexture!=0 || backTexture!=0) {
            if (progress < 1f) {
                // Steps of 1/80 bring progress to 1 in about 80 frames. At progress 1 the
                // interpolator returns 1, so the angle is 1 / 0.5 * 360 = 720, and % 360 gives 0:
                // two full turns ending face-on. An overshoot value of 1.02 gives 734.4 % 360 =
                // 14.4 degrees.
                progress += 1f / 80f
                rotation =
                    interpolator.getInterpolation(progress) / 0.5f * 360.0f % 360.0f
                // Progress passes 0.8 at about the 65th frame, so the callback runs while the card
                // is still spinning.
                if(progress>0.8f) {
                   onAnimationEnd?.let {
                       onAnimationEnd = null
                       it.invoke()
                   }
                }
            } else {
                rotation = 0.0f
            }
        }

        gl.glPushMatrix()
        gl.glTranslatef(0.0f, 0.0f, -2.5f + progress)
        gl.glRotatef(rotation, 0f, 1f, 0f)

        // Both faces share one quad; the cull mode set before each draw decides which of the two
        // draws survives at the current angle.
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices)

        // 1. Draw Face 1 (Logo)
        frontTexture.takeIf { it != 0 }?.let {
            // With clockwise front faces, culling back faces lets the logo draw only while the
            // quad faces the viewer.
            gl.glCullFace(GL10.GL_BACK)
            gl.glBindTexture(GL10.GL_TEXTURE_2D, it)
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, frontUV)
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4)
        }

        // 2. Draw Face 2 (Circle)
        backTexture.takeIf { it!=0 }?.let {
            // Culling front faces instead lets the circle draw only after the quad has turned past
            // 90 degrees.
            gl.glCullFace(GL10.GL_FRONT)
            gl.glBindTexture(GL10.GL_TEXTURE_2D, it)
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, backUV)
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4)
        }
        gl.glPopMatrix()
    }

    override fun onSurfaceChanged(
        gl: GL10,
        width: Int,
        height: Int
    ) {
        gl.glViewport(0, 0, width, height)
        gl.glMatrixMode(GL10.GL_PROJECTION)
        gl.glLoadIdentity()

        GLU.gluPerspective(gl, 45.0f, width.toFloat() / height, 0.1f, 100.0f)

        gl.glMatrixMode(GL10.GL_MODELVIEW)
        gl.glLoadIdentity()
    }

    override fun onSurfaceCreated(gl: GL10, config: EGLConfig) {
        gl.glClearColor(red, green, blue, 1.0f)
        gl.glEnable(GL10.GL_TEXTURE_2D)
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA)
        gl.glEnable(GL10.GL_BLEND)
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY)
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY)

        // 1. Enable Face Culling
        gl.glEnable(GL10.GL_CULL_FACE)
        gl.glFrontFace(GL10.GL_CW) // Clockwise winding defines the front face
        gl.glActiveTexture(GL10.GL_TEXTURE0)

        // A saved file named by imageName is preferred. A blank name or a missing file falls back
        // to imageUrl, and a blank URL or a failed load falls back to the bundled placeholder.
        val file = if(badgeData.imageName.isNotBlank()) context.getFileStreamPath(badgeData.imageName) else null
        var isLibraryBitmap = false
        val logo = if (file!=null && file.exists()) {
            BitmapFactory.decodeFile(file.absolutePath)
        } else {
            if(badgeData.imageUrl.isNotBlank()){
                try {
                    // submit().get() blocks this GL thread until Glide delivers the bitmap or
                    // throws.
                    Glide.with(context).asBitmap().load(badgeData.imageUrl).submit().get().also { isLibraryBitmap = true }
                }catch (e:Exception){
                    BitmapFactory.decodeResource(context.resources, R.drawable.ic_thunder_storm) // badge placeholder
                }
            }
            else BitmapFactory.decodeResource(context.resources, R.drawable.ic_thunder_storm) // placeholder
        }
        // If decoding returns null, no textures are created; both ids stay 0, so the card is never
        // drawn and never animates.
        logo?.let { bitmap ->
            val mask = BitmapFactory.decodeResource(context.resources, R.drawable.circular_frame)

            val textures = IntArray(2)
            gl.glGenTextures(2, textures, 0)

            // -------- FACE 1: LOGO ---------

            gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0])
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0)
            // Set filtering
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST.toFloat())
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR.toFloat())
            frontTexture = textures[0]

            // -------- FACE 2: CIRCLE ---------
            // The circle is tinted with the logo's dominant color
            val palette = Palette.Builder(bitmap).generate()
            val dominantSwatch = palette.dominantSwatch
            // A missing dominant swatch gives 0, which skips tinting and uploads the mask
            // unchanged.
            val colorToUse = dominantSwatch?.rgb ?: 0
            val tintedMask: Bitmap =
                if(colorToUse==0) {
                    mask
                } else {
                    // Each colour channel is scaled by the matching swatch channel: for a swatch
                    // of (255, 128, 0), a white mask pixel becomes (255, 128, 0) and a black pixel
                    // stays black.
                    val matrix = ColorMatrix().apply {
                        set(floatArrayOf(
                            Color.red(colorToUse) / 255f, 0f, 0f, 0f, 0f,
                            0f, Color.green(colorToUse) / 255f, 0f, 0f, 0f,
                            0f, 0f, Color.blue(colorToUse) / 255f, 0f, 0f,
                            0f, 0f, 0f, 1f, 0f // Keep the original alpha transparency
                        ))
                    }
                    val paint = Paint().apply { colorFilter = ColorMatrixColorFilter(matrix) }
                    val result = Bitmap.createBitmap(mask.width, mask.height, Bitmap.Config.ARGB_8888)
                    Canvas(result).drawBitmap(mask, 0f, 0f, paint)
                    result
                }
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[1])
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, tintedMask, 0)
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST.toFloat())
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR.toFloat())
            backTexture = textures[1]

            gl.glBindTexture(GL10.GL_TEXTURE_2D, 0)
            // texImage2D has already copied the pixels into GL, so the bitmaps are no longer
            // needed here. A bitmap handed out by the image library stays owned by it.
            if (!isLibraryBitmap) bitmap.recycle()
            tintedMask.recycle()
        }
    }
}
