/*
 * Draws an external OES texture, such as a decoded video frame, as a full-screen quad with the
 * program built from the external-texture fragment shader. The constructor binds the interleaved
 * quad data to the position and texture-coordinate attributes and creates its own external
 * texture. draw binds a caller-given texture, uploads an identity MVP matrix and the caller's
 * texture matrix, then draws a four-vertex triangle strip. A GL context must be current for
 * construction, draw and release.
 */
package mobi.cylerix.cameraGL.video.openGL;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES30;
import android.opengl.Matrix;

import mobi.cylerix.cameraGL.R;
import mobi.cylerix.cameraGL.common.openGL.Utils;
import mobi.cylerix.cameraGL.model.BackgroundColor;
import mobi.cylerix.cameraGL.tools.Console;

/***
 * GL rendering class
 * <p/>
 * <p>
 * Draws an external (OES) texture, e.g. a decoded video frame, with GLES 3.0.
 * </p>
 */
public class GLDrawerVideo extends GLDrawerBase
{
	/**
	 * vertices coordinate with aspect ratio 1:1
	 */
    
    private static int  VERTEX_NUM = 4;
	/**
	 * Vertices in strip order are bottom-left, bottom-right, top-left, top-right. They span all of
	 * clip space, with UVs from 0 to 1.
	 */
	private static final float[] mVerticles =
	{
			//x,   y,    z,   u,   v
			-1.0f, -1.0f, 0f, 0.f, 0.f,
			 1.0f, -1.0f, 0f, 1.f, 0.f,
			-1.0f,  1.0f, 0f, 0.f, 1.f,
			 1.0f,  1.0f, 0f, 1.f, 1.f,
	};
	
	private final static int TRIANGLE_VERTICES_DATA_POS_OFFSET = 0;
	private final static int TRIANGLE_VERTICES_DATA_UV_OFFSET  = 3;

	/**
	 * Evaluates to 4 * 5 = 20, the byte size of one interleaved vertex (five 4-byte floats).
	 */
	private final static int TRIANGLE_VERTICES_DATA_STRIDE_BYTES = VERTEX_NUM * (3 + 2);

	/**
	 * Constructor
	 * <p/>
	 * this should be called in GL context
	 */
	public GLDrawerVideo(Context context) {
		super(context, R.raw.fs_image_external, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mVerticles, null);

        setTextureId();
	}

    // Creates the external (OES) texture
	private void setTextureId()
	{
        mTextureId =  Utils.initTextureExternal();
	}

	public void draw(int textureId, float[] texMatrix)
	{
		// initialize shader
		GLES30.glUseProgram(mProgramHandler);

		// set external texture (video image)
		GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
		GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);

		// matrix
		Matrix.setIdentityM(mMvpMatrix,0);
		GLES30.glUniformMatrix4fv(mMVPMatrixLocation, 1, false, mMvpMatrix, 0);
		GLES30.glUniformMatrix4fv(mTexMatrixLocation, 1, false, texMatrix,  0);
		
		// drawing
		GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, VERTEX_NUM);
		// Blocks until all issued GL commands have completed.
		GLES30.glFinish();
	}

	public float[] getMvpMatrix()
	{
		return(mMvpMatrix);
	}

	public int getTextureId()
	{
		return(this.mTextureId);
	}

    @Override
	public void release()
	{
		// Only the texture created by the constructor is deleted here; the texture passed to draw
		// is left alone.
		if (this.mTextureId != this.mNoneTextureId) {
			Utils.deleteTexture(this.mTextureId);
		}

		super.release();
	}

	public void scale(float[] matrix, float scaleX, float scaleY)
	{
		Matrix.setIdentityM(matrix, 0);
		// A zero z factor flattens depth. For example, scaleX 0.5 and scaleY 1 give the diagonal
		// 0.5, 1, 0, 1.
		Matrix.scaleM(matrix, 0, scaleX, scaleY, 0);
		setMatrix(matrix, 0);
        Console.info(this.getClass(), "GLDrawerVideo Scale: "+scaleX+" : "+scaleY);
    }

	public void set(int x, int y, int width, int height)
	{
		GLES30.glViewport(x, y, width, height);
	}

	public void setBackgroundColor(BackgroundColor color)
	{
		if (color == null) {
			return;
		}

		GLES30.glClearColor(color.getR(), color.getG(), color.getB(), color.getA());
	}

	@Override
	protected void setVerticles()
	{
        // vertex
        mVerticlesBuffer.position(TRIANGLE_VERTICES_DATA_POS_OFFSET);
        GLES30.glVertexAttribPointer(mPositionLocation,           3, GLES30.GL_FLOAT, false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES, mVerticlesBuffer);
        GLES30.glEnableVertexAttribArray(mPositionLocation);

        // UV
        mVerticlesBuffer.position(TRIANGLE_VERTICES_DATA_UV_OFFSET);
        GLES30.glVertexAttribPointer(mTextureCoordinatesLocation, 2, GLES30.GL_FLOAT, false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES, mVerticlesBuffer);
        GLES30.glEnableVertexAttribArray(mTextureCoordinatesLocation);
	}

	@Override
	protected void unsetVerticles()
	{
        GLES30.glDisableVertexAttribArray(mPositionLocation);
        GLES30.glDisableVertexAttribArray(mTextureCoordinatesLocation);
	}
}
