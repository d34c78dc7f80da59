/*
 * Recolors a bitmap with a 4x4 color matrix supplied by a subclass, using RenderScript's
 * color-matrix intrinsic. transform ensures a mutable ARGB_8888 bitmap, creates input and output
 * allocations over it, applies getColorMatrix from in to out, copies out back and destroys the
 * RenderScript context. The result is returned in the same bitmap object, or in a converted copy
 * when the input was immutable or not ARGB_8888.
 */
package com.examples.imageloaderlibraryfilters.rs;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.Matrix4f;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicColorMatrix;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.examples.imageloaderlibrary.process.BitmapTransformation;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
public abstract class RsColorMatrix4fFilter implements BitmapTransformation {

    private final Context context;

    public RsColorMatrix4fFilter(Context context) {
        this.context = context;
    }

    private Bitmap convertTo(@NonNull Bitmap source, Bitmap.Config dstConfig) {
        return source.copy(dstConfig, true);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        if (!source.getConfig().equals(Bitmap.Config.ARGB_8888) || !source.isMutable()) {
            source = convertTo(source, Bitmap.Config.ARGB_8888);
        }
        // Create a RenderScript context
        final RenderScript rs = RenderScript.create(context);
        // Create the input allocation
        final Allocation in = Allocation.createFromBitmap(rs, source);
        // Create the output allocation
        final Allocation out = Allocation.createFromBitmap(rs,source);

        // U8_4 matches the four 8-bit channels of each ARGB_8888 pixel held in the allocations.
        ScriptIntrinsicColorMatrix colorMatrix = ScriptIntrinsicColorMatrix.create(rs, Element.U8_4(rs));

        // A Matrix4f covers all four channels, so subclasses can change alpha as well as RGB.
        colorMatrix.setColorMatrix(getColorMatrix());

        // Execute the script
        colorMatrix.forEach(in,out);

        // Copy result from second Allocation back into our original bitmap,
        // operations are performed in-place
        out.copyTo(source);

        // Destroy everything to free memory
        rs.destroy();

        return source;
    }

    /**
     * Called once per transform, after the RenderScript context exists.
     */
    protected abstract Matrix4f getColorMatrix();

}
