/*
 * Supplies a fixed 3x3 kernel to RsConvolve3x3 whose nine weights sum to 15, not 1, so flat areas
 * come out much brighter within the 8-bit range.
 */
package com.examples.imageloaderlibraryfilters.rs;

import android.content.Context;
import android.os.Build;
import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
public class RsConvolve3x3FuzzyGlass extends RsConvolve3x3 {

    public RsConvolve3x3FuzzyGlass(Context context) {
        super(context);
    }

    @Override
    protected float[] getCoefficients() {
        return new float[] {0f, 20f, 0f,
                20f, -59f, 20f,
                1f, 13f, 0f};
    }

}
