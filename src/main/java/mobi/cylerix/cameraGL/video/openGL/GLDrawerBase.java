/*
 * Builds a GLES 3.0 program from a fixed vertex shader and a caller-chosen fragment shader, wraps
 * the vertex arrays in float buffers, and caches the attribute locations a_Position and
 * a_TextureCoordinates and the uniform locations u_MVPMatrix and u_TexMatrix. The constructor runs
 * these steps in a fixed order. It then calls the setVerticles hook so a subclass can bind its
 * vertex data. release deletes the program again. setMatrix fills the shared MVP array, which
 * subclasses upload.
 */
package mobi.cylerix.cameraGL.video.openGL;

import android.content.Context;
import android.opengl.GLES30;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

import mobi.cylerix.cameraGL.R;
import mobi.cylerix.cameraGL.common.openGL.Utils;
import mobi.cylerix.cameraGL.tools.ResourcesUtils;

public class GLDrawerBase
{
    protected Context mContext;
    protected int     mTextureTarget;

    protected float[] mVerticles;
    protected float[] mVerticlesTexture;
    protected FloatBuffer mVerticlesBuffer;
    protected FloatBuffer mVerticlesTextureBuffer;

    private int mVertexShaderId;
    private int mFragmentShaderId;
    protected int mProgramHandler;
    protected int mTextureId;
    /**
     * Sentinel for "no texture created". The constructor starts mTextureId at this value, and
     * subclasses compare against it before deleting.
     */
    protected int mNoneTextureId  = -1;

    protected int mMVPMatrixLocation;
    protected int mTexMatrixLocation;

    protected int mPositionLocation;
    protected int mTextureCoordinatesLocation;

    protected float[] mMvpMatrix  = new float[16]; // model / view / projection matrix

    public GLDrawerBase(Context context, int fragmentResourceId, int textureTarget, float[] verticles, float[] verticlesTexture)
    {
        this.mContext       = context;

        this.mTextureTarget = textureTarget;

        this.mVerticles        = verticles;
        this.mVerticlesTexture = verticlesTexture;
        this.mTextureId        = mNoneTextureId;

        // Order matters: the program must exist before attribute and uniform locations can be
        // looked up. setVerticles runs last because it binds data to those locations. The hook
        // runs inside this constructor, before any subclass field initializers.
        setBuffers();
        setShadersAndProgram(fragmentResourceId);
        setAttributes();
        setUniforms();
        setVerticles();
    }

    private void setAttributes()
    {
        mPositionLocation          = GLES30.glGetAttribLocation(mProgramHandler, "a_Position");
        mTextureCoordinatesLocation = GLES30.glGetAttribLocation(mProgramHandler, "a_TextureCoordinates");
    }

    private void setBuffers()
    {
        // FloatBuffer for all points (including points for textures)
        mVerticlesBuffer = Utils.getBuffer(mVerticles);
        mVerticlesTextureBuffer = Utils.getBuffer(mVerticlesTexture);
    }

    private void setShadersAndProgram(int fragmentResourceId)
    {
        // Without a context the shader sources cannot be read. No program is built, and
        // mProgramHandler keeps its default of 0.
        if (mContext == null) {
            return;
        }

        mVertexShaderId   = R.raw.vs_image;
        mFragmentShaderId = fragmentResourceId;

        mProgramHandler = Utils.getShadersAndProgram(
            ResourcesUtils.getStringLinesFromRaw(mContext.getResources(), mVertexShaderId),
            ResourcesUtils.getStringLinesFromRaw(mContext.getResources(), mFragmentShaderId),
            null
        );
    }

    private void setUniforms()
    {
        mMVPMatrixLocation = GLES30.glGetUniformLocation(mProgramHandler, "u_MVPMatrix");
        mTexMatrixLocation = GLES30.glGetUniformLocation(mProgramHandler, "u_TexMatrix");
    }

    protected void setVerticles()
    {
    }

    private void unsetShadersAndProgram()
    {
        if (this.mProgramHandler > 0) {
            int[] count   = new int[1];
            int[] shaders = new int[2];
            // At most two attached shaders are fetched, one vertex and one fragment shader.
            GLES30.glGetAttachedShaders(this.mProgramHandler, shaders.length, count, 0, shaders, 0);
            for (int i = 0; i < count[0]; i++) {
                GLES30.glDeleteShader(shaders[i]);
            }
        }

        if (this.mProgramHandler >= 0) {
            GLES30.glDeleteProgram(this.mProgramHandler);
        }

        // Resetting to -1 makes a repeated release skip both branches above.
        this.mProgramHandler = -1;
    }

    protected void unsetVerticles()
    {
    }

    protected void release()
    {
        unsetShadersAndProgram();
    }

    public void setMatrix(float[] mvpMatrix, int offset)
    {
        // Falls back to identity when the source cannot supply 16 floats from offset. For example,
        // a 16-element array with offset 1 needs 17 and is rejected.
        if (mvpMatrix == null || mvpMatrix.length < offset + 16) {
            Matrix.setIdentityM(mMvpMatrix, 0);
        }
        else {
            System.arraycopy(mvpMatrix, offset, mMvpMatrix, 0, 16);
        }
    }
}
