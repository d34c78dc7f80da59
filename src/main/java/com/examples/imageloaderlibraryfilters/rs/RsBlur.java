package com.examples.imageloaderlibraryfilters.rs;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.examples.imageloaderlibrary.process.BitmapTransformation;

/**
 * Blurs with ScriptIntrinsicBlur, and the result overwrites the pixels of the returned bitmap.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
public class RsBlur implements BitmapTransformation {

    private final float radius;
    private final Context context;

    public RsBlur(Context context, float radius) {
        this.context = context;
        this.radius = radius;
    }

    private Bitmap convertTo(@NonNull Bitmap source, Bitmap.Config dstConfig) {
        return source.copy(dstConfig, true);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Converts to a mutable ARGB_8888 bitmap when needed, because the blur runs on 4-byte
        // pixels and its result is written back into source.
        if (!source.getConfig().equals(Bitmap.Config.ARGB_8888) || !source.isMutable()) {
            source = convertTo(source, Bitmap.Config.ARGB_8888);
        }
        // Create a RenderScript context
        final RenderScript rs = RenderScript.create(context);
        // Create the input allocation
        final Allocation in = Allocation.createFromBitmap(rs, source);
        // Create the output allocation
        final Allocation out = Allocation.createTyped(rs, in.getType());

        // Create the script and set the radius on it
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        blur.setInput(in);
        // The intrinsic accepts only radii above 0 and up to 25. Other values throw here.
        blur.setRadius(radius);

        // Execute the script
        blur.forEach(out);

        // Copy result from second Allocation back into our original bitmap,
        // operations are performed in-place
        out.copyTo(source);

        // Destroy everything to free memory
        rs.destroy();

        return source;

    }

}
