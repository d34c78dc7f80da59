/*
 * Draws a texture on the external OES target through the fs_image_external shader, as a quad built
 * by GLDrawerBase, using GLES 3.0. The constructor clears all buffers and runs preDraw, which
 * uploads an identity texture matrix. draw then sends the MVP matrix, set by scale or setMatrix,
 * and an optional per-frame texture matrix before drawing. All calls need a current GL context on
 * the calling thread.
 */
package mobi.cylerix.cameraGL.main.openGL;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES30;
import android.opengl.Matrix;

import mobi.cylerix.cameraGL.R;
import mobi.cylerix.cameraGL.model.BackgroundColor;
import mobi.cylerix.cameraGL.tools.Console;

public class GLDrawer extends GLDrawerBase
{
    private BackgroundColor mBackgroundColor;

    public GLDrawer(Context context)
    {
        super(context, R.raw.fs_image_external, GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        clearOnInitAndFinish();
        preDraw();
    }

    private void clearBackgroundColor()
    {
        if(mBackgroundColor == null)
            return;

        GLES30.glClearColor(mBackgroundColor.getR(), mBackgroundColor.getG(), mBackgroundColor.getB(), mBackgroundColor.getA());
    }

    public void clear()
    {
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        // The clear color is set after glClear, so it takes effect on the next clear rather than
        // this one.
        clearBackgroundColor();
    }

    public void clearOnInitAndFinish()
    {
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT | GLES30.GL_STENCIL_BUFFER_BIT);
    }

    public void draw(int texture, float[] textureMatrix)
    {
        GLES30.glUseProgram(mProgramHandler);

        // A null matrix keeps the last uploaded texture matrix, which is the identity from preDraw
        // unless replaced.
        if(textureMatrix != null)
            GLES30.glUniformMatrix4fv(mTexMatrixLocation, 1, false, textureMatrix, 0);

        GLES30.glUniformMatrix4fv(mMVPMatrixLocation, 1, false, mMvpMatrix, 0);
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(mTextureTarget, texture);
        // Four vertices drawn as a triangle strip cover the quad set up by the base class's vertex
        // attribute arrays.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, VERTEX_NUM);
    }

    public void preDraw()
    {
        float[] identity = new float[16];
        Matrix.setIdentityM(identity, 0);
        GLES30.glUseProgram(mProgramHandler);
        GLES30.glUniformMatrix4fv(mTexMatrixLocation, 1, false, identity, 0);
        clear();
    }

    @Override
    public void release()
    {
        clearOnInitAndFinish();
        // glFinish waits for the final clear to complete before the program and shaders are
        // deleted.
        GLES30.glFinish();
        super.release();
    }

    public void scale(float[] target, float width, float height)
    {
        Matrix.setIdentityM(target, 0);
        // The z scale of 0 flattens depth. Example: width 0.5 and height 1 narrow the [-1, 1] quad
        // to [-0.5, 0.5] horizontally.
        Matrix.scaleM(target, 0, width, height, 0.0f);
        setMatrix(target, 0);
        Console.info(getClass(), "GLDrawer Scale: " + width + " : " + height);
    }

    public void set(int startPositionX, int startPositionY, int width, int height)
    {
        // The viewport origin and size are given in pixels of the current surface.
        GLES30.glViewport(startPositionX, startPositionY, width, height);
    }

    public void setBackgroundColor(BackgroundColor color)
    {
        mBackgroundColor = color;
    }
}
