/*
 * Builds a GL program from vs_image and a given fragment shader, looks up its attribute and
 * uniform locations, and binds client-side vertex arrays for a quad that covers clip space.
 * Construction order matters: the buffers and program must exist before locations are queried, and
 * the locations must exist before the attribute pointers are set. mMvpMatrix is shared with
 * subclasses, which upload it when drawing. release deletes the attached shaders and the program.
 */
package mobi.cylerix.cameraGL.main.openGL;

import android.content.Context;
import android.opengl.GLES30;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

import mobi.cylerix.cameraGL.R;
import mobi.cylerix.cameraGL.common.openGL.Utils;
import mobi.cylerix.cameraGL.tools.ResourcesUtils;

public class GLDrawerBase
{
    /**
     * VERTEX_SZ is 4 * 2 = 8 and is passed as the byte stride: two 4-byte floats per vertex,
     * tightly packed.
     */
    protected static int VERTEX_NUM = 4;
    protected static int VERTEX_SZ = VERTEX_NUM * 2;
    protected Context mContext;
    private int mFragmentShaderId;
    private int mVertexShaderId;
    /**
     * Each pair matches the vertex at the same index: (1,1) gets (1,1), (-1,1) gets (0,1), (1,-1)
     * gets (1,0), and (-1,-1) gets (0,0).
     */
    private float[] mTextureCoordiness = {1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f};
    /**
     * This vertex order forms two triangles as a strip covering clip space from -1 to 1.
     */
    private float[] mVerticles = {1.0f, 1.0f, -1.0f, 1.0f, 1.0f, -1.0f, -1.0f, -1.0f};
    private FloatBuffer mTextureCoordinessBuffer;
    private FloatBuffer mVerticlesBuffer;

    private boolean mIsInitiated = false;

    protected float[] mMvpMatrix = new float[16];
    protected int mPositionLocation;
    protected int mTextureCoordinatesLocation;
    protected int mProgramHandler;

    protected int mTextureTarget;
    protected int mMVPMatrixLocation;
    protected int mTexMatrixLocation;

    public GLDrawerBase(Context context, int fragmentShaderId, int textureTarget)
    {
        mContext = context;
        mTextureTarget = textureTarget;
        setBuffers();
        setShadersAndProgram(fragmentShaderId);
        setAttributes();
        setUniforms();
        setVerticles();
        mIsInitiated = true;
    }

    private void setAttributes()
    {
        mPositionLocation = GLES30.glGetAttribLocation(mProgramHandler, "a_Position");
        mTextureCoordinatesLocation = GLES30.glGetAttribLocation(mProgramHandler, "a_TextureCoordinates");
    }

    private void setBuffers()
    {
        mVerticlesBuffer = Utils.getBuffer(mVerticles);
        mTextureCoordinessBuffer = Utils.getBuffer(mTextureCoordiness);
    }

    private void setShadersAndProgram(int fragmentShaderId)
    {
        if(mContext == null)
            return;

        mVertexShaderId = R.raw.vs_image;
        mFragmentShaderId = fragmentShaderId;

        mProgramHandler = Utils.getShadersAndProgram
        (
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

    private void unsetShadersAndProgram()
    {
        // At most two attached shaders are fetched, which is enough for one vertex shader and one
        // fragment shader.
        if(mProgramHandler > 0)
        {
            int[] count = new int[1];
            int[] shaders = new int[2];
            GLES30.glGetAttachedShaders(mProgramHandler, shaders.length, count, 0, shaders, 0);
            for(int i = 0; i < count[0]; i++)
                GLES30.glDeleteShader(shaders[i]);
        }

        // Setting the handle to -1 afterwards makes a second release skip both deletions.
        if(mProgramHandler >= 0)
            GLES30.glDeleteProgram(mProgramHandler);

        mProgramHandler = -1;
    }

    protected boolean isInitiated()
    {
        return mIsInitiated;
    }

    protected void release()
    {
        unsetShadersAndProgram();
    }

    public void setMatrix(float[] src, int offset)
    {
        // Copies 16 floats starting at offset. A null or too-short source resets the matrix to
        // identity; for example, offset 4 needs a length of at least 20.
        if(src != null && src.length >= offset + 16)
            System.arraycopy(src, offset, mMvpMatrix, 0, 16);
        else
            Matrix.setIdentityM(mMvpMatrix, 0);
    }

    protected void setVerticles()
    {
        // The pointers refer to client-side FloatBuffers with two floats per vertex, rather than
        // to buffer objects.
        GLES30.glVertexAttribPointer(mPositionLocation, 2, GLES30.GL_FLOAT, false, VERTEX_SZ, mVerticlesBuffer);
        GLES30.glVertexAttribPointer(mTextureCoordinatesLocation, 2, GLES30.GL_FLOAT, false, VERTEX_SZ, mTextureCoordinessBuffer);
        GLES30.glEnableVertexAttribArray(mPositionLocation);
        GLES30.glEnableVertexAttribArray(mTextureCoordinatesLocation);
    }

    protected void unsetVerticles()
    {
        GLES30.glDisableVertexAttribArray(mPositionLocation);
        GLES30.glDisableVertexAttribArray(mTextureCoordinatesLocation);
    }
}
