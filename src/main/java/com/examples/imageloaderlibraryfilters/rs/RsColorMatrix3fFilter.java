/*
 * Recolors a bitmap with a 3x3 color matrix supplied by a subclass, using RenderScript's
 * color-matrix intrinsic. transform ensures a mutable ARGB_8888 bitmap, wraps it in an input and
 * an output allocation, applies getColorMatrix from in to out, copies out back into the bitmap and
 * destroys the RenderScript context.
 */
package com.examples.imageloaderlibraryfilters.rs;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Matrix3f;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicColorMatrix;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.examples.imageloaderlibrary.process.BitmapTransformation;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
public abstract class RsColorMatrix3fFilter implements BitmapTransformation {

    private final Context context;

    public RsColorMatrix3fFilter(Context context) {
        this.context = context;
    }

    private Bitmap convertTo(@NonNull Bitmap source, Bitmap.Config dstConfig) {
        return source.copy(dstConfig, true);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Converting only when the config or mutability is wrong means a suitable caller bitmap is
        // overwritten in place rather than copied.
        if (!source.getConfig().equals(Bitmap.Config.ARGB_8888) || !source.isMutable()) {
            source = convertTo(source, Bitmap.Config.ARGB_8888);
        }
        // Create a RenderScript context
        final RenderScript rs = RenderScript.create(context);
        // Create the input allocation
        final Allocation in = Allocation.createFromBitmap(rs, source);
        // Create the output allocation
        final Allocation out = Allocation.createFromBitmap(rs,source);

        ScriptIntrinsicColorMatrix colorMatrix = ScriptIntrinsicColorMatrix.create(rs);

        // A Matrix3f acts on the RGB channels only, so alpha passes through unchanged.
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
     * Called once for every transform call, after the RenderScript context has been created.
     */
    protected abstract Matrix3f getColorMatrix();

}
