package com.examples.imageloaderlibraryfilters.rs;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.example.imageloaderlibraryfilters.R;
import com.examples.imageloaderlibrary.process.BitmapTransformation;

import zwaggerboyz.instaswaggify.ScriptC_invert_colors;

/**
 * Runs the invert kernel of a custom RenderScript script loaded from R.raw.invert_colors.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
public class RsInvert implements BitmapTransformation {

    private final Context context;

    public RsInvert(Context context) {
        this.context = context;
    }

    private Bitmap convertTo(@NonNull Bitmap source, Bitmap.Config dstConfig) {
        return source.copy(dstConfig, true);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Converts to mutable ARGB_8888 when needed, since the kernel's output is copied back into
        // source.
        if (!source.getConfig().equals(Bitmap.Config.ARGB_8888) || !source.isMutable()) {
            source = convertTo(source, Bitmap.Config.ARGB_8888);
        }
        // Create a RenderScript context
        final RenderScript rs = RenderScript.create(context);
        // Create the input allocation
        final Allocation in = Allocation.createFromBitmap(rs, source);
        // Create the output allocation
        final Allocation out = Allocation.createFromBitmap(rs,source);

        // A new script instance is built on every call, and it becomes unusable once rs is
        // destroyed.
        ScriptC_invert_colors colorMatrix = new ScriptC_invert_colors(rs, context.getResources(), R.raw.invert_colors);

        // Execute the script
        colorMatrix.forEach_invert(in,out);

        // Copy result from second Allocation back into our original bitmap,
        // operations are performed in-place
        out.copyTo(source);

        // Destroy everything to free memory
        rs.destroy();

        // This is either the caller's bitmap, now holding the inverted pixels, or the converted
        // copy.
        return source;
    }

}
