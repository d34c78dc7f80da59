package com.examples.imageloaderlibraryfilters.rs;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicConvolve3x3;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.examples.imageloaderlibrary.process.BitmapTransformation;

/**
 * Runs the subclass's 3x3 kernel over the neighbourhood of each pixel.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
public abstract class RsConvolve3x3 implements BitmapTransformation {

    private final Context context;

    public RsConvolve3x3(Context context) {
        this.context = context;
    }

    private Bitmap convertTo(@NonNull Bitmap source, Bitmap.Config dstConfig) {
        return source.copy(dstConfig, true);
    }

    /**
     * Must return exactly nine values. The kernel is not normalised, so weights summing to 1 keep
     * brightness and larger sums brighten.
     */
    protected abstract float[] getCoefficients();

    @Override
    public Bitmap transform(Bitmap source) {
        // Converts when needed because the result is copied back into source.
        if (!source.getConfig().equals(Bitmap.Config.ARGB_8888) || !source.isMutable()) {
            source = convertTo(source, Bitmap.Config.ARGB_8888);
        }
        // Create a RenderScript context
        final RenderScript rs = RenderScript.create(context);
        // Create the input allocation
        final Allocation in = Allocation.createFromBitmap(rs, source);
        // Create the output allocation
        final Allocation out = Allocation.createFromBitmap(rs,source);

        ScriptIntrinsicConvolve3x3 convolute = ScriptIntrinsicConvolve3x3.create(rs, Element.U8_4(rs));
        convolute.setInput(in);

        // The coefficients are given in row-major order.
        convolute.setCoefficients(getCoefficients());

        // Execute the script.
        convolute.forEach(out);

        // Copy result from second Allocation back into our original bitmap,
        // operations are performed in-place
        out.copyTo(source);

        // Destroy everything to free memory
        rs.destroy();

        return source;
    }

}
