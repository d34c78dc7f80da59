package image.filter

import com.otaliastudios.cameraview.filter.BaseFilter

/** A CameraView filter that mirrors the preview (and snapshots) left to right. */
class FlipFilter : BaseFilter() {
    override fun getFragmentShader(): String =
        "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 $fragmentTextureCoordinateName;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vec2(1.0 - $fragmentTextureCoordinateName.x, $fragmentTextureCoordinateName.y));\n" +
            "}\n"
}
