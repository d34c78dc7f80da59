/*
 * Runs a subclass's GPUImage filter over a bitmap offscreen and returns the rendered pixels as a
 * new ARGB_8888 bitmap of the input's size. transform checks for OpenGL ES 2.0 and builds a
 * renderer around the filter from createFilter. It then sets up an EGL display, config, context
 * and a pbuffer surface sized to the bitmap, draws, and reads the frame back into a bitmap.
 * Finally it tears down the filter, image and EGL objects in order; outWidth and outHeight play no
 * part in the size.
 */
package transformation

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.opengl.EGL14
import android.opengl.GLES20
import android.util.Log
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import filter.ImageFilter
import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.opengles.GL10
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.util.Rotation

abstract class GpuTransformation(val context: Context) : ImageFilter() {

    /**
     * Called once per transform, and the filter is destroyed before transform returns, so
     * implementations must return a new instance.
     */
    abstract fun createFilter(): GPUImageFilter

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap? {

        val configurationInfo = (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).deviceConfigurationInfo
        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 is ES 2.0;
        // devices below that get an exception here.
        if (configurationInfo.reqGlEsVersion < 0x20000) {
            throw IllegalStateException("OpenGL ES 2.0 is not supported on this phone.")
        }

        val filterSource = GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, "varying highp vec2 textureCoordinate;\n" +
                " \n" +
                "uniform sampler2D inputImageTexture;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}")

        // Renderer with a pass-through shader; it receives the input and the filter but is never
        // drawn, since the offscreen drawing happens in frame.
        val transformationSource = GPUImageRenderer(filterSource)

        // Transformation part 1. Configure the input bitmap as a texture to the input of the render source.
        if (toTransform != null) {
            transformationSource.setImageBitmap(toTransform, false)
        }

        // Transformation part 2. Set the filter to the render source so that it can be rendered into a bitmap.
        val filter = createFilter()
        transformationSource.setFilter(filter)

        // Transformation part 3. Run the rendering itself.
        val frame = GPUImageRenderer(filter)
        frame.rotation = Rotation.NORMAL

        // SETUP BUFFER
        val pbuffer_attribs = IntArray(5)
        // Pbuffer attributes are key/value pairs ending in EGL_NONE, giving a surface exactly the
        // size of the input bitmap.
        pbuffer_attribs[0] = EGL10.EGL_WIDTH
        val viewportW = toTransform.width
        pbuffer_attribs[1] = viewportW
        pbuffer_attribs[2] = EGL10.EGL_HEIGHT
        val viewportH = toTransform.height
        pbuffer_attribs[3] = viewportH
        pbuffer_attribs[4] = EGL10.EGL_NONE

        val version = IntArray(2)
        val egl = EGLContext.getEGL() as EGL10
        val allocatedDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY).also {
            // eglInitialize writes the EGL major and minor version into version.
            egl.eglInitialize(it, version)
        }
        val attributes = intArrayOf(
                EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_STENCIL_SIZE, 0, EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, 4, // OpenGL ES 2 renderable bit
                EGL10.EGL_NONE)
        val numConfigs = IntArray(1)
        // The first call only counts matching configs and the second fills an array of that size.
        // The first match is used, and if nothing matches the index at [0] throws.
        egl.eglChooseConfig(allocatedDisplay, attributes, null, 0, numConfigs)
        val configCount = numConfigs[0]
        val allocatedConfigs: Array<EGLConfig?> = arrayOfNulls(configCount)
        egl.eglChooseConfig(allocatedDisplay, attributes, allocatedConfigs, configCount, numConfigs)
        val allocatedConfig = allocatedConfigs[0]

        val contextAttributes = intArrayOf(
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL10.EGL_NONE)
        // EGL_CONTEXT_CLIENT_VERSION 2 requests an ES 2.0 context to match the shaders.
        val allocatedContext = egl.eglCreateContext(allocatedDisplay, allocatedConfig, EGL10.EGL_NO_CONTEXT, contextAttributes)
        val allocatedSurface = egl.eglCreatePbufferSurface(allocatedDisplay, allocatedConfig, pbuffer_attribs)
        // Binding the context and surface to this thread must come before any renderer callback,
        // because those callbacks issue GL calls on the current context.
        egl.eglMakeCurrent(allocatedDisplay, allocatedSurface, allocatedSurface, allocatedContext)

        val gl = allocatedContext.gl as GL10
        val threadName = Thread.currentThread().name

        if (Thread.currentThread().name != threadName) {
            Log.e("PixelBuffer", "setRenderer: This thread does not own the OpenGL context.")
        } else {
            // Initialises the filter on the new context and sets the viewport to the bitmap size.
            frame.onSurfaceCreated(gl, allocatedConfig)
            frame.onSurfaceChanged(gl, viewportW, viewportH)
        }

        // Transformation part 4. Set the input bitmap on the offscreen renderer.
        frame.setImageBitmap(toTransform, false)

        // BITMAP GENERATION
        var bitmap: Bitmap? = null
        if (Thread.currentThread().name != threadName) {
            Log.e("PixelBuffer", "getBitmap: This thread does not own the OpenGL context.")
        } else {
            // onDrawFrame runs the renderer's queued tasks, such as the texture upload requested
            // by setImageBitmap, before drawing.
            frame.onDrawFrame(gl)
            frame.onDrawFrame(gl)
            bitmap = Bitmap.createBitmap(viewportW, viewportH, Bitmap.Config.ARGB_8888)
            // Fills the new bitmap from the frame just rendered into the current framebuffer.
            GPUImageNativeLibrary.adjustBitmap(bitmap)
        }

        // Releases the filter's GL resources while the context is still current.
        filter.destroy()


        GLES20.glDeleteProgram(filter.program)
        frame.deleteImage()

        frame.onDrawFrame(gl)
        frame.onDrawFrame(gl)
        // The context is unbound first so that the surface and context can be destroyed, and only
        // then is the display terminated.
        egl.eglMakeCurrent(allocatedDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)
        egl.eglDestroySurface(allocatedDisplay, allocatedSurface)
        egl.eglDestroyContext(allocatedDisplay, allocatedContext)
        egl.eglTerminate(allocatedDisplay)

        // Transformation part 5. Restore the Gpu source and the filter.
        transformationSource.setFilter(filter)
        transformationSource.setImageBitmap(toTransform, false)

        return bitmap
    }

}
