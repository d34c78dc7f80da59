/*
 * Raises image contrast on the GPU by supplying GpuTransformation with the GPUImage contrast
 * filter set to a fixed factor.
 */
package transformation

import android.content.Context
import java.security.MessageDigest
import com.bumptech.glide.load.Key
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

class ContrastTransformation(context: Context) : GpuTransformation(context) {

    companion object {}

    /**
     * With 2.0, the formula in the shader text below maps a channel at 0.75 to 1.0 and one at 0.25
     * to 0.0, and leaves 0.5 unchanged.
     */
    val contrast = 2.0f

    override fun updateDigest(messageDigest: MessageDigest) {
        // The factor is part of the cache key, so results made with a different factor are cached
        // apart.
        messageDigest.update("mobi.cylerix.photoweather.glide.ContrastGPUTransformation$contrast".toByteArray(Key.CHARSET))
    }

    /**
     * Called by GpuTransformation.transform, which renders and then destroys the returned filter,
     * so a fresh one is built on each call.
     */
    override fun createFilter(): GPUImageFilter {
        val fragmentShader = "varying highp vec2 textureCoordinate;\n" +
                " \n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform lowp float contrast;\n" +
                " \n" +
                " void main()\n" +
                " {\n" +
                "     lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "     \n" +
                "     gl_FragColor = vec4(((textureColor.rgb - vec3(0.5)) * contrast + vec3(0.5)), textureColor.w);\n" +
                " }"
        // The library's contrast filter runs this same shader; its constructor takes no source
        val filter = GPUImageContrastFilter()
        // Queue the uniform update so it is applied on the next draw
        filter.setContrast(contrast)
        return filter
    }
}
