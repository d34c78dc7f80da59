/*
 * Blends an overlay image into a bitmap with RenderScript's blend intrinsic. transform first makes
 * sure the bitmap is mutable ARGB_8888. decodeResource then loads the configured image source at
 * original size and scales it to that bitmap's dimensions. The Mode selects one forEach blend
 * call, with the bitmap as blend source and the overlay as destination, and the blended overlay is
 * copied back into the bitmap. If the overlay cannot be decoded, the bitmap is returned unblended,
 * possibly as a converted copy.
 */
package com.examples.imageloaderlibraryfilters.rs;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlend;
import androidx.annotation.NonNull;

import com.examples.imageloaderlibrary.decoder.ImageDecoder;
import com.examples.imageloaderlibrary.decoder.ImageDecoderImpl;
import com.examples.imageloaderlibrary.imagesource.ImageSource;
import com.examples.imageloaderlibrary.process.BitmapTransformation;
import com.examples.imageloaderlibrary.process.ScaleBitmapTransformation;
import com.examples.imageloaderlibrary.util.ImageSize;

import java.io.IOException;

public class RsBlend implements BitmapTransformation {

    private final ImageSource source;
    private final Mode mode;
    private final Context context;

    public RsBlend(Context context, ImageSource source, Mode mode) {
        this.context = context;
        this.source = source;
        this.mode = mode;
    }

    /**
     * Returns a new mutable bitmap in the given config and leaves the caller's bitmap untouched.
     */
    private Bitmap convertTo(@NonNull Bitmap source, Bitmap.Config dstConfig) {
        return source.copy(dstConfig, true);
    }

    /**
     * Returns null when decoding throws IOException, and transform treats that as having no
     * overlay to blend.
     */
    private Bitmap decodeResource(Bitmap source) {
        Bitmap overlap = null;
        ImageDecoder stringDecoder = new ImageDecoderImpl();
        try {
            overlap = stringDecoder.decode(this.source, ImageSize.ORIGINAL, Bitmap.Config.ARGB_8888);
            // Scaling to the target's exact width and height gives both allocations the same size
            // for the per-pixel blend.
            overlap = new ScaleBitmapTransformation(new ImageSize(source.getWidth(), source.getHeight())).transform(overlap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return overlap;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // A copy is made when the config differs or the bitmap is immutable, because the result is
        // written back into it and the RGBA_8888 blend element expects 32-bit pixels. Otherwise
        // the caller's own bitmap is modified.
        if (!source.getConfig().equals(Bitmap.Config.ARGB_8888) || !source.isMutable()) {
            source = convertTo(source, Bitmap.Config.ARGB_8888);
        }
        final Bitmap overlap = decodeResource(source);
        if (overlap == null) {
            return source;
        }
        final RenderScript rs = RenderScript.create(context);
        try {

        // in wraps the bitmap and out wraps the overlay; the intrinsic reads both and writes its
        // result into out.
        final Allocation in = Allocation.createFromBitmap(rs, source);
        final Allocation out = Allocation.createFromBitmap(rs, overlap);

        ScriptIntrinsicBlend blender = ScriptIntrinsicBlend.create(rs, Element.RGBA_8888(rs));
        // Each of the fifteen Mode constants has its own case. For example, SRC_OVER draws the
        // bitmap over the overlay and DST_OVER draws the overlay over the bitmap.
        switch (mode) {
            case CLEAR:
                blender.forEachClear(in, out);
                break;
            case SRC:
                blender.forEachSrc(in, out);
                break;
            case DST:
                blender.forEachDst(in, out);
                break;
            case SRC_OVER:
                blender.forEachSrcOver(in, out);
                break;
            case DST_OVER:
                blender.forEachDstOver(in, out);
                break;
            case SRC_IN:
                blender.forEachSrcIn(in, out);
                break;
            case DST_IN:
                blender.forEachDstIn(in, out);
                break;
            case SRC_OUT:
                blender.forEachSrcOut(in, out);
                break;
            case DST_OUT:
                blender.forEachDstOut(in, out);
                break;
            case SRC_ATOP:
                blender.forEachSrcAtop(in, out);
                break;
            case DST_ATOP:
                blender.forEachDstAtop(in, out);
                break;
            case XOR:
                blender.forEachXor(in, out);
                break;
            case MULTIPLY:
                blender.forEachMultiply(in, out);
                break;
            case ADD:
                blender.forEachAdd(in, out);
                break;
            case SUBTRACT:
                blender.forEachSubtract(in, out);
                break;
        }

        // Copy result from second Allocation back into our original bitmap,
        // operations are performed in-place
        out.copyTo(source);

        } finally {
            // Destroy everything to free memory
            rs.destroy();
        }

        // This is the caller's bitmap unless the config or mutability check forced a copy.
        return source;
    }

    public enum Mode {
        CLEAR, SRC, DST, SRC_OVER, DST_OVER, SRC_IN, DST_IN, SRC_OUT, DST_OUT,
        SRC_ATOP, DST_ATOP, XOR, MULTIPLY, ADD, SUBTRACT
    }

}
