/*
 * Small GL helpers for the drawers: a direct float buffer for vertex data, texture creation and
 * upload, and shader compile and link with error logging. Texture and program calls act on
 * whichever GL context is current on the calling thread.
 */
package mobi.cylerix.cameraGL.common.openGL;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES30;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import mobi.cylerix.cameraGL.tools.Console;

/**
 * GL helpers of the camera and video drawers: buffers, textures and shader programs. All but
 * getBuffer run on a thread with a current GL context.
 */
public class Utils {

    public static FloatBuffer getBuffer(float[] values) {
        // Direct and in native byte order so GL can read it; 4 bytes per float, e.g. 8 values take
        // 32 bytes, and position 0 makes reads start at the first value.
        final FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public static int initTextureExternal() {
        final int[] ids = new int[1];
        GLES30.glGenTextures(1, ids, 0);
        // External OES target, the kind a SurfaceTexture fills with camera frames; the texture is
        // left bound.
        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, ids[0]);
        setTextureParameters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        return ids[0];
    }

    public static int loadTexture2D(Bitmap bitmap) {
        final int[] ids = new int[1];
        GLES30.glGenTextures(1, ids, 0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, ids[0]);
        setTextureParameters(GLES30.GL_TEXTURE_2D);
        // Uploads the bitmap into the texture just bound, at mip level 0, in the bitmap's own
        // format.
        GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bitmap, 0);
        return ids[0];
    }

    public static void deleteTexture(int id) {
        GLES30.glDeleteTextures(1, new int[]{id}, 0);
    }

    /**
     * Compiles both shaders and links them; attributes, when given, are bound to their index first.
     * Returns 0 when a step fails.
     */
    public static int getShadersAndProgram(String vertexShader, String fragmentShader, String[] attributes) {
        final int vertex = compileShader(GLES30.GL_VERTEX_SHADER, vertexShader);
        final int fragment = compileShader(GLES30.GL_FRAGMENT_SHADER, fragmentShader);
        // GL ignores glDeleteShader(0), so deleting both here frees whichever shader did compile.
        if (vertex == 0 || fragment == 0) {
            GLES30.glDeleteShader(vertex);
            GLES30.glDeleteShader(fragment);
            return 0;
        }

        final int program = GLES30.glCreateProgram();
        GLES30.glAttachShader(program, vertex);
        GLES30.glAttachShader(program, fragment);
        if (attributes != null) {
            // Bindings only take effect at link time, so they come before glLinkProgram();
            // attribute i gets location i.
            for (int i = 0; i < attributes.length; i++)
                GLES30.glBindAttribLocation(program, i, attributes[i]);
        }
        GLES30.glLinkProgram(program);
        // Once attached, the shaders are only flagged for deletion and are freed together with the
        // program.
        GLES30.glDeleteShader(vertex);
        GLES30.glDeleteShader(fragment);
        final int[] status = new int[1];
        GLES30.glGetProgramiv(program, GLES30.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Console.error(Utils.class, "link: " + GLES30.glGetProgramInfoLog(program));
            GLES30.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int compileShader(int type, String source) {
        // A missing source counts as a failed compile.
        if (source == null)
            return 0;
        final int shader = GLES30.glCreateShader(type);
        GLES30.glShaderSource(shader, source);
        GLES30.glCompileShader(shader);
        final int[] status = new int[1];
        GLES30.glGetShaderiv(shader, GLES30.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Console.error(Utils.class, "compile: " + GLES30.glGetShaderInfoLog(shader));
            GLES30.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    private static void setTextureParameters(int target) {
        // Linear filtering without mipmaps and edge clamping, settings that external textures
        // require.
        GLES30.glTexParameteri(target, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameteri(target, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameteri(target, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(target, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
    }
}
