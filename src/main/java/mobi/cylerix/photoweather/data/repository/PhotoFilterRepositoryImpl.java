/*
 * Builds, once in the constructor, the fixed ordered list of bitmap transformations offered as
 * photo filters, and hands that list out from getPhotoFilterList. Entries are single filters or
 * MultiTransformation chains that list their steps in order. Filters that take a Context, such as
 * the Rs ones, Contrast and Sketch, get the constructor's context. Each entry's position comes
 * purely from the order of the add calls, so adding, removing or moving one shifts every entry
 * after it.
 */
package mobi.cylerix.photoweather.data.repository;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.examples.imageloaderlibrary.imagesource.ResourceImageSource;
import com.examples.imageloaderlibrary.process.BitmapTransformation;
import com.examples.imageloaderlibrary.process.CopyTransformation;
import com.examples.imageloaderlibrary.process.MultiTransformation;
import com.examples.imageloaderlibrary.process.None;
import com.examples.imageloaderlibrary.process.PreDrawColor;
import com.examples.imageloaderlibraryfilters.android.AlphaBlue;
import com.examples.imageloaderlibraryfilters.android.AlphaPink;
import com.examples.imageloaderlibraryfilters.android.Binary;
import com.examples.imageloaderlibraryfilters.android.ColorLightingFilter;
import com.examples.imageloaderlibraryfilters.android.ContrastBrightness;
import com.examples.imageloaderlibraryfilters.android.GrayScale;
import com.examples.imageloaderlibraryfilters.android.Invert;
import com.examples.imageloaderlibraryfilters.android.Sepia;
import com.examples.imageloaderlibraryfilters.develop.RsGoogleSample3f;
import com.examples.imageloaderlibraryfilters.gpu.Contrast;
import com.examples.imageloaderlibraryfilters.gpu.Sketch;
import com.examples.imageloaderlibraryfilters.rs.Rs3DLUT;
import com.examples.imageloaderlibraryfilters.rs.RsBlur;
import com.examples.imageloaderlibraryfilters.rs.RsConvolve3x3EdgeDetection;
import com.examples.imageloaderlibraryfilters.rs.RsConvolve3x3Sharpen;

import java.util.ArrayList;
import java.util.List;

import mobi.cylerix.photoweather.R;

public class PhotoFilterRepositoryImpl implements PhotoFilterRepository {
    /**
     * Holds 46 entries once the constructor finishes; nothing else in this class adds to or
     * removes from it.
     */
    private final List<BitmapTransformation> data = new ArrayList<>();

    public PhotoFilterRepositoryImpl(Context context) {
        // None is placed first, at position 0, ahead of every other filter.
        add(new None());

        // LUT 3D
        {
            // Seven chains follow at positions 1 to 7. Each runs GrayScale first and then a 3D
            // lookup table read from a drawable through its own ResourceImageSource.
            add(new MultiTransformation(
                    new GrayScale(),
                    new Rs3DLUT(
                            context,
                            new ResourceImageSource(
                                    context.getResources(),
                                    R.drawable.lookup_amatorka256
                            )
                    )
            ));
            add(new MultiTransformation(
                    new GrayScale(),
                    new Rs3DLUT(
                            context,
                            new ResourceImageSource(
                                    context.getResources(),
                                    R.drawable.lookup_miss_etikate256
                            )
                    )
            ));
            add(new MultiTransformation(
                    new GrayScale(),
                    new Rs3DLUT(
                            context,
                            new ResourceImageSource(
                                    context.getResources(),
                                    R.drawable.lookup_soft_elegance_1_256
                            )
                    )
            ));
            add(new MultiTransformation(
                    new GrayScale(),
                    new Rs3DLUT(
                            context,
                            new ResourceImageSource(
                                    context.getResources(),
                                    R.drawable.lookup_soft_elegance_2_256
                            )
                    )
            ));
            add(new MultiTransformation(
                    new GrayScale(),
                    new Rs3DLUT(
                            context,
                            new ResourceImageSource(
                                    context.getResources(),
                                    R.drawable.lookup_test_bwlowcontrast256
                            )
                    )
            ));
            add(new MultiTransformation(
                    new GrayScale(),
                    new Rs3DLUT(
                            context,
                            new ResourceImageSource(
                                    context.getResources(),
                                    R.drawable.lookup_test_cold256
                            )
                    )
            ));
            add(new MultiTransformation(
                    new GrayScale(),
                    new Rs3DLUT(
                            context,
                            new ResourceImageSource(
                                    context.getResources(),
                                    R.drawable.lookup_test_coldcross256
                            )
                    )
            ));
        }

        // Single filters resume here, so this GrayScale sits at position 8: None plus the seven
        // grayscale lookup chains come before it.
        add(new GrayScale());
        add(new Sepia());
        add(new Binary());
        add(new Invert());
        // Four ColorLightingFilter entries, at positions 12 to 15, differ only in their first
        // argument; the second is 0 in each.
        add(new ColorLightingFilter(0xFFFF0000, 0));

        add(new ColorLightingFilter(0xFFFFFF00, 0));

        add(new ColorLightingFilter(0xFF0000FF, 0));

        add(new ColorLightingFilter(0xFF00FF00, 0));

        // Both take the constructor's context and sit at positions 16 and 17.
        add(new RsConvolve3x3Sharpen(context));
        add(new RsGoogleSample3f(context));

        // AlphaBlue followed by PreDrawColor with Color.RED, at position 18. Positions 20 and 21
        // reuse this shape with Color.WHITE, the second with AlphaPink instead.
        add(new MultiTransformation(new AlphaBlue(), new PreDrawColor(Color.RED)));
        // Edge-detection chain at position 19: after RsConvolve3x3EdgeDetection the bitmap is
        // copied to RGB_565, then passes through ContrastBrightness, Invert and GrayScale, and
        // finally RsBlur(context, 1). Every edge-detection chain in this list puts the
        // CopyTransformation immediately after the edge step.
        add(new MultiTransformation(
                new RsConvolve3x3EdgeDetection(context),
                new CopyTransformation(Bitmap.Config.RGB_565, true),
                new ContrastBrightness(4, 0),
                new Invert(),
                new GrayScale(),
                new RsBlur(context, 1)
        ));
        add(new MultiTransformation(new AlphaBlue(), new PreDrawColor(Color.WHITE)));
        add(new MultiTransformation(new AlphaPink(), new PreDrawColor(Color.WHITE)));
        // These two chains pass the same colour value to ColorLightingFilter between AlphaBlue and
        // a white PreDrawColor. The first passes it as the first argument with 0 second; the
        // second swaps the two.
        add(new MultiTransformation(new AlphaBlue(), new ColorLightingFilter(0xFFFF0000, 0), new PreDrawColor(Color.WHITE)));
        add(new MultiTransformation(new AlphaBlue(), new ColorLightingFilter(0, 0xFFFF0000), new PreDrawColor(Color.WHITE)));
        // Positions 24 to 27 are edge-detection variants. They differ in whether GrayScale runs
        // before or after the edge step, and in whether ContrastBrightness(4, 0) and Invert
        // follow.
        add(new MultiTransformation(
                new RsConvolve3x3EdgeDetection(context),
                new CopyTransformation(Bitmap.Config.RGB_565, true),
                new GrayScale()
        ));
        // The only chain here that converts to grayscale before edge detection rather than after.
        add(new MultiTransformation(
                new GrayScale(),
                new RsConvolve3x3EdgeDetection(context),
                new CopyTransformation(Bitmap.Config.RGB_565, true),
                new Invert()
        ));
        add(new MultiTransformation(
                new RsConvolve3x3EdgeDetection(context),
                new CopyTransformation(Bitmap.Config.RGB_565, true),
                new ContrastBrightness(4, 0),
                new Invert()
        ));
        // Same steps as the chain at position 19, minus the trailing RsBlur.
        add(new MultiTransformation(
                new RsConvolve3x3EdgeDetection(context),
                new CopyTransformation(Bitmap.Config.RGB_565, true),
                new ContrastBrightness(4, 0),
                new Invert(),
                new GrayScale()
        ));

        // Positions 28 and 29. ContrastBrightness comes from the android filter package, while
        // Contrast comes from the gpu package and takes the context.
        add(new ContrastBrightness(1, -127.5f));
        add(new Contrast(context, 2));

        // Sketch, from the gpu package, at position 30.
        add(new Sketch(context));

        // LUT 3D
        {
            // Positions 31 to 45 hold lookup tables applied alone, with no GrayScale step before
            // them. Several drawables used in the grayscale chains at positions 1 to 7 reappear
            // here.
            add(new Rs3DLUT(
                    context,
                    new ResourceImageSource(
                            context.getResources(),
                            R.drawable.lookup_amatorka256
                    )
            ));
            add(new Rs3DLUT(
                    context,
                    new ResourceImageSource(
                            context.getResources(),
                            R.drawable.lookup_test_instantsunset256
                    )
            ));
            add(new Rs3DLUT(
                    context,
                    new ResourceImageSource(
                            context.getResources(),
                            R.drawable.lookup_soft_elegance_1_256
                    )
            ));
            add(new Rs3DLUT(
                    context,
                    new ResourceImageSource(
                            context.getResources(),
                            R.drawable.lookup_soft_elegance_2_256
                    )
            ));
            add(new Rs3DLUT(
                    context,
                    new ResourceImageSource(
                            context.getResources(),
                            R.drawable.lookup_test_bwlowcontrast256
                    )
            ));
            add(new Rs3DLUT(
                    context,
                    new ResourceImageSource(
                            context.getResources(),
                            R.drawable.lookup_test_cold256
                    )
            ));
            add(new Rs3DLUT(
                    context,
                    new ResourceImageSource(
                            context.getResources(),
                            R.drawable.lookup_test_coldcross256
                    )
            ));
            add(new Rs3DLUT(
                    context,
                    new ResourceImageSource(
                            context.getResources(),
                            R.drawable.lookup_test_highkey_bw256
                    )
            ));

            add(new Rs3DLUT(
                    context,
                    new ResourceImageSource(
                            context.getResources(),
                            R.drawable.lookup_test_highkey_color256
                    )
            ));
            add(new Rs3DLUT(
                    context,
                    new ResourceImageSource(
                            context.getResources(),
                            R.drawable.lookup_test_instantsunset256
                    )
            ));
            add(new Rs3DLUT(
                    context,
                    new ResourceImageSource(
                            context.getResources(),
                            R.drawable.lookup_test_landscape1_256
                    )
            ));
            add(new Rs3DLUT(
                    context,
                    new ResourceImageSource(
                            context.getResources(),
                            R.drawable.lookup_test_landscape2_256
                    )
            ));
            add(new Rs3DLUT(
                    context,
                    new ResourceImageSource(
                            context.getResources(),
                            R.drawable.lookup_test_vintagecold256
                    )
            ));
            add(new Rs3DLUT(
                    context,
                    new ResourceImageSource(
                            context.getResources(),
                            R.drawable.lookup_test_vintagewarm256
                    )
            ));
            add(new Rs3DLUT(
                    context,
                    new ResourceImageSource(
                            context.getResources(),
                            R.drawable.lookup_test_warmcross256
                    )
            ));
        }
    }

    /**
     * Single append point for the constructor, so entries keep exactly the order of the calls
     * above.
     */
    private void add(BitmapTransformation filter) {
        data.add(filter);
    }

    @Override
    public List<BitmapTransformation> getPhotoFilterList() {
        // Returns the backing list itself, not a copy, so every caller shares the same instance
        // and sees any change made through it.
        return data;
    }
}
